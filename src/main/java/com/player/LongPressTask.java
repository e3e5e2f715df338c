/*
 * Posted by ButtonView on touch down, this runnable fires the button's press action.
 */
package com.player;

final class LongPressTask implements Runnable {
	private ButtonView view;

	LongPressTask(ButtonView buttonView) {
		this.view = buttonView;
	}

	@Override
	public final void run() {
		view.onAction("ACTION_DOWN");
	}
}
