function data_event(system, data)
  if data == "LEVEL" then return "a20=25" end
  return "s4=" .. system .. ":" .. data
end

function button_event(join, state)
  if join == 11 and state == 1 then return "s13=scene pressed" end
  return ""
end

function level_event(join, percent)
  return "s13=level " .. join .. "=" .. percent
end

function Feedback(reply)
  return "s4=" .. reply
end

function SystemOnline_event(system)
  return "s13=" .. system .. " online"
end

function SystemOffline_event(system)
  return "s13=" .. system .. " offline"
end

steps = { { command = "s4=step one", time = 100 }, { command = "s4=step two", time = 400 } }
