function SystemOffline_event(system)
  if system == "live" then return "s1=live offline" end
  return "s2=quiet offline"
end
