/*
 * Plays a URL with LibVLC inside an inflated layout that holds a SurfaceView and a progress bar.
 * play creates and configures the player, adds vlcEventHandler to LibVLC's event source, attaches
 * the surface and starts the single media item. stop undoes this and clears vlc. switchUrl runs
 * stop, then sets the URL and calls play. Player events pass through VlcEventHandler, which drops
 * events for other URLs, and then playerHandler makes the UI change. The surface callbacks
 * reattach or detach the player when the surface changes.
 */
package com.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.util.DisplayUtil;
import com.zendebex.layout.VideoData;
import com.solvitec.solvitec.ControlManager;
import com.solvitec.solvitec.R;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

public final class VideoView extends AbsoluteLayout implements SurfaceHolder.Callback {
	SurfaceView surfaceView;
	ProgressBar progressBar;
	SurfaceHolder surfaceHolder;

	/**
	 * videoWidth and videoHeight hold the decoded frame size, while layoutWidth and layoutHeight
	 * hold the element's scaled size. PlayerMessageHandler uses both pairs.
	 */
	int videoHeight;
	int videoWidth;
	int layoutWidth;
	int layoutHeight;
	private int serialId;

	String url = "";
	Activity activity = null;

	private LibVLC vlc;

	private int pendingState = 0;

	private Handler vlcEventHandler = new VlcEventHandler(this);

	Handler playerHandler = new PlayerMessageHandler(this);

	private IVideoPlayer videoCallback = new VideoCallback(this);

	public VideoView(Context context, VideoData videoElement) {
		super(context);

		try {
			Log.e("url=", videoElement.getUrl());
			// The context must be an Activity, because the error dialogs are built from it.
			// Otherwise the cast fails, the error is printed and the rest of setup is skipped.
			activity = (Activity) context;
			this.url = videoElement.getUrl();
			serialId = videoElement.getPort();

			ControlManager.getInstance().registerListener(this, serialId,
					"Serial");
			layoutWidth = (int) (DisplayUtil
					.scaleWidth(videoElement.getWidth()));
			layoutHeight = (int) (DisplayUtil
					.scaleHeight(videoElement.getHeight()));

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			inflater.inflate(R.layout.fragment_video, this);

			surfaceView = (SurfaceView) findViewById(R.id.player);
			progressBar = (ProgressBar) findViewById(R.id.progress);

			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	final void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Any exception is swallowed without a trace, so a failed start shows only the progress bar.
	 */
	public final void play() {
		try {
			vlc = new LibVLC();
			vlc.setUrl(url);
			vlc.setHardwareAcceleration(0);
			vlc.setSubtitlesEncoding("");
			vlc.setAout(2);
			vlc.setTimeStretching(true);
			vlc.setChroma("RV32");
			vlc.setVerboseMode(true);
			vlc.restart(activity);

			EventHandler em = EventHandler.getInstance();
			em.addHandler(vlcEventHandler);

			// The holder is read again because surfaceChanged may have replaced it.
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.setFormat(PixelFormat.RGBX_8888);
			surfaceHolder.setKeepScreenOn(true);

			vlc.attachSurface(surfaceHolder.getSurface(), videoCallback);

			MediaList ml = vlc.getMediaList();
			ml.clear();
			// The list is cleared and given one item, so index 0 is always this view's URL.
			ml.add(new Media(vlc, LibVLC.PathToURI(url)), false);
			vlc.playIndex(0);
		} catch (Exception e) {
		}
	}

	/**
	 * The URL must be set before play, which reads it. VlcEventHandler compares events against
	 * this field, so late events from the stopped player are ignored.
	 */
	public final void switchUrl(String url) {
		stop();
		this.url = url;
		showProgress();
		play();
	}

	/**
	 * The event handler is removed first, so teardown events are not turned into UI messages.
	 * Setting vlc to null makes a second stop a no-op and tells the surface callbacks that no
	 * player exists.
	 */
	public final void stop() {
		if (vlc != null) {
			EventHandler em = EventHandler.getInstance();
			em.removeHandler(vlcEventHandler);
			surfaceHolder.setKeepScreenOn(false);
			vlc.stop();
			vlc.detachSurface();
			vlc.closeAout();
			vlc.destroy();
			vlc = null;
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format,
			int width, int height) {

		surfaceHolder = surfaceholder;

		// A surface recreated while playing is attached to the running player.
		if (vlc != null) {
			vlc.attachSurface(surfaceholder.getSurface(), videoCallback);
		}

		// A width of 0 keeps the previous size, and any other surface size overwrites the video
		// size until LibVLC reports its own.
		if (width > 0) {
			videoHeight = height;
			videoWidth = width;
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Detaching when the surface goes away keeps the player from drawing to it. surfaceChanged
		// attaches the new one.
		if (vlc != null) {
			vlc.detachSurface();
		}
	}

}
