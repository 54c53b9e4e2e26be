/*
 * Supplies a ViewPager with a caller-provided list of calendar views, one page per list entry, and
 * uses each view itself as the page key. While the changed flag is set, every page reports
 * POSITION_NONE, so a data-set change makes the pager drop and rebuild all of its pages.
 */
package com.ixvivik.qihua.soft.schedule.calendar.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历ViewPager
 *
 */
public class CalendarPagerAdapter extends PagerAdapter {
    List<CollapseCalendarView> views = new ArrayList<>();
    List<CalendarManager> managers = new ArrayList<>();
    boolean isChanged = false;
    private Context context;

    public CalendarPagerAdapter(Context context, List<CollapseCalendarView> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added straight from the list, so the same instance comes back each time the
        // pager recreates the page. The returned object is that view, which isViewFromObject
        // compares by identity.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        if (isChanged) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }
}
