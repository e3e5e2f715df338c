function button_event(join, state)
  return ""
end
