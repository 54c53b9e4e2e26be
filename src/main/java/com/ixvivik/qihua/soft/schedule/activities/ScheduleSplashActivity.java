/*
 * Main schedule screen: a swipeable calendar pager on top, with the sorted schedules and notices
 * of the selected date below it. setCalendarPager wires the pager to its title label and the list
 * and starts it. Its listener callbacks show a loading dialog while it builds and then load
 * today's entries. After that, each date selection reloads the list and shows the back-to-month
 * bar in week view. Adding, recording and opening entries all launch other screens with one
 * request code; when they return, the pager reloads all schedules and the list is refilled for the
 * date kept in the adapter. HanderRecvMsg either refreshes at once or marks a refresh for the next
 * return.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleSplashAdapter;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarExtListView;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleSplashActivity extends
        BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CalendarViewPager.PagerInitListener {

    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext;

    private CalendarExtListView listviewSchedule;
    private TextView empty_view;

    private TextView textViewBackToMonth;
    private LinearLayout backToMonthParent;

    private TextView scheduleToday;
    private ImageView imageScheduleRecord;

    /**
     * Backs the adapter and is refilled in place only by updateList; onItemClick indexes it with
     * the click position.
     */
    private List<Schedule> schedules = new ArrayList<Schedule>();
    private ScheduleSplashAdapter adapter;

    private TextView text_calendar_date;
    private CalendarViewPager calendarPager;

    /**
     * One code serves every launched screen, so onActivityResult refreshes the same way whichever
     * screen returns.
     */
    private final int REQUEST_CODE_ADD_SCHEDULE = 100;

    /**
     * Set when HanderRecvMsg gets code 200802 with isSend 0, and cleared by onActivityResult after
     * the refresh it triggers.
     */
    private boolean needRefreshView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_splash);
        setSwipeBackEnable(false);
        configTitle();
        initView();
        populateDays();
        // Must run after initView, because it hands the pager to listviewSchedule.
        setCalendarPager();
    }

    private void configTitle() {

        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("日程");

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    private void initView() {

        empty_view = (TextView) findViewById(R.id.empty_view);

        textViewBackToMonth = (TextView) findViewById(R.id.textview_schedule_back_month);
        backToMonthParent = (LinearLayout) findViewById(R.id.schedule_back_month_parent);
        textViewBackToMonth.setOnClickListener(this);

        scheduleToday = (TextView) findViewById(R.id.textview_schedule_today);
        scheduleToday.setOnClickListener(this);

        imageScheduleRecord = (ImageView) findViewById(R.id.image_schedule_record);
        imageScheduleRecord.setOnClickListener(this);

        listviewSchedule = (CalendarExtListView) findViewById(R.id.listview_schedule_data);
        listviewSchedule.setOnItemClickListener(this);
        adapter = new ScheduleSplashAdapter(this, schedules);
        listviewSchedule.setEmptyView(empty_view);
        listviewSchedule.setAdapter(adapter);
    }

    private void populateDays() {
        String[] days = getResources().getStringArray(R.array.weeks);
        LinearLayout layout = (LinearLayout) findViewById(R.id.days);
        // Needs the days layout to have at least seven TextView children and the weeks array at
        // least seven names; with fewer, this throws.
        for (int i = 0; i < 7; ++i) {
            TextView day = (TextView) layout.getChildAt(i);
            day.setText(days[i]);
        }
    }

    private void setCalendarPager() {
        text_calendar_date = (TextView) findViewById(R.id.text_calendar_date);
        calendarPager = (CalendarViewPager) findViewById(R.id.viewpager_schedule_calendar);
        calendarPager.setTitleView(text_calendar_date);
        // The listener is set before initCalendarPager so that the start and finish callbacks of
        // the first build reach this screen.
        calendarPager.setPagerInitListener(this);
        calendarPager.initCalendarPager();
        listviewSchedule.setPager(calendarPager);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Schedule schedule = schedules.get(position);
        // Notices open in a web view with the notice's URL, subject, type and data, and ordinary
        // schedules open ScheduleDetailActivity. Both first call mQihuaJni.SetSeeInfo with the
        // item's ID.
        if (schedule.isNotice) {
            mQihuaJni.SetSeeInfo(8, schedule.notice.ID);

            Intent gongkai_intent = new Intent(this, WebViewActivity.class);
            gongkai_intent.putExtra("key_intowebviewpage", schedule.notice.URL);
            gongkai_intent.putExtra("key_webviewpagetitle", schedule.notice.Subject);
            gongkai_intent.putExtra("key_compytitle", "" + schedule.notice.Type);
            gongkai_intent.putExtra("key_webviewpagetitle", "官网");
            gongkai_intent.putExtra("data", schedule.notice);
            gongkai_intent.putExtra("titleType", "tongzhi");
            startActivityForResult(gongkai_intent, REQUEST_CODE_ADD_SCHEDULE);
        } else {
            mQihuaJni.SetSeeInfo(11, schedule.ID);
            Intent intent = new Intent(this, ScheduleDetailActivity.class);
            intent.putExtra("schedule", schedules.get(position));
            startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                addSchedule();
                break;
            case R.id.image_schedule_record:
                scheduleRecord();
                break;
            case R.id.textview_schedule_today:
                calendarPager.today();
                break;
            case R.id.textview_schedule_back_month:
                calendarPager.backToMonth();
                break;
        }
    }

    private void scheduleRecord() {
        startActivityForResult(new Intent(this, ScheduleRecordActivity.class), REQUEST_CODE_ADD_SCHEDULE);
    }

    private void addSchedule() {
        Intent intent = new Intent(this, ScheduleAddActivity.class);
        // Joda LocalDate.toString gives the ISO yyyy-MM-dd form, so the add screen receives the
        // selected day.
        intent.putExtra("date", calendarPager.getSelectedDate().toString());
        startActivityForResult(intent, REQUEST_CODE_ADD_SCHEDULE);
    }

    @Override
    public void onPagerInitStart() {
        showLoadingDialog();
    }

    @Override
    public void onPagerInitFinish() {
        // Once the pager is built, the list shows today's entries.
        dismissDialog();
        LocalDate date = LocalDate.now();
        updateList(date);
    }

    @Override
    public void onDateSelected(LocalDate date, CalendarManager.State state) {
        // The back-to-month bar shows only while the calendar is in week state.
        resetScheduleView(state);
        updateList(date);
    }

    private void updateList(LocalDate date) {
        // The day's list comes from the calendar manager's schedule util, may be null, and is
        // sorted in place.
        List<Schedule> daySchedules = calendarPager.getCalendarView().getManager().getScheduleUtil().getSchedulesByDate(date);
        if (daySchedules != null) {
            // Sorts ascending by the numeric start time from ScheduleConfig.getTime. Comparing
            // with < and > instead of subtracting avoids overflow when a long difference is cast
            // to int, and Collections.sort is stable, so equal times keep their order.
            Collections.sort(daySchedules, new Comparator<Schedule>() {
                @Override
                public int compare(Schedule lhs, Schedule rhs) {
                    long timeL = ScheduleConfig.getTime(lhs.StartTime);
                    long timeR = ScheduleConfig.getTime(rhs.StartTime);
                    if (timeL < timeR) return -1;
                    if (timeL > timeR) return 1;
                    return 0;
                }
            });
        }

        schedules.clear();
        if (daySchedules != null) {
            schedules.addAll(daySchedules);
        }

        // The adapter also keeps the selected date, which later refreshes read back through
        // getSelectedDate.
        adapter.setSelectedDate(date);
        adapter.notifyDataSetChanged();
    }

    private void resetScheduleView(CalendarManager.State state) {
        backToMonthParent.setVisibility(state == CalendarManager.State.WEEK ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 is also what a launched screen returns when closed without setting a result, so a
        // plain back press refreshes here too. The flag branch only handles other result codes.
        if (requestCode == REQUEST_CODE_ADD_SCHEDULE &&
                resultCode == 0) {
            // All schedules are reloaded into the calendar before the list is refilled, so the
            // list reads the updated data.
            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());
        } else if (requestCode == REQUEST_CODE_ADD_SCHEDULE && needRefreshView) {
            needRefreshView = false;
            calendarPager.updateAllSchedules();
            updateList(adapter.getSelectedDate());
        }
    }

    @Override
    public void HanderRecvMsg(int Whatfunction, int isSend, int recordcount,
                              String name, String pluginsid, String appid) {
        super.HanderRecvMsg(Whatfunction, isSend, recordcount, name, pluginsid, appid);
        // Code 200802 only marks a refresh for the next return from a launched screen, while
        // 200804 refreshes immediately.
        switch (Whatfunction) {
            case 200802:
                if (isSend == 0) {
                    needRefreshView = true;
                }
                break;
            case 200804:
                updateSchedule();
                break;
            default:
                break;
        }
    }

    private void updateSchedule() {
        calendarPager.updateAllSchedules();
        updateList(adapter.getSelectedDate());
    }
}
