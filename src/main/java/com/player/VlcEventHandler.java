/*
 * Turns LibVLC events into playerHandler messages for the VideoView: playing hides the progress
 * bar (2), end of media shows the stop dialog (4) and an error shows the cannot-play dialog (5).
 * Events with no LibVLC object, or for a URL other than the view's current one, are dropped.
 * Removing a pending message before sending it keeps at most one of each kind queued.
 */
package com.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

final class VlcEventHandler extends Handler {
	private VideoView videoView;

	VlcEventHandler(VideoView videoView) {
		super();
		this.videoView = videoView;
	}

	@Override
	public final void handleMessage(Message message) {
		// Events without a LibVLC object are dropped because the URL check below needs one.
		if (message == null || message.obj == null)
			return;
		LibVLC libvlc = (LibVLC) message.obj;

		// This drops events still arriving from a player started for an earlier URL, for example
		// after switchUrl.
		if (!this.videoView.url.equals(libvlc.getUrl()))
			return;

		// LibVLC event codes, forwarded as player handler messages
		switch (message.what) {
		case EventHandler.MediaPlayerPlaying:
			videoView.playerHandler.removeMessages(2);
			videoView.playerHandler
					.sendEmptyMessage(2);
			break;

		case EventHandler.MediaPlayerEndReached:
			videoView.playerHandler.removeMessages(4);
			videoView.playerHandler
					.sendEmptyMessage(4);
			break;

		case EventHandler.MediaPlayerEncounteredError:
			Log.e("errr=", "ok");
			videoView.playerHandler.removeMessages(5);
			videoView.playerHandler
					.sendEmptyMessage(5);
			break;

		}
	}
}
