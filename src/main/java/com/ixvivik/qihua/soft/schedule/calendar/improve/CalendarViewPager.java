/*
 * A ViewPager that shows three calendar pages for the previous, current and next period, and
 * recycles them so the user can page on without end. initCalendarPager inflates the three layouts
 * on worker threads; once all three have arrived, the handler builds the CollapseCalendarView
 * pages and the adapter and centres the pager on the middle page. When a swipe settles on an edge
 * page, pageSelected moves the far page into that slot, gives it a new date and snaps back to the
 * middle without animation, so index VIEW_PAGE - 2 holds the period on screen. Mode changes and
 * day taps from the pages return through the two listener interfaces and re-date all three pages
 * one period apart.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Month;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Week;
import com.ixvivik.qihua.soft.schedule.calendar.widget.CalendarPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarViewPager extends ViewPager implements CollapseCalendarView.OnDateSelect,
        CollapseCalendarView.OnModeChangeListener {

    /**
     * Number of pages kept in the list. VIEW_PAGE - 2 is the middle index 1; index 0 is the
     * previous period and index 2 the next.
     */
    private static final int VIEW_PAGE = 3;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the view. It is used to
     * return from the inflation threads and to delay the first height reset.
     */
    private Handler handler = new Handler();
    private CalendarPagerAdapter adapter;
    private boolean canCollapse = true;
    private boolean showChinaDay = true;
    private boolean selectMode = false;
    /**
     * Pointer state for onInterceptTouchEvent. The distances are the change since the previous
     * event, not since the finger went down.
     */
    private float mLastX;
    private float mLastY;
    private float mDistanceX;
    private float mDistanceY;
    private PagerInitListener pagerInitListener;
    private TextView titleView;
    /**
     * Kept in pager order, so a list index is the same as a page position. pageSelected reorders
     * it.
     */
    private List<CollapseCalendarView> calendarViews = new ArrayList<>();
    /**
     * Filled by the worker threads in inflateCalendarView. It is only touched through the
     * synchronized addCalendarView until all pages have arrived.
     */
    private List<View> inflateViews = new ArrayList<>();

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setPagerInitListener(PagerInitListener pagerInitListener) {
        this.pagerInitListener = pagerInitListener;
    }

    /**
     * canCollapse, showChinaDay and selectMode are read only when the pages are built, so their
     * setters must be called before this method.
     */
    public void initCalendarPager() {
        if (pagerInitListener != null) {
            pagerInitListener.onPagerInitStart();
        }
        for (int i = 0; i < VIEW_PAGE; i++) {
            inflateCalendarView();
        }
    }

    /**
     * 初始化完成
     */
    private void inflateCalendarFinish() {
        // The last addCalendarView call runs on a worker thread, so adapter setup and the finish
        // callback are posted to the handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setCalendarAdapter();
                if (pagerInitListener != null) {
                    pagerInitListener.onPagerInitFinish();
                }
            }
        });
    }

    /**
     * inflate完calendar_layout布局
     */
    private void inflateCalendarView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each of the VIEW_PAGE threads inflates its own copy of the layout with no
                // parent.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.calendar_layout, null);
                addCalendarView(v);
            }
        }).start();
    }

    /**
     * Synchronized so the three worker threads cannot race on the list or on the size check. Only
     * the call that brings the size to VIEW_PAGE starts the finish step.
     */
    private synchronized void addCalendarView(View v) {
        inflateViews.add(v);
        if (inflateViews.size() == VIEW_PAGE) {
            inflateCalendarFinish();
        }
    }

    /**
     * 初始化适配器
     */
    private void setCalendarAdapter() {
        initCalendarView();
        adapter = new CalendarPagerAdapter(getContext(), calendarViews);
        setAdapter(adapter);
        // Starting on the middle page gives a neighbour on each side. An offscreen limit of 2
        // keeps all three pages attached.
        setCurrentItem(VIEW_PAGE - 2);
        setOffscreenPageLimit(VIEW_PAGE - 1);
        setTitleView();
        addOnPageChangeListener(pageChangeListener);
        // The middle page's height reset runs 100 ms after the adapter is attached, not straight
        // away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calendarViews.get(VIEW_PAGE - 2).resetContainerHeight();
            }
        }, 100);

    }

    /**
     * 初始化CalendarView
     */
    private void initCalendarView() {
        LocalDate nowDate = LocalDate.now();
        for (int i = 0; i < VIEW_PAGE; i++) {
            CollapseCalendarView calendarView = new CollapseCalendarView(getContext());
            calendarView.setInflateView(inflateViews.get(i));
            // Page i gets a month offset of i - 1, so the pages hold the previous month, this
            // month and the next month. The allowed range runs from year 100 to 100 years after
            // today.
            CalendarManager manager = new CalendarManager(getPageLocalDate(nowDate, CalendarManager.State.MONTH, i - 1),
                    CalendarManager.State.MONTH, LocalDate.now().withYear(100),
                    LocalDate.now().plusYears(100));
            calendarView.setCanCollapse(canCollapse);
            calendarView.showChinaDay(showChinaDay);
            calendarView.setSelectMode(selectMode);
            calendarView.setContainer(this);
            calendarView.setOnModeChangeListener(this);
            calendarView.setDateSelectListener(this);
            calendarView.init(manager);
            calendarViews.add(calendarView);
        }
    }

    /**
     * Shifts the date by position months in month mode, or by position weeks otherwise, using
     * java.util.Calendar. Calendar clamps the day, so day 31 moved one month into a 30-day month
     * lands on day 30. A position of 0 returns the date unchanged.
     */
    private LocalDate getPageLocalDate(LocalDate localDate, CalendarManager.State state, int position) {
        if (position != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(localDate.toDate());
            if (state == CalendarManager.State.MONTH) {
                calendar.add(Calendar.MONTH, position);
            } else {
                calendar.add(Calendar.WEEK_OF_YEAR, position);
            }
            localDate = LocalDate.fromCalendarFields(calendar);
        }
        return localDate;
    }

    /**
     * 手势拦截
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns false on moves that are more vertical than horizontal, so the child can handle
        // the vertical collapse drag. Horizontal moves go to the ViewPager for paging.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mDistanceX = 0.0f;
                mDistanceY = 0.0f;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                final float currentX = ev.getX();
                final float currentY = ev.getY();
                mDistanceX = Math.abs(currentX - mLastX);
                mDistanceY = Math.abs(currentY - mLastY);
                mLastX = currentX;
                mLastY = currentY;
                if (mDistanceX < mDistanceY) {
                    return false;
                }

                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int vpPosition, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Reordering waits for SCROLL_STATE_IDLE, not onPageSelected, so the list is only
            // rearranged after the swipe animation has finished.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // 获取ViewPager的页卡索引
                int position = getCurrentItem();
                pageSelected(position);
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    };

    /**
     * Example for position 2: the old next page stays put, and index VIEW_PAGE - 1 - 2 = 0 (the
     * old previous page) is moved to index 2. It is re-dated one period after the old next page,
     * and the pager jumps to index 1, which now holds the old next page. Position 0 works the
     * other way round with index 2 and an offset of -1.
     */
    private void pageSelected(int position) {
        if (position != VIEW_PAGE - 2) {
            CollapseCalendarView calendarView = calendarViews.get(position);
            CollapseCalendarView removeView = calendarViews.remove(VIEW_PAGE - 1 - position);
            calendarViews.add(position, removeView);
            // Same setChanged, removeAllViews and notifyDataSetChanged steps as in onModeChange,
            // so the adapter shows the pages in their new list order.
            adapter.setChanged(true);
            removeAllViews();
            adapter.notifyDataSetChanged();
            removeView.changeDate(getPageLocalDate(calendarView.getSelectedDate(),
                    calendarView.getManager().getState(), position - 1));

            setCurrentItem(VIEW_PAGE - 2, false);
            calendarView.resetContainerHeight();
        }
        // Runs even when the pager settled back on the middle page, so the title and the listener
        // are refreshed after every swipe.
        setTitleView();
        if (pagerInitListener != null) {
            CollapseCalendarView calendarView = calendarViews.get(VIEW_PAGE - 2);
            pagerInitListener.onDateSelected(calendarView.getSelectedDate(),
                    calendarView.getManager().getState());
        }
    }

    //设置头部
    private void setTitleView() {
        if (titleView != null) {
            titleView.setText(calendarViews.get(VIEW_PAGE - 2).getManager().getHeaderText());
        }
    }

    /**
     * 获取选中日期
     */
    public LocalDate getSelectedDate() {
        return calendarViews.get(VIEW_PAGE - 2).getManager().getSelectedDay();
    }

    /**
     * 界面切换，如果之前是周模式则切换到前面月模式对应的那一个月
     *
     * @param state
     */
    @Override
    public void onModeChange(CalendarManager.State state) {
        //先切换所有View的模式
        for (CollapseCalendarView calendarView : calendarViews) {
            if (calendarView.getManager().getState() != state) {
                calendarView.setOnModeChangeListener(null);
                calendarView.getManager().toggleViewWithoutListener();
                calendarView.populateLayout();
                calendarView.setOnModeChangeListener(this);
            }
        }
        adapter.setChanged(true);
        removeAllViews();
        adapter.notifyDataSetChanged();
        // The neighbours are re-dated from the middle page's selected date in the new state, so in
        // week mode they hold the previous and next week.
        CollapseCalendarView calendarView = calendarViews.get(VIEW_PAGE - 2);
        LocalDate localDate = calendarView.getSelectedDate();

        //再设置日期
        calendarViews.get(0).changeDate(getPageLocalDate(localDate, calendarView.getManager().getState(), -1));
        calendarViews.get(2).changeDate(getPageLocalDate(localDate, calendarView.getManager().getState(), 1));
        calendarView.changeDate(getPageLocalDate(localDate, calendarView.getManager().getState(), 0));

        setTitleView();
        if (pagerInitListener != null) {
            pagerInitListener.onDateSelected(localDate, calendarView.getManager().getState());
        }
    }

    /**
     * Re-dates all three pages around today without changing the current page index.
     */
    public void today() {
        CollapseCalendarView calendarView = calendarViews.get(VIEW_PAGE - 2);
        LocalDate localDate = LocalDate.now();
        calendarViews.get(VIEW_PAGE - 2).changeDate(localDate);
        calendarViews.get(VIEW_PAGE - 2 - 1).changeDate(getPageLocalDate(localDate,
                calendarView.getManager().getState(), -1));
        calendarViews.get(VIEW_PAGE - 2 + 1).changeDate(getPageLocalDate(localDate,
                calendarView.getManager().getState(), 1));
        calendarViews.get(VIEW_PAGE - 2).resetContainerHeight();
        setTitleView();
        if (pagerInitListener != null) {
            pagerInitListener.onDateSelected(localDate, calendarView.getManager().getState());
        }
    }

    /**
     * 日期选中回调
     *
     * @param localDate
     * @param position  -1上个月份，0当前月份界面，1下个月份
     */
    @Override
    public void onDateSelected(LocalDate localDate, int position) {
        // Returns early if a page calls back before the page list has been built.
        if (calendarViews.size() == 0) {
            return;
        }
        CalendarManager.State state = calendarViews.get(VIEW_PAGE - 2).getState();
        setTitleView();

        // Per the javadoc, -1 and 1 mean the tapped day belongs to the period before or after the
        // middle page. The pages are re-dated around it and the pager animates to that page.
        // pageSelected then rotates the pages and notifies the listener when scrolling goes idle.
        // Only case 0 notifies the listener directly.
        switch (position) {
            case -1:
                calendarViews.get(0).changeDate(localDate);
                calendarViews.get(VIEW_PAGE - 2).changeDate(getPageLocalDate(localDate, state, 1));
                calendarViews.get(2).changeDate(getPageLocalDate(localDate, state, 2));
                setCurrentItem(0, true);
                break;
            case 0:
                calendarViews.get(0).changeDate(getPageLocalDate(localDate, state, -1));
                calendarViews.get(VIEW_PAGE - 2).changeDate(localDate);
                calendarViews.get(2).changeDate(getPageLocalDate(localDate, state, 1));
                if (pagerInitListener != null) {
                    pagerInitListener.onDateSelected(localDate, state);
                }
                break;
            case 1:
                calendarViews.get(2).changeDate(localDate);
                calendarViews.get(1).changeDate(getPageLocalDate(localDate, state, -1));
                calendarViews.get(0).changeDate(getPageLocalDate(localDate, state, -2));
                setCurrentItem(2, true);
                break;
        }
    }

    /**
     * onPagerInitStart fires before inflation starts, and onPagerInitFinish fires on the handler
     * thread after the adapter is attached. onDateSelected reports the middle page's date and mode
     * after swipes, mode changes, today and taps on the middle page.
     */
    public interface PagerInitListener {
        void onPagerInitStart();

        void onPagerInitFinish();

        void onDateSelected(LocalDate localDate, CalendarManager.State state);
    }

    /**
     * The manager is toggled twice to read the month's weeks and then put back in its old mode.
     * The result is cast to Month, so this relies on the first toggle leaving the manager in month
     * mode.
     */
    public void backToMonth() {
        calendarViews.get(VIEW_PAGE - 2).getManager().toggleView();
        Month mMonth = (Month) calendarViews.get(VIEW_PAGE - 2).getManager().getUnits();
        List<Week> weeks = mMonth.getWeeks();

        calendarViews.get(VIEW_PAGE - 2).getManager().toggleView();

        int weekCount = weeks.size();
        int height = getLayoutParams().height;

        // Example: height 300 and getCalendarExtH 200 give minHeight 100; with 5 weeks the month
        // height is 100 * 4 + 300 = 700.
        int minHeight = height - calendarViews.get(VIEW_PAGE - 2).getCalendarExtH();
        int month_mode_height = minHeight * (weekCount - 1) + height;

        onModeChange(CalendarManager.State.MONTH);
        // With a height of 0 the layout params are left unchanged.
        if (height != 0) {
            getLayoutParams().height = month_mode_height;
            requestLayout();
        }

    }

    public void setCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
    }

    public void setShowChinaDay(boolean showChinaDay) {
        this.showChinaDay = showChinaDay;
    }

    /**
     * Turning select mode on also turns off collapse and showChinaDay. Turning it off leaves those
     * two flags as they are.
     */
    public void setSelectMode(boolean selectMode) {
        if (selectMode) {
            setCanCollapse(false);
            setShowChinaDay(false);
        }
        this.selectMode = selectMode;
    }

    /**
     * Returns null until all VIEW_PAGE pages have been built.
     */
    public CollapseCalendarView getCalendarView() {
        return calendarViews.size() == VIEW_PAGE ? calendarViews.get(VIEW_PAGE - 2) : null;
    }

    /**
     * Resets schedules and redraws every page, including the two offscreen pages.
     */
    public void updateAllSchedules() {
        for (CollapseCalendarView calendarView : calendarViews) {
            calendarView.getManager().resetSchedule();
            calendarView.populateLayout();
        }
    }
}
