/*
 * Builds one page as an absolute layout from a Segment. First it sets a background from the linked
 * style, decoding each image at most once through BitmapCache. Then it walks the entries and turns
 * each known type into a child view, placed by LayoutParams whose sizes and positions go through
 * DisplayUtil scaling. ActionData entries add no view and are passed to ControlManager as
 * background timer configs. Video views are kept so that startAnimations and stopAnimations can
 * play and stop them.
 */
package com.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.teltator.BitmapCache;
import com.zendebex.layout.ActionData;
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
import java.util.List;
import java.util.Map;

/**面板界面
 * 
 *
 */
@SuppressLint("ViewConstructor")
public final class PageLayout extends AbsoluteLayout
{
	/**
	 * Raw entry list from the Segment; entries of any class not tested below are skipped silently.
	 */
	private List								items	= null;

	/**
	 * Holds only the views built for VideoData entries, in entry order. startAnimations() and stopAnimations() act on exactly
	 * these.
	 */
	private ArrayList<VideoView>				animViews;

	/**构造方法
	 * 
	 * @param context
	 * @param scene
	 * @param option
	 * @param localpath
	 * @param isYunTu
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public PageLayout(Context context, Segment scene, Map option, String localpath,boolean isYunTu)
	{
		super(context);
		animViews = new ArrayList<VideoView>();
		Log.e("new_subpage=", scene.getTitle());
		String link = scene.getLink();// 背景
		// An empty link means the page gets no background.
		if(!link.equals(""))
		{
			Options options = null;
			if(isYunTu)
			{
				options = ((Options) option.get("."+link));
			}
			else
			{
				 options = ((Options) option.get("."+link));
			}
			if(!options.backgroundImage.equals(""))
			{
				// localpath is prefixed with no separator added, so it must already end with one
				// for a directory.
				String path = localpath + options.backgroundImage;
				// The cache key is the image name alone, so pages sharing it reuse one decoded
				// bitmap whatever their localpath.
				Bitmap bitmap = BitmapCache.getInstance().get(options.backgroundImage);
				if(bitmap == null)
				{
					bitmap = BitmapFactory.decodeFile(path);
					BitmapCache.getInstance().put(options.backgroundImage, bitmap);
				}
				this.setBackground(DisplayUtil.toDrawable(bitmap));
			}
		}
		items = scene.getEntries();
		if ((null != items) && (items.size() > 0))
		{
			// Each entry is checked against every type with separate ifs, not else-if. Children
			// are added in entry order, so later entries draw above earlier ones.
			for (Object item : items)
			{
				if (item instanceof ActionData)// 延时
				{
					ActionData dalayData = (ActionData) item;
					ControlManager.getInstance().addBackgroundTimerConfig(dalayData);
				}
				if (item instanceof Profile)// 按钮
				{
					Profile profile = (Profile) item;
					ButtonView buttonView = new ButtonView(context, profile, option,localpath);
					// Profile fields serve as geometry here: step is the width, defaultValue the
					// height, minValue the x and maxValue the y.
					this.addView(buttonView,new LayoutParams((int)DisplayUtil.scaleWidth(profile.getStep()),(int) DisplayUtil.scaleHeight(profile.getDefaultValue()),(int)DisplayUtil.scaleWidth(profile.getMinValue()),(int) DisplayUtil.scaleHeight(profile.getMaxValue())));
				}
				if (item instanceof Placement)// 转换
				{
					Placement placement = (Placement) item;
					// Two labels are built from the start and end of the placement, and the end
					// one starts hidden; SwitchView receives both.
					LabelView f = new LabelView(context, placement.getStart(), option,localpath);
					LabelView t = new LabelView(context, placement.getEnd(), option,localpath);
					t.setVisibility(View.INVISIBLE);
					SwitchView switchView = new SwitchView(context, placement, option, f, t,localpath);
					// The switch is added before its labels so the labels draw on top of it.
					// scaleX and scaleY are its size and originX and originY its position.
					this.addView(switchView,new LayoutParams((int) DisplayUtil.scaleWidth(placement.getScaleX()),(int) DisplayUtil.scaleHeight(placement.getScaleY()),(int) DisplayUtil.scaleWidth(placement.getOriginX()),(int) DisplayUtil.scaleHeight(placement.getOriginY())));
					// Label positions come from SwitchView getters and are used unscaled. Label
					// sizes come from altitude (width) and bearing (height), scaled.
					LayoutParams lp = new LayoutParams((int)DisplayUtil.scaleWidth(placement.getStart().getAltitude()),(int)DisplayUtil.scaleHeight(placement.getStart().getBearing()),switchView.getOnLabelX(),switchView.getOnLabelY());//背景
					LayoutParams lp2 = new LayoutParams((int)DisplayUtil.scaleWidth(placement.getEnd().getAltitude()),(int)DisplayUtil.scaleHeight(placement.getEnd().getBearing()),switchView.getOffLabelX(),switchView.getOffLabelY());
					this.addView(f, lp);
					this.addView(t, lp2);
				}
				if (item instanceof ImageData)// 图片
				{
					ImageData image = (ImageData) item;
					UrlImageView imageView = new UrlImageView(context,image,localpath);
					this.addView(imageView,new LayoutParams((int)DisplayUtil.scaleWidth(image.getWidth()),(int) DisplayUtil.scaleHeight(image.getHeight()),(int)DisplayUtil.scaleWidth(image.getX()),(int) DisplayUtil.scaleHeight(image.getY())));
				}
				if (item instanceof TextData)// 日期等文字标签
				{
					TextData marker = (TextData) item;
					DateTextView datetxt = new DateTextView(context, marker, option);
					this.addView(datetxt,new LayoutParams((int)DisplayUtil.scaleWidth(marker.getWidth()),(int) DisplayUtil.scaleHeight(marker.getHeight()),(int)DisplayUtil.scaleWidth(marker.getX()),(int) DisplayUtil.scaleHeight(marker.getY())));
				}
				if (item instanceof VideoData)// 视频
				{
					VideoData video = (VideoData) item;
					VideoView videoView = new VideoView(context, video);
					this.addView(videoView,new LayoutParams((int)DisplayUtil.scaleWidth(video.getWidth()),(int) DisplayUtil.scaleHeight(video.getHeight()),(int) DisplayUtil.scaleWidth(video.getX()),(int) DisplayUtil.scaleHeight(video.getY())));
					// Only video views go into animViews.
					animViews.add(videoView);
				}
				if (item instanceof GaugeData)// 仪表
				{
					GaugeData gauge = (GaugeData) item;
					this.addView(new AnalogBarView(context, gauge, option,localpath),new LayoutParams((int)DisplayUtil.scaleWidth(gauge.getWidth()),(int)DisplayUtil.scaleHeight(gauge.getHeight()),(int)DisplayUtil.scaleWidth(gauge.getX()),(int)DisplayUtil.scaleHeight(gauge.getY())));
				}
				if (item instanceof Zone)// 场景选择列表
				{
					Zone zone = (Zone) item;
					// A zone named exactly "v" becomes a ScrollListView and any other name an
					// ItemStrip. endX and endY give the size, startX and startY the position.
					if(zone.getName().equals("v"))
					{					
						this.addView(new ScrollListView(context, zone, option,localpath), new LayoutParams((int)DisplayUtil.scaleWidth(zone.getEndX()),(int)DisplayUtil.scaleHeight(zone.getEndY()),(int)DisplayUtil.scaleWidth(zone.getStartX()),(int)DisplayUtil.scaleHeight(zone.getStartY())));
					}
					else
					{
						this.addView(new ItemStrip(context, zone, option,localpath),new LayoutParams((int)DisplayUtil.scaleWidth(zone.getEndX()),(int)DisplayUtil.scaleHeight(zone.getEndY()),(int)DisplayUtil.scaleWidth(zone.getStartX()),(int)DisplayUtil.scaleHeight(zone.getStartY())));
					}					
				}
			}
			
		}
	}
	/**
	 * Starts every VideoData view in the order it was added.
	 */
	public final void startAnimations()
	{
		// Does nothing when the page had no VideoData entries.
		for(VideoView view : animViews)
		{
			view.play();
		}
	}
	/**
	 * Stops every VideoData view started by startAnimations().
	 */
	public final void stopAnimations()
	{
		for(VideoView view : animViews)
		{
			view.stop();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch on the page itself.
		return true;
	}
}
