/*
 * A PagerAdapter over the pager's list of CalendarSelectView, where each page's key object is that
 * page's own View. The list reference is shared with the pager, so reordering done there shows
 * here directly. After setChanged(true), every page reports POSITION_NONE, so notifyDataSetChanged
 * rebuilds all pages.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CalendarSelectPagerAdapter extends PagerAdapter {

    List<CalendarSelectView> views = new ArrayList<>();

    boolean isChanged = false;

    private Context context;

    public CalendarSelectPagerAdapter(Context context, List<CalendarSelectView> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position).getView());
        // The same View that was added is returned, so the identity check in isViewFromObject
        // matches it.
        return views.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position).getView());
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // While the flag is set, every page is treated as removed and instantiated again.
        return isChanged ? PagerAdapter.POSITION_NONE : super.getItemPosition(object);
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }
}
