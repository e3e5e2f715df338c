/*
 * Applies UI changes that VlcEventHandler and VideoCallback post as numbered messages, so the
 * views are touched only on the thread that created this handler. Case 3 sizes the surface buffer
 * to the decoded video and sizes the view to the element's scaled layout. Cases 4 and 5 show the
 * same kind of dialog with a different message.
 */
package com.player;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

final class PlayerMessageHandler extends Handler {
	private VideoView videoView;

	PlayerMessageHandler(VideoView videoView) {
		super();
		this.videoView = videoView;
	}

	// 1: show progress, 2: hide progress, 3: resize surface,
	// 4 and 5: show an error dialog
	@Override
	public final void handleMessage(Message msg) {
		AlertDialog alertDialog;
		switch (msg.what) {
		case 1:
			videoView.showProgress();
			break;
		case 2:
			videoView.hideProgress();
			break;
		// The buffer takes the video's own size while the view keeps the layout size, so the
		// surface scales the frames to the layout. The width and height come from VideoCallback
		// just before it sends this message.
		case 3:
			videoView.surfaceHolder.setFixedSize(videoView.videoWidth,
					videoView.videoHeight);
			ViewGroup.LayoutParams lp = videoView.surfaceView.getLayoutParams();
			lp.width = videoView.layoutWidth;
			lp.height = videoView.layoutHeight;
			videoView.surfaceView.setLayoutParams(lp);
			videoView.surfaceView.invalidate();
			break;
		case 4:
			videoView.hideProgress();
			alertDialog = new AlertDialog.Builder(
					videoView.activity)
					.setTitle("错误")

					.setMessage("播放停止：" + videoView.url)
					.setNegativeButton("确定",
							new DialogCancelListener(videoView)).create();

			// The dialog closes only through its button, not by a touch outside it.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			// hideProgress has already set GONE; this line then leaves the bar INVISIBLE, which
			// keeps its layout space.
			videoView.progressBar.setVisibility(View.INVISIBLE);
			break;

		case 5:
			videoView.hideProgress();
			alertDialog = new AlertDialog.Builder(
					videoView.activity)
					.setTitle("错误")
					.setMessage("无法播放：" + videoView.url)
					.setNegativeButton("确定",
							new DialogCancelListener(videoView)).create();

			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
			videoView.progressBar.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
