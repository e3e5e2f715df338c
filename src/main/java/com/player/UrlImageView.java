/*
 * Shows an image chosen by the device's string or, failing that, by the element's image name.
 * Names that contain an http or https URL are fetched on the calling thread and are not cached.
 * Other names are loaded from controlPath through BitmapCache and stretched to fit. The view
 * registers as a "Serial" listener, and setImageSource reloads it with the same rules.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.util.DisplayUtil;
import com.teltator.BitmapCache;
import com.zendebex.layout.ImageData;
import com.solvitec.solvitec.ControlManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlImageView extends ImageView {
	private String basePath;
	private float width;
	private float height;

	private int deviceId;

	public UrlImageView(Context context, ImageData imageElement,
			String controlPath) {
		super(context);

		Bitmap bitmap;
		String normalKey = "";
		try {
			this.basePath = controlPath;

			width = DisplayUtil.scaleWidth(imageElement.getWidth());
			height = DisplayUtil.scaleHeight(imageElement.getHeight());
			deviceId = imageElement.getPort();
			// The device's stored string wins, and the element's image is used only when that
			// string is null. An empty result shows no image.
			normalKey = ControlManager.getInstance().getString(deviceId);
			if (normalKey == null)
				normalKey = imageElement.getImage();
			if (!normalKey.equals("")) {
				Pattern pattern = Pattern
						.compile("\\b(https?)://(?:(\\S+?)(?::(\\S+?))?@)?([a-zA-Z0-9\\-.]+)(?::(\\d+))?((?:/[a-zA-Z0-9\\-._?,'+\\&%$=~*!():@\\\\]*)+)?");
				Matcher matcher = pattern.matcher(normalKey);

				if (matcher.find()) {
					// A network image is neither cached nor set to FIT_XY, so it keeps the
					// ImageView's default scale type.
					bitmap = loadBitmapFromUrl(normalKey);
					this.setImageBitmap(bitmap);
				} else {
					bitmap = BitmapCache.getInstance().getBitmap(
							normalKey);
					if (bitmap == null) {
						bitmap = DisplayUtil.decodeScaledBitmap(controlPath
								+ normalKey, width, height);
						// Only a successful decode is cached, so a failed name is retried on the
						// next load.
						if (bitmap != null)
							BitmapCache.getInstance().putBitmap(normalKey,
									bitmap);
					}
					this.setScaleType(ScaleType.FIT_XY);
					this.setImageBitmap(bitmap);
				}

			}
			ControlManager.getInstance().registerListener(this, deviceId,
					"Serial");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a malformed URL or any I/O error. decodeStream may also return null when
	 * the response is not an image, and in every null case the view shows no image.
	 */
	private static Bitmap loadBitmapFromUrl(String imagePath) {

		InputStream inputStream = null;
		URL url = null;
		try {
			url = new URL(imagePath);
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
			return null;
		}
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.connect();
			inputStream = urlConnection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A null or empty source returns at once and keeps the current image. This method never sets
	 * FIT_XY itself and relies on the scale type left by the constructor.
	 */
	public final void setImageSource(String imgUrl) {

		Bitmap bitmap;
		if (imgUrl == null || imgUrl.equals("")) {
			return;
		}

		Pattern pattern = Pattern
				.compile("\\b(https?)://(?:(\\S+?)(?::(\\S+?))?@)?([a-zA-Z0-9\\-.]+)(?::(\\d+))?((?:/[a-zA-Z0-9\\-._?,'+\\&%$=~*!():@\\\\]*)+)?");
		Matcher matcher = pattern.matcher(imgUrl);

		if (matcher.find()) {
			bitmap = loadBitmapFromUrl(imgUrl);
			this.setImageBitmap(bitmap);
		} else {

			if (!imgUrl.equals("")) {
				bitmap = BitmapCache.getInstance().getBitmap(imgUrl);
				if (bitmap == null) {
					bitmap = DisplayUtil
							.decodeScaledBitmap(this.basePath + imgUrl,
									width, height);
					if (bitmap != null)
						BitmapCache.getInstance().putBitmap(imgUrl, bitmap);
				}
				this.setImageBitmap(bitmap);
			}
		}

	}

	/**
	 * Consumes every touch, so the image takes no input and passes none on.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		return true;
	}
}
