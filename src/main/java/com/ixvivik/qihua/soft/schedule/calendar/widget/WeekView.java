/*
 * Adds no behaviour to LinearLayout. The two constructors let the row be created in code or
 * inflated from XML.
 */
package com.ixvivik.qihua.soft.schedule.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of seven day cells (R.layout.week_layout).
 */
public class WeekView extends LinearLayout {

	public WeekView(Context context) {
		super(context);
	}

	public WeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
