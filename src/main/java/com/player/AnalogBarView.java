/*
 * Draws a bar gauge from two themed bitmaps: the state-0 background image is the empty base and
 * the state-1 background image is the fill, shown in proportion to fillRatio. The constructor
 * looks up both themes by style, scales the size and loads each bitmap from BitmapCache, decoding
 * from controlPath on a miss. It then reads the starting ratio from ControlManager and registers
 * for "Analog" updates. setValue turns a raw value into a new ratio and invalidates, so onDraw
 * repaints with it. The orientation is fixed once, at construction.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.util.DisplayUtil;
import com.teltator.BitmapCache;
import com.zendebex.layout.Options;
import com.zendebex.layout.GaugeData;
import com.solvitec.solvitec.ControlManager;

import java.util.Map;

public final class AnalogBarView extends View {
	private Bitmap baseBitmap = null;
	private Bitmap fillBitmap = null;
	private Options normalTheme;
	private Options pressedTheme;
	private boolean horizontal;
	private float barWidth;
	private float barHeight;
	private float fillRatio;
	private int deviceId;

	/**
	 * Theme keys are built from the style, so the style "bar" looks up ".bar[state='0']" and
	 * ".bar[state='1']". Every step sits in one try, so any exception, such as a missing theme
	 * entry, is printed and leaves the remaining fields at their defaults.
	 */
	public AnalogBarView(Context context, GaugeData barElement, Map theme,
			String controlPath) {
		super(context);

		String normalKey;
		String pressedKey;

		try {
			normalKey = "." + barElement.getStyle() + "[state='0']";
			pressedKey = "." + barElement.getStyle() + "[state='1']";
			normalTheme = (Options) theme.get(normalKey);
			pressedTheme = (Options) theme.get(pressedKey);
			barWidth = DisplayUtil.scaleWidth(barElement.getWidth());
			barHeight = DisplayUtil.scaleHeight(barElement.getHeight());
			deviceId = barElement.getPort();
			fillRatio = ControlManager.getInstance().getFloat(deviceId);

			// Only a strictly wider bar counts as horizontal, so a square or taller bar fills
			// vertically.
			if (barWidth > barHeight) {
				horizontal = true;
			} else
				horizontal = false;

			String baseUrl = normalTheme.backgroundImage;
			String fillUrl = pressedTheme.backgroundImage;
			if (!baseUrl.equals("")) {
				baseBitmap = BitmapCache.getInstance().getBitmap(
						baseUrl);
				if (baseBitmap == null) {
					baseBitmap = DisplayUtil.decodeScaledBitmap(controlPath
							+ baseUrl, barWidth, barHeight);
					// The decoded bitmap is cached under the bare name rather than controlPath
					// plus name, so views sharing a name share one bitmap.
					BitmapCache.getInstance().putBitmap(baseUrl, baseBitmap);
				}
			}
			if (!fillUrl.equals("")) {
				fillBitmap = BitmapCache.getInstance()
						.getBitmap(fillUrl);
				if (fillBitmap == null) {
					fillBitmap = DisplayUtil.decodeScaledBitmap(controlPath
							+ fillUrl, barWidth, barHeight);
					BitmapCache.getInstance().putBitmap(fillUrl, fillBitmap);
				}
			}
			ControlManager.getInstance().registerListener(this, deviceId,
					"Analog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setValue(int newVaule) {
		// Treats the input as a 16-bit full scale, so 32768 gives about 0.5. The ratio is not
		// clamped, and input outside 0 to 65535 gives a ratio outside 0 to 1.
		fillRatio = newVaule / 65535f;

		Log.e("newVaule=", String.valueOf(fillRatio));
		invalidate();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (horizontal) {

			if (baseBitmap != null)
				canvas.drawBitmap(baseBitmap, 0, 0, null);
			// Saving before the clip lets restore drop it, so later drawing is not limited to the
			// filled part.
			canvas.save();

			if (fillBitmap != null && !fillBitmap.isRecycled()) {
				// The fill grows from the left: with a width of 200 and a ratio of 0.25, only x
				// from 0 to 50 shows the fill image.
				canvas.clipRect(0, 0, barWidth * fillRatio, barHeight);
				canvas.drawBitmap(fillBitmap, 0, 0, null);
			}
			canvas.restore();
		} else {
			// The vertical bar draws only when both bitmaps loaded. The full fill is drawn first,
			// then the base is drawn over the top part, so the fill appears to rise from the
			// bottom: with a height of 100 and a ratio of 0.3, the base covers the top 70 and the
			// fill shows in the bottom 30.
			if (baseBitmap != null && fillBitmap != null) {
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				canvas.drawBitmap(fillBitmap, 0, 0, null);
				// redraw the base over the unfilled top part
				canvas.save();
				canvas.clipRect(0, 0, barWidth, barHeight * (1 - fillRatio));
				canvas.drawBitmap(baseBitmap, 0, 0, null);
				canvas.restore();
			}

		}
	}

	/**
	 * Returning true consumes every touch, so the gauge takes no input and passes none on.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		return true;
	}
}
