/*
 * ViewPager whose paging can be switched off: when isCanScroll is false it ignores swipes and
 * touches, and calls to scrollTo are dropped.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabbarViewPager extends ViewPager {
	
	private boolean isCanScroll=true;

	public TabbarViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabbarViewPager(Context context) {
		super(context);
	}

	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Dropping scrollTo also blocks scroll positions that the pager itself sets while
		// scrolling is disabled.
		if (isCanScroll) {
			super.scrollTo(x, y);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isCanScroll ? super.onTouchEvent(event) : false;

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isCanScroll ? super.onInterceptTouchEvent(event) : false;

	}
}
