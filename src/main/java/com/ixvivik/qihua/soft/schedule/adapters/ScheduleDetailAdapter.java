/*
 * Shows UserInfor entries as rows, each with a circular avatar loaded by Glide and the user's
 * name. Child views are looked up through BaseViewHolder.get on each bind instead of through a
 * holder class in this adapter. setList swaps the data without redrawing.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.BaseViewHolder;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailAdapter extends BaseAdapter {
    List<UserInfor> list = new ArrayList<>();
    private Context context;
    /**
     * 构造方法
     * @param context
     */
    public ScheduleDetailAdapter(Context context,List<UserInfor> list){
        this.context = context;
        this.list = list;

    }
    public void setList(List<UserInfor> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            // Inflating against the parent with attach set to false gives the row the parent's
            // layout params, while the list still does the attaching.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_detail, parent,false);
        }
        ImageView imaged = BaseViewHolder.get(convertView,R.id.schedule_image);
        TextView tvtname = BaseViewHolder.get(convertView,R.id.schedule_person_name);
        UserInfor user = list.get(position);
        // For a null entry nothing is rebound, so a recycled row keeps the previous user's image
        // and name.
        if(user != null){
            // The URL is getImageUrl's result followed by user_icon itself. The placeholder shows
            // while loading, and the transform crops the image to a circle.
            Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon).placeholder(R.drawable.moren_icon)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(imaged);
            tvtname.setText(user.Name);
        }

        return convertView;
    }
}
