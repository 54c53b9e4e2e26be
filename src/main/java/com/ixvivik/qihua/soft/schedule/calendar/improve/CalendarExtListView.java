/*
 * A ListView that passes its drawing and touch events to the ResizeManager of the collapsing
 * calendar it reaches through its pager, so the calendar can respond while the list is drawn or
 * dragged. Call setPager first. Until then, or while the pager has no calendar view, each override
 * only runs the normal ListView behaviour. Each event reaches the manager before the superclass
 * handles it. The manager's return values are ignored, so the list's own scrolling and touch
 * results are unchanged.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.ResizeManager;

public class CalendarExtListView extends ListView {

    private CalendarViewPager pager;

    public CalendarExtListView(Context context) {
        super(context);
    }

    public CalendarExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarExtListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPager(CalendarViewPager pager) {
        this.pager = pager;
    }

    /**
     * Follows pager, then calendar view, then its resize manager, and returns null at whichever
     * link is missing, so callers only need one null check.
     */
    private ResizeManager getResizeManager() {
        if (pager != null) {
            CollapseCalendarView calendarView = pager.getCalendarView();
            if (calendarView != null) {
                return calendarView.getResizeManager();
            }
        }
        return null;
    }

    private boolean isMonthState() {
        CalendarManager.State state = null;
        if (pager != null) {
            CollapseCalendarView calendarView = pager.getCalendarView();
            if (calendarView != null) {
                state = calendarView.getState();
            }
        }
        return state != null && state == CalendarManager.State.MONTH;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The manager's onDraw runs before the children are drawn, on every frame the list
        // redraws.
        ResizeManager resizeManager = getResizeManager();
        if (resizeManager != null) {
            resizeManager.onDraw();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ResizeManager resizeManager = getResizeManager();
        if (resizeManager != null) {
            // The flag is set on every intercepted event, before the manager sees that event.
            resizeManager.setDealExtView(true);
            resizeManager.onInterceptTouchEvent(ev);
        }
        // The list's own intercept decision is returned, so a drag the manager sees can still
        // scroll the list.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ResizeManager resizeManager = getResizeManager();
        if (resizeManager != null) {
            resizeManager.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

}
