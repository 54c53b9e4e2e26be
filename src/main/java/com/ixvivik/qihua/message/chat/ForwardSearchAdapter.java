/*
 * Shows the contacts found by a search in the forward screen, one row per UserInfor with a round
 * avatar, a name, a position and a department line. The user list is held by reference and filled
 * by the activity, which calls notifyDataSetChanged after each change; getItem hands the tapped
 * user back to it.
 */
package com.ixvivik.qihua.message.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 按搜索关键词查询联系人后显示列表的适配器
 */
public class ForwardSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserInfor> users;
    private ApprovalDao dbService;

    public ForwardSearchAdapter(Context context, ArrayList<UserInfor> users, ApprovalDao dbService) {
        this.context = context;
        // Not copied: the activity clears and refills this same list, so a copy would never see
        // new results.
        this.users = users;
        this.dbService = dbService;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        SearchViewHolder holder;
        // Rows are recycled through the holder kept in the view's tag, so lookups run only on
        // first inflation.
        if (convertView == null) {
            holder = new SearchViewHolder();
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_search, null, false);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.search_item_head);
            holder.headTextView = (TextView) convertView.findViewById(R.id.head_tv);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imageTextView = (TextView) convertView.findViewById(R.id.contact_imagetext);
            holder.contentView = (TextView) convertView.findViewById(R.id.txtContet);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            holder.callIcon = (ImageView) convertView.findViewById(R.id.imgCall);
            holder.positionView = (TextView) convertView.findViewById(R.id.txtpost);
            holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chatgroup);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        // The search row layout also has a section header, an image text, a call icon and a group
        // block. These are hidden on every bind so none of them appears in forward results,
        // recycled rows included.
        holder.headLayout.setVisibility(View.GONE);
        holder.imageTextView.setVisibility(View.GONE);
        holder.callIcon.setVisibility(View.GONE);
        holder.groupLayout.setVisibility(View.GONE);
        final UserInfor userInfor = users.get(position);
        // The avatar URL is the getImageUrl prefix for the icon plus the icon itself; the default
        // icon shows while the image loads.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(userInfor.user_icon) + userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.avatar);
        // The secondary line is the user's department.
        holder.contentView.setText(dbService.getDepartmentName(userInfor.UserID));
        holder.nameView.setText(userInfor.Name);
        holder.positionView.setText(userInfor.Position);
        return convertView;
    }

    /**
     * Holds the views of one row so that recycled rows skip findViewById.
     */
    class SearchViewHolder {
        public LinearLayout headLayout;
        public TextView headTextView;
        public ImageView avatar;
        public TextView imageTextView;
        public TextView contentView;
        public TextView nameView;
        public ImageView callIcon;
        public TextView positionView;
        RelativeLayout groupLayout;
    }
}
