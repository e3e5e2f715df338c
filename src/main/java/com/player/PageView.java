/*
 * Builds one page from PageData: it picks the portrait or landscape size, style and widget list,
 * sets static DisplayUtil scaling fields, and then turns each widget object into a view on an
 * AbsoluteLayout canvas at scaled coordinates. The static fields are written before any child view
 * is created. The canvas gets DisplayUtil.designWidth and designHeight and is centred in this
 * layout. Menu cells (Segments) are tracked in two maps keyed by subtitle: buttonInfos keeps every
 * Segment's data, and cellViews keeps the PageLayout views this page has put on the canvas.
 * showCell and hideCell use both maps to add and remove cells later, and start and stop drive
 * video playback and cell animations.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.teltator.BitmapCache;
import com.zendebex.layout.ActionData;
import com.zendebex.layout.PageData;
import com.zendebex.layout.TextData;
import com.zendebex.layout.Options;
import com.zendebex.layout.Placement;
import com.zendebex.layout.Profile;
import com.zendebex.layout.GaugeData;
import com.zendebex.layout.Segment;
import com.zendebex.layout.VideoData;
import com.zendebex.layout.ImageData;
import com.zendebex.layout.Zone;
import com.util.DisplayUtil;
import com.solvitec.solvitec.ControlManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One page. Every control in the page is placed on an AbsoluteLayout canvas, which is sized to
 * the design area and centred in this view.
 */
public final class PageView extends RelativeLayout {

	private Context context = null; // 父级组件的上下文。

	private boolean portrait; // 是否为竖屏状态。

	private Map styles = null; // 从css文件中读出的样式列表。

	private List items = null; // 页面上包含的所有控件。

	private String basePath = ""; // 图片所在文件夹的路径。

	private String mode = ""; // 主界面的排布模式，如auto或full。

	/**
	 * Holds only cells added by this class, keyed by their Segment subtitle string; hideCell
	 * removes entries again.
	 */
	private Map cellViews = null; // 已添加到画布上的列表条视图。

	/**
	 * Holds every Segment in the widget list, shown or not, so showCell can build a cell that was
	 * not added at construction.
	 */
	private Map buttonInfos = null; // 每个列表条数据的详细信息。

	private AbsoluteLayout canvas = null; // 用于排列各个控件的画布。

	/**
	 * Holds only VideoView objects; start and stop cast each element to VideoView.
	 */
	private ArrayList sliders = null; // 需要随页面启动和停止的控件列表。

	private int designWidth = 0; // 控件排布时预设的设备宽度。

	private int designHeight = 0; // 控件排布时预设的设备高度。

	private float screenWidth = 0; // 设备的实际宽度。

	private float screenHeight = 0; // 设备的实际高度。

	/**
	 * 页面类的构造函数。
	 * 
	 * @param context
	 *            父级组件的上下文。
	 * @param displayUtil
	 *            设备的基本信息。
	 * @param page
	 *            页面的布局数据。
	 * @param hstmap
	 *            从css文件中读出的样式列表。
	 * @param dirpath
	 *            图片所在文件夹的路径。
	 * @param designmode
	 *            主界面的排布模式。
	 * @param portrait
	 *            是否为竖屏状态。
	 */
	public PageView(Context context, DisplayUtil displayUtil, PageData page, Map hstmap, String dirpath, String designmode, boolean portrait) {
		super(context);

		buttonInfos = new HashMap();
		cellViews = new HashMap();

		sliders = new ArrayList();
		this.mode = designmode;
		this.portrait = portrait;

		this.context = context;
		this.styles = hstmap;
		this.basePath = dirpath;

		canvas = new AbsoluteLayout(context);

		// The design size is the page's authored size for the current orientation and goes into
		// DisplayUtil.screenWidth/screenHeight, while the device's real pixels are kept in the
		// fields below.
		designWidth = portrait ? (int) page.getPortraitWidth() : (int) page.getLandscapeWidth();
		designHeight = portrait ? (int) page.getPortraitHeight() : (int) page.getLandscapeHeight();

		DisplayUtil.screenWidth = designWidth;
		DisplayUtil.screenHeight = designHeight;

		screenWidth = displayUtil.getWidthPixels();
		screenHeight = displayUtil.getHeightPixels();

		DisplayUtil.density = displayUtil.getScaledDensity();

		// "auto" keeps the design aspect ratio and "full" stretches to the whole screen; any other
		// mode leaves DisplayUtil.designWidth/designHeight unchanged.
		if (designmode.equals("auto")) {
			if (this.portrait) {
				// Subtracting 0.005 before rounding to two decimals truncates the ratio. For
				// example, a design of 800×1280 gives 0.625 − 0.005 = 0.62, and on a 720×1280
				// screen newHeight = 720 / 0.62 = 1161. A result taller than the screen is clamped
				// to the screen height.
				float newWidth = Math.round(((float) designWidth / (float) designHeight - 0.005) * 100.0) / 100.0F;
				int newHeight = (int) (screenWidth / newWidth);
				if (newHeight > screenHeight) {
					newHeight = (int) (screenHeight);
				}
				DisplayUtil.designWidth = (int) screenWidth;
				DisplayUtil.designHeight = newHeight;
			} else {
				// Height fills the screen and width follows the truncated ratio, with no clamp.
				// For example, a design of 1280×800 gives 1.6, so a 1920×1080 screen gets a
				// 1728×1080 canvas.
				float newRatio = Math.round(((float) designWidth / (float) designHeight - 0.005) * 100.0) / 100.0F;
				DisplayUtil.designWidth = (int) (newRatio * screenHeight);
				DisplayUtil.designHeight = (int) screenHeight;
			}
		} else if (designmode.equals("full")) {
			DisplayUtil.designWidth = (int) screenWidth;
			DisplayUtil.designHeight = (int) screenHeight;
		}

		String styleTag = portrait ? page.getPortraitStyle() : page.getLandscapeStyle();
		// A non-empty style tag must map to an Options entry. Its background image, if it has one,
		// is cached by image name and set as the canvas background.
		if (!styleTag.equals("")) {
			String styleName = "." + styleTag;
			Options options = (Options) styles.get(styleName);
			if (!options.backgroundImage.equals("")) {
				String imgPath = dirpath + options.backgroundImage;
				Bitmap backBitmap = BitmapCache.getInstance().get(options.backgroundImage);
				if (backBitmap == null) {
					backBitmap = BitmapFactory.decodeFile(imgPath);
					BitmapCache.getInstance().put(options.backgroundImage, backBitmap);
				}
				canvas.setBackground(DisplayUtil.toDrawable(backBitmap));
			}
		}

		items = portrait ? page.getPortraitWidgets() : page.getLandscapeWidgets();

		// Each object is tested against every widget type in turn. List order is the canvas child
		// order, so later widgets draw above earlier ones.
		for (Object object : items) {
			if (object instanceof ActionData) {
				ActionData action = (ActionData) object;
				ControlManager.getInstance().addTimerConfig(action);
			}

			if (object instanceof Profile) {
				Profile profile = (Profile) object;
				ButtonView buttonView = new ButtonView(context, profile,
						styles, dirpath);
				// AbsoluteLayout.LayoutParams takes width, height, x, y in that order. Here the
				// profile's step and default value give the size, and its min and max values give
				// the position.
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(profile.getStep()),
						(int) DisplayUtil.scaleHeight(profile.getDefaultValue()),
						(int) DisplayUtil.scaleWidth(profile.getMinValue()),
						(int) DisplayUtil.scaleHeight(profile.getMaxValue()));      
				Log.e("button_x", String.valueOf(profile.getMinValue()));
				Log.e("button_y", String.valueOf(profile.getMaxValue()));
				Log.e("button_w", String.valueOf(profile.getStep()));
				Log.e("button_h", String.valueOf(profile.getDefaultValue()));
				canvas.addView(buttonView, layoutParams);
			}

			if (object instanceof Placement) {
				Placement location = (Placement) object;
				// Both labels must exist before the SwitchView, because it reads their image sizes
				// and text offsets. They become siblings of the switch on the canvas, not its
				// children, so the switch computes their positions in canvas coordinates.
				LabelView backText = new LabelView(context, location.getStart(), styles, dirpath);
				LabelView frontText = new LabelView(context, location.getEnd(), styles, dirpath);
				// 第二个文字标签默认不可见。
				frontText.setVisibility(View.INVISIBLE);

				SwitchView switchView = new SwitchView(context, location, styles, backText, frontText, dirpath);

				AbsoluteLayout.LayoutParams switchParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(location.getScaleX()),
						(int) DisplayUtil.scaleHeight(location.getScaleY()),
						(int) DisplayUtil.scaleWidth(location.getOriginX()),
						(int) DisplayUtil.scaleHeight(location.getOriginY()));
				canvas.addView(switchView, switchParams);

				// Each label is sized to its scaled background image, or 0 if it has none, and
				// placed where the switch's stored progress puts it.
				AbsoluteLayout.LayoutParams backTextParams = new AbsoluteLayout.LayoutParams(
						(int) backText.getImageWidth(),
						(int) backText.getImageHeight(),
						switchView.getOnLabelX(),
						switchView.getOnLabelY());

				AbsoluteLayout.LayoutParams frontTextParams = new AbsoluteLayout.LayoutParams(
						(int) frontText.getImageWidth(),
						(int) frontText.getImageHeight(),
						switchView.getOffLabelX(), switchView.getOffLabelY());

				// The labels are added after the switch, so they draw above the track.
				canvas.addView(backText, backTextParams);
				canvas.addView(frontText, frontTextParams);
			}

			if (object instanceof VideoData) {
				VideoData video = (VideoData) object;
				VideoView videoView = new VideoView(context, video);
				AbsoluteLayout.LayoutParams videoParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(video.getWidth()),
						(int) DisplayUtil.scaleHeight(video.getHeight()),
						(int) DisplayUtil.scaleWidth(video.getX()),
						(int) DisplayUtil.scaleHeight(video.getY()));
				canvas.addView(videoView, videoParams);
				// Only videos are collected here, because start and stop handle nothing else.
				sliders.add(videoView);
			}

			if (object instanceof ImageData) {
				ImageData image = (ImageData) object;
				UrlImageView imageView = new UrlImageView(context, image, dirpath);
				AbsoluteLayout.LayoutParams imageParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(image.getWidth()),
						(int) DisplayUtil.scaleHeight(image.getHeight()),
						(int) DisplayUtil.scaleWidth(image.getX()),
						(int) DisplayUtil.scaleHeight(image.getY()));
				Log.e("image_x", String.valueOf(image.getX()));
				Log.e("image_y", String.valueOf(image.getY()));
				Log.e("image_w", String.valueOf(image.getWidth()));
				Log.e("image_h", String.valueOf(image.getHeight()));
				canvas.addView(imageView, imageParams);
			}

			if (object instanceof TextData) {
				TextData marker = (TextData) object;
				DateTextView dateTextView = new DateTextView(context, marker, styles);

				AbsoluteLayout.LayoutParams dateParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(marker.getWidth()),
						(int) DisplayUtil.scaleHeight(marker.getHeight()),
						(int) DisplayUtil.scaleWidth(marker.getX()),
						(int) DisplayUtil.scaleHeight(marker.getY()));
				Log.e("txt_x", String.valueOf(marker.getX()));
				Log.e("txt_y", String.valueOf(marker.getY()));
				Log.e("txt_w", String.valueOf(marker.getWidth()));
				Log.e("txt_h", String.valueOf(marker.getHeight()));
				canvas.addView(dateTextView, dateParams);

			}

			if (object instanceof GaugeData) {
				GaugeData gauge = (GaugeData) object;
				AnalogBarView gaugeView = new AnalogBarView(context, gauge, styles, dirpath);
				AbsoluteLayout.LayoutParams gaugeParams = new AbsoluteLayout.LayoutParams(
						(int) DisplayUtil.scaleWidth(gauge.getWidth()),
						(int) DisplayUtil.scaleHeight(gauge.getHeight()),
						(int) DisplayUtil.scaleWidth(gauge.getX()),
						(int) DisplayUtil.scaleHeight(gauge.getY()));
				canvas.addView(gaugeView, gaugeParams);
			}

			// The subtitle must parse as an int, or parseInt throws. A cell is added now if
			// ControlManager reports its number active. Otherwise, a cell whose description is "1"
			// is added only while the flag for its title is unset, and adding it sets that flag in
			// the ControlManager instance rather than in this page.
			if (object instanceof Segment) {
				Segment section = (Segment) object;
				String subTitle = section.getSubtitle();
				buttonInfos.put(subTitle, section);
				int realValue = Integer.parseInt(subTitle);
				if (ControlManager.getInstance().isActive(realValue)) {
					PageLayout panelCell = new PageLayout(context, section, hstmap, dirpath, portrait);
					// For Segments, the max values give width and height and the min values give x
					// and y.
					AbsoluteLayout.LayoutParams cellParams = new AbsoluteLayout.LayoutParams((int) DisplayUtil.scaleWidth(section.getMaxX()), (int) DisplayUtil.scaleHeight(section.getMaxY()),
							(int) DisplayUtil.scaleWidth(section.getMinX()), (int) DisplayUtil.scaleHeight(section.getMinY()));
					canvas.addView(panelCell, cellParams);
					cellViews.put(section.getSubtitle(), panelCell);
				} else {
					if (section.getDescription().equals("1")) {
						if (!ControlManager.getInstance().getFlag(section.getTitle())) {
							PageLayout panelCell = new PageLayout(context,
									section, hstmap, dirpath, portrait);

							AbsoluteLayout.LayoutParams cellParams = new AbsoluteLayout.LayoutParams(
									(int) DisplayUtil.scaleWidth(section
											.getMaxX()),
									(int) DisplayUtil.scaleHeight(section
											.getMaxY()),
									(int) DisplayUtil.scaleWidth(section
											.getMinX()),
									(int) DisplayUtil.scaleHeight(section
											.getMinY()));
							canvas.addView(panelCell, cellParams);
							// 再记录新菜单的标签。
							cellViews.put(section.getSubtitle(), panelCell);
							// 设置该类型菜单被打开。
							ControlManager.getInstance().putFlag(
									section.getTitle(), true);
						}
					}
				}
			}

			if (object instanceof Zone) {
				Zone zone = (Zone) object;
				// A Zone named "v" becomes a vertical ScrollListView and any other name an
				// ItemStrip. In both cases the end values are the size and the start values the
				// position.
				if (zone.getName().equals("v")) {
					ScrollListView scrollView = new ScrollListView(context, zone, styles, dirpath);
					AbsoluteLayout.LayoutParams scrollParams = new AbsoluteLayout.LayoutParams((int) DisplayUtil.scaleWidth(zone.getEndX()),
							(int) DisplayUtil.scaleHeight(zone.getEndY()),
							(int) DisplayUtil.scaleWidth(zone.getStartX()),
							(int) DisplayUtil.scaleHeight(zone.getStartY()));
					canvas.addView(scrollView, scrollParams);
				} else {
					ItemStrip tailFan = new ItemStrip(context, zone, styles, dirpath);
					AbsoluteLayout.LayoutParams tailParams = new AbsoluteLayout.LayoutParams((int) DisplayUtil.scaleWidth(zone.getEndX()),
							(int) DisplayUtil.scaleHeight(zone.getEndY()),
							(int) DisplayUtil.scaleWidth(zone.getStartX()),
							(int) DisplayUtil.scaleHeight(zone.getStartY()));
					canvas.addView(tailFan, tailParams);
				}
			}
		}
		// In auto portrait mode, a clamped or shorter canvas leaves equal empty bands above and
		// below, because of CENTER_IN_PARENT.
		LayoutParams layoutParams = new LayoutParams(DisplayUtil.designWidth,
				DisplayUtil.designHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.addView(canvas, layoutParams);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent motionEvent) {
		// Touches that no child handles are consumed here, so they stop at this page.
		return true;
	}

	/**
	 * 启动各个控件的播放和各个列表条的动画。
	 */
	public final void start() {
		for (Object object : sliders) {
			VideoView videoView = (VideoView) object;
			videoView.play();
		}

		Collection collection = cellViews.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			PageLayout pagelayout = (PageLayout) iterator.next();
			// Only cells in cellViews are animated; Segments that were skipped at construction are
			// not included.
			pagelayout.startAnimations();
		}
	}

	/**
	 * 显示序号为index的菜单。
	 * 
	 * @param index
	 *            菜单的序号。
	 */
	public final void showCell(int index) {
		// Keys are the decimal form of index, so 3 looks up "3"; a Segment whose subtitle is "03"
		// is never found this way, even though it parses to 3.
		String cellNumber = String.valueOf(index);
		PageLayout cellLayout = (PageLayout) cellViews.get(cellNumber);
		if (cellLayout == null) {
			Segment section = (Segment) buttonInfos.get(cellNumber);
			// An index with no recorded Segment does nothing.
			if (section != null) {
				// 添加新菜单，并设置可见状态。
				PageLayout panelCell = new PageLayout(context, section, styles, basePath, portrait);

				// A PageLayout that was just constructed is not attached to a window, so
				// hasWindowFocus is false and this branch always runs for it.
				if (!(panelCell.hasWindowFocus() && panelCell.isShown() && panelCell.getVisibility() == VISIBLE)) {
					AbsoluteLayout.LayoutParams cellParams = new AbsoluteLayout.LayoutParams(
							(int) DisplayUtil.scaleWidth(section.getMaxX()),
							(int) DisplayUtil.scaleHeight(section.getMaxY()),
							(int) DisplayUtil.scaleWidth(section.getMinX()),
							(int) DisplayUtil.scaleHeight(section.getMinY()));
					canvas.addView(panelCell, cellParams);
					panelCell.startAnimations();
					ControlManager.getInstance().startBackgroundTimers();
					// Recording the cell lets hideCell find it and keeps a second showCell from
					// building it again.
					cellViews.put(section.getSubtitle(), panelCell);
				}
			}
		}
		else {
			// A recorded cell is already on the canvas and is not added again.
			if(cellLayout.getParent() == null && !(cellLayout.hasWindowFocus() && cellLayout.isShown() && cellLayout.getVisibility() == VISIBLE)) {
				// This path runs only for a recorded cell without a parent, and it re-adds the
				// cell with the canvas's default layout params instead of the Segment's scaled
				// box.
				cellLayout.startAnimations();
				ControlManager.getInstance().startBackgroundTimers();
				canvas.addView(cellLayout);
			}
		}
	}

	/**
	 * 停止各个控件的播放和各个列表条的动画。
	 */
	public final void stop() {
		for (Object object : sliders) {
			VideoView videoView = (VideoView) object;
			videoView.stop();
		}

		Collection collection = cellViews.values();
		Iterator iterator = collection.iterator();
		while (iterator.hasNext()) {
			PageLayout pagelayout = (PageLayout) iterator.next();
			pagelayout.stopAnimations();
		}
	}

	/**
	 * 隐藏序号为index的菜单。
	 * 
	 * @param index
	 *            菜单的序号。
	 */
	public final void hideCell(int index) {
		String cellNumber = String.valueOf(index);
		PageLayout cellLayout = (PageLayout) cellViews.get(cellNumber);

		if (cellLayout != null) {
			// Each hide stops ControlManager's background timers, whichever cell is hidden.
			// Removing the map entry means a later showCell builds a fresh PageLayout from
			// buttonInfos. An unknown index does nothing.
			cellLayout.stopAnimations();
			ControlManager.getInstance().stopBackgroundTimers();
			canvas.removeView(cellLayout);
			cellViews.remove(cellNumber);
		}
	}
}
