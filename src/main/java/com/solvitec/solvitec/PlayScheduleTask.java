/*
 * Timer task that either sends one named command or plays a named macro from the owner's macros
 * map. For a macro, it sleeps each step's delay and then sends that step's command, in list order,
 * on the timer thread. An unknown macro name finds no list and does nothing.
 */
package com.solvitec.solvitec;

import com.zendebex.layout.MacroStep;

import java.util.ArrayList;
import java.util.TimerTask;

final class PlayScheduleTask extends TimerTask {
	private ControlManager owner;
	private final boolean isCommand;
	private final String name;
	
	PlayScheduleTask(ControlManager owner, boolean isCommand, String name) {
		this.owner = owner;
		this.isCommand = isCommand;
		this.name = name;
	}
	
	@Override
	public final void run() {
		if (isCommand) {
			owner.sendCommand(name);
		} else {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<MacroStep> list = (ArrayList<MacroStep>) owner.macros.get(name);
				if (list != null) {
					for (MacroStep step : list) {
						String command = step.getCommand();
						
						// The delay string is parsed as milliseconds, so a step with delay "500"
						// waits half a second before its command goes out.
						Thread.sleep(Integer.valueOf(step.getDelay()));
						owner.sendCommand(command);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
