/*
 * Shows the weekdays from the repeat_weeks array as a checkable list using ScheduleCheckAdapter.
 * It turns the checked positions into a Chinese summary text and a string of ids. When the checks
 * change, the adapter calls onCheckChange, which recomputes repeatInfo and repeatIds and sends the
 * text to the listener. The getters return these stored values, which stay "" until the first
 * check change. restoreRepeatInfo passes saved ids to the adapter, so getView must have created
 * the adapter first.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCheckAdapter;

import java.util.Collections;
import java.util.List;

public class RepeatWeekView implements ScheduleCheckAdapter.OnScheduleCheckChangedListener {

    private Context context;
    private ListView listView;
    private ScheduleCheckAdapter adapter;

    private String repeatInfo = "";//重复信息中文状态  “每周重复”
    private String repeatIds = "";//重复id

    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;

    public RepeatWeekView(Context context) {
        this.context = context;
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    public View getView() {
        // The ListView and its adapter are created on the first call only, and this class is
        // registered to hear the adapter's check changes.
        if (listView == null) {
            listView = new ListView(context);
            listView.setDivider(null);
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adapter = new ScheduleCheckAdapter(context, R.array.repeat_weeks, true);
            listView.setAdapter(adapter);
            adapter.setOnCheckStateChangedListener(this);
        }
        return listView;
    }

    @Override
    public void onCheckChange(List<String> checkIds) {
        setRepeatInfo(checkIds);
        if (onRepeatInfoChangeListener != null) {
            onRepeatInfoChangeListener.onRepeatInfoChange(repeatInfo);
        }
    }

    /**
     * checkIds hold zero-based positions into repeat_weeks, while the stored ids are one-based.
     * For example, ["2","0"] is sorted to ["0","2"], giving the text "每" + weeks[0] + "、" +
     * weeks[2] + "重复" and the ids "1,3".
     */
    private void setRepeatInfo(List<String> checkIds) {

        String repeatInfo_ = "";
        String repeatIds_ = "";
        // A null list leaves both the text and the ids as "".
        if (checkIds != null) {
            // The caller's list is sorted in place by string order, which matches numeric order
            // only while every position is a single digit.
            Collections.sort(checkIds);
            String[] weeks = context.getResources().getStringArray(R.array.repeat_weeks);
            for (String s : checkIds) {
                repeatInfo_ += weeks[Integer.valueOf(s)] + "、";
                int ss = 1 + Integer.valueOf(s);
                repeatIds_ += ss + ",";
            }
            if (repeatInfo_.endsWith("、")) {
                repeatInfo_ = repeatInfo_.substring(0, repeatInfo_.length() - 1);
            }
            if (repeatIds_.endsWith(",")) {
                repeatIds_ = repeatIds_.substring(0, repeatIds_.length() - 1);
            }
        }
        repeatInfo = repeatInfo_;
        if (!TextUtils.isEmpty(repeatInfo)) {
            // The "每…重复" wrapper is added only when at least one day is checked; with none
            // checked, the summary stays "".
            repeatInfo = "每" + repeatInfo + "重复";
        }
        repeatIds = repeatIds_;
    }

    public String getRepeatInfo() {
        return repeatInfo;
    }

    public String getRepeatIds() {
        return repeatIds;
    }

    public void restoreRepeatInfo(String repeatIds) {
        adapter.restoreRepeatInfo(repeatIds);
    }
}
