/*
 * Lets the user choose how a repeating schedule ends: never, after a count typed in, or on a date
 * picked from a dialog. The incoming end type and text arrive as intent extras and preselect one
 * of three check boxes. Clicks on a box, the count field or the date row leave exactly one box
 * checked and record the choice in endType. The title-bar confirm checks the chosen field and
 * returns endType and endText to the caller with result code 0. The back button finishes without
 * setting a result.
 */
package com.ixvivik.qihua.soft.schedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;
import com.ixvivik.qihua.view.datepicker.DateSelectDialog;

public class ScheduleRepeatFinishActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleBack;
    private TextView titleTv;
    private RelativeLayout titleMenu;
    private TextView menuTv;

    private CheckBox checkBoxNone, checkBoxCount, checkBoxDate;

    private EditText repeatCountTv;
    private TextView repeatDateTv;
    private RelativeLayout repeatDateParent;

    /**
     * Holds the current choice as one of the ScheduleConfig.REPEAT_FINISH_* values. It starts from
     * the incoming extra, onClick updates it, and setRepeatFinish reads it to decide which field
     * to check.
     */
    private int endType = 0;
    /**
     * Incoming end text, used only to fill the count field or date label on open; setRepeatFinish
     * reads the on-screen fields instead.
     */
    private String endText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_repeat_finish);
        init();
        initView();
    }

    private void init() {
        // Incoming keys are capitalised (EndType, EndText) while the returned keys are lower case,
        // matching what the setting screen writes and reads.
        endType = getIntent().getIntExtra("EndType", 0);
        endText = getIntent().getStringExtra("EndText");
    }

    private void initView() {

        titleBack = (RelativeLayout) findViewById(R.id.title_bar_back);
        titleTv = (TextView) findViewById(R.id.title_bar_title);
        titleMenu = (RelativeLayout) findViewById(R.id.title_bar_menu);
        menuTv = (TextView) findViewById(R.id.title_bar_menu_tv);

        titleTv.setText("重复结束");
        menuTv.setText("确定");

        titleBack.setOnClickListener(this);
        titleMenu.setOnClickListener(this);

        checkBoxNone = (CheckBox) findViewById(R.id.repeat_finish_none_box);
        checkBoxCount = (CheckBox) findViewById(R.id.repeat_finish_count_box);
        checkBoxDate = (CheckBox) findViewById(R.id.repeat_finish_date_box);

        repeatCountTv = (EditText) findViewById(R.id.repeat_finish_count_edt);
        repeatDateTv = (TextView) findViewById(R.id.repeat_finish_date_tv);
        repeatDateParent = (RelativeLayout) findViewById(R.id.repeat_finish_date_parent);

        // An endType that matches none of the three cases leaves every box unchecked; for the none
        // case endText is ignored.
        switch (endType) {
            case ScheduleConfig.REPEAT_FINISH_NONE:
                checkBoxNone.setChecked(true);
                break;
            case ScheduleConfig.REPEAT_FINISH_COUNT:
                checkBoxCount.setChecked(true);
                repeatCountTv.setText(endText);
                break;
            case ScheduleConfig.REPEAT_FINISH_DATE:
                checkBoxDate.setChecked(true);
                // endText must be non-null and at least 10 characters long, or
                // substring throws. Only the first 10 characters are shown, which drops any time
                // part after the date.
                repeatDateTv.setText(endText.substring(0,10));
                break;
        }

        checkBoxNone.setOnClickListener(this);
        checkBoxCount.setOnClickListener(this);
        checkBoxDate.setOnClickListener(this);
        repeatDateParent.setOnClickListener(this);
        // Tapping the count field itself also switches to the count option, so the user need not
        // tick the box first.
        repeatCountTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_menu:
                setRepeatFinish();
                break;
            case R.id.repeat_finish_none_box:
                endType = ScheduleConfig.REPEAT_FINISH_NONE;
                checkBoxNone.setChecked(true);
                checkBoxCount.setChecked(false);
                checkBoxDate.setChecked(false);
                break;
            case R.id.repeat_finish_count_box:
            case R.id.repeat_finish_count_edt:
                endType = ScheduleConfig.REPEAT_FINISH_COUNT;
                checkBoxNone.setChecked(false);
                checkBoxCount.setChecked(true);
                checkBoxDate.setChecked(false);
                break;
            case R.id.repeat_finish_date_parent:
            case R.id.repeat_finish_date_box:
                // Choosing the date option opens the picker each time, even when a date is already
                // shown; the picker starts from the shown date.
                checkBoxNone.setChecked(false);
                checkBoxCount.setChecked(false);
                endType = ScheduleConfig.REPEAT_FINISH_DATE;
                checkBoxDate.setChecked(true);
                selectDate(repeatDateTv);
                break;
        }
    }

    private void setRepeatFinish() {
        Intent intent = new Intent();
        // This local hides the endText field, so nothing from the incoming extras is sent back;
        // for the none option, or any unknown endType, the returned text is an empty string.
        String endText = "";
        intent.putExtra("endType", endType);
        switch (endType) {
            case ScheduleConfig.REPEAT_FINISH_NONE:
                break;
            case ScheduleConfig.REPEAT_FINISH_COUNT:
                endText = repeatCountTv.getText().toString();
                // An empty count or date keeps the screen open with a toast, and nothing is
                // returned.
                if (TextUtils.isEmpty(endText)) {
                    Toast.makeText(this, "请填写重复次数", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case ScheduleConfig.REPEAT_FINISH_DATE:
                endText = repeatDateTv.getText().toString();
                if (TextUtils.isEmpty(endText)) {
                    Toast.makeText(this, "请填写结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        intent.putExtra("endText", endText);

        // Result code 0 is the value the setting screen's onActivityResult checks for.
        setResult(0, intent);
        finish();
    }

    private void selectDate(final View view) {
        // The label holds a date, so midnight is appended to give the picker a date-time string;
        // an empty label is passed on unchanged.
        String time = ((TextView) view).getText().toString();
        if (!TextUtils.isEmpty(time)) {
            time += " 00:00";
        }
        new DateSelectDialog().showPickerView(this, time, new DateSelectDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean flag, String time) {
                // The label changes only when the callback flag is true, and the picked string is
                // written to it unchanged.
                if (flag) {
                    ((TextView) view).setText(time);
                }
            }
        });
    }
}
