/*
 * Timer task that ButtonView runs every repeatDelay ms while the button is held. Each tick sends
 * pressMacroId, then plays the steps stored under repeatMacroId in ControlManager's macro map,
 * sleeping before each step's command. It runs on the Timer's single background thread, so a tick
 * whose sleeps last longer than the period delays the ticks after it.
 */
package com.player;

import android.util.Log;

import com.zendebex.layout.MacroStep;
import com.solvitec.solvitec.ControlManager;

import java.util.ArrayList;
import java.util.TimerTask;

final class RepeatTask extends TimerTask {
	private ButtonView button;

	RepeatTask(ButtonView button) {
		this.button = button;
	}

	@Override
	public final void run() {
		if (!this.button.pressMacroId.equals(""))
			ControlManager.getInstance().sendCommand(
					this.button.pressMacroId);

		if (!(button.repeatMacroId.equals(""))) {

			try {
				Log.e("macroString=", button.repeatMacroId);
				ArrayList<MacroStep> commands = (ArrayList) ControlManager
						.getInstance().getMacros()
						.get(button.repeatMacroId);

				// An id with no entry in the macro map gives null, and the tick then sends only
				// the press command.
				if (commands != null) {
					for (MacroStep step : commands) {
						String commandString = step.getCommand();
						// The step's delay must parse as an integer number of milliseconds to
						// wait before sending its command.
						Integer tm = Integer.valueOf(step.getDelay())
								.intValue();
						Log.e("commandString=", commandString);
						Thread.sleep(tm.intValue());
						ControlManager.getInstance().sendCommand(
								commandString);
					}

				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
