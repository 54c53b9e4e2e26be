/*
 * Renders Schedule records as message-style rows with a fixed schedule icon, the subject, a
 * start/end time line, and the creation time followed by the sender. An unread dot shows when
 * SeeFlag is not 1. Revoked or deleted records show the state label and hide both the dot and the
 * arrow. Rows are recycled through a ViewHolder kept in the view's tag, and every visibility is
 * set on each bind. setList does not redraw.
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
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {
    private List<Schedule> list = new ArrayList<>();
    private Context context;

    /**
     * 构造方法
     */
    public ScheduleListAdapter(Context context, List<Schedule> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<Schedule> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Unlike the create and share adapters, there is no null check on the list here.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_list, null);
            holder.flow_imgHead = (ImageView) convertView.findViewById(R.id.flow_imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.flow_content = (TextView) convertView.findViewById(R.id.flow_content);
            holder.flow_time = (TextView) convertView.findViewById(R.id.flow_time);
            holder.flow_no_read = (ImageView) convertView.findViewById(R.id.flow_no_read);
            holder.schedule_state = convertView.findViewById(R.id.schedule_state);
            holder.arrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Schedule schedule = list.get(position);
        holder.txtName.setText(schedule.Subject);
        // The icon is the same for every row but is set on each bind anyway.
        holder.flow_imgHead.setImageResource(R.drawable.xx_schedule);
        // SeeFlag 1 hides the dot; any other value, such as 0, shows it.
        if (schedule.SeeFlag == 1) {
            holder.flow_no_read.setVisibility(View.GONE);
        } else {
            holder.flow_no_read.setVisibility(View.VISIBLE);
        }
        // This check comes after the SeeFlag check so it can override the dot. For example,
        // SeeFlag 0 with RevokeFlag 1 gives no dot, a visible state label and no arrow.
        if (schedule.RevokeFlag == 1 || schedule.DeleteMe == 1) {
            holder.schedule_state.setVisibility(View.VISIBLE);
            holder.flow_no_read.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
        } else {
            // This branch restores the arrow on recycled rows but leaves the dot as the SeeFlag
            // check set it.
            holder.schedule_state.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
        }
        String start = "开始时间：";
        String end = "结束时间：";
        // Times are cut to their first 16 characters when long enough; otherwise only the label
        // remains.
        if (schedule.StartTime.length() >= 16) {
            start += schedule.StartTime.substring(0, 16);
        }
        if (schedule.StopTime.length() >= 16) {
            end += schedule.StopTime.substring(0, 16);
        }
        // The two parts are concatenated with no separator, unlike the comma used by the create
        // and share adapters.
        holder.flow_content.setText(start + end);
        // The creation time is formatted by StringUtils.getNewsData, then three spaces and the
        // sender name follow.
        holder.flow_time.setText(StringUtils.getNewsData(schedule.CreateTime) + "   来自：" +
                schedule.SendName);
        return convertView;
    }

    /**
     * 缓存布局内的控件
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
