/*
 * Lays out a zone's segments in one horizontally scrolling row, with one PageLayout per Segment in
 * list order. The row is a single horizontal LinearLayout because a HorizontalScrollView holds one
 * child. Every PageLayout is built with enabled set to true, since nothing here changes it, and an
 * empty list gives an empty row.
 */
package com.player;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zendebex.layout.Segment;
import com.zendebex.layout.Zone;

import java.util.List;
import java.util.Map;

public final class ItemStrip extends HorizontalScrollView {
	private boolean enabled = true;
	private List items = null;
	
	public ItemStrip(Context context, Zone mediaContent, Map theme,
			String controlPath) {
		super(context);

		LinearLayout tempLayout = new LinearLayout(context);
		tempLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		items = mediaContent.getItems();
		
		for (int i = 0; i < items.size(); i++) {
			Segment item = (Segment) items.get(i);
			PageLayout itemLayout = new PageLayout(context, item,
					theme, controlPath, enabled);
			tempLayout.addView(itemLayout);
		}

		this.addView(tempLayout);
	}
}
