/*
 * Lets the user pick a repeat kind for a schedule from a check list, fill in its details in a
 * matching sub-view, and return the result to the caller. Incoming extras set repeatType, the
 * stored selection and the end condition. init builds the week, month and calendar sub-views once;
 * onCheckChange swaps the one for the current repeatType into the container, and
 * onRepeatInfoChange keeps the summary text in step. On confirm, week and month repeats first open
 * ScheduleRepeatFinishActivity to choose an end condition and return only once it comes back with
 * data, while other kinds return straight away. Every result goes back through setRepeat with
 * result code 0.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCheckAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.soft.schedule.views.OnRepeatInfoChangeListener;
import com.ixvivik.qihua.soft.schedule.views.RepeatCalendarView;
import com.ixvivik.qihua.soft.schedule.views.RepeatMonthView;
import com.ixvivik.qihua.soft.schedule.views.RepeatWeekView;

import java.util.List;

public class ScheduleRepeatSettingActivity extends BaseActivity implements View.OnClickListener, ScheduleCheckAdapter.OnScheduleCheckChangedListener, OnRepeatInfoChangeListener {

    private RelativeLayout titleBack;
    private TextView titleTv;
    private RelativeLayout titleMenu;
    private TextView menuTv;

    private ListView repeatListView;
    private ScheduleCheckAdapter adapter;

    private LinearLayout repeatContainer;
    private TextView repeatInfoTv;

    private RepeatWeekView weekView;
    private RepeatMonthView monthView;
    private RepeatCalendarView calendarView;

    /**
     * One of the ScheduleConfig.REPEAT_* values. onCheckChange changes it, and restoring,
     * confirming and building the result read it.
     */
    private int repeatType = 0;
    private String repeatText;
    /**
     * Extra month setting, passed to and read back from RepeatMonthView; a non-zero value alone is
     * enough to trigger a restore.
     */
    private int repeatLast;
    // 重复结束
    private int endType = 0;
    /**
     * init overwrites this with getStringExtra, so it is null when the caller sends no endText
     * extra.
     */
    private String endText = "";

    private static final int REQUEST_CODE_REPEAT_FINISH = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat_setting);
        setSwipeBackEnable(false);
        init();
        initTitle();
        initView();
        // Restoring runs last, after the sub-views exist and the adapter has been given the
        // incoming type.
        restoreRepeatView();
    }

    private void init() {
        repeatType = getIntent().getIntExtra("repeatType", 0);
        repeatText = getIntent().getStringExtra("repeatText");
        repeatLast = getIntent().getIntExtra("repeatLast", 0);
        endType = getIntent().getIntExtra("endType", 0);
        endText = getIntent().getStringExtra("endText");

        // The three sub-views are built once and kept for the life of the screen, so they exist
        // before initView hands repeatType to the adapter, and the same objects serve every later
        // switch between kinds.
        weekView = new RepeatWeekView(this);
        monthView = new RepeatMonthView(this);
        calendarView = new RepeatCalendarView(this);

        weekView.setOnRepeatInfoChangeListener(this);
        monthView.setOnRepeatInfoChangeListener(this);
        calendarView.setOnRepeatInfoChangeListener(this);
    }

    private void initTitle() {

        titleBack = (RelativeLayout) findViewById(R.id.title_bar_back);
        titleTv = (TextView) findViewById(R.id.title_bar_title);
        titleMenu = (RelativeLayout) findViewById(R.id.title_bar_menu);
        menuTv = (TextView) findViewById(R.id.title_bar_menu_tv);

        titleTv.setText("重复");
        menuTv.setText("确定");

        titleBack.setOnClickListener(this);
        titleMenu.setOnClickListener(this);
    }

    private void initView() {
        repeatListView = (ListView) findViewById(R.id.listview_schedule_repeat);
        adapter = new ScheduleCheckAdapter(this, R.array.schedule_repeat);
        repeatListView.setAdapter(adapter);
        repeatContainer = (LinearLayout) findViewById(R.id.ll_repeat_container);
        repeatInfoTv = (TextView) findViewById(R.id.textview_repeat_info);

        adapter.setOnCheckStateChangedListener(this);
        // Marks the incoming repeat kind in the list; onCheckChange later reads the adapter's
        // checked ids back as numbers.
        adapter.checkedId(repeatType);
    }

    private void restoreRepeatView() {
        // Skips restoring when there is no stored text and repeatLast is zero; REPEAT_NONE and
        // unknown types restore nothing either way.
        if (!TextUtils.isEmpty(repeatText) || repeatLast != 0) {
            switch (repeatType) {
                case ScheduleConfig.REPEAT_WEEK:
                    weekView.restoreRepeatInfo(repeatText);
                    break;
                case ScheduleConfig.REPEAT_MONTH:
                    monthView.restoreRepeatInfo(repeatText, repeatLast);
                    break;
                case ScheduleConfig.REPEAT_DEFINE:
                    calendarView.restoreRepeatInfo(repeatText);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_menu:
                ensureRepeat();
                break;
        }
    }

    /**
     * Week and month repeats need an end condition, so they go through the finish screen. Every
     * other type, including REPEAT_NONE and REPEAT_DEFINE, returns at once.
     */
    public void ensureRepeat() {
        switch (repeatType) {
            case ScheduleConfig.REPEAT_WEEK:
            case ScheduleConfig.REPEAT_MONTH:
                setRepeatFinish();
                break;
            default:
                setRepeat();
        }
    }

    private void setRepeatFinish() {
        String repeatIds = "";
        if (repeatType == ScheduleConfig.REPEAT_WEEK) {
            repeatIds = weekView.getRepeatInfo();
        } else if (repeatType == ScheduleConfig.REPEAT_MONTH) {
            repeatIds = monthView.getRepeatInfo();
        }
        // Checks the summary text rather than the id list. An empty summary keeps the screen open
        // with a toast.
        if (TextUtils.isEmpty(repeatIds)) {
            Toast.makeText(this, "请选择重复日期", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, ScheduleRepeatFinishActivity.class);
            // The finish screen opens on the end condition chosen before.
            intent.putExtra("EndType", endType);
            intent.putExtra("EndText", endText);
            startActivityForResult(intent, REQUEST_CODE_REPEAT_FINISH);
        }
    }

    private void setRepeat() {
        Intent intent = new Intent();
        // Both strings stay empty for REPEAT_NONE or an unknown type, so the caller receives empty
        // repeatInfo and repeatText.
        String repeatInfo = "";
        String repeatIds = "";
        switch (repeatType) {
            case ScheduleConfig.REPEAT_WEEK:
                repeatInfo = weekView.getRepeatInfo();
                repeatIds = weekView.getRepeatIds();
                // End settings are returned only for week and month repeats, and repeatLast only
                // for month; a REPEAT_DEFINE result carries neither.
                intent.putExtra("endType", endType);
                intent.putExtra("endText", endText);
                break;
            case ScheduleConfig.REPEAT_MONTH:
                repeatInfo = monthView.getRepeatInfo();
                repeatIds = monthView.getRepeatIds();
                intent.putExtra("repeatLast", monthView.getRepeatLast());
                intent.putExtra("endType", endType);
                intent.putExtra("endText", endText);
                break;
            case ScheduleConfig.REPEAT_DEFINE:
                repeatInfo = calendarView.getRepeatInfo();
                repeatIds = calendarView.getRepeatIds();
                break;
        }

        intent.putExtra("repeatInfo", repeatInfo);
        // The repeatText key carries the ids, the same key init reads on open, while repeatInfo
        // carries the display summary.
        intent.putExtra("repeatText", repeatIds);
        intent.putExtra("repeatType", repeatType);

        setResult(0, intent);
        finish();
    }

    @Override
    public void onCheckChange(List<String> checkedIds) {
        // A null or empty selection changes nothing, so the previous type and sub-view stay.
        if (checkedIds == null || checkedIds.size() == 0) {
            return;
        }

        // Only the first checked id counts, and it must parse as an integer or Integer.valueOf
        // throws NumberFormatException.
        int id = Integer.valueOf(checkedIds.get(0));
        repeatType = id;

        // Clearing first keeps at most one sub-view in the container. An id that matches no case
        // leaves the container empty and the summary visibility unchanged.
        repeatContainer.removeAllViews();
        switch (id) {
            case ScheduleConfig.REPEAT_NONE:
                // Adds no sub-view and hides the summary text.
                repeatInfoTv.setVisibility(View.GONE);
                break;
            case ScheduleConfig.REPEAT_WEEK:
                configWeekView();
                break;
            case ScheduleConfig.REPEAT_MONTH:
                configMonthView();
                break;
            case ScheduleConfig.REPEAT_DEFINE:
                configCalendarView();
                break;
        }
    }

    private void configCalendarView() {
        // Visibility is reset here because choosing REPEAT_NONE hides the summary; the text is
        // then filled from the sub-view's current selection.
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = calendarView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(calendarView.getRepeatInfo());
    }

    private void configWeekView() {
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = weekView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(weekView.getRepeatInfo());
    }

    private void configMonthView() {
        repeatInfoTv.setVisibility(View.VISIBLE);
        View view = monthView.getView();
        repeatContainer.addView(view);
        repeatInfoTv.setText(monthView.getRepeatInfo());
    }

    @Override
    public void onRepeatInfoChange(String text) {
        // Each sub-view calls this through the listener registered in init whenever its selection
        // changes.
        repeatInfoTv.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pressing back on the finish screen finishes it without setting a result, which gives
        // code 0 with null data. The data check keeps this screen open in that case.
        if (requestCode == REQUEST_CODE_REPEAT_FINISH && resultCode == 0) {
            if (data != null) {
                endType = data.getIntExtra("endType", 0);
                endText = data.getStringExtra("endText");

                // The new end condition is stored before setRepeat, which copies it into the
                // result for week and month repeats.
                setRepeat();
            }
        }
    }
}
