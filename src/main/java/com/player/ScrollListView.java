/*
 * Shows a Zone's items as a vertical scrolling column: each item, which must be a Segment, becomes
 * one PageLayout stacked in list order inside a LinearLayout, and the ScrollView scrolls it when
 * it is taller than the zone.
 */
package com.player;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zendebex.layout.Segment;
import com.zendebex.layout.Zone;

import java.util.List;
import java.util.Map;

public final class ScrollListView extends ScrollView {

	private List items = null; // 用于存储滚动区域内的UI控件。

	/**
	 * Always true; it is passed as the last PageLayout argument, where PageView passes its
	 * portrait flag.
	 */
	private boolean enabled = true; // 创建列表条时传入的标志。

	/**
	 * 滚动列表的构造函数。
	 * 
	 * @param context
	 *            父级组件的上下文。
	 * @param zone
	 *            滚动列表的区域数据。
	 * @param hstmap
	 *            从css文件中读出的样式列表。
	 * @param dirpath
	 *            图片所在文件夹的路径。
	 */
	public ScrollListView(Context context, Zone zone, Map hstmap, String dirpath) {
		super(context);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL); // 设置布局的方向为竖直方向。
		items = zone.getItems(); // 读取该列表的UI控件。

		for (Object object : items) {
			Segment section = (Segment) object;
			PageLayout pageLayout = new PageLayout(context,
					section, hstmap, dirpath, enabled);
			layout.addView(pageLayout);
		}

		this.addView(layout);
	}
}
