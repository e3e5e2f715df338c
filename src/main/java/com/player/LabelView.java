/*
 * Builds one positioned label made of an optional background image and a number text. The
 * constructor reads the text box, style and image name from a Route and the style map. It decodes
 * the image once to learn its natural size, scales that size to the screen, and stores it both on
 * the route and in this view. It then shows a cached or scaled copy of the image stretched to that
 * size. setValue writes an integer into the text later. getTextX and getTextY expose the scaled
 * text offset, which SwitchView adds to its own track position.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.BitmapCache;
import com.zendebex.layout.Options;
import com.zendebex.layout.Route;
import com.util.DisplayUtil;

import java.util.Map;

public final class LabelView extends AbsoluteLayout {

	private int textX; // 标签左边框的横坐标。

	private int textY; // 标签左边框的纵坐标。

	private TextView textView = null; // 用于显示序号的文字标签。

	private ImageView imageView = null; // 用于显示背景图片的图像视图。

	private float imageWidth; // 背景图片视图的宽度。

	private float imageHeight; // 背景图片视图的高度。

	/**
	 * 标签视图的构造函数。
	 * 
	 * @param context
	 *            父级组件的上下文。
	 * @param route
	 *            控件的路径，包括背景图片和序号文字的显示路径。
	 * @param hstmap
	 *            从css文件中读出的样式列表。
	 * @param dirpath
	 *            图片所在文件夹的路径。
	 */
	public LabelView(Context context, Route route, Map hstmap, String dirpath) {
		super(context);

		textView = new TextView(context);
		imageView = new ImageView(context);

		// The text view's box comes from route values scaled to the screen: east and west give its
		// left and top, and altitude and bearing give its width and height.
		int leftX = (int) DisplayUtil.scaleWidth(route.getEast());
		int leftY = (int) DisplayUtil.scaleHeight(route.getWest());
		int labelWidth = (int) DisplayUtil.scaleWidth(route.getAltitude());
		int labelHeight = (int) DisplayUtil.scaleHeight(route.getBearing());

		// textX and textY are only stored here and place nothing inside this view; they are read
		// back through the getters as offsets.
		textX = (int) DisplayUtil.scaleWidth(route.getNorth());
		textY = (int) DisplayUtil.scaleHeight(route.getSouth());

		// Style keys are class selectors, so the origin name gets a leading dot; for example,
		// origin name "num" looks up ".num".
		String styleKey = "." + route.getOriginName();

		// An empty origin name leaves the TextView at its defaults. A non-empty name must have an
		// entry in the map, because the options are used without a null check.
		if (!route.getOriginName().equals("")) {
			Options options = (Options) hstmap.get(styleKey);

			// 设置文字的字体大小和颜色，以及标签的排列方式。
			textView.setTextSize(DisplayUtil.scaleFont(options.fontSize));
			textView.setTextColor(options.color);
			int verticalAlignment = options.verticalAlign;
			int horizontalAlignment = options.textAlign;
			// The style's vertical and horizontal values are combined with a bitwise OR into one
			// gravity value.
			textView.setGravity(verticalAlignment | horizontalAlignment);
		}

		String imagePath = route.getDestinationName();
		
		// With no image name, no image view is added, imageWidth and imageHeight stay 0, and the
		// route's speed and heading are left as they were.
		if (!route.getDestinationName().equals("")) {
			

			// 获得图片的原始尺寸，按屏幕缩放后设置为控件的尺寸。
			Bitmap trueBitmap = BitmapFactory.decodeFile(dirpath + imagePath);
			if (trueBitmap != null) {
				float originalWidth = trueBitmap.getWidth();
				float originalHeight = trueBitmap.getHeight();
				// The scaled size is stored on the route as speed (width) and heading (height), so
				// the scaled decode below reads the same numbers.
				route.setSpeed(DisplayUtil.scaleWidth(originalWidth));
				route.setHeading(DisplayUtil.scaleHeight(originalHeight));

				imageWidth = route.getSpeed();
				imageHeight = route.getHeading();

				if (!trueBitmap.isRecycled()) {
					trueBitmap.recycle();
					System.gc();
				}
			}

			// The cache key is the image name alone, without dirpath or size, so a bitmap already
			// cached under that name is reused, and FIT_XY stretches it to the view.
			Bitmap bitmap = BitmapCache.getInstance().get(imagePath);
			if (bitmap == null) {
				bitmap = DisplayUtil.decodeScaledBitmap(dirpath + imagePath,	route.getSpeed(), route.getHeading());
				BitmapCache.getInstance().put(imagePath, bitmap);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);

			// The image view is added before the text view, so the text draws on top of it.
			this.addView(imageView);
		}

		this.addView(textView, new AbsoluteLayout.LayoutParams(labelWidth,
				labelHeight, leftX, leftY));
	}

	/**
	 * 获得控件左边框的横坐标，以像素为单位。
	 * 
	 * @return 控件左边框的横坐标。
	 */
	public final int getTextX() {
		return textX;
	}

	/**
	 * 设置标签显示的文字。
	 * 
	 * @param value
	 *            标签显示的文字的整数值。
	 */
	public final void setValue(int value) {
		// SwitchView passes progress times 100 here; for example, 0.42 shows "42".
		textView.setText(String.valueOf(value));
	}

	/**
	 * 获得控件左边框的纵坐标，以像素为单位。
	 * 
	 * @return 控件左边框的纵坐标。
	 */
	public final int getTextY() {
		return textY;
	}

	/**
	 * 获得背景图片的宽度，以像素为单位。
	 * 
	 * @return 背景图片的宽度。
	 */
	public final float getImageWidth() {
		return imageWidth;
	}

	/**
	 * 获得背景图片的高度，以像素为单位。
	 * 
	 * @return 背景图片的高度。
	 */
	public final float getImageHeight() {
		return imageHeight;
	}
}
