/*
 * A text label that shows the TextData text, styled from the option map, or for port 2 or 3 shows
 * today's date or weekday in Chinese. The date is computed once, in the constructor. The view
 * registers itself with ControlManager under its port with the tag "Serial", and it consumes every
 * touch.
 */
package com.player;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zendebex.layout.TextData;
import com.zendebex.layout.Options;
import com.util.DisplayUtil;
import com.solvitec.solvitec.ControlManager;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/** 日期标签
 * 
 *
 */
public final class DateTextView extends TextView
{
	/**
	 * TextData port. 2 shows the date and 3 the weekday. It is also the key for ControlManager
	 * lookups and listener registration.
	 */
	private int		type;	// 标签显示类型

	/**
	 * Reads the current time in the fixed GMT+8 zone, not the device zone. Calendar.MONTH is
	 * zero-based, hence the +1, and no number is zero-padded, so month index 2 and day 5 give
	 * 3月5日.
	 */
	private static String formatDate(int type){
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    	String year = String.valueOf(cal.get(Calendar.YEAR)) ;
    	String month =String.valueOf(cal.get(Calendar.MONTH)+1);
    	String day = String.valueOf(cal.get(Calendar.DATE));
    	// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); Sunday maps to 天, so type 3 on a
    	// Sunday gives 星期天.
    	String week= String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
        // 星期几转换为汉字
        if ("1".equals(week)) {
        	week = "天";
        } else if ("2".equals(week)) {
        	week = "一";
        } else if ("3".equals(week)) {
        	week = "二";
        }else if ("4".equals(week)) {
        	week = "三";
        }else if ("5".equals(week)) {
        	week = "四";
        }else if ("6".equals(week)) {
        	week = "五";
        }else if ("7".equals(week)) {
        	week = "六";
        }
        if(type == 2)
        	return year +"年"+ month +"月"+day+"日";
        else if(type == 3)
        	return "星期"+ week;
        
        // Any type other than 2 or 3 gets the bare weekday character.
        return week;
    }
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DateTextView(Context context, TextData textData, Map option)
	{
		super(context);			
		try
		{			
			type = textData.getPort();
			// The style key is "." plus the style name; an empty style skips all text and styling
			// below.
			String link = "."+textData.getStyle();
			if(!textData.getStyle().equals(""))
			{
				Options styles = (Options) option.get(link);// 样式
				
				
				String text = textData.getText();
				
				// A non-null value stored for this type replaces the widget's own text.
				String value = ControlManager.getInstance().getString(type);
				if(value != null)
					text = value;
				
				this.setText(text);
				this.setTextSize(DisplayUtil.scaleFont(styles.fontSize));// 字体大小
				this.setTextColor(styles.color);// 字体颜色
				this.setGravity(styles.verticalAlign | styles.textAlign);// 对齐方式
			}
			// 日期、星期
			if (type <= 3 && type > 0)
			{
				if(type ==2)//日期
				{
					this.setText(formatDate(type));
				}
				else if(type == 3)
				{
					this.setText(formatDate(type));
				}
			}
			//刷新数据
			ControlManager.getInstance().registerListener(this,type,"Serial");
		}
		catch (Exception e)
		{
			// Any exception is printed and the view keeps whatever was already applied to it.
			e.printStackTrace();
		}
	}
	
	// 触摸的事件的处理！
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		// Returning true consumes every touch, so it never reaches the parent.
		return true;
	}

}
