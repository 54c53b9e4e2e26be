/*
 * Builds one month of a date-picking grid. This plain holder inflates a GridView layout and fills
 * it with whole weeks of Day objects covering the month. Tapping a day on or after today toggles
 * its string in the shared CalendarSelectPager.checkDates list, notifies the listener and redraws
 * the grid. Tapping an earlier day only shows a toast. Call getView before restoreView, because
 * the adapter only exists once getView has run. changeDate may run before getView, and its days
 * appear once the adapter is made.
 */
package com.ixvivik.qihua.soft.schedule.calendar.improve;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Day;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarSelectView {

    private View view;
    private GridView gridView;
    private List<Day> days = new ArrayList<>();
    private CalendarGridViewAdapter adapter;
    private LocalDate mSelected;
    private Context context;
    /**
     * Used to make each cell one seventh of the screen width tall, one seventh per weekday.
     */
    private int screenW;
    OnSelectedStateChangeListener onSelectedStateChangeListener;

    interface OnSelectedStateChangeListener {
        void onDateSelectedChange(LocalDate selectedDate, boolean isSelected);
    }

    public CalendarSelectView(Context context) {
        this.context = context;
        screenW = ToolUtils.getScreenWidth(context);
    }

    public View getView() {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.calendar_gridview_item, null);
            gridView = (GridView) view.findViewById(R.id.gridview);
            adapter = new CalendarGridViewAdapter();
            gridView.setAdapter(adapter);
        }
        return view;
    }

    /**
     * Fills days with whole weeks, starting from the Monday of the week that holds the 1st (Joda
     * day-of-week 1). Example: a 30-day month whose 1st is a Wednesday starts two days early. Rows
     * then begin on the Mondays falling on days 6, 13, 20 and 27, and the next Monday is past day
     * 30. That gives 5 rows and 35 cells.
     */
    public void changeDate(LocalDate select) {
        mSelected = select;
        days.clear();
        LocalDate monthStart = select.withDayOfMonth(1);
        LocalDate monthEnd = select.withDayOfMonth(select.dayOfMonth().getMaximumValue());

        LocalDate cursor = monthStart.withDayOfWeek(1);

        int index = 0;
        // index == 0 guarantees the first row. Rows continue while their Monday is no later than
        // the month's last day.
        while (index == 0 || monthEnd.compareTo(cursor) >= 0) {
            LocalDate date = cursor;
            //一星期7天
            for (int i = 0; i < 7; i++) {
                Day d = new Day(date, false);
                days.add(d);
                date = date.plusDays(1);
            }
            cursor = cursor.plusWeeks(1);
            index++;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged(); //刷新
        }
    }

    public LocalDate getSelectedDate() {
        return mSelected;
    }

    public String getHeaderText() {
        // Quoted parts are literal, so the header reads as year, " - ", month and a space.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy' - 'MM' ");

        if (mSelected == null) {
            // The fallback to today is stored, so later calls keep the same month.
            mSelected = LocalDate.now();
        }

        return mSelected.toString(formatter);
    }

    //是否是在当前时间去选择，如果在当前时间之前则不能选择
    private boolean isCalendarEnable(LocalDate calDate) {
        // Today itself counts as enabled. Only earlier days are refused.
        return !calDate.isBefore(LocalDate.now());
    }

    public void setOnDateSelectedListener(OnSelectedStateChangeListener onDateSelectedListener) {
        this.onSelectedStateChangeListener = onDateSelectedListener;
    }

    class CalendarGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Day day = days.get(position);

            // A new TextView is built for every call. Its colours are set fresh from the day and
            // the shared selection each time.
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenW / 7));
            view.setTextSize(13);
            view.setTextColor(Color.BLACK);
            view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_schedule_repeat_month_item));

            view.setText(day.getText());
            setDayViewColor(day, view); //不是本月的设置为灰色
            //选中的日期背景为蓝色
            if (CalendarSelectPager.checkDates.contains(day.getDate().toString())) {
                view.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isCalendarEnable(day.getDate())) {
                        //当前时间之前
                        Toast.makeText(context, "不能小于当前日期", Toast.LENGTH_SHORT).show();
                    } else {
                        // True means the date was already picked, so this tap removes it and
                        // reports isSelected as false.
                        boolean changed = CalendarSelectPager.checkDates.contains(day.getDate().toString());
                        if (changed) {
                            CalendarSelectPager.checkDates.remove(day.getDate().toString());
                        } else {
                            CalendarSelectPager.checkDates.add(day.getDate().toString());
                        }
                        if (onSelectedStateChangeListener != null) {
                            onSelectedStateChangeListener.onDateSelectedChange(day.getDate(), changed ? false : true);
                        }
                        // Redraws this month's grid so the new highlight shows at once.
                        notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        private void setDayViewColor(Day day, TextView dayView) {
            // Days outside mSelected's year and month get the grey colour. When mSelected is null,
            // the text stays black.
            if (mSelected != null) {
                LocalDate nowDate = mSelected;
                if (day.getDate().getYear() == nowDate.getYear() && day.getDate().getMonthOfYear() == nowDate.getMonthOfYear()) {
                    dayView.setTextColor(context.getResources().getColor(R.color.cal_text_normal));
                } else {
                    dayView.setTextColor(context.getResources().getColor(R.color.cal_line_grey));
                }
            }
        }
    }

    public void restoreView() {
        // The adapter must exist, which getView ensures. Used after checkDates has been replaced,
        // so the highlights are read again.
        adapter.notifyDataSetChanged();
    }

}
