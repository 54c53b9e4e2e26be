/*
 * Shows the comments left on a flow, each with the author's circular avatar, name, position, time
 * and text. A delete icon appears only on comments by the logged-in user, and tapping it asks for
 * confirmation in a dialog. Only a confirmed delete is reported to the DeleteListener, with the
 * row position and the comment's ID. The actual removal is left to the listener.
 */
package com.ixvivik.qihua.soft.apply.flow;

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
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.UserDeptInfo;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 用于流程详解留言的适配器
 */

public class FlowMessageAdapter extends BaseAdapter {
    private ArrayList<UserDeptInfo> messages = new ArrayList<>();
    private Context context;
    private DeleteListener listener;

    public FlowMessageAdapter(Context context, DeleteListener listener, ArrayList<UserDeptInfo> messages) {
        super();
        this.context = context;
        // The list is held by reference and must be non-null, because getCount calls size() on it.
        this.messages = messages;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MessageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_message, null, false);
            viewHolder.headImage=(ImageView) convertView.findViewById(R.id.imgHead);
            viewHolder.nameText=(TextView) convertView.findViewById(R.id.txtName);
            viewHolder.positionText=(TextView) convertView.findViewById(R.id.txtPosition);
            viewHolder.deleteButton=(ImageView) convertView.findViewById(R.id.delete_message);
            viewHolder.timeText=(TextView) convertView.findViewById(R.id.txtTime) ;
            viewHolder.contentText=(TextView) convertView.findViewById(R.id.txtContent);
            convertView.setTag(viewHolder);
        }else {
            viewHolder= (MessageViewHolder) convertView.getTag();
        }

        UserDeptInfo msg = messages.get(position);
        // msg.user must be set for every entry; the URL is the image base for the icon joined with
        // the icon name, and the default icon shows while it loads.
        Glide.with(QIhuaAPP.getInstance()).load(QIhuaAPP.getImageUrl(msg.user.user_icon) + msg.user.user_icon).placeholder(R.drawable.moren_icon)// 用户头像
                .transform(new BitmapTransformation[]{new GlideCircleTransform(QIhuaAPP.getInstance())}).into(viewHolder.headImage);

        // The time is formatted from the entry's content field, and the shown text comes from its
        // name field.
        viewHolder.timeText.setText(StringUtils.getNewsData(msg.content));
        viewHolder.nameText.setText(msg.user.Name);
        viewHolder.positionText.setText(msg.user.Position);
        viewHolder.contentText.setText(msg.name);

        //只有自己的留言显示删除按钮
        if (msg.flag==QIhuaAPP.getLoginUserId()){
            // The entry's flag is compared with the logged-in user's ID, so here it serves as the
            // author's ID.
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        // The position is stored on the button and read back when the dialog answers, so the
        // callback uses the row this recycled view shows at that moment.
        viewHolder.deleteButton.setTag(position);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                //弹出删除的弹出框
                new CommonAlertDialog().show("",
                        "您确定要删除留言吗？",
                        "取消", "删除", new CommonAlertDialog.ResultCallback() {
                            @Override
                            public void onCallBack(boolean result) {
                                // Only a true result reports the delete; any other answer leaves
                                // the list unchanged.
                                if (result) {
                                    int position = (int)view.getTag();
                                    UserDeptInfo info = messages.get(position);
                                    if (listener != null){
                                        // The comment's type field is what gets passed as the
                                        // comment ID. The adapter does not remove the row itself,
                                        // so the listener must update the list and refresh it.
                                        listener.onDelete(position, info.type);
                                    }
                                }
                            }

                        }, context);
            }
        });

        return convertView;
    }
    public  class  MessageViewHolder{
        public    ImageView headImage;
        public    TextView nameText;
        public    TextView positionText;
        public    ImageView deleteButton;
        public    TextView timeText;
        public   TextView contentText;
    }


    /**
     * Receives the row position and the comment's ID after the user confirms the delete.
     */
    public interface DeleteListener {
        void onDelete(int position, int commentId);
    }
}
