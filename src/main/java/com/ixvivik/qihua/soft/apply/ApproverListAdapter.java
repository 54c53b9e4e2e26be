package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * Shows the chosen users followed by one trailing add cell.
 */
public class ApproverListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> users;

    public ApproverListAdapter(Context context, ArrayList<UserInfor> users){
        this.context = context;
        this.users = users;
    }
    @Override
    public int getCount() {
        // One extra row for the add cell, so an empty list still gives a count of 1.
        return users.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_approve_ps_item_layout,null);
            holder.avatarImage = convertView.findViewById(R.id.groupinfo_hand_img);
            holder.nameText = convertView.findViewById(R.id.groupinfo_person_name);
            holder.arrowLayout = convertView.findViewById(R.id.rl_jiantou);
            convertView.setTag(holder);
            holder.deleteIcon = convertView.findViewById(R.id.groupinfo_del_img);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because rows are recycled; the add cell hides it again.
        holder.arrowLayout.setVisibility(View.VISIBLE);
        holder.avatarImage.setTag(position);
        // Every row before the last is a user, and the last row is the add cell.
        if(position<getCount()-1) {
            bindUser(position, holder);
        }else if(position == getCount()-1){//"添加"按钮
            bindAddButton(holder);
        }
        return convertView;
    }

    private void bindAddButton(ViewHolder holder) {
        // The add cell reads "添加" while the list is empty and "下一级" once it has users.
        if(users.size()==0){
            holder.nameText.setText("添加");
        }else{
            holder.nameText.setText("下一级");
        }
        holder.arrowLayout.setVisibility(View.GONE);
        holder.deleteIcon.setVisibility(View.GONE);
        Glide.with(QIhuaAPP.getInstance())
                .load(Integer.valueOf(R.drawable.add_jiahao))
                .into(holder.avatarImage);
    }

    private void bindUser(final int position,final ViewHolder holder) {
        UserInfor userinfor = users.get(position);
        if(userinfor!=null){
            String name = userinfor.Name;
            // A name longer than four characters keeps its first three plus "...". For example, a
            // 6-character name shows 3 characters and "...", while a 4-character name shows in
            // full.
            if(name.length()>4){
                name = name.substring(0,3) + "...";
            }
            holder.nameText.setText(name);
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(userinfor.user_icon)+userinfor.user_icon)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())})
                    .into(holder.avatarImage);
        }
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes from the same list passed to the constructor, so the caller's list
                // shrinks too.
                users.remove(position);
                notifyDataSetChanged();
            }
        });
    }


    class ViewHolder{
        ImageView avatarImage;
        TextView nameText;
        RelativeLayout arrowLayout;//向右的箭头 "添加"“下一级”父布局
        ImageView deleteIcon;
    }
}
