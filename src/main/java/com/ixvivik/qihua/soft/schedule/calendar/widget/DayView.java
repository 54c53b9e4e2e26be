package com.ixvivik.qihua.soft.schedule.calendar.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Day number or lunar label of a calendar cell; days of the shown unit are drawn bold.
 */
public class DayView extends TextView {

	public DayView(Context context) {
		super(context);
	}

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrent(boolean current) {
		setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
	}
}
