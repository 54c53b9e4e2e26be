/*
 * A three-page month pager for picking the dates an entry repeats on. It scrolls without end by
 * reusing three CalendarSelectView instances, and it builds a readable summary of the picked
 * dates. Call initCalendarPager once before use: it creates the previous, current and next month,
 * installs the adapter and opens on the centre page. When a scroll settles on an outer page,
 * pageSelected rotates the views so the centre shows the current month again. Picked dates live in
 * the static checkDates list, which every CalendarSelectView edits on tap before calling back here
 * to rebuild repeatInfo and repeatIds and notify the listener.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.soft.schedule.views.OnRepeatInfoChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarSelectPager extends ViewPager implements CalendarSelectView.OnSelectedStateChangeListener {

    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
    private CalendarSelectPagerAdapter adapter;
    private TextView titleView;
    private List<View> views = new ArrayList<>();
    private List<CalendarSelectView> calendarSelectViews = new ArrayList<>();
    /**
     * Pages in display order. Index 1 is the centre page that the pager returns to after every
     * settled scroll.
     */
    private List<CalendarSelectView> managers = new ArrayList<>();
    private String repeatInfo = "";//初始值为空就是不重复
    /**
     * Picked dates joined by commas, in sorted order, rebuilt by setRepeatInfo.
     */
    private String repeatIds = "";
    /**
     * Static, so every pager and every CalendarSelectView share one selection. Entries are
     * LocalDate.toString() values in yyyy-MM-dd form.
     */
    public static final List<String> checkDates = new ArrayList<>();

    public CalendarSelectPager(Context context) {
        super(context);
    }

    public CalendarSelectPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    private void setTitleView() {
        if (titleView != null) {
            // The title always shows the month of the centre page.
            titleView.setText(managers.get(1).getHeaderText());
        }
    }

    public void initCalendarPager() {
        // Cleared first because the static list may still hold dates from an earlier pager.
        checkDates.clear();
        LocalDate date = LocalDate.now();
        for (int i = 0; i < 3; i++) {
            CalendarSelectView view = new CalendarSelectView(getContext());
            view.setOnDateSelectedListener(this);
            views.add(view.getView());
            calendarSelectViews.add(view);
            // i - 1 gives the offsets -1, 0 and 1, so the pages show the previous, current and
            // next month.
            view.changeDate(getPageLocalDate(date, i - 1));
            managers.add(view);
        }
        setCalendarAdapter();
        setTitleView();
    }

    private LocalDate getPageLocalDate(LocalDate date, int offsetPage) {
        if (offsetPage == 0) {
            return date;
        }
        // Calendar.add keeps the day inside the target month, so day 31 shifted into a 30-day
        // month becomes day 30.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.toDate());
        calendar.add(Calendar.MONTH, offsetPage);
        return LocalDate.fromCalendarFields(calendar);
    }

    private void setCalendarAdapter() {
        adapter = new CalendarSelectPagerAdapter(getContext(), managers);
        setAdapter(adapter);
        // The pager starts on the centre page. With the offscreen limit of 2, all three pages stay
        // attached.
        setCurrentItem(1);
        setOffscreenPageLimit(2);
        addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
        @Override
        public void onPageSelected(int position) {

        }
        @Override
        public void onPageScrollStateChanged(int state) {
            // The work waits for the idle state, so pages are rotated only after the swipe
            // animation ends, never during it.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                int position = getCurrentItem();
                pageSelected(position);
            }
        }
    };

    /*
     * When an outer page is reached, the opposite outer page is moved next to it
     * and loaded with the following month, then the pager jumps back to the centre.
     */
    private void pageSelected(int position) {
        if (position != 1) {
            CalendarSelectView currentView = managers.get(position);
            CalendarSelectView newView = managers.remove(2 - position); //if 0 then remove 2, 2 then remove 0
            managers.add(position, newView);
            // setChanged(true) makes getItemPosition return POSITION_NONE, so notifyDataSetChanged
            // rebuilds every page in the new list order. The old children are removed first.
            adapter.setChanged(true);
            removeAllViews();
            adapter.notifyDataSetChanged();
            // For position 2, the old left page moves to index 2 and loads one month after the
            // current page's date (offset +1). Position 0 uses offset -1.
            newView.changeDate(getPageLocalDate(currentView.getSelectedDate(), position - 1));
            // The jump back to the centre is not animated, so the swap of content does not show.
            setCurrentItem(1, false);
        }
        setTitleView();
    }

    public void pre() {
        setCurrentItem(0, true);
    }

    public void next() {
        setCurrentItem(2, true);
    }

    @Override
    public void onDateSelectedChange(LocalDate selectedDate, boolean isSelected) {
        // The summary is rebuilt from the whole shared list, so the isSelected value is not needed
        // here.
        setRepeatInfo();
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(repeatInfo);
        }
    }

    public void setRepeatInfo() {
        // For yyyy-MM-dd strings, sorting as text gives date order, which the grouping in
        // formatRepeatInfo relies on.
        Collections.sort(checkDates);
        String info = "";
        String chooseIds = "";
        String preDate = "";
        for (String date : checkDates) {
            chooseIds += (date + ",");
            info = formatRepeatInfo(info, date, preDate);
            preDate = date;
        }
        if (info.endsWith("、")) {
            info = info.substring(0, info.length() - 1);
        }
        // Removes the comma left after the last date. An empty selection leaves both strings
        // empty.
        if (chooseIds.endsWith(",")) {
            chooseIds = chooseIds.substring(0, chooseIds.length() - 1);
        }
        repeatInfo = info;
        if (!TextUtils.isEmpty(repeatInfo)) {
            // The suffix is added only when at least one date is picked, so an empty repeatInfo
            // still means no repetition.
            repeatInfo += "重复";
        }
        repeatIds = chooseIds;
    }

    private String formatRepeatInfo(String info, String currentDate, String preDate) {
        // Fixed substring positions assume the yyyy-MM-dd layout: year 0–4, month 5–7, day 8–10.
        String y = currentDate.substring(0, 4);
        String m = currentDate.substring(5, 7);
        String d = currentDate.substring(8, 10);
        if (TextUtils.isEmpty(preDate)) {
            // The first date is written in full as year, month and day. Later dates add only the
            // parts that changed.
            info += (y + "年" + m + "月" + d + "日");
        } else {
            String preY = preDate.substring(0, 4);
            String preM = preDate.substring(5, 7);
            if (preY.equals(y) && preM.equals(m)) {
                // Same month: only "、" and the day. A new month in the same year starts with "，"
                // and the month. A new year ends the previous group with "重复" and writes the full
                // date.
                info += ("、" + d + "日");
            } else if (preY.equals(y) && !preM.equals(m)) {
                info += ("，" + m + "月" + d + "日");
            } else if (!preY.equals(y)) {
                info += ("重复，" + y + "年" + m + "月" + d + "日");
            }
        }
        return info;
    }

    public String getRepeatInfo() {
        return repeatInfo;
    }

    public String getRepeatIds() {
        return repeatIds;
    }

    /**
     * Takes the comma-joined form that getRepeatIds produces. A null or empty string leaves no
     * date picked. Every page is then redrawn, so the highlights match the restored list.
     */
    public void restoreRepeatInfo(String chooseIds) {
        checkDates.clear();
        if (!TextUtils.isEmpty(chooseIds)) {
            checkDates.addAll(Arrays.asList(chooseIds.split(",")));
        }
        for (CalendarSelectView v : calendarSelectViews) {
            v.restoreView();
        }
        setRepeatInfo();
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
        }
    }

}
