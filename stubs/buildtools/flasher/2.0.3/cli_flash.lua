-- STAND-IN for the flasher's cli_flash.lua (not the maker's script); see flasher_standin.py.
dofile((arg[0]:match("^(.*)/") or ".") .. "/standin_run.lua")
run("cli_flash")
