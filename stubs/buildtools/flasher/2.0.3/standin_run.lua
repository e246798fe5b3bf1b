-- STAND-IN helper of the flasher scripts (not the maker's code): hands the script's command
-- line to flasher_standin.py beside it, which plays the flasher and the netX device.
function run(script)
  local dir = arg[0]:match("^(.*)/") or "."
  local function q(s) return "'" .. s:gsub("'", "'\\''") .. "'" end
  local cmd = { "python3", "-u", q(dir .. "/flasher_standin.py"), script }
  for i = 1, #arg do cmd[#cmd + 1] = q(arg[i]) end
  local _, _, code = os.execute(table.concat(cmd, " ") .. " 2>&1")
  os.exit(code or 1)
end
