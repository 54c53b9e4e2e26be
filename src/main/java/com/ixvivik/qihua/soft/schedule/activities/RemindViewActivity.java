/*
 * Lets the user pick when a schedule reminds them and returns the choice to the caller as
 * RemindType, RemindText and RemindInfo extras. The incoming RemindType and RemindText extras
 * choose which fixed option is checked at start, and a custom reminder also restores its saved
 * text into the adapter. When the custom row asks for a time, the adapter calls checkTime, which
 * opens a TimeSelectDialog that writes the picked string back into that row's TextView. On
 * confirm, the type is worked out from the chosen label or custom text, and the minutes map turns
 * a preset "before" label into a minute count.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.adapters.RemindViewAdapter;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.datepicker.TimeSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemindViewActivity extends BaseActivity implements View.OnClickListener, RemindViewAdapter.OnListenerTime {
    protected RelativeLayout titleLeft;
    protected RelativeLayout titleRight;
    protected TextView titlecontext;
    protected TextView tvRight;

    private ListView remind_list;
    private RemindViewAdapter adapter;
    private ArrayList<String> list = new ArrayList<String>();
    private String timeContent = ""; //前台显示内容
    /**
     * Maps each preset "before" label to its offset in minutes; it is filled after setSelectItem
     * and is only read on confirm.
     */
    private Map<String, Integer> minutes = new HashMap<String, Integer>();

    private int remindType = 0; //0,不提醒 1,事件发生时 2,XXX时前 3,自定义
    private String remindText;//提醒时间点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_remind);

        remindType = getIntent().getIntExtra("RemindType", 0);
        remindText = getIntent().getStringExtra("RemindText");
        initTitle();

        remind_list = (ListView) findViewById(R.id.remind_list);
        list.clear();
        list.add("不提醒");
        list.add("事件发生时");
        list.add("15分钟前");
        list.add("30分钟前");
        list.add("2小时前");
        list.add("4小时前");
        list.add("1天前");
        list.add("2天前");
        list.add("自定义");
        // The adapter must exist before setSelectItem, which sets its check tag and, for custom
        // reminders, its text.
        adapter = new RemindViewAdapter(list, this, this);
        remind_list.setAdapter(adapter);
        setSelectItem();

        initMinutes();
    }

    private void setSelectItem() {
        String checkText = "";

        switch (remindType) {
            case ScheduleConfig.SCHEDULE_REMIND_NONE:
                checkText = "不提醒";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_HAPPEN:
                checkText = "事件发生时";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_BEFORE:
                // The label is built from the stored text plus the same 前 suffix that every preset
                // "before" option in the list ends with.
                checkText = ScheduleConfig.getRemindBeforeTime(remindText) + "前";
                break;
            case ScheduleConfig.SCHEDULE_REMIND_DEFINE:
                checkText = "自定义";
                // A custom reminder keeps its saved time text, so reopening shows the earlier
                // choice in the custom row.
                adapter.setRemindText(remindText);
                break;
        }
        adapter.setCheckTag(checkText);
    }

    private void initMinutes() {
        minutes.put("15分钟前", 15);
        minutes.put("30分钟前", 30);
        minutes.put("2小时前", 120);
        minutes.put("4小时前", 240);
        minutes.put("1天前", 1440);
        minutes.put("2天前", 2880);
    }

    private void initTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titlecontext.setText("提醒");
        tvRight.setTextSize(16);
        tvRight.setText("确定");
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                // Leaves without calling setResult, so the caller receives none of the reminder
                // extras.
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (FastClickUtil.isFastClick())
                    return;

                Intent intent = new Intent();
                // For the custom row, the returned content is whatever the time picker last wrote
                // into the adapter's TextView, not the label itself.
                if (adapter.getCheckTag().contains("自定义")) {
                    timeContent = adapter.getTextView().getText().toString();
                } else {
                    timeContent = adapter.getCheckTag();
                }
                // The type comes from the text alone, for example "30分钟前" contains 前, so it gives
                // SCHEDULE_REMIND_BEFORE, and RemindText becomes "30".
                int type = getRemindTypeByContent(timeContent);
                intent.putExtra("RemindType", type);
                intent.putExtra("RemindText", getRemindTextByContent(type, timeContent));
                intent.putExtra("RemindInfo", timeContent);
                // The caller gets result code 0, together with the type, the derived RemindText
                // and the raw display text as RemindInfo.
                setResult(0, intent);
                finish();

                break;
        }
    }

    private String getRemindTextByContent(int type, String contentStr) {
        String text = "";
        if (type == ScheduleConfig.SCHEDULE_REMIND_BEFORE) {
            // Returns the minute count as text, for example "15分钟前" becomes "15".
            text = minutes.get(contentStr) + "";
        } else if (type == ScheduleConfig.SCHEDULE_REMIND_DEFINE) {
            // A custom reminder returns the picker's text unchanged as RemindText.
            text = contentStr;
        }
        // No-reminder and at-event types return an empty string.
        return text;
    }

    /**
     * Checks run in this order. Any text containing "前" counts as SCHEDULE_REMIND_BEFORE, and
     * anything that matches none counts as custom.
     */
    private int getRemindTypeByContent(String contentStr) {
        int type = ScheduleConfig.SCHEDULE_REMIND_DEFINE;
        if (contentStr.contains("不提醒")) {
            type = ScheduleConfig.SCHEDULE_REMIND_NONE;
        } else if (contentStr.contains("事件发生时")) {
            type = ScheduleConfig.SCHEDULE_REMIND_HAPPEN;
        } else if (contentStr.contains("前")) {
            type = ScheduleConfig.SCHEDULE_REMIND_BEFORE;
        }
        return type;
    }


    @Override
    public void checkTime(TextView v) {
        // Opens the picker for the custom row's TextView, and the picked value is read back from
        // that view when the user confirms.
        selectDate(v, false);
    }

    /**
     * 时间选择控件
     *
     * @param v
     * @param isVisibility
     */
    private void selectDate(final View v, boolean isVisibility) {
        // The view's current text becomes the picker title, so a time chosen earlier shows when it
        // reopens.
        String title = ((TextView) v).getText().toString();
        if (title == null) {
            title = "";
        }
        new TimeSelectDialog().showPickerView(this, title, new TimeSelectDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean result, String str) {
                // Only a confirmed pick overwrites the text; a cancelled dialog leaves the earlier
                // value, which onClick then returns.
                if (result) {
                    ((TextView) v).setText(str);
                }
            }
        });
    }
}
