package com.solvitec.solvitec;

import com.zendebex.layout.Caption;

import java.util.ArrayList;
import java.util.TimerTask;

final class PlayScheduleTask extends TimerTask {
	private ControlManager owner;
	private final boolean repeat;
	private final String name;
	
	PlayScheduleTask(ControlManager owner, boolean repeat, String name) {
		this.owner = owner;
		this.repeat = repeat;
		this.name = name;
	}
	
	@Override
	public final void run() {
		if (repeat) {
			owner.handleToggle(name);
		} else {
			try {
				@SuppressWarnings("unchecked")
				ArrayList<Caption> list = (ArrayList<Caption>) owner.delayedCommands.get(name);
				if (list != null) {
					for (Caption caption : list) {
						String command = caption.getBody();
						
						Thread.sleep(Integer.valueOf(caption.getTitle()));
						owner.handleToggle(command);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
