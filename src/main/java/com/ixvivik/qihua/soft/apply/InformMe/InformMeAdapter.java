/*
 * Draws each flow from the list it shares with InformMeActivity, showing type, sender name, an
 * urgent tag, avatar, an unread mark, the reason, the time and a coloured state label. The list is
 * held by reference, so the activity's clear, refill and notifyDataSetChanged are what update the
 * display. The sender's user record is looked up on first bind and cached on the flow object for
 * later binds.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

public class InformMeAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the same List object as the activity's flowList, not a copy.
     */
    private List<YqflowInfo> items;

    public InformMeAdapter(Context context, List<YqflowInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their ViewHolder in the tag, so each field below is set on every bind
        // to overwrite the previous row's values.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_inform_me, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
            holder.type = (TextView) convertView.findViewById(R.id.txtType);
            holder.readFlag = (ImageView) convertView.findViewById(R.id.ImgRead);
            holder.reason = (TextView) convertView.findViewById(R.id.particulars);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YqflowInfo avent = items.get(position);
        // Flowtype 1 is labelled as a car request and every other value as a seal request.
        if (avent.flowtype == 1) {
            holder.type.setText("车辆申请");
        } else {
            holder.type.setText("用章申请");
        }
        holder.name.setText(avent.sendname);
        // Both branches set the visibility, so a recycled row never keeps the urgent tag from an
        // earlier item.
        if (avent.isFast == 1) {
            holder.urgent.setVisibility(View.VISIBLE);
        } else {
            holder.urgent.setVisibility(View.GONE);
        }
        // The lookup runs only while sendUserInfo is null; a user who is not found is looked up
        // again on every bind.
        if (avent.sendUserInfo == null) {
            avent.sendUserInfo = QIhuaAPP.getInstance().getDatabaseHelper().getUserById(avent.sendUser);
        }
        // The image URL is the base from getImageUrl followed by the icon name; with no sender
        // found the default icon is shown instead.
        if (avent.sendUserInfo != null) {
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(avent.sendUserInfo.user_icon) + avent.sendUserInfo.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(holder.avatar);
        } else {
            // Clearing cancels any pending Glide load into this recycled view, so an earlier
            // sender's avatar cannot arrive after the default icon is set.
            Glide.clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.moren_icon);
        }
        // A seeFlag of 1 hides the unread mark, and any other value shows it.
        if (avent.seeFlag == 1) {
            holder.readFlag.setVisibility(View.GONE);
        } else {
            holder.readFlag.setVisibility(View.VISIBLE);
        }
        holder.reason.setText(avent.reason);
        // The creation time is formatted by StringUtils.getNewsData before display.
        String timeStr = StringUtils.getNewsData(avent.crtime);
        holder.time.setText(timeStr);
        // Each handled state sets both the text and the colour: 1 uses the warning colour, 4 and 7
        // green, and 5 and 6 red.
        switch (avent.handlestate) {
            case 1:
                holder.state.setText("未办理");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
                break;
            case 4:
                // For state 4 the label depends on flowtype: 1 shows the car-returned text and 2
                // the stamped text.
                if(avent.flowtype==1)
                    holder.state.setText("已收车");
                else if(avent.flowtype == 2)
                    holder.state.setText("已盖章");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
            case 5:
                holder.state.setText("无法办理");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 6:
                // For state 6 any flowtype other than 1 gets the seal cancellation text.
                if(avent.flowtype==1)
                    holder.state.setText("取消用车");
                else
                    holder.state.setText("取消用章");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
                break;
            case 7:
                holder.state.setText("已派车");
                holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
                break;
        }
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView state;
        TextView urgent;
        TextView type;
        ImageView readFlag;
        TextView reason;
        TextView time;
    }

}
