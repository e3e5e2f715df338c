/*
 * Implements a slider whose filled part grows with a progress between 0 and 1. Two LabelViews show
 * progress times 100 and live on the parent canvas beside it. A track wider than tall slides
 * horizontally, and any other track vertically. Progress starts from the value ControlManager
 * stores under the control id. Touch updates the progress, saves it and sends it through
 * ControlManager, while setProgress applies an outside value from 0 to 65535 without saving or
 * sending. After construction, the caller places the labels using getOnLabelX/Y and
 * getOffLabelX/Y.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.teltator.BitmapCache;
import com.zendebex.layout.Options;
import com.zendebex.layout.Placement;
import com.util.DisplayUtil;
import com.solvitec.solvitec.ControlManager;

import java.util.Map;

public final class SwitchView extends AbsoluteLayout {

	private ImageView frontView = null;

	private ImageView backView = null;

	private ImageView thumbView = null;

	private AbsoluteLayout.LayoutParams thumbParams = null;

	private LabelView onLabel = null;

	private LabelView offLabel = null;

	private Bitmap stateZeroBitmap = null;

	/**
	 * A move acts only once the finger has gone more than 5 pixels from this position; then this
	 * position is reset to the new one.
	 */
	private float touchStart; // 上一次记录的触摸位置，x或y坐标。

	private Bitmap stateOneBitmap = null;

	private Options stateZeroStyle;

	private Options stateOneStyle;
	private int id; // 控件的编号。

	private float progress; // 当前的进度与总进度的比值。

	private float trackWidth; // 轨道的长度。

	private float trackHeight; // 轨道的高度。

	private int trackX; // 控件的横坐标。

	private int trackY; // 控件的纵坐标。

	private int onLabelX; // 第一个文字标签的横坐标。

	private int onLabelY; // 第一个文字标签的纵坐标。

	private int offLabelX; // 第二个文字标签的横坐标。

	private int offLabelY; // 第二个文字标签的纵坐标。

	private int mode; // 为1时触摸过程中同步更新滑块和文字标签的位置。

	private int onLabelHeight;

	private int onLabelWidth;

	private int offLabelHeight;

	private int offLabelWidth;

	/**
	 * These hold the labels' canvas positions at progress 0. Only the X pair is set for a
	 * horizontal track and only the Y pair for a vertical one.
	 */
	private int onLabelMinX;

	private int onLabelMinY;

	private int offLabelMinX;

	private int offLabelMinY;

	private boolean horizontal; // 该控件的轨道是否为水平方向，否则为竖直方向。

	public SwitchView(Context context, Placement emitter, Map styles, LabelView backText, LabelView frontText, String dirpath) {
		super(context);

		// Any exception is printed and leaves the view with only the fields set before it.
		try {
			frontView = new ImageView(context);
			backView = new ImageView(context);
			thumbView = new ImageView(context);

			id = emitter.getKind();
			onLabel = backText;
			offLabel = frontText;
			mode = emitter.getPriority();
			progress = ControlManager.getInstance().getFloat(id);

			// Both labels start with the stored progress as a percentage; for example, 0.375 shows
			// 37.
			onLabel.setValue((int) (progress * 100));
			offLabel.setValue((int) (progress * 100));

			// The style keys look like ".name[state='0']" and ".name[state='1']"; their background
			// image is the image file.
			String stateZeroKey = "." + emitter.getName() + "[state='0']";
			String stateOneKey = "." + emitter.getName() + "[state='1']";

			stateZeroStyle = (Options) styles.get(stateZeroKey);
			stateOneStyle = (Options) styles.get(stateOneKey);

			trackWidth = DisplayUtil.scaleWidth(emitter.getScaleX());
			trackHeight = DisplayUtil.scaleHeight(emitter.getScaleY());
			// The track's own canvas position is added to every label position, because the labels
			// are canvas siblings of this view.
			trackX = (int) DisplayUtil.scaleWidth(emitter.getOriginX());
			trackY = (int) DisplayUtil.scaleHeight(emitter.getOriginY());

			onLabelHeight = (int) backText.getImageHeight();
			onLabelWidth = (int) backText.getImageWidth();
			offLabelHeight = (int) frontText.getImageHeight();
			offLabelWidth = (int) frontText.getImageWidth();

			// A missing state style shows no image for that state, as an empty image does.
			String stateZeroPrefix = stateZeroStyle != null ? stateZeroStyle.backgroundImage : "";
			String stateOnePrefix = stateOneStyle != null ? stateOneStyle.backgroundImage : "";

			// Each state image is decoded to the track size and cached by image name; an empty
			// name leaves that bitmap null.
			if (!stateZeroPrefix.equals("")) {
				stateZeroBitmap = BitmapCache.getInstance().get(stateZeroPrefix);
				if (stateZeroBitmap == null) {
					stateZeroBitmap = DisplayUtil.decodeScaledBitmap(dirpath + stateZeroPrefix, trackWidth, trackHeight);
					BitmapCache.getInstance().put(stateZeroPrefix, stateZeroBitmap);
				}
			}

			if (!stateOnePrefix.equals("")) {
				stateOneBitmap = BitmapCache.getInstance().get(stateOnePrefix);
				if (stateOneBitmap == null) {
					stateOneBitmap = DisplayUtil.decodeScaledBitmap(dirpath + stateOnePrefix, trackWidth, trackHeight);
					BitmapCache.getInstance().put(stateOnePrefix, stateOneBitmap);
				}
			}

			thumbView.setScaleType(ImageView.ScaleType.MATRIX);

			float onTextMinX = backText.getTextX();
			float onTextMinY = backText.getTextY();
			float offTextMinX = frontText.getTextX();
			float offTextMinY = frontText.getTextY();

			// A square track counts as vertical. When horizontal, the state-0 image fills the
			// track and the thumb shows the state-1 image across the left trackWidth × progress
			// pixels.
			if (trackWidth > trackHeight) {
				horizontal = true;
				frontView.setImageBitmap(stateZeroBitmap);
				thumbView.setImageBitmap(stateOneBitmap);
				thumbParams = new AbsoluteLayout.LayoutParams((int) (trackWidth * progress), (int) trackHeight, 0, 0);
				addView(frontView);
				addView(thumbView, thumbParams);
				// The label is centred on the end of the fill, and onLabelWidth / 2 is integer
				// division. For example, trackX 100, text offset 0, label width 40, track width
				// 300 and progress 0.5 give 100 − 20 + 150 = 230.
				onLabelX = (int) (trackX + onTextMinX - onLabelWidth / 2 + trackWidth * progress);
				onLabelMinX = (int) (onTextMinX + trackX - onLabelWidth / 2);
				onLabelY = (int) (trackY + onTextMinY + trackHeight / 2 - onLabelHeight / 2);
				offLabelX = (int) (trackX + offTextMinX - offLabelWidth / 2 + trackWidth * progress);
				offLabelMinX = (int) (trackX + offTextMinX - offLabelWidth / 2);
				offLabelY = (int) (trackY + offTextMinY + trackHeight / 2 - offLabelHeight / 2);
			} else {
				horizontal = false;
				// When vertical, the thumb, showing the state-0 image, covers the top (1 −
				// progress) of the track, so the state-1 image shows below it as the fill.
				frontView.setImageBitmap(stateZeroBitmap);
				backView.setImageBitmap(stateOneBitmap);
				thumbView.setImageBitmap(stateZeroBitmap);
				thumbParams = new AbsoluteLayout.LayoutParams((int) trackWidth, (int) (trackHeight * (1 - progress)), 0, 0);
				addView(frontView);
				addView(backView);
				addView(thumbView, thumbParams);

				onLabelX = (int) (onTextMinX + trackX + trackWidth / 2.0f - onLabelWidth / 2);
				// The label is centred on the fill's top edge, measured up from the track bottom.
				// For example, trackY 50, height 200, label height 30 and progress 0.25 give 50 +
				// 200 − 15 − 50 = 185.
				onLabelY = (int) (trackY + onTextMinY + trackHeight - onLabelHeight / 2 - trackHeight * progress);
				onLabelMinY = (int) (trackY + onTextMinY + trackHeight - onLabelHeight / 2);
				offLabelX = (int) (trackX + offTextMinX + trackWidth / 2.0f - offLabelWidth / 2);
				offLabelY = (int) (trackY + offTextMinY + trackHeight - offLabelHeight / 2 - trackHeight * progress);
				offLabelMinY = (int) (trackY + offTextMinY + trackHeight - offLabelHeight / 2);
			}

			// 设置监听器，根据'Analog'消息的指引更新滑动条界面。
			ControlManager.getInstance().registerListener(this, id, "Analog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// These coordinates are relative to this view, so they are measured along the track.
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		boolean isForce, updateLabels;
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (horizontal) {
				touchStart = x;
				// Touching shows the drag label (offLabel) in place of onLabel.
				setLabelsVisible(true);
			} else {
				touchStart = y;
				setLabelsVisible(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isForce = false;
			if (horizontal) {
				if (Math.abs(touchStart - x) > 5.0f) {
					touchStart = x;
					isForce = true;
				} else {
					isForce = false;
				}
			} else {
				if (Math.abs(touchStart - y) > 5.0f) {
					touchStart = y;
					isForce = true;
				} else {
					isForce = false;
				}
			}
			updateLabels = false;
			if (isForce) {
				// Only mode 1 moves the labels and the thumb view while dragging; updateProgress
				// saves and sends progress on every accepted move whatever the mode.
				if (mode == 1)
					updateLabels = true;
				updateProgress(x, y, updateLabels, true, true);
			}
			break;
		case MotionEvent.ACTION_UP:
			updateLabels = false;
			// Lifting the finger restores onLabel. Progress is always applied, saved and sent
			// here, even after a tap with no move.
			setLabelsVisible(false);
			if (mode == 1)
				updateLabels = true;
			updateProgress(x, y, updateLabels, true, true);
			break;
		}

		return true;
	}

	/**
	 * The touch coordinate is clamped to the track before progress is derived. A vertical track
	 * measures y from the top, so the fill fraction is 1 − y / trackHeight. For example, height
	 * 200 and y 50 give progress 0.75, and the thumb, which is the unfilled top part, is 50 pixels
	 * high.
	 */
	private void updateProgress(float x, float y, boolean updateLabels, boolean notify, boolean save) {
		if (horizontal) {
			if (x > trackWidth) {
				x = trackWidth;
			} else if (x < 0) {
				x = 0;
			}
			progress = x / trackWidth;
			thumbParams.width = (int) x;
		} else {
			if (y > trackHeight) {
				y = trackHeight;
			} else if (y < 0) {
				y = 0;
			}
			progress = 1 - y / trackHeight;
			thumbParams.height = (int) y;
		}

		if (save) {
			// 保存当前进度。
			ControlManager.getInstance().putFloat(id, progress);
		}

		// Each label moves from its progress-0 position by the clamped coordinate. For a vertical
		// track the shift is upward: with height 200 and y 50, the label rises 150 pixels from its
		// bottom position.
		if (updateLabels) {
			AbsoluteLayout.LayoutParams params2 = (AbsoluteLayout.LayoutParams) offLabel
					.getLayoutParams();
			AbsoluteLayout.LayoutParams params1 = (AbsoluteLayout.LayoutParams) onLabel
					.getLayoutParams();
			synchronized (offLabel) {
				if (horizontal) {
					if (x < 0) {
						x = 0;
					} else if (x >= trackWidth) {
						x = trackWidth;
					}
					params2.x = (int) x + offLabelMinX;
				} else {
					if (y < 0) {
						y = 0;
					} else if (y >= trackHeight) {
						y = trackHeight;
					}
					params2.y = (int) (offLabelMinY - (trackHeight - y));
				}
				offLabel.setLayoutParams(params2);
			}

			synchronized (onLabel) {
				if (horizontal) {
					if (x < 0) {
						x = 0;
					} else if (x >= trackWidth) {
						x = trackWidth;
					}
					params1.x = (int) x + onLabelMinX;

				} else {
					if (y < 0) {
						y = 0;
					} else if (y >= trackHeight) {
						y = trackHeight;
					}
					params1.y = (int) (onLabelMinY - (trackHeight - y));
				}
				onLabel.setLayoutParams(params1);
			}

			// 滑块的位置也需要同步更新。
			thumbView.setLayoutParams(thumbParams);

			// 文字标签显示的数值也需要同步更新。
			onLabel.setValue((int) (progress * 100));
			offLabel.setValue((int) (progress * 100));
		}

		if (notify) {
			// 发送当前进度及其百分比。
			ControlManager.getInstance().sendLevel(id, progress);
			// The raw progress and its whole percentage are both sent; for example, 0.756 sends
			// 75.
			ControlManager.getInstance().onLevelEvent(id, (int) (progress * 100));
		}
	}

	public final void setProgress(int value) {
		float relativeX = 0, relativeY = 0;
		// Scales an outside level to a fraction; 32768 gives about 0.5, and values above 65535 are
		// clamped to the track end by updateProgress. A vertical track converts the fraction to a
		// distance from the top, which updateProgress turns back into the same progress. Nothing
		// is saved or sent, so applying an incoming value produces no outgoing one.
		float newValue = value / 65535.0f;
		if (horizontal) {
			relativeX = trackWidth * newValue;
		} else {
			relativeY = (1 - newValue) * trackHeight;
		}
		updateProgress(relativeX, relativeY, true, false, false);
	}

	/**
	 * 切换两个文字标签的可见性。
	 * 
	 * @param visible
	 *            为true时显示第二个文字标签，否则显示第一个文字标签。
	 */
	private void setLabelsVisible(boolean visible) {
		// GONE also takes the hidden label out of layout, unlike the INVISIBLE state PageView sets
		// at first.
		onLabel.setVisibility(visible ? View.GONE : View.VISIBLE);
		offLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获得第一个文字标签的绝对横坐标，以像素为单位。
	 * 
	 * @return 第一个文字标签的绝对横坐标。
	 */
	public final int getOnLabelX() {
		return onLabelX;
	}

	/**
	 * 获得第一个文字标签的绝对纵坐标，以像素为单位。
	 * 
	 * @return 第一个文字标签的绝对纵坐标。
	 */
	public final int getOnLabelY() {
		return onLabelY;
	}

	/**
	 * 获得第二个文字标签的绝对横坐标，以像素为单位。
	 * 
	 * @return 第二个文字标签的绝对横坐标。
	 */
	public final int getOffLabelX() {
		return offLabelX;
	}

	/**
	 * 获得第二个文字标签的绝对纵坐标，以像素为单位。
	 * 
	 * @return 第二个文字标签的绝对纵坐标。
	 */
	public final int getOffLabelY() {
		return offLabelY;
	}
}
