/*
 * Renders replies to a notice: one row per reply with the author's round avatar, name, position,
 * time and text. The adapter keeps the list it is given, so the caller's list and the rows stay in
 * step. Each row also has a delete handler that removes the reply from the database through
 * ApprovalDao and from the list, then redraws. The delete button is hidden at every bind.
 */
package com.ixvivik.qihua.soft.telNotice;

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
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.ArrayList;

public class TelNoticeReplyAdapter extends BaseAdapter {
    public class ViewHolder {
        public ImageView headImage;
        public TextView nameText;
        public TextView contentText;
        public TextView timeText;
        public TextView positionText;
        public ImageView deleteButton;
    }

    /**
     * Replaced by the constructor argument. getCount needs that argument to be non-null.
     */
    private ArrayList<TelNoticeReply> replies=new ArrayList<>();
    private ApprovalDao dataService;

    private String tag;
    public TelNoticeReplyAdapter(ArrayList<TelNoticeReply> replies, String tag, ApprovalDao dataService){
        this.replies=replies;
        this.tag=tag;
        this.dataService=dataService;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int i) {
        return replies.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tel_notice_reply,null,false);
            holder.headImage=(ImageView)convertView.findViewById(R.id.imgHead);
            holder.nameText=(TextView)convertView.findViewById(R.id.txtName);
            holder.positionText=(TextView)convertView.findViewById(R.id.txtPosition);
            holder.deleteButton=(ImageView)convertView.findViewById(R.id.delete);
            holder.timeText=(TextView)convertView.findViewById(R.id.txtTime);
            holder.contentText=(TextView)convertView.findViewById(R.id.txtContent);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        final TelNoticeReply reply=replies.get(position);
        // The avatar URL is the prefix from getImageUrl followed by the icon value. The
        // placeholder shows while the image loads, and the circle transform crops it round. Glide
        // is tied to the application instance, not to the row's context.
        Glide.with(QIhuaAPP.getInstance())
                .load(QIhuaAPP.getImageUrl(reply.userInfor.user_icon)+reply.userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(holder.headImage);

        holder.timeText.setText(StringUtils.getNewsData(reply.CreateTime));
        holder.nameText.setText(reply.userInfor.Name);
        holder.positionText.setText(reply.userInfor.Position);
        holder.contentText.setText(reply.SendContent);
        // Reset on every bind because rows are recycled.
        holder.deleteButton.setVisibility(View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by the reply's ID, then removes by the position captured at bind time.
                // That position stays valid because notifyDataSetChanged rebinds every row right
                // after.
                dataService.deleteNoticeReply(reply.ID);
                replies.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
