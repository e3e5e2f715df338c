/*
 * Runnable that hands its one fixed command to the owner's sendCommand each time it runs.
 */
package com.solvitec.solvitec;

final class DelayedCallTask implements Runnable {
	private ControlManager owner;
	private final String command;
	
	DelayedCallTask(ControlManager owner, String command) {
		this.owner = owner;
		this.command = command;
	}
	
	@Override
	public final void run() {
		owner.sendCommand(command);
	}
}
