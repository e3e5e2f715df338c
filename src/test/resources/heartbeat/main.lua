quiet = 0
function SystemOffline_event(system)
  if system == "live" then return "s1=live offline" end
  quiet = quiet + 1
  return "s2=quiet offline " .. quiet
end
