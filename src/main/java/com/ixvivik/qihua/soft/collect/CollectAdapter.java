/*
 * Supplies rows for a list of saved items, one row per CollectInfo in the list handed in by the
 * caller. getView inflates or reuses a row through the ViewHolder and fills in the header, sender
 * avatar, sender name and time. It then hands off to bindContent, which hides every content block
 * and shows only the one matching the item's numeric type. The list is held by reference, so the
 * owner changes it and then calls notifyDataSetChanged. The DAO resolves senders and group chats,
 * and the native interface supplies a group name when the stored one is blank.
 */
package com.ixvivik.qihua.soft.collect;

import android.content.Context;
import android.text.TextUtils;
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
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
    private List<CollectInfo> collects;
    private Context context;
    private ApprovalDao dao;
    private QihuaJni jni;
    /**
     * Indexed directly by CollectInfo.type, so the order must match the type numbers 0 to 8; in
     * this adapter only entries 5 to 8 are read, as the header label.
     */
    private String[] typeNames = new String[] { "消息", "图片", "文件", "音频", "视频", "通知", "公告", "新闻", "会议纪要" };

    /**
     * Keeps the caller's list rather than a copy, so changes the caller makes show up after
     * notifyDataSetChanged.
     */
    public CollectAdapter(Context context, List<CollectInfo> collects, ApprovalDao dao, QihuaJni jni) {
        this.context = context;
        this.collects = collects;
        this.dao = dao;
        this.jni = jni;
    }

    @Override
    public int getCount() {
        return collects.size();
    }

    @Override
    public Object getItem(int position) {
        return collects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift whenever items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse; the holder caches every child lookup
        // so that reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
            holder.typeParent = (RelativeLayout) convertView.findViewById(R.id.type_parent);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            holder.typeText = (TextView) convertView.findViewById(R.id.type);
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.imageInfo = (ImageView) convertView.findViewById(R.id.image_info);
            holder.newsInfo = (LinearLayout) convertView.findViewById(R.id.news_info);
            holder.newsPic = (ImageView) convertView.findViewById(R.id.news_pic);
            holder.newsSubject = (TextView) convertView.findViewById(R.id.news_subject);
            holder.audioInfo = (RelativeLayout) convertView.findViewById(R.id.audio_info);
            holder.audioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
            holder.fileInfo = (RelativeLayout) convertView.findViewById(R.id.file_info);
            holder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.fileType = (TextView) convertView.findViewById(R.id.file_type);
            holder.videoInfo = (RelativeLayout) convertView.findViewById(R.id.video_info);
            holder.videoSize = (TextView) convertView.findViewById(R.id.video_size);
            holder.contentFrom = (TextView) convertView.findViewById(R.id.content_from);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollectInfo collect = collects.get(position);
        // Only types 5 to 8 get a category header; for type 6 the header reads typeNames[6]. Other
        // types hide the header, which also clears it from a reused row.
        boolean needHeader = (collect.type == 5 || collect.type == 6 || collect.type == 7 || collect.type == 8);
        if (needHeader) {
            holder.typeParent.setVisibility(View.VISIBLE);
            holder.typeText.setText(typeNames[collect.type]);
        } else {
            holder.typeParent.setVisibility(View.GONE);
        }
        String userName = collect.peername;
        // The sender is looked up by account to get an avatar. The peername stored on the item
        // takes priority as the display name, and the account's Name is used only when peername is
        // empty.
        UserInfor userInfor = dao.getUserByAccount(collect.peeruser);
        if (userInfor != null) {
            // The image address is the prefix from getImageUrl followed by the icon file name
            // itself, cropped to a circle.
            Glide.with(QIhuaAPP.getInstance())//
                    .load(QIhuaAPP.getImageUrl(userInfor.user_icon) + userInfor.user_icon)//
                    .placeholder(R.drawable.moren_icon)//
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(holder.userIcon);
            if (TextUtils.isEmpty(userName)) {
                userName = userInfor.Name;
            }
        } else {
            // Loading the default image, rather than leaving the view alone, replaces any avatar a
            // reused row still shows from an earlier item.
            Glide.with(QIhuaAPP.getInstance())//
                    .load(R.drawable.moren_icon)//
                    .into(holder.userIcon);
        }
        holder.userName.setText(userName);
        holder.time.setText(StringUtils.getNewsData(collect.createtime));
        bindContent(collect, holder);

        return convertView;
    }

    /**
     * Chooses the content block for the item's type. Each block is hidden first because rows are
     * reused: without this, a row that once showed an image would keep showing it under a text
     * item.
     */
    private void bindContent(CollectInfo collect, ViewHolder holder) {

        holder.subject.setVisibility(View.GONE);
        holder.imageInfo.setVisibility(View.GONE);
        holder.newsInfo.setVisibility(View.GONE);
        holder.audioInfo.setVisibility(View.GONE);
        holder.fileInfo.setVisibility(View.GONE);
        holder.videoInfo.setVisibility(View.GONE);
        holder.contentFrom.setVisibility(View.GONE);
        ChatGroup chatGroup = null;
        // The source-group line is filled only when the item has a relation account that resolves
        // to a known group. Its visibility is switched on later, and only for types 0 to 4.
        if (collect != null && collect.relationacc != null) {
            chatGroup = dao.getChatGroupByAccount(collect.relationacc);
            if (chatGroup != null) {
                if (chatGroup.Groupname != null && !chatGroup.Groupname.trim().equals("")) {
                    holder.contentFrom.setText("多人聊天: " + chatGroup.Groupname);
                } else {
                    // A blank stored group name falls back to the native lookup, cut to 14
                    // characters plus "...". A 20-character name shows its first 14 characters
                    // followed by three dots.
                    String groupname = jni.GetGroupName(chatGroup.GroupAccount);
                    if (groupname.length() > 14) {
                        groupname = groupname.substring(0, 14) + "...";
                    }
                    holder.contentFrom.setText("多人聊天: " + groupname);
                }
            }
        }
        switch (collect.type) {
            case 0:
                holder.subject.setVisibility(View.VISIBLE);
                if (chatGroup != null) {
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                holder.subject.setText(collect.content);
                break;
            case 1:
                holder.imageInfo.setVisibility(View.VISIBLE);
                if (chatGroup != null) {
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // For images, the content field holds the file name, which is appended to the
                // prefix from getImageUrl.
                Glide.with(QIhuaAPP.getInstance())//
                        .load(QIhuaAPP.getImageUrl(collect.content) + collect.content)//
                        .placeholder(R.drawable.moren_icon)//
                        .into(holder.imageInfo);
                break;
            case 2:
                holder.fileInfo.setVisibility(View.VISIBLE);
                if (chatGroup != null) {
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // The extension is whatever follows the last dot. report.final.pdf gives pdf, a
                // name with no dot gives an empty string, and a trailing dot as in notes. also
                // gives an empty string.
                String fileName = FileUtils.UrlFileName(collect.subject);
                int dotPos = fileName.lastIndexOf(".");
                String fileType = "";
                if (dotPos != -1 && dotPos < fileName.length()) {
                    fileType = fileName.substring(dotPos + 1);
                }
                holder.fileName.setText(fileName);
                holder.fileType.setText(fileType);
                break;
            case 3:
                holder.audioInfo.setVisibility(View.VISIBLE);
                if (chatGroup != null) {
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // Duration is shown with a double-quote suffix, so 12 reads as 12".
                holder.audioDuration.setText(collect.duration + "\"");
                break;
            case 4:
                holder.videoInfo.setVisibility(View.VISIBLE);
                if (chatGroup != null) {
                    holder.contentFrom.setVisibility(View.VISIBLE);
                }
                // A null file size shows as empty text rather than reaching the formatter.
                String size = collect.filesize != null ? Utility.formatThemeSize(collect.filesize) : "";
                holder.videoSize.setText(size);
                break;
            // Notices, announcements and minutes (types 5, 6 and 8) show only their subject line.
            case 5:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collect.subject);
                break;
            case 6:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collect.subject);
                break;
            case 7:
                holder.newsInfo.setVisibility(View.VISIBLE);
                // News uses its own picture field and a different placeholder from the chat image
                // case.
                Glide.with(QIhuaAPP.getInstance())//
                        .load(QIhuaAPP.getImageUrl(collect.picturefile) + collect.picturefile)//
                        .placeholder(R.drawable.pic_default_round)//
                        .into(holder.newsPic);
                holder.newsSubject.setText(collect.subject);
                break;
            case 8:
                holder.subject.setVisibility(View.VISIBLE);
                holder.subject.setText(collect.subject);
                break;
            // An unknown type leaves every content block and the header hidden, so the row shows
            // only sender and time.
            default:
                break;
        }
    }

    /**
     * Holds the child views of one inflated row; it is stored as the row's tag so that reuse skips
     * the lookups.
     */
    class ViewHolder {
        public RelativeLayout typeParent;
        public ImageView typeIcon;
        public TextView typeText;
        public ImageView userIcon;
        public TextView userName;
        public TextView time;
        //文本
        public TextView subject;
        //图片
        public ImageView imageInfo;
        //新闻
        public LinearLayout newsInfo;
        public ImageView newsPic;
        public TextView newsSubject;
        //音频
        public RelativeLayout audioInfo;
        public TextView audioDuration;
        //文件
        public RelativeLayout fileInfo;
        public ImageView fileIcon;
        public TextView fileName;
        public TextView fileType;
        //视频
        public RelativeLayout videoInfo;
        public TextView videoSize;
        //聊天来源
        public TextView contentFrom;
    }
}
