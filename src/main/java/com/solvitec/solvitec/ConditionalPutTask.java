/*
 * Runnable that passes its stored value to the owner's processCommand, unless the owner's stop
 * flag for its key is set at the moment it runs.
 */
package com.solvitec.solvitec;

/**
 * 键对应的值为 false 时处理命令
 */
final class ConditionalPutTask implements Runnable {
	private ControlManager owner;
	
	private final String key;
	private final String value;

	ConditionalPutTask(ControlManager owner, String key, String value) {
		this.owner = owner;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		if (!owner.getStopFlag(key)) {
			owner.processCommand(value);
		}
	}
}
