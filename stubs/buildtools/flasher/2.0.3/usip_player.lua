-- STAND-IN for the flasher's usip_player.lua (not the maker's script); see flasher_standin.py.
dofile((arg[0]:match("^(.*)/") or ".") .. "/standin_run.lua")
run("usip_player")
