/*
 * Feeds the recent-chat list in the forward screen from a list of Message objects that the
 * activity owns. Each row shows a name and an avatar. A one-to-one chat (totype 0) gets a single
 * round avatar, and a group gets a grid of up to four member avatars, all loaded with Glide
 * through a circle transform. getView fills in a missing sender from the database by account and
 * keeps it on the message, then bindMessage decides which avatar views show. Group names come from
 * the native layer on each bind.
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
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

/**
 * 转发时最近聊天列表的适配器
 */
public class ForwardRecentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Message> messages;
    private ApprovalDao dbService;
    private QihuaJni qihuaJni;


    public ForwardRecentAdapter(Context context, ArrayList<Message> messages, ApprovalDao dbService, QihuaJni qihuaJni) {
        this.context = context;
        // Stored by reference; the activity reads rows back through getItem, so both sides must
        // index the same list.
        this.messages = messages;
        this.dbService = dbService;
        this.qihuaJni = qihuaJni;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id, so an id changes whenever rows before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        RecentViewHolder holder;
        // View-holder pattern: a recycled row already carries its holder in its tag, so
        // findViewById runs only when a row is first inflated.
        if (convertView == null) {
            holder = new RecentViewHolder();
            // Inflated without a parent, so the root layout params from the item XML are not
            // applied.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forward_contact, null, false);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.topLayout = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_topLinear);
            holder.headLayout = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_headLayout);
            holder.topRow = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_topRel_1);
            holder.bottomRow = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
            holder.avatar1 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead01);
            holder.avatar2 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead02);
            holder.avatar3 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead03);
            holder.avatar4 = (ImageView) convertView.findViewById(R.id.qihua_person_team_imgHead04);
            holder.nameView = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag();
        }
        Message message = messages.get(position);
        // Lazy lookup by fromuser. The result is stored on the message, so later binds of the same
        // row skip the database, and the activity's click handler later reads this field for the
        // name and account. A null result leaves the field null, so the lookup is retried on the
        // next bind.
        if (message.userInfor == null) {
            message.userInfor = dbService.getUserByAccount(message.fromuser);
        }
        bindMessage(message, holder, position);
        return convertView;
    }

    private void bindMessage(Message message, RecentViewHolder holder, int position) {
        if (message.totype == 0) { // 与某一个人
            // Rows are recycled, so this branch hides the group grid views that a previous group
            // row may have shown.
            if (message.userInfor != null) {
                holder.nameView.setText(message.userInfor.Name);
                // The URL is the prefix that getImageUrl returns for the icon, followed by the
                // icon value itself; the default icon shows while the image loads.
                Glide.with(QIhuaAPP.getInstance())
                        .load(QIhuaAPP.getImageUrl(message.userInfor.user_icon) + message.userInfor.user_icon)
                        .placeholder(R.drawable.moren_icon)
                        .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                        .into(holder.avatar);
                holder.headLayout.setVisibility(View.GONE);
                holder.avatar1.setVisibility(View.GONE);
                holder.avatar2.setVisibility(View.GONE);
                holder.avatar3.setVisibility(View.GONE);
                holder.avatar4.setVisibility(View.GONE);
            } else {
                // An unknown sender clears the name and shows the default icon, so a recycled row
                // does not keep the previous chat's name or photo.
                holder.nameView.setText("");
                Glide.with(QIhuaAPP.getInstance())
                        .load(R.drawable.moren_icon)
                        .into(holder.avatar);
                holder.headLayout.setVisibility(View.GONE);
            }
        } else { // 群聊
            // Group rows reset the single avatar to the default icon, so a user photo left on a
            // recycled row does not remain.
            Glide.with(QIhuaAPP.getInstance())
                    .load(R.drawable.moren_icon)
                    .into(holder.avatar);
            if (message.chatGroup != null) {
                holder.nameView.setText(qihuaJni.GetGroupName(message.chatGroup.GroupAccount));
                // With no image list there is no grid: every grid view is hidden and binding stops
                // early.
                if (message.chatGroup.images == null) {
                    holder.headLayout.setVisibility(View.GONE);
                    holder.avatar1.setVisibility(View.GONE);
                    holder.avatar2.setVisibility(View.GONE);
                    holder.avatar3.setVisibility(View.GONE);
                    holder.avatar4.setVisibility(View.GONE);
                    return;
                }

                holder.headLayout.setVisibility(View.VISIBLE);

                // The first two images load for any list with at least that many entries; the
                // branches below load images three and four and decide which rows and avatars
                // show.
                if (message.chatGroup.images.size() >= 1) {
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getImageUrl(message.chatGroup.images.get(0)) + message.chatGroup.images.get(0))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.avatar1);
                }
                if (message.chatGroup.images.size() >= 2) {
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getImageUrl(message.chatGroup.images.get(1)) + message.chatGroup.images.get(1))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.avatar2);
                }

                // Four or more images: topLayout shows all four avatars and both rows are hidden;
                // entries past the fourth are never loaded.
                if (message.chatGroup.images.size() >= 4) {
                    holder.topLayout.setVisibility(View.VISIBLE);

                    holder.avatar4.setVisibility(View.VISIBLE);
                    holder.avatar3.setVisibility(View.VISIBLE);
                    holder.avatar2.setVisibility(View.VISIBLE);
                    holder.avatar1.setVisibility(View.VISIBLE);

                    holder.topRow.setVisibility(View.GONE);
                    holder.bottomRow.setVisibility(View.GONE);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getImageUrl(message.chatGroup.images.get(2)) + message.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.avatar3);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getImageUrl(message.chatGroup.images.get(3)) + message.chatGroup.images.get(3))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.avatar4);
                } else if (message.chatGroup.images.size() == 3) {
                    // Three images: the same layout as four, with the fourth avatar hidden.
                    holder.topLayout.setVisibility(View.VISIBLE);
                    holder.topRow.setVisibility(View.GONE);
                    holder.bottomRow.setVisibility(View.GONE);
                    holder.avatar4.setVisibility(View.GONE);
                    holder.avatar3.setVisibility(View.VISIBLE);
                    holder.avatar2.setVisibility(View.VISIBLE);
                    holder.avatar1.setVisibility(View.VISIBLE);
                    Glide.with(QIhuaAPP.getInstance())
                            .load(QIhuaAPP.getImageUrl(message.chatGroup.images.get(2)) + message.chatGroup.images.get(2))
                            .placeholder(R.drawable.moren_icon)
                            .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                            .into(holder.avatar3);
                } else if (message.chatGroup.images.size() == 2) {
                    // Two images switch to the topRow and bottomRow pair instead of topLayout.
                    holder.topLayout.setVisibility(View.GONE);
                    holder.topRow.setVisibility(View.VISIBLE);
                    holder.bottomRow.setVisibility(View.VISIBLE);
                    holder.avatar1.setVisibility(View.VISIBLE);
                    holder.avatar2.setVisibility(View.VISIBLE);
                } else if (message.chatGroup.images.size() == 1) {
                    // One image uses the same rows as two, with only avatar1 visible.
                    holder.topLayout.setVisibility(View.GONE);
                    holder.avatar2.setVisibility(View.GONE);
                    holder.avatar1.setVisibility(View.VISIBLE);
                    holder.topRow.setVisibility(View.VISIBLE);
                    holder.bottomRow.setVisibility(View.VISIBLE);
                } else {
                    // An empty list hides the first two avatars, both rows and topLayout, while
                    // headLayout stays visible.
                    holder.avatar2.setVisibility(View.GONE);
                    holder.avatar1.setVisibility(View.GONE);
                    holder.topRow.setVisibility(View.GONE);
                    holder.bottomRow.setVisibility(View.GONE);
                    holder.topLayout.setVisibility(View.GONE);
                }
            } else {
                // A group message with no group data shows no name and no grid.
                holder.nameView.setText("");
                holder.headLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches one row's views. avatar is the single-chat image, and avatar1 to avatar4 form the
     * group grid, which is split between topLayout and the topRow/bottomRow pair depending on how
     * many member images there are.
     */
    class RecentViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public LinearLayout headLayout;
        public LinearLayout topLayout;
        public RelativeLayout topRow;
        public RelativeLayout bottomRow;
        public ImageView avatar1;
        public ImageView avatar2;
        public ImageView avatar3;
        public ImageView avatar4;
    }
}
