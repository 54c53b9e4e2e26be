/*
 * Feeds a list view with a mixed list of UserInfor entries: entries flagged IsSection show only a
 * header title, the rest show a user row with a round avatar, name, department and position. The
 * department text is looked up by user ID through the ApprovalDao taken from the application
 * singleton when the adapter is built. Inflated rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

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
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

public class ScheduleShareUserListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserInfor> list;
    /**
     * Taken once in the constructor, then queried for every non-section row on every bind, so a
     * slow lookup is felt while scrolling.
     */
    private ApprovalDao  dbSevice;
    public ScheduleShareUserListAdapter(Context context, ArrayList<UserInfor> list){
        this.context = context;
        this.list = list;
         dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows nothing instead of failing.
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the UserInfor; callers needing the entry must index the
        // list they passed in.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_schedule_share_user, null);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.imgIcon =(ImageView) convertView.findViewById(R.id.imgHeadDept);
            holder.txtName =(TextView) convertView.findViewById(R.id.txtNameDept);
            holder.txtContet =(TextView) convertView.findViewById(R.id.txtContetDept);
            holder.txtpost =(TextView) convertView.findViewById(R.id.txtpost);
            holder.rlall = (RelativeLayout) convertView.findViewById(R.id.rlayoutall);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfor info = list.get(position);
        // Both branches set the visibility of the header and of the row container, because a
        // recycled view may last have shown the other kind of entry.
        if(info.IsSection){
            holder.tv_title.setVisibility(View.VISIBLE);
            holder.rlall.setVisibility(View.GONE);
            holder.tv_title.setText(info.Name);
        }else{
            holder.tv_title.setVisibility(View.GONE);
            holder.rlall.setVisibility(View.VISIBLE);
            // The image address is the value returned by QIhuaAPP.getImageUrl for the icon
            // followed by the icon string itself; the placeholder shows until the image arrives.
            Glide.with(QIhuaAPP.getInstance())
                    .load(QIhuaAPP.getImageUrl(info.user_icon)+info.user_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.imgIcon);
            holder.txtName.setText(info.Name);
            // Department name is fetched by user ID on every bind rather than stored on the entry.
            holder.txtContet.setText(dbSevice.getDepartmentName(info.UserID));
            holder.txtpost.setText(info.Position);
        }
        return convertView;
    }
     class ViewHolder{
        TextView tv_title;
        ImageView imgIcon;
        TextView txtName;
        TextView txtContet;
        TextView txtpost;
        RelativeLayout rlall;
    }
}
