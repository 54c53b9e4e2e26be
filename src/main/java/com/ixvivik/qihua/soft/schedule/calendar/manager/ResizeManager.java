package com.ixvivik.qihua.soft.schedule.calendar.manager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;

/**
 * Turns a vertical drag on the calendar (or on the list below it) into a collapse to one week or
 * an expansion to the whole month, then tells the calendar's mode listener.
 */
public class ResizeManager {

	private final CollapseCalendarView mCalendarView;
	private final int mTouchSlop;
	private float mDownY;
	private float mDownX;
	private boolean mDragging;
	private boolean mDealExtView;

	public ResizeManager(CollapseCalendarView calendarView) {
		mCalendarView = calendarView;
		mTouchSlop = ViewConfiguration.get(calendarView.getContext()).getScaledTouchSlop();
	}

	public void setDealExtView(boolean dealExtView) {
		mDealExtView = dealExtView;
	}

	/** Heights are applied when a drag ends, so there is nothing to advance per frame. */
	public void onDraw() {
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (!mDragging && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
					// From the list below, only an upward drag on a month collapses it.
					mDragging = !mDealExtView || (dy < 0 && mCalendarView.getState() == CalendarManager.State.MONTH);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					finishDrag(ev.getY() - mDownY);
				}
				break;
			default:
				break;
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onInterceptTouchEvent(ev);
			return true;
		}
		onInterceptTouchEvent(ev);
		return mDragging || ev.getActionMasked() == MotionEvent.ACTION_UP;
	}

	private void finishDrag(float dy) {
		mDragging = false;
		CalendarManager manager = mCalendarView.getManager();
		if (manager == null) {
			return;
		}
		CalendarManager.State state = manager.getState();
		boolean expand = dy > 0 && state == CalendarManager.State.WEEK;
		boolean collapse = dy < 0 && state == CalendarManager.State.MONTH;
		if (!expand && !collapse) {
			return;
		}
		View firstRow = mCalendarView.getWeeksView() == null ? null : mCalendarView.getWeeksView().getChildAt(0);
		int rowHeight = firstRow == null ? 0 : firstRow.getHeight();
		manager.toggleView();
		mCalendarView.populateLayout();
		View container = mCalendarView.getContainer();
		if (container != null && rowHeight > 0 && container.getLayoutParams() != null) {
			int rows = expand ? ((Month) manager.getUnits()).getWeeks().size() : 1;
			container.getLayoutParams().height = rows * rowHeight + mCalendarView.getCalendarExtH();
			container.requestLayout();
		}
		if (mCalendarView.getOnModeChangeListener() != null) {
			mCalendarView.getOnModeChangeListener().onModeChange(manager.getState());
		}
	}

	public void recycle() {
		mDragging = false;
	}
}
