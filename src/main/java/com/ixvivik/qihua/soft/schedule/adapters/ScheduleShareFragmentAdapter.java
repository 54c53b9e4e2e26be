/*
 * Binds Schedule records to schedule_item_right rows with the subject, a comma-joined start/end
 * line, the formatted creation time, a separate "来自： " sender line, an unread icon and a "不可看"
 * state label. The unread icon follows SeeFlag, and a revoked or deleted record overrides it by
 * hiding the icon. Rows are recycled through a ViewHolder kept in the view's tag. setList does not
 * redraw.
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

public class ScheduleShareFragmentAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor argument; a null list is tolerated by getCount only.
     */
    private ArrayList<Schedule> list = new ArrayList<Schedule>();
    private Context context;

    /**
     * 构造方法
     *
     * @param list
     * @param context
     */
    public ScheduleShareFragmentAdapter(ArrayList<Schedule> list,
                                        Context context) {
        this.list = list;
        this.context = context;
    }

    public void setList(ArrayList<Schedule> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never reached with it.
        return list == null ? 0 : list.size();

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.schedule_item_right, null);
            holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
            holder.title_content = (TextView) convertView.findViewById(R.id.title_content);
            holder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
            holder.image_no_read = (ImageView) convertView.findViewById(R.id.image_no_read);
            holder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
            holder.schedule_state = (TextView) convertView.findViewById(R.id.schedule_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Schedule schedule = list.get(position);

        String start = "开始时间：";
        String end = "结束时间：";
        // Only times of 16 or more characters are appended, cut to their first 16; shorter ones
        // leave only the label.
        if (schedule.StartTime.length() >= 16) {
            start += schedule.StartTime.substring(0, 16);
        }
        if (schedule.StopTime.length() >= 16) {
            end += schedule.StopTime.substring(0, 16);
        }
        holder.title_name.setText(schedule.Subject);
        // The two parts are joined with a comma, as in the create adapter.
        holder.title_content.setText(start + "," + end);
        holder.msg_tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
        holder.msg_tv_luokuang.setText("来自： " + schedule.SendName);
        // SeeFlag 1 hides the unread icon; any other value shows it.
        if (schedule.SeeFlag == 1) {
            holder.image_no_read.setVisibility(View.GONE);
        } else {
            holder.image_no_read.setVisibility(View.VISIBLE);
        }
        // This comes after the SeeFlag check, so e.g. SeeFlag 0 with DeleteMe 1 shows "不可看" and no
        // unread icon.
        if (schedule.RevokeFlag == 1 || schedule.DeleteMe == 1) {
            holder.schedule_state.setVisibility(View.VISIBLE);
            holder.schedule_state.setText("不可看");
            holder.image_no_read.setVisibility(View.GONE);
        } else {
            // The label is hidden again for recycled rows; the unread icon keeps the state the
            // SeeFlag check gave it.
            holder.schedule_state.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * 缓存布局内的控件
     */
    class ViewHolder {
        TextView title_name;
        TextView title_content;
        TextView msg_tv_time;
        ImageView image_no_read;
        TextView msg_tv_luokuang;
        TextView schedule_state;
    }
}
