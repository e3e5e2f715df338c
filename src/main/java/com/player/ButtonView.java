/*
 * Shows a two-state button and turns touches into device and command actions through
 * ControlManager. Each state has a base bitmap, set as the background of a full-size TextView that
 * also holds the label, and an icon bitmap in an ImageView that is sized and placed from the
 * config. A touch down posts LongPressTask, which calls onAction after 50 ms unless a move, up,
 * cancel or outside event removes it first. onAction updates the look, plays the sound, starts
 * RepeatTask on a Timer when repeatDelay is set, and sends the press commands. Up cancels the
 * timer and sends the release. onFeedback lets device state drive the look without sending
 * anything back.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.DisplayUtil;
import com.teltator.BitmapCache;
import com.zendebex.layout.Options;
import com.zendebex.layout.Profile;
import com.solvitec.solvitec.ControlManager;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class ButtonView extends AbsoluteLayout {

	private float touchDownX;
	private float touchDownY;
	private TextView txtButtonBase = null;
	private ImageView imgButtonImage = null;
	private Bitmap pressedBaseBitmap = null;
	private Bitmap normalBaseBitmap = null;
	private Bitmap pressedImageBitmap = null;
	private Bitmap normalImageBitmap = null;
	private Timer repeatTimer;
	private Runnable longPressTask = null;

	private Profile config = null;
	private String controlPath = "";
	private Options normalTheme = null;
	private Options pressedTheme = null;
	private int deviceId;
	/**
	 * Read from getCount: 1 makes the button momentary and 2 makes it a toggle in handleAction,
	 * and any other value leaves its look unchanged on touch.
	 */
	private int mode;
	/**
	 * True while the pressed look is shown. It is set from the device at construction and flipped
	 * by handleAction and onFeedback.
	 */
	private boolean toggleState = true;
	private String releaseAction = "";
	/**
	 * These ids are package-visible because RepeatTask reads them on each timer tick.
	 */
	String pressMacroId = "";
	String repeatMacroId = "";
	/**
	 * Period in milliseconds of the RepeatTask timer. Zero means no repeat, and the commands are
	 * sent once in onAction instead.
	 */
	private int repeatDelay;

	/**
	 * The child views are added at the end of the try, so an exception in any earlier step, such
	 * as a missing theme, leaves the layout with no children.
	 */
	public ButtonView(Context context, Profile btnElement, Map theme,
			String controlPath) {
		super(context);

		try {
			txtButtonBase = new TextView(context);
			imgButtonImage = new ImageView(context);
			String pressedKey;
			String normalKey = "." + btnElement.getTitle() + "[state='0']";
			pressedKey = "." + btnElement.getTitle() + "[state='1']";
			normalTheme = (Options) theme.get(normalKey);
			pressedTheme = (Options) theme.get(pressedKey);
			config = btnElement;
			this.controlPath = controlPath;

			mode = config.getCount();
			deviceId = config.getLevel();
			releaseAction = config.getSubtitle();
			pressMacroId = config.getIconUrl();
			this.repeatMacroId = config.getBadge();
			this.repeatDelay = config.getRank();
			longPressTask = new LongPressTask(this);
			// The base image is the background image, or the border image without one. Bitmaps are
			// cached by file name alone, not by controlPath plus name.
			String strBaseNormal = normalTheme.backgroundImage;
			if (strBaseNormal.equals("")) {
				strBaseNormal = normalTheme.borderImage;
			}
			if (!strBaseNormal.equals("")) {
				normalBaseBitmap = BitmapCache.getInstance()
						.getBitmap(strBaseNormal);
				if (normalBaseBitmap == null) {
					normalBaseBitmap = DisplayUtil.decodeScaledBitmap(
							controlPath
									+ strBaseNormal,
							DisplayUtil.scaleWidth(config.getStep()),
							DisplayUtil.scaleHeight(config.getDefaultValue()));
					BitmapCache.getInstance().putBitmap(strBaseNormal,
							normalBaseBitmap);
				}
			}
			String strBasePressed;
			if (!pressedTheme.backgroundImage.equals("")) {
				strBasePressed = pressedTheme.backgroundImage;
			} else {
				strBasePressed = pressedTheme.borderImage;
			}
			if (!strBasePressed.equals("")) {
				pressedBaseBitmap = BitmapCache.getInstance().getBitmap(
						strBasePressed);
				if (pressedBaseBitmap == null) {
					pressedBaseBitmap = DisplayUtil.decodeScaledBitmap(
							controlPath
									+ strBasePressed,
							DisplayUtil.scaleWidth(config.getStep()),
							DisplayUtil.scaleHeight(config.getDefaultValue()));
					BitmapCache.getInstance().putBitmap(strBasePressed,
							pressedBaseBitmap);
				}
			}
			// The icon images come from the config's footer and details, decoded at the same sizes
			// (margin and padding, offset and threshold) that applyNormal and applyPressed later
			// use for the ImageView.
			String strImageNormal = config.getFooter();
			if (!strImageNormal.equals("")) {
				normalImageBitmap = BitmapCache.getInstance()
						.getBitmap(strImageNormal);
				if (normalImageBitmap == null) {
					normalImageBitmap = DisplayUtil.decodeScaledBitmap(
							controlPath
									+ strImageNormal,
							DisplayUtil.scaleWidth(config.getMargin()),
							DisplayUtil.scaleHeight(config.getPadding()));
					BitmapCache.getInstance().putBitmap(strImageNormal,
							normalImageBitmap);
				}
			}
			String strImagePressed = config.getDetails();
			if (!strImagePressed.equals("")) {
				pressedImageBitmap = BitmapCache.getInstance()
						.getBitmap(strImagePressed);
				if (pressedImageBitmap == null) {
					pressedImageBitmap = DisplayUtil.decodeScaledBitmap(
							controlPath
									+ strImagePressed,
							DisplayUtil.scaleWidth(config.getOffset()),
							DisplayUtil.scaleHeight(config.getThreshold()));
					BitmapCache.getInstance().putBitmap(strImagePressed,
							pressedImageBitmap);
				}
			}

			ControlManager.getInstance().registerListener(this, deviceId,
					"Digital");

			// The starting look follows the device's current state. commit is false here, so
			// building the view writes nothing back to the device.
			toggleState = ControlManager.getInstance().isActive(deviceId);

			if (toggleState) {
				applyPressed(false);
			} else {
				applyNormal(false);
			}

			// The text view fills the layout and is added first, so the image view added after it
			// is drawn on top.
			this.addView(txtButtonBase, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0));

			this.addView(imgButtonImage);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With commit true, this writes 0 for deviceId before changing the look. With commit false, it
	 * only changes the look, as construction and onFeedback need. The AbsoluteLayout params are
	 * width, height, x and y: margin and padding size the icon, and tolerance and limit place it.
	 */
	private void applyNormal(boolean commit) {
		if (commit)
			ControlManager.getInstance().putInt(deviceId, 0);
		LayoutParams layoutParams = new LayoutParams(
				(int) DisplayUtil.scaleWidth(config.getMargin()),
				(int) DisplayUtil.scaleHeight(config.getPadding()),
				(int) DisplayUtil.scaleWidth(config.getTolerance()),
				(int) DisplayUtil.scaleHeight(config.getLimit()));

		imgButtonImage.setLayoutParams(layoutParams);
		txtButtonBase
				.setBackground(DisplayUtil.toDrawable(normalBaseBitmap));
		imgButtonImage.setImageBitmap(normalImageBitmap);

		txtButtonBase.setText(config.getSummary());
		txtButtonBase
				.setTextSize(DisplayUtil.scaleFont(normalTheme.fontSize));
		txtButtonBase.setTextColor(normalTheme.color);
		txtButtonBase.setGravity(normalTheme.verticalAlign
				| normalTheme.textAlign);

		// setPadding takes left, top, right, bottom: the theme's first padding value goes left and
		// its last goes on top.
		txtButtonBase.setPadding(
				(int) DisplayUtil.scaleWidth(normalTheme.paddingTop),
				(int) DisplayUtil.scaleHeight(normalTheme.paddingLeft),
				(int) DisplayUtil.scaleWidth(normalTheme.paddingRight),
				(int) DisplayUtil.scaleHeight(normalTheme.paddingBottom));

	}

	/**
	 * Mirrors applyNormal for the pressed state: it writes 1 when committing, sizes the icon by
	 * offset and threshold, places it by weight and scale, and takes its label from getColor.
	 */
	private void applyPressed(boolean commit) {

		if (commit)
			ControlManager.getInstance().putInt(deviceId, 1);

		LayoutParams layoutParams = new LayoutParams(
				(int) DisplayUtil.scaleWidth(config.getOffset()),
				(int) DisplayUtil.scaleHeight(config.getThreshold()),
				(int) DisplayUtil.scaleWidth(config.getWeight()),
				(int) DisplayUtil.scaleHeight(config.getScale()));

		imgButtonImage.setLayoutParams(layoutParams);

		txtButtonBase
				.setBackground(DisplayUtil.toDrawable(pressedBaseBitmap));
		imgButtonImage.setImageBitmap(pressedImageBitmap);

		txtButtonBase.setText(config.getColor());
		txtButtonBase
				.setTextSize(DisplayUtil.scaleFont(pressedTheme.fontSize));
		txtButtonBase.setTextColor(pressedTheme.color);
		txtButtonBase.setGravity(pressedTheme.verticalAlign
				| pressedTheme.textAlign);

		txtButtonBase.setPadding(
				(int) DisplayUtil.scaleWidth(pressedTheme.paddingTop),
				(int) DisplayUtil.scaleHeight(pressedTheme.paddingLeft),
				(int) DisplayUtil.scaleWidth(pressedTheme.paddingRight),
				(int) DisplayUtil.scaleHeight(pressedTheme.paddingBottom));

	}

	private void handleAction(String state) {

		// In mode 2, DOWN while pressed releases, and DOWN or CANCEL while released presses, with
		// each change flipping toggleState. UP is ignored, so a toggle keeps its state when the
		// finger lifts. In mode 1, DOWN presses and UP or CANCEL releases.
		switch (mode) {
		case 2:
			if (state.equals("ACTION_DOWN") && toggleState) {
				applyNormal(true);
				toggleState = toggleState ? false : true;
			} else if ((state.equals("ACTION_DOWN") || state
					.equals("ACTION_CANCEL")) && !toggleState) {
				applyPressed(true);
				toggleState = toggleState ? false : true;
			}
			break;
		case 1:
			if (state.equals("ACTION_DOWN")) {
				applyPressed(true);
			} else if (state.equals("ACTION_UP") || state.equals("ACTION_CANCEL")) {
				applyNormal(true);
			}
			break;

		}
	}

	/**
	 * Runs only through LongPressTask, so a touch must stay down 50 ms before anything is sent.
	 * When repeatDelay is set, the one-shot command and macro below are skipped because RepeatTask
	 * sends them on every tick, starting at once.
	 */
	public final void onAction(String s) {

		handleAction(s);

		ControlManager.getInstance().playSound(deviceId);

		if (this.repeatDelay != 0) {
			Log.e("repeatdelay=", String.valueOf(repeatDelay));
			TimerTask repeatTask = new RepeatTask(this);
			// Starts at once and repeats every repeatDelay ms. Each call replaces repeatTimer, and
			// only the referenced timer is cancelled on UP or CANCEL.
			repeatTimer = new Timer();
			repeatTimer.schedule(repeatTask, 0, repeatDelay);
		}

		// A deviceId of 0 sends no on signal, but onButtonEvent below is still called with it.
		if (deviceId != 0)
			ControlManager.getInstance().sendOn(deviceId);

		if (!pressMacroId.equals("") && repeatDelay == 0)
			ControlManager.getInstance().sendCommand(pressMacroId);

		if (!(this.repeatMacroId.equals("")) && repeatDelay == 0) {
			ControlManager.getInstance().playMacro(this.repeatMacroId);
		}

		// Reports the press as 1. The UP branch of onTouchEvent reports 0 for the release.
		ControlManager.getInstance().onButtonEvent(deviceId, 1);

	}

	public final void onFeedback(String s) {

		// "00" or "1" shows the pressed look and "80" or "0" shows the normal look. Any other
		// string changes nothing. commit is false, so feedback is not echoed back to the device.
		if (s.equals("00") || s.equals("1")) {
			applyPressed(false);
			toggleState = true;
		} else if (s.equals("80") || s.equals("0")) {
			applyNormal(false);
			toggleState = false;
		}

	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		float x = motionEvent.getX();
		float y = motionEvent.getY();
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = x;
			touchDownY = y;
			// The press fires 50 ms later unless the touch ends or moves first. A tap shorter than
			// that still runs the whole UP branch below, sending the release without any press
			// having been sent.
			this.postDelayed(this.longPressTask, 50);
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(this.longPressTask);
			if ((this.repeatDelay != 0) && (this.repeatTimer != null)) {
				this.repeatTimer.cancel();
			}
			handleAction("ACTION_CANCEL");
			break;
		case MotionEvent.ACTION_OUTSIDE:
			removeCallbacks(this.longPressTask);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - touchDownX);
			float dy = Math.abs(y - touchDownY);
			// Each axis is checked on its own against 5 px, so a move of 6 px on one axis drops
			// the pending press. After the press has fired, moving does not undo it.
			if ((dx > 5) || (dy > 5)) {
				removeCallbacks(this.longPressTask);
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(this.longPressTask);

			// The timer check guards against an UP with no timer yet, for example when the press
			// never fired.
			if ((this.repeatDelay != 0) && (this.repeatTimer != null)) {
				this.repeatTimer.cancel();
			}

			if (this.deviceId != 0) {
				ControlManager.getInstance().sendOff(this.deviceId);
			}

			if (!this.pressMacroId.equals(""))
				ControlManager.getInstance().sendReleaseCommand(this.pressMacroId);

			ControlManager.getInstance().onButtonEvent(this.deviceId, 0);
			handleAction("ACTION_UP");

			// A releaseAction of exactly "None" keeps the current page. Any other value is passed
			// to showPage after the release is handled.
			if (!releaseAction.equals("None"))
				ControlManager.getInstance().showPage(releaseAction);
			break;
		}
		// Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
		return true;
	}
}
