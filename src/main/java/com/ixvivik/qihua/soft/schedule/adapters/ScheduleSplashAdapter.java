/*
 * Lists the Schedule entries of one calendar day as a timeline of start time, subject, sender and
 * two icons. The caller sets the shown day with setSelectedDate, and isScheduleOutOfDate uses it
 * to grey out past entries: whole days before today are past, and on today each start time is
 * compared with the current clock. Current entries get a state icon that tells schedules created
 * by the current user from shared ones, and meeting notices replace the sender name with a fixed
 * label.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleSplashAdapter extends BaseAdapter {

    private Context context;
    private List<Schedule> schedules;
    /**
     * Null until setSelectedDate is called; while null no entry is treated as past.
     */
    private LocalDate selectedDate;  //当前日历显示的日期

    public ScheduleSplashAdapter(Context context, List<Schedule> schedules){
        this.context = context;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        // No null guard here, so the schedule list must be non-null.
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Schedule; callers index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_splash, null);
            holder.time = (TextView) convertView.findViewById(R.id.textview_schedule_item_time);
            holder.title = (TextView) convertView.findViewById(R.id.textview_schedule_item_title);
            holder.name = (TextView) convertView.findViewById(R.id.textview_schedule_item_name);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.imageview_schedule_item_state_icon);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.imageview_schedule_item_type_icon);
            holder.topLine = convertView.findViewById(R.id.view_schedule_item_top_line);
            holder.bottomLine = convertView.findViewById(R.id.view_schedule_item_bottom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Schedule schedule = schedules.get(position);
        // Hidden on every bind and shown only for the first row, so a recycled view that was once
        // first keeps no stale top line.
        holder.topLine.setVisibility(View.GONE);
        if(position==0)
            holder.topLine.setVisibility(View.VISIBLE);

        // For a StartTime in the form "yyyy-MM-dd HH:mm:ss", characters 11 to 15 give "HH:mm"; a
        // value of 15 characters or fewer is shown whole. A null StartTime fails here, before the
        // empty check in isScheduleOutOfDate is reached.
        String time = schedule.StartTime;
        if(schedule.StartTime.length() > 15)
            time = schedule.StartTime.substring(11, 16);
        holder.time.setText(time);
        holder.title.setText(schedule.Subject);
        holder.name.setText(schedule.SendName);

        // Past entries get grey lines, grey title and the default icon whoever sent them; other
        // entries get blue lines and the normal title colour, with the icon chosen by sender.
        if(isScheduleOutOfDate(schedule.StartTime)){
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.normal_gray));
            holder.stateIcon.setImageResource(R.drawable.schedule_default);
            holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.normal_gray));
            holder.title.setTextColor(context.getResources().getColor(R.color.normal_gray));
        }else{
            holder.title.setTextColor(context.getResources().getColor(R.color.cal_text_normal));
            holder.bottomLine.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
            holder.topLine.setBackgroundColor(context.getResources().getColor(R.color.qihua_blue_style));
            // The sender is compared with the user ID reported by the QihuaJni singleton to decide
            // between the created and shared icons.
            if(schedule.SendUserID == QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID()){
                holder.stateIcon.setImageResource(R.drawable.schedule_create);
            }else{
                holder.stateIcon.setImageResource(R.drawable.schedule_shared);
            }
        }

        // The name set above is overwritten for notices; both branches set the type icon, so a
        // recycled view never keeps the other kind's icon.
        if(schedule.isNotice){
            holder.typeIcon.setImageResource(R.drawable.schedule_meeting);
            holder.name.setText("会议通知");
        }else{
            holder.typeIcon.setImageResource(R.drawable.schedule_from_name);
        }

        return convertView;
    }

    /**
     * Decides past or not by the shown day first: a day before today gives true, a day after gives
     * false, and on today the start time is compared with now. Example: a schedule starting at
     * 09:00 viewed at 10:30 on the same day gives true. An empty start time on today gives false.
     */
    private boolean isScheduleOutOfDate(String startTime){
        if(selectedDate!=null) {
            if (selectedDate.isBefore(LocalDate.now())) {
                return true;
            } else if (selectedDate.isAfter(LocalDate.now())) {
                return false;
            } else {
                if(TextUtils.isEmpty(startTime))
                    return false;
                // Now is formatted in the same full pattern as StartTime, so both strings go
                // through ScheduleConfig.getTime the same way before the millisecond comparison.
                String currentTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
                long time1 = ScheduleConfig.getTime(startTime);
                long time2 = ScheduleConfig.getTime(currentTime);
                if(time1 < time2)
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Colours only change on the next bind, so callers refresh the list after setting a new day.
     */
    public void setSelectedDate(LocalDate date){
        this.selectedDate = date;
    }

    public LocalDate getSelectedDate(){
        return selectedDate;
    }

    class ViewHolder{
        TextView time;
        TextView title;
        TextView name;
        ImageView stateIcon;
        ImageView typeIcon;
        View topLine;
        View bottomLine;
    }

}
