/*
 * Shows a list of users with round avatars, the name, two detail lines and an optional extra line
 * taken from Areacode. Rows come straight from the list passed to the constructor and are recycled
 * through ViewHolder. The extra line collapses when Areacode is empty, so rows vary in height.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;

public class UserContentAdapter extends BaseAdapter {
    public class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
        public TextView contentText;
        public TextView positionText;
        public TextView departText;
        public ImageView callButton;
    }

    /**
     * Holds the caller's list as given; getCount reads its size directly.
     */
    ArrayList<UserInfor> users=new ArrayList<>();


    public UserContentAdapter(ArrayList<UserInfor> users, ApprovalDao dataService){
        this.users=users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_list,null,false);
            holder.headImage=(ImageView)convertView.findViewById(R.id.imgHead);
            holder.nameText=(TextView)convertView.findViewById(R.id.txtName);
            holder.positionText=(TextView)convertView.findViewById(R.id.txtPosition);
            holder.departText=(TextView)convertView.findViewById(R.id.txtDepart);
            holder.contentText=(TextView)convertView.findViewById(R.id.txtContent);
            holder.callButton=(ImageView)convertView.findViewById(R.id.imgCall);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }

        UserInfor user=users.get(position);
        // The avatar URL is getImageUrl's prefix joined with the icon value. The placeholder shows
        // until the image loads, and the image is cropped to a circle.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(user.user_icon)+user.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.headImage);


        // Address fills the view with id txtPosition and Position fills txtDepart, so each view's
        // text differs from its id.
        holder.positionText.setText(user.Address);
        holder.nameText.setText(user.Name);
        holder.departText.setText(user.Position);
        String content = user.Areacode;
        // Blank values set empty text and GONE, so a recycled row neither keeps an earlier user's
        // text nor takes up space.
        if (!android.text.TextUtils.isEmpty(content)) {
            holder.contentText.setText(content);
            holder.contentText.setVisibility(View.VISIBLE);
        } else {
            holder.contentText.setText("");
            holder.contentText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
