/*
 * Lets the user pick days of the month (1 to 31) on a 5×7 grid and tick a checkbox for "last day
 * of each month". The chosen days are kept as strings in checkDates. Tapping a grid day or
 * toggling the checkbox rebuilds the summary text with getRepeatInfo and sends it to the listener.
 * getRepeatIds returns the sorted days joined by commas, getRepeatLast returns 1 or 0, and
 * restoreRepeatInfo loads both back from saved values. The checkbox is looked up only inside
 * getView, so getRepeatInfo, getRepeatLast and restoreRepeatInfo need getView to have been called
 * first.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RepeatMonthView {

    private Context context;
    private View view;
    private int screenW;
    private RepeatMonthAdapter adapter;
    private CheckBox checkBox;
    private OnRepeatInfoChangeListener onRepeatInfoChangeListener;

    public RepeatMonthView(Context context) {
        this.context = context;
        // The screen width sets each cell's height to screenW / 7, so the seven cells in a row are
        // about as tall as they are wide.
        screenW = ToolUtils.getScreenWidth(context);
    }

    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat_month, null);
            GridView grid = (GridView) view.findViewById(R.id.gridview_repeat_month);
            adapter = new RepeatMonthAdapter();
            grid.setAdapter(adapter);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox_repeat_month);

        }

        // This checkbox listener is set again on every getView call and replaces the previous one.
        // It reads the listener field when the box is toggled, so a listener set after getView
        // still gets notified.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (onRepeatInfoChangeListener != null) {
                    onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
                }

            }
        });
        return view;
    }

    public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
        this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
    }

    /**
     * Selected days as decimal strings, for example "5". Tapping toggles an entry, so a tap never
     * adds a duplicate. The list stays unsorted until sortCheckDates runs.
     */
    private List<String> checkDates = new ArrayList<>();

    class RepeatMonthAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 35 cells are enough for 31 days plus 4 blank trailing cells.
            return 5 * 7;//35个item
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // convertView is ignored and a new TextView is built every time, so each cell's text
            // and background always match the current checkDates.
            final TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenW / 7));
            textView.setTextSize(13);
            textView.setTextColor(Color.BLACK);
            // Cell i shows day i+1 for i from 0 to 30; cells 31 to 34 stay blank and never match a
            // selected day.
            textView.setText((i < 31) ? ("" + (i + 1)) : "");
            final int position = i;
            if (checkDates.contains("" + (i + 1))) {
                textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item_selected);
            } else {
                textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item);
            }
            // Only real day cells can be tapped; blank cells get a null listener, so a recycled
            // click handler cannot toggle a day that does not exist.
            if (i < 31) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkDates.contains("" + (position + 1))) {
                            checkDates.remove("" + (position + 1));
                        } else {
                            checkDates.add("" + (position + 1));
                        }
                        if (onRepeatInfoChangeListener != null) {
                            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
                        }
                        // Redrawing the grid swaps the tapped cell's background between the
                        // selected and normal drawables.
                        notifyDataSetChanged();
                    }
                });
            } else {
                textView.setOnClickListener(null);
            }

            return textView;
        }

    }

    public String getRepeatInfo() {
        // checkDates is sorted in place before the text is built. For example, {"15","3"} gives
        // "每月3日、15日重复". With the checkbox ticked it becomes "每月3日、15日重复,每月最后一天重复". With no days
        // and the box unticked, the result is "".
        sortCheckDates();

        String info = "";
        for (String info_ : checkDates) {
            info += info_ + "日、";
        }
        if (info.endsWith("、")) {
            info = info.substring(0, info.length() - 1);
        }

        if (!TextUtils.isEmpty(info)) {
            info = "每月" + info + "重复";
        }

        if (getRepeatLast() == 1) {
            if (!TextUtils.isEmpty(info)) {
                info += ",每月最后一天重复";
            }else {
                info = "每月最后一天重复";
            }
        }
        return info;
    }

    private void sortCheckDates() {
        Collections.sort(checkDates, new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                // The comparison is numeric, so "10" comes after "9", which plain string order
                // would not do. Integer.valueOf throws NumberFormatException for any entry that is
                // not a plain integer.
                return Integer.valueOf(s) > Integer.valueOf(t1) ? 1 : (Integer.valueOf(s) < Integer.valueOf(t1) ? -1 : 0);
            }
        });
    }

    public String getRepeatIds() {
        // For example, selected days 15 and 3 give "3,15"; with no days selected the result is "".
        sortCheckDates();
        String ids = "";
        for (String id : checkDates) {
            ids += id + ",";
        }
        if (ids.endsWith(",")) {
            return ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    public int getRepeatLast() {
        int REPEAT_MONTH_LAST = 0;//是否是按每月最后一天重复
        if (checkBox.isChecked()) {
            REPEAT_MONTH_LAST = 1;
        }
        return REPEAT_MONTH_LAST;
    }

    public void restoreRepeatInfo(String repeatIds, int repeatLast) {
        // Setting the checkbox can fire its change listener, which reports a summary built from
        // the old checkDates before the list is replaced below.
        checkBox.setChecked(repeatLast==1?true:false);
        checkDates.clear();
        if (!TextUtils.isEmpty(repeatIds)) {
            // The split pieces are added exactly as they are, with no trimming and no duplicate
            // removal, so each one must be a plain number for the numeric sort to work.
            String[] ids = repeatIds.split(",");
            checkDates.addAll(Arrays.asList(ids));
        }
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
        if (onRepeatInfoChangeListener != null) {
            // The listener is notified so the displayed summary matches the restored selection.
            onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
        }
    }
}
