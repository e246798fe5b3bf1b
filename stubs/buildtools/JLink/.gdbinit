# Stand-in GDB init script for the J-Link GDB server: connect settings used before a debug session.
set remotetimeout 30
set mem inaccessible-by-default off
