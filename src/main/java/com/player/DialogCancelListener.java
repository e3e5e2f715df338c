/*
 * Closes the player's error dialog by cancelling it when its button is pressed. The VideoView
 * argument is not kept.
 */
package com.player;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	DialogCancelListener(VideoView videoView) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
