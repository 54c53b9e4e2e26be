/*
 * Builds a calendar panel for picking repeat dates and creates it only once. The panel wraps a
 * CalendarSelectPager and adds a weekday header row, a month title and previous/next arrow
 * buttons. getView inflates the layout and wires up the pager. A listener set before or after
 * inflation still reaches the pager, because setOnRepeatInfoChangeListener and initPager both pass
 * it on. getRepeatInfo, getRepeatIds and restoreRepeatInfo hand their work to the pager, so
 * getView must have run first; until then calendarPager is null.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatSettingActivity;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarSelectPager;

public class RepeatCalendarView implements View.OnClickListener {

    private ScheduleRepeatSettingActivity context;
    private View view;
    private CalendarSelectPager calendarPager;
    private TextView text_calendar_date;//当前年月
    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;

    public RepeatCalendarView(ScheduleRepeatSettingActivity context) {
        this.context = context;
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
        // The listener is passed to the pager only if the pager already exists; otherwise
        // initPager attaches it once getView inflates the layout.
        if (onRepeatInfoChangeListener != null && calendarPager != null) {
            calendarPager.setOnRepeatInfoChangeListener(onRepeatInfoChangeListener);
        }
    }

    public View getView() {
        // The inflated view is cached, so later calls return the same panel without wiring the
        // buttons or the pager again.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat_calendar, null);
            populateDays(view);
            initPager(view);

            //设置月份上下移动按钮
            ImageView pre = (ImageView) view.findViewById(R.id.textview_repeat_calendar_pre);
            ImageView next = (ImageView) view.findViewById(R.id.textview_repeat_calendar_next);
            pre.setOnClickListener(this);
            next.setOnClickListener(this);
        }
        return view;
    }

    private void initPager(View view) {
        // The title TextView is handed to the pager, which then controls the year-month text shown
        // above the grid.
        text_calendar_date = (TextView) view.findViewById(R.id.textview_repeat_calendar_title);
        calendarPager = (CalendarSelectPager) view.findViewById(R.id.viewpager_schedule_calendar);
        if (onRepeatInfoChangeListener != null) {
            calendarPager.setOnRepeatInfoChangeListener(onRepeatInfoChangeListener);
        }
        //关联日期显示文字
        calendarPager.setTitleView(text_calendar_date);
        calendarPager.initCalendarPager();
    }

    private void populateDays(View view) {
        // The loop below needs the weeks array to have at least seven entries and the days layout
        // to have at least seven TextView children; otherwise it throws.
        String[] days = context.getResources().getStringArray(R.array.weeks);
        LinearLayout linear = (LinearLayout) view
                .findViewById(R.id.days);
        for (int i = 0; i < 7; i++) {
            ((TextView) linear.getChildAt(i)).setText(days[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Each arrow image moves the pager back or forward by one page; clicks from any other view
        // are ignored.
        switch (v.getId()) {

            case R.id.textview_repeat_calendar_pre:
                calendarPager.pre();
                break;
            case R.id.textview_repeat_calendar_next:
                calendarPager.next();
                break;

        }

    }

    public String getRepeatInfo(){
        return calendarPager.getRepeatInfo();
    }

    public String getRepeatIds(){
        return calendarPager.getRepeatIds();
    }

    public void restoreRepeatInfo(String ids){
        calendarPager.restoreRepeatInfo(ids);
    }
}
