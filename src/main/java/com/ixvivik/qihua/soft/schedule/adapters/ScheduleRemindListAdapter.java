/*
 * Renders ScheduleRemind records with the same item_schedule_list layout as the schedule list.
 * Each row has a reminder icon, the subject, a start/end time line, and the reminder time followed
 * by the sender. An unread dot shows when SeeFlag is not 1. Revoked or deleted entries show the
 * state label and hide both the dot and the arrow. Rows are recycled through a ViewHolder in the
 * view's tag, so each bind resets every visibility it changes. setList replaces the data without
 * redrawing.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindListAdapter extends BaseAdapter {

    /**
     * The initial empty list is replaced by the constructor's argument, so a null passed there
     * makes getCount throw.
     */
    private List<ScheduleRemind> list = new ArrayList<>();
    private Context context;

    /**
     * 构造方法
     *
     * @param context
     */
    public ScheduleRemindListAdapter(Context context, List<ScheduleRemind> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<ScheduleRemind> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // This is the layout shared with ScheduleListAdapter, so both adapters need the same
            // view ids.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_list, null);
            holder.flow_imgHead = (ImageView) convertView.findViewById(R.id.flow_imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.flow_content = (TextView) convertView.findViewById(R.id.flow_content);
            holder.flow_time = (TextView) convertView.findViewById(R.id.flow_time);
            holder.flow_no_read = (ImageView) convertView.findViewById(R.id.flow_no_read);
            holder.schedule_state = (TextView) convertView.findViewById(R.id.schedule_state);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScheduleRemind scheduleRemind = list.get(position);
        holder.txtName.setText(scheduleRemind.Subject);
        holder.flow_imgHead.setImageResource(R.drawable.xx_schedule_remind);
        // SeeFlag 1 hides the unread dot; any other value shows it.
        if (scheduleRemind.SeeFlag == 1) {
            holder.flow_no_read.setVisibility(View.GONE);
        } else {
            holder.flow_no_read.setVisibility(View.VISIBLE);
        }
        // This runs after the SeeFlag check so a revoked or deleted entry never shows the dot,
        // even when unseen.
        if (scheduleRemind.RevokeFlag == 1 || scheduleRemind.DeleteMe == 1) {
            holder.schedule_state.setVisibility(View.VISIBLE);
            holder.flow_no_read.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        } else {
            // This branch restores the state label and arrow for recycled rows, while the dot
            // keeps its SeeFlag state.
            holder.schedule_state.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        String sTime = "开始时间：";
        String eTime = "结束时间：";
        // Each time is cut to its first 16 characters when long enough; a shorter value leaves
        // only the label, and a null one throws.
        if (scheduleRemind.StartTime.length() >= 16) {
            sTime += scheduleRemind.StartTime.substring(0, 16);
        }
        if (scheduleRemind.StopTime.length() >= 16) {
            eTime += scheduleRemind.StopTime.substring(0, 16);
        }
        // The start and end parts are concatenated directly with no separator.
        holder.flow_content.setText(sTime + eTime);
        // Unlike the schedule list, which uses CreateTime, this line shows RemindTime, formatted
        // by StringUtils.getNewsData and followed by the sender.
        holder.flow_time.setText(StringUtils.getNewsData(scheduleRemind.RemindTime) + "   来自：" +
                scheduleRemind.SendName);
        return convertView;
    }

    /**
     * 缓存详情布局控件
     */
    class ViewHolder {
        ImageView flow_imgHead;
        TextView txtName;
        TextView flow_content;
        TextView flow_time;
        ImageView flow_no_read;
        TextView schedule_state;
        ImageView arrow;
    }
}
