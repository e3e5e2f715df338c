/*
 * Receives LibVLC's frame size, stores it on the VideoView and posts message 3, so
 * PlayerMessageHandler resizes the surface on its own thread. Removing any pending 3 first merges
 * bursts of size changes into one resize. The visible size, the aspect ratio and
 * hardware-acceleration errors are ignored.
 */
package com.player;

import org.videolan.libvlc.IVideoPlayer;

final class VideoCallback implements IVideoPlayer {
	private VideoView videoView;

	VideoCallback(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void eventHardwareAccelerationError() {

	}

	@Override
	public final void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		videoView.videoHeight = height;
		videoView.videoWidth = width;
		videoView.playerHandler.removeMessages(3);
		videoView.playerHandler
				.sendEmptyMessage(3);
	}
}
