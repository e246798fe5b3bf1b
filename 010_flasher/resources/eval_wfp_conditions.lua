-- Evaluates a WFP condition: lua5.4 eval_wfp_conditions.lua "(<condition>)" name=value ...
-- The condition is a Lua expression over the named values (strings). Exit code 0 means true,
-- 1 false, 2 an invalid condition.
local env = {}
for i = 2, #arg do
  local name, value = arg[i]:match("^([^=]+)=(.*)$")
  if name then env[name] = value end
end
local chunk, err = load("return " .. (arg[1] or "nil"), "condition", "t", env)
local ok, result = false, err
if chunk then ok, result = pcall(chunk) end
if not ok then
  io.stderr:write("Error: " .. tostring(result) .. "\n")
  os.exit(2)
end
print(string.format("%s is %s", arg[1], tostring(result and true or false)))
os.exit(result and 0 or 1)
