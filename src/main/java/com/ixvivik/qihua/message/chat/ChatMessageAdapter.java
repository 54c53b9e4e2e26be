/*
 * Binds a list of chat messages to rows of one shared item layout, showing each message in a
 * centred text layout, on the left for other senders, or on the right for the current user, as
 * text, voice, file, image or video content. getView reuses a cached ViewHolder and hides every
 * optional part, then bindMessage picks the side and the binder for the message type. Click,
 * long-click and popup-menu handlers start downloads, playback, galleries and native calls through
 * QihuaJni. They store transfer handles in the static ChatMessageAcivity.progressIdMap and change
 * Message fields in place before rebinding. Progress reported from outside arrives through
 * updateSendProgress and updateFileProgress, which patch visible rows found by their message-ID
 * tag instead of rebinding the whole list.
 */
package com.ixvivik.qihua.message.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.ThreadPool;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * One adapter instance is the click and long-click listener for every row. The handlers tell views
 * apart by view ID and recover the row from the view's tag, so that tag must hold the position set
 * during binding.
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    public final int SIZE_LIMIT = 100;
    public ArrayList<Message> messages;

    /**
     * The constructor replaces this instance with the recorder passed in, so playback goes through
     * the caller's player. stopAudio and both voice click paths share it, and the voice click
     * paths install their own state listeners on it.
     */
    AudioRecorder2Mp3Util audioPlayer = new AudioRecorder2Mp3Util();
    /**
     * Used only to start activities, show toasts and own the confirmation dialogs.
     */
    private ChatMessageAcivity chatActivity = null;
    /**
     * Used only to find visible rows by their message-ID tag for in-place progress updates.
     */
    private ListView listView = null;
    private ThreadPool threadPool = new ThreadPool(
            1, 1, 1, 5);
    /**
     * Row index of the voice message being loaded or played, or -1 for none. Binding shows a
     * progress bar instead of the speaker icon only on that row, and the state listeners set it
     * back to -1 when playback goes idle.
     */
    private int playingPosition = -1;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the adapter. updateSendProgress and the delayed rebinds after voice clicks run their
     * work through it.
     */
    private Handler handler = new Handler();
    /**
     * Disk caching in these options is what downloadAndPlayVoice depends on. After the loader
     * fetches a voice URI, the file is looked up in the loader's disk cache and played from there.
     */
    protected DisplayImageOptions displayOptions;
    /**
     * Its Account decides which side a message goes to and which progress views updateFileProgress
     * touches.
     */
    private UserInfor currentUser;
    private ApprovalDao dbHelper;
    boolean pending = false;
    private QihuaJni qihuaJni;
    /**
     * Holds the popup shown last. The menu buttons dismiss the popup through this field, not
     * through the window they were built into.
     */
    private PopupWindow popupWindow;

    /**
     * Shared by the text views of every row. The touch listener compares the last down and up
     * times to tell a long press from a tap.
     */
    long pressDownTime = 0;
    long pressUpTime = 0;
    /**
     * On an up event more than 500 ms after the last down, the listener returns true without
     * passing the event to the view, so the view's own up handling does not run after a long
     * press. Every other event goes to view.onTouchEvent and its result is returned. For example,
     * a down at 1000 ms and an up at 1600 ms give 600 > 500, so the up is swallowed, while an up
     * at 1300 ms is forwarded.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent event) {
            boolean ret = true;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pressUpTime = System.currentTimeMillis();
                if (pressUpTime - pressDownTime > 500) {
                    return ret;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressDownTime = System.currentTimeMillis();
            }

            ret = view.onTouchEvent(event);
            return ret;
        }
    };

    /**
     * Stores the collaborators as given; messages is the caller's own list, so edits made by
     * either side appear in the rows after the next notifyDataSetChanged. The display options use
     * the same default icon while loading, for empty URIs and on failure, and keep results in
     * memory and on disk.
     */
    public ChatMessageAdapter(ChatMessageAcivity chatMessageActivity, ListView listView,
                              ArrayList<Message> messages, AudioRecorder2Mp3Util recorder2Mp3Util, UserInfor currentUser, QihuaJni qihuaJni, ApprovalDao dbHelper) {
        this.chatActivity = chatMessageActivity;
        this.listView = listView;
        this.messages = messages;
        this.audioPlayer = recorder2Mp3Util;
        this.dbHelper = dbHelper;
        this.currentUser = currentUser;
        this.qihuaJni = qihuaJni;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon)
                .showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Shows a square thumbnail for a local video and caches it as a JPEG under
     * Constent.VIDEO_COVER_PATH, named after the video file. The cover is generated only when that
     * JPEG is missing, so later binds just load the file through Glide. When the video file does
     * not exist, the cover image is left unchanged and the touch hint, if one is passed, is shown;
     * callers pass null while a transfer runs so the hint stays hidden. Any exception is printed
     * and swallowed.
     */
    private void loadVideoCover(String VideoPath, ImageView mLeft_video_img, TextView mLeft_video_img_layout) {
        try {
            if (new File(VideoPath).exists()) {
                File basePath = new File(Constent.VIDEO_COVER_PATH);
                // Creates the cover directory, with its parents, when it is missing or when a
                // plain file has that name.
                if (!basePath.exists() || basePath.isFile()) {
                    basePath.mkdirs();
                }
                // Takes the text between the last slash and the last dot, so /sdcard/a/clip.mp4
                // gives clip and the cover clip.jpg. A path with no dot after its last slash makes
                // substring throw, and the outer catch absorbs that.
                String coverName = VideoPath.substring(VideoPath.lastIndexOf("/") + 1, VideoPath.lastIndexOf("."));
                String coverPath = Constent.VIDEO_COVER_PATH + coverName + ".jpg";
                if (!new File(coverPath).exists()) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(VideoPath);
                        Bitmap bitmap = mmr.getFrameAtTime();
                        // getFrameAtTime with no argument returns a frame chosen by the retriever.
                        // extractThumbnail scales and centre-crops it to a square of 100 dp,
                        // converted to pixels.
                        Bitmap scale = ThumbnailUtils.extractThumbnail(bitmap, Utility.dip2px(QIhuaAPP.getInstance(), 100), Utility.dip2px(QIhuaAPP.getInstance(), 100));
                        BitmapUtils.saveBitmap(scale, coverPath);
                        // Both bitmaps are recycled once saveBitmap has written the JPEG. The
                        // retriever is released in finally even when decoding throws.
                        bitmap.recycle();
                        scale.recycle();
                    } finally {
                        mmr.release();
                    }
                }

                Glide.with(QIhuaAPP.getInstance())
                        .load("file://" + coverPath)
                        .into(mLeft_video_img);
            } else {
                if (mLeft_video_img_layout != null)
                    mLeft_video_img_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Row IDs are positions, not message IDs, so a row's ID changes when messages are inserted
        // or removed above it.
        return position;
    }

    /**
     * Receives the sender's display name when a left-side avatar is long-pressed. Nothing is
     * called while no listener is set.
     */
    public interface NameSelectListener {
        void onNameSelected(String name);
    }

    private NameSelectListener nameSelectListener;

    public void setNameSelectListener(NameSelectListener listener) {
        this.nameSelectListener = listener;
    }

    /**
     * Inflates the item layout only for a new row and caches its children in a ViewHolder stored
     * as the view's tag; recycled rows reuse that holder. A recycled row may have shown a
     * different message type or side, so every optional part is hidden below before bindMessage
     * turns on what the current message needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.chat_message_item, null);
            holder = new ViewHolder();

            holder.rightContentLayout = convertView.findViewById(R.id.layoutRightContent);
            holder.leftContentLayout = convertView.findViewById(R.id.layoutLeftContent);
            holder.leftAvatar = (ImageView) convertView.findViewById(R.id.imgHeadLeft);
            holder.rightAvatar = (ImageView) convertView.findViewById(R.id.imgHeadRight);
            holder.leftUsername = (TextView) convertView.findViewById(R.id.usernameLeft);
            holder.leftText = (TextView) convertView.findViewById(R.id.txtLeftMsg);
            holder.rightText = (TextView) convertView.findViewById(R.id.txtRightMsg);
            holder.unreadDot = (ImageView) convertView.findViewById(R.id.hongdian);
            holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.LayoutLeft);
            holder.timeText = (TextView) convertView.findViewById(R.id.hideTime);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.hideTImeLayout);
            holder.rightVideoPlay = (ImageView) convertView.findViewById(R.id.imgRightVideoPlay);
            holder.rightVideoPlayIcon = (ImageView) convertView.findViewById(R.id.video_play_right_img);
            holder.rightVideoTouchText = (TextView) convertView.findViewById(R.id.video_touch_right_tv);
            holder.leftVideoPlay = (ImageView) convertView.findViewById(R.id.imgLeftVideoPlay);
            holder.leftVideoPlayIcon = (ImageView) convertView.findViewById(R.id.video_play_left_img);
            holder.leftVideoTouchText = (TextView) convertView.findViewById(R.id.video_touch_left_tv);

            holder.rightVideoProgress = (ProgressWheel) convertView.findViewById(R.id.imgRightVideoProgress);
            holder.leftVideoProgress = (ProgressWheel) convertView.findViewById(R.id.imgLeftVideoProgress);

            holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.LayoutRight);
            holder.leftProgress = (ProgressBar) convertView.findViewById(R.id.proLeft);
            holder.rightProgress = (ProgressBar) convertView.findViewById(R.id.proRight);
            holder.rightSendProgress = (ProgressBar) convertView.findViewById(R.id.proRight1);

            holder.rightImageLayout = (FrameLayout) convertView.findViewById(R.id.layout_image_right);
            holder.rightImageProgress = (ProgressBar) convertView.findViewById(R.id.pb_image_progressbar_right);
            holder.rightImageProgressText = (TextView) convertView.findViewById(R.id.tv_image_progressbar_right);

            holder.rightImage = (ImageView) convertView.findViewById(R.id.imgRightMsg);
            holder.leftImage = (ImageView) convertView.findViewById(R.id.imgLeftMsg);

            holder.leftSoundLayout = (LinearLayout) convertView.findViewById(R.id.LeftLayoutSound);
            holder.rightSoundLayout = (LinearLayout) convertView.findViewById(R.id.RightLayoutSound);
            holder.rightErrorIcon = (ImageView) convertView.findViewById(R.id.ErrorRight);
            holder.rightErrorRetryIcon = (ImageView) convertView.findViewById(R.id.ErrorRight1);

            holder.leftSoundIcon = (ImageView) convertView.findViewById(R.id.Leftsoundimg);
            holder.leftSoundProgress = (ProgressBar) convertView.findViewById(R.id.Leftsoundprogress);
            holder.leftSoundTime = (TextView) convertView.findViewById(R.id.Lefttime);
            holder.rightSoundIcon = (ImageView) convertView.findViewById(R.id.Rightsoundimg);
            holder.rightSoundProgress = (ProgressBar) convertView.findViewById(R.id.Rightsoundprogress);
            holder.rightSoundTime = (TextView) convertView.findViewById(R.id.Righttime);

            holder.rightFileProgress = (ProgressBar) convertView.findViewById(R.id.Right_progress);
            holder.leftFileProgress = (ProgressBar) convertView.findViewById(R.id.Left_progress);

            holder.systemLayout = (RelativeLayout) convertView.findViewById(R.id.hideLayout);
            holder.systemText = (TextView) convertView.findViewById(R.id.hideTxt);

            holder.rightFileView = convertView.findViewById(R.id.view_right_fileview);
            holder.leftFileView = convertView.findViewById(R.id.view_left_fileview);
            holder.rightFileTypeIcon = (ImageView) convertView.findViewById(R.id.iv_filetype_right);
            holder.rightFileName = (TextView) holder.rightFileView.findViewById(R.id.tv_filename_right);
            holder.rightFileSize = (TextView) convertView.findViewById(R.id.tv_filesize_right);
            holder.rightFileStatus = (TextView) convertView.findViewById(R.id.tv_filestatus_right);

            holder.rightVideoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_video_right_parent);
            holder.leftVideoLayout = (RelativeLayout) convertView.findViewById(R.id.chat_video_left_parent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The right-side file name is filled in for every row whatever its type. It can only be
        // seen when the right file view is shown for type 5.
        holder.rightFileName.setText(FileUtils.UrlFileName(messages.get(position).filepath));

        holder.rightText.setVisibility(View.GONE);
        holder.leftText.setVisibility(View.GONE);
        holder.leftProgress.setVisibility(View.GONE);
        holder.rightProgress.setVisibility(View.GONE);
        holder.rightSendProgress.setVisibility(View.GONE);

        holder.leftSoundLayout.setVisibility(View.GONE);
        holder.rightSoundLayout.setVisibility(View.GONE);
        holder.rightErrorIcon.setVisibility(View.GONE);
        holder.rightErrorRetryIcon.setVisibility(View.GONE);

        holder.rightVideoProgress.setVisibility(View.GONE);

        holder.unreadDot.setVisibility(View.GONE);

        holder.systemLayout.setVisibility(View.GONE);

        holder.timeLayout.setVisibility(View.GONE);
        holder.rightFileView.setVisibility(View.GONE);

        holder.leftFileView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the size label's space inside the file view.
        holder.rightFileSize.setVisibility(View.INVISIBLE);

        holder.rightVideoLayout.setVisibility(View.GONE);
        holder.leftVideoLayout.setVisibility(View.GONE);
        holder.leftVideoTouchText.setVisibility(View.GONE);
        holder.rightVideoTouchText.setVisibility(View.GONE);
        holder.leftVideoPlayIcon.setVisibility(View.GONE);
        holder.rightVideoPlayIcon.setVisibility(View.GONE);
        // The content areas and text views get Integer position tags here or in the side binders.
        // onClick and onLongClick parse those tags back to list indexes, so every view given one
        // of these listeners must carry such a tag.
        holder.leftContentLayout.setOnClickListener(this);
        holder.leftContentLayout.setOnLongClickListener(this);

        holder.rightText.setOnLongClickListener(this);
        holder.rightText.setTag(position);
        holder.rightContentLayout.setOnClickListener(this);
        holder.rightContentLayout.setOnLongClickListener(this);

        holder.leftText.setOnLongClickListener(this);
        holder.leftText.setTag(position);
        // The long-press filter is attached only to the two text views, which also open the menu
        // on a long press.
        holder.rightText.setOnTouchListener(touchListener);
        holder.leftText.setOnTouchListener(touchListener);

        holder.rightErrorIcon.setOnClickListener(this);
        holder.rightErrorRetryIcon.setOnClickListener(this);

        // 设置具体的内容
        bindMessage(position, holder);
        return convertView;
    }

    /**
     * Decides whether to show a time header by giving the previous and current send times to
     * Utility.formatChatTime. A null result hides the header; otherwise the header shows the
     * current time formatted by StringUtils.getNewsData. A time that fails to parse counts as 0,
     * and the first row always passes 0 as the previous time.
     */
    private void bindMessage(int position, ViewHolder holder) {
        long befTime = 0;
        Date sendDate;
        if (position > 0) {
            sendDate = StringUtils.parseDate(messages.get(position - 1).sendtime);
            befTime = sendDate != null ? sendDate.getTime() : 0;
        }

        sendDate = StringUtils.parseDate(messages.get(position).sendtime);
        String chatTime = Utility.formatChatTime(befTime, sendDate != null ? sendDate.getTime() : 0);
        if (chatTime == null) {
            holder.timeLayout.setVisibility(View.GONE);
        } else {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeText.setText("" + StringUtils.getNewsData(messages.get(position).sendtime));
        }
        // Type 9 shows only its content in the centred layout, and both the left and right layouts
        // are hidden.
        if (messages.get(position).msgtype == 9) {
            holder.systemText.setText(messages.get(position).content);
            holder.systemLayout.setVisibility(View.VISIBLE);
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.GONE);
        } else {
            // A message whose sender equals the current account goes to the right side, and every
            // other sender goes to the left; fromuser must be non-null here.
            if (messages.get(position).fromuser.equals(currentUser.Account)) {
                bindRightMessage(position, holder);
            } else {
                bindLeftMessage(position, holder);
            }
        }
    }

    /**
     * 显示左边聊天信息
     */
    private void bindLeftMessage(final int position, ViewHolder holder) {
        // The file view is tagged with the message ID as a String, and updateFileProgress finds
        // this row through findViewWithTag on that String. Position tags elsewhere are Integers,
        // so the two kinds of tag never equal each other.
        holder.leftFileView.setTag("" + messages.get(position).ID);
        // With no user record, the name line shows only a deleted label. A user flagged Deleted ==
        // 1 gets a deleted suffix, and any other user's name is followed by a colon.
        if (messages.get(position).userInfor != null) {
            if (messages.get(position).userInfor.Deleted == 1) {
                holder.leftUsername.setText(messages.get(position).userInfor.Name + "(已删除)");
            } else {
                holder.leftUsername.setText(messages.get(position).userInfor.Name + ":");
            }
        } else {
            holder.leftUsername.setText("已删除 :");
        }
        holder.leftUsername.setVisibility(View.VISIBLE);

        // The avatar carries the position so that a click opens the sender's profile and a long
        // press hands the sender's name to nameSelectListener.
        holder.leftAvatar.setOnClickListener(this);
        holder.leftAvatar.setOnLongClickListener(this);
        holder.leftAvatar.setTag(position);

        // The avatar URL is the getFileUrl prefix followed by the icon key. Glide crops the image
        // to a circle and shows the default icon until it loads, or shows only that icon when
        // there is no user record.
        if (messages.get(position).userInfor != null) {
            Glide.with(QIhuaAPP.getInstance())
                    .load(getFileUrl(messages.get(position).userInfor.user_icon) + messages.get(position).userInfor.user_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.leftAvatar);
        } else {
            Glide.with(QIhuaAPP.getInstance())
                    .load(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .placeholder(R.drawable.moren_icon)
                    .into(holder.leftAvatar);
        }

        holder.leftLayout.setVisibility(View.VISIBLE);
        holder.rightLayout.setVisibility(View.GONE);

        // getView does not reset these left media parts, so each left bind hides them before the
        // type branch shows the one it needs.
        holder.leftImage.setVisibility(View.GONE);
        holder.leftFileProgress.setVisibility(View.GONE);
        holder.leftVideoPlay.setVisibility(View.GONE);
        holder.leftVideoProgress.setVisibility(View.GONE);

        holder.leftLayout.setTag(position);
        holder.leftContentLayout.setTag(position);
        // Each carriage return is widened to CR LF before display.
        if (messages.get(position).msgtype == 0) {//文本信息
            holder.leftText.setVisibility(View.VISIBLE);
            holder.leftText.setText(messages.get(position).content.replace("\r", "\r\n"));
        } else if (messages.get(position).msgtype == 7) { //声音消息
            holder.leftSoundTime.setText(messages.get(position).duration + "\"");
            holder.leftText.setText("声音");
            holder.leftText.setVisibility(View.GONE);
            holder.leftSoundLayout.setVisibility(View.VISIBLE);
            // Only the row at playingPosition swaps its speaker icon for a progress bar, so a
            // rebind is needed to move the indicator after playingPosition changes.
            if (playingPosition != position) {
                holder.leftSoundIcon.setVisibility(View.VISIBLE);
                holder.leftSoundProgress.setVisibility(View.GONE);
            } else {
                holder.leftSoundIcon.setVisibility(View.GONE);
                holder.leftSoundProgress.setVisibility(View.VISIBLE);
            }
            // The unread dot appears only when seeflag is exactly 0, so a null seeflag counts as
            // seen. Clicking the row sets seeflag to 1.
            if (messages.get(position).seeflag != null && messages.get(position).seeflag == 0) {
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.GONE);
            }
        } else if (messages.get(position).msgtype == 5) {

            holder.leftFileView.setVisibility(View.VISIBLE);
            ImageView iv_filetype = (ImageView) holder.leftFileView.findViewById(R.id.iv_filetype_left);
            Utility.setFujianIcon(iv_filetype, messages.get(position).filepath);
            ((TextView) holder.leftFileView.findViewById(R.id.tv_filename_left)).setText(FileUtils.UrlFileName(messages.get(position).filepath));

            TextView leftFileSize = (TextView) holder.leftFileView.findViewById(R.id.tv_filesize_left);
            TextView leftFileStatus = (TextView) holder.leftFileView.findViewById(R.id.tv_filestatus_left);
            FileUtils fileUtils = new FileUtils();
            final String localPath = messages.get(position).localpath;
            String filesize = "";
            // When localpath names an existing file, the size shown is that file's length and the
            // status is downloaded. Otherwise the size comes from msg.filesize when present, and
            // the status is not downloaded. A transfer in progress (sendProgressType not 0) then
            // shows the bar at sendProgressInt and replaces the status with the downloading text.
            if (!TextUtils.isEmpty(localPath) && fileUtils.isFilePathExist(localPath)) {
                File file = new File(localPath);
                if (file.exists() && file.isFile()) {
                    filesize = Utility.formatThemeSize(file.length());
                }
                leftFileStatus.setText("已下载");
            } else {
                if (messages.get(position).filesize != null) {
                    filesize = Utility.formatThemeSize(messages.get(position).filesize);

                }
                leftFileStatus.setText("未下载");
            }
            leftFileSize.setText(filesize);

            if (messages.get(position).sendProgressType == 0) {
                holder.leftFileProgress.setVisibility(View.GONE);
            } else {
                holder.leftFileProgress.setVisibility(View.VISIBLE);
                holder.leftFileProgress.setProgress(messages.get(position).sendProgressInt);
                leftFileStatus.setText("下载中");
            }

        } else if (messages.get(position).msgtype == 6) {

            // 图片
            holder.leftText.setVisibility(View.GONE);
            holder.leftImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams imageParams = holder.leftImage.getLayoutParams();
            // imageSize is read as width x height, such as 800x600, and both sides go to the
            // native CalculatePictureX and CalculatePictureY with a limit of 400 for left images.
            // With no size, the view is set to 200 by 200 pixels. A value without an x, or with
            // parts that are not numbers, would throw from Integer.valueOf or the array index.
            if (TextUtils.isEmpty(messages.get(position).imageSize)) {
                imageParams.width = 200;
                imageParams.height = 200;
            } else {
                String imageSize = messages.get(position).imageSize;
                if (!TextUtils.isEmpty(imageSize)) {
                    int width = Integer.valueOf(imageSize.split("x")[0]);
                    int height = Integer.valueOf(imageSize.split("x")[1]);

                    imageParams.width = qihuaJni.CalculatePictureX(width, height, 400);
                    imageParams.height = qihuaJni.CalculatePictureY(width, height, 400);
                }
            }
            holder.leftImage.setLayoutParams(imageParams);
            String unzipurl = messages.get(position).unzipurl;
            // The left image always loads from the server URL built from content, showing a round
            // placeholder meanwhile.
            Glide.with(QIhuaAPP.getInstance())
                    .load(getFileUrl(messages.get(position).content) + messages.get(position).content)
                    .placeholder(R.drawable.pic_default_round)
                    .into(holder.leftImage);
        } else if (messages.get(position).msgtype == 8) {
            holder.leftVideoPlay.setImageResource(R.drawable.chat_video_bg);
            holder.leftVideoLayout.setVisibility(View.VISIBLE);
            holder.leftText.setVisibility(View.GONE);
            holder.leftVideoTouchText.setVisibility(View.GONE);
            if (messages.get(position).sendProgressType == 0) {
                holder.leftVideoPlay.setVisibility(View.VISIBLE);
                holder.leftVideoProgress.setVisibility(View.GONE);
                holder.leftVideoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.leftVideoPlay.setVisibility(View.INVISIBLE);
                holder.leftVideoProgress.setVisibility(View.VISIBLE);
                holder.leftVideoPlayIcon.setVisibility(View.GONE);
                // While a transfer runs, the cover is kept INVISIBLE so the layout keeps its size,
                // and the wheel gets sendProgressInt scaled from 0..1000 to 0..360 degrees; for
                // example, 500 becomes 180.
                holder.leftVideoProgress.setProgress(Math.round((float) (messages.get(position).sendProgressInt * 360) / 1000));
            }
            holder.leftText.setText("视频");

            // The expected download location is the FileUtils base path plus /qihua/downloder/ and
            // the name from localFileName, which falls back to the message ID. The touch hint is
            // passed to loadVideoCover only when no transfer is running.
            String localPath = new FileUtils().Path() + "/qihua/downloder/" + localFileName(FileUtils.UrlFileName(messages.get(position).content), messages.get(position));
            if (messages.get(position).sendProgressType == 0) {
                loadVideoCover(localPath, holder.leftVideoPlay, holder.leftVideoTouchText);
            } else {
                loadVideoCover(localPath, holder.leftVideoPlay, null);
            }
        }

        // leftProgress carries the full download URL of content for every left row. The left
        // content click handler reads it back to download voice, file and video data.
        holder.leftProgress.setTag(getFileUrl(messages.get(position).content) + messages.get(position).content);
    }

    public String getFileUrl(String url) {
        return "http://" + qihuaJni.GetFileServer("" + url);
    }

    /**
     * 显示右边聊天信息
     */
    private void bindRightMessage(final int position, ViewHolder holder) {

        Message msg = messages.get(position);
        // rightLayout is tagged with the message ID as a String, so the update*Progress methods
        // can find this row with findViewWithTag while it is on screen.
        holder.rightLayout.setTag("" + msg.ID);
        holder.rightAvatar.setOnClickListener(this);
        holder.rightAvatar.setTag(position);
        holder.leftLayout.setVisibility(View.GONE);
        holder.rightLayout.setVisibility(View.VISIBLE);

        holder.rightFileProgress.setVisibility(View.GONE);
        holder.rightImageLayout.setVisibility(View.GONE);
        holder.rightVideoPlay.setVisibility(View.GONE);
        // Right-side messages must carry userInfor, because the icon key is read here without a
        // null check.
        Glide.with(QIhuaAPP.getInstance())
                .load(getFileUrl(messages.get(position).userInfor.user_icon) + messages.get(position).userInfor.user_icon)
                .placeholder(R.drawable.moren_icon)
                .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                .into(holder.rightAvatar);
        // For sent text, sendfail 3 shows the send spinner and sendfail 1 shows the retry icon;
        // any other value shows neither, because getView hid both.
        if (msg.msgtype == 0) {
            //发送文本消息
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(msg.content.replace("\r", "\r\n"));
            if (msg.sendfail != null && messages.get(position).sendfail == 3) {
                holder.rightSendProgress.setVisibility(View.VISIBLE);
            }
            if (msg.sendfail != null && msg.sendfail == 1) {
                holder.rightErrorRetryIcon.setVisibility(View.VISIBLE);
            } else {

                holder.rightErrorRetryIcon.setVisibility(View.GONE);
            }

        } else if (msg.msgtype == 7) {        //录音
            holder.rightText.setText("声音");
            holder.rightText.setVisibility(View.GONE);
            holder.rightSoundLayout.setVisibility(View.VISIBLE);
            holder.rightSoundTime.setText(msg.duration + "\"");

            // As on the left, only the playing row shows the progress bar in place of the speaker
            // icon.
            if (position != playingPosition) {
                holder.rightSoundIcon.setVisibility(View.VISIBLE);
                holder.rightSoundProgress.setVisibility(View.GONE);
            } else {
                holder.rightSoundIcon.setVisibility(View.GONE);
                holder.rightSoundProgress.setVisibility(View.VISIBLE);
            }
            if (msg.sendfail != null && msg.sendfail == 3) {
                holder.rightSendProgress.setVisibility(View.VISIBLE);
            }
            if (msg.sendfail != null && msg.sendfail == 1) {
                holder.rightErrorRetryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightErrorRetryIcon.setVisibility(View.GONE);
            }

        } else if (msg.msgtype == 5) { //文件

            holder.rightFileView.setVisibility(View.VISIBLE);
            holder.rightFileSize.setVisibility(View.VISIBLE);
            Utility.setFujianIcon(holder.rightFileTypeIcon, msg.filepath);
            String fileSize = "";
            holder.rightFileStatus.setText("");
            if (msg.filesize != null) {
                fileSize = Utility.formatThemeSize(msg.filesize);
            }
            // The status stays blank when a local file exists and its size matches filesize or
            // filesize is unknown. It reads not downloaded when localpath is empty, the file is
            // missing, or its length differs from filesize. The size shown prefers msg.filesize
            // and falls back to the local file's length.
            if (TextUtils.isEmpty(msg.localpath)) {
                holder.rightFileStatus.setText("未下载");
            } else {
                File file = new File(msg.localpath);
                if (file.exists()) {
                    if (msg.filesize != null && file.length() != msg.filesize) {
                        holder.rightFileStatus.setText("未下载");
                    }
                    if (TextUtils.isEmpty(fileSize)) {
                        fileSize = Utility.formatThemeSize(file.length());
                    }
                } else {
                    holder.rightFileStatus.setText("未下载");
                }
            }
            holder.rightFileSize.setText(fileSize);
            // During a transfer, a message with no content key or no msgid (null or 0) reads
            // uploading; any other message reads downloading.
            if (msg.sendProgressType == 0) {
                holder.rightFileProgress.setVisibility(View.GONE);
            } else {
                holder.rightFileProgress.setVisibility(View.VISIBLE);
                holder.rightFileProgress.setProgress(msg.sendProgressInt);
                //文件ID 文件服务名 文件索引名判空
                if (TextUtils.isEmpty(msg.content) || msg.msgid == null || msg.msgid == 0) {
                    holder.rightFileStatus.setText("上传中");
                } else {
                    holder.rightFileStatus.setText("下载中");
                }
            }

            if (msg.sendfail != null && msg.sendfail == 3) {
                holder.rightProgress.setVisibility(View.VISIBLE);
            }
            // A failed file (sendfail 1) shows the error icon and hides the bar, even when a
            // transfer state is still set.
            if (msg.sendfail != null && msg.sendfail == 1) {
                holder.rightErrorIcon.setVisibility(View.VISIBLE);
                holder.rightFileProgress.setVisibility(View.GONE);
            } else {
                holder.rightErrorIcon.setVisibility(View.GONE);
            }

        } else if (msg.msgtype == 6) {
            //图片
            holder.rightText.setVisibility(View.GONE);
            holder.rightImageLayout.setVisibility(View.VISIBLE);
            // An existing local copy is shown directly and the view keeps its current size. Only
            // the server branch resizes the view, with a limit of 200 instead of the 400 used on
            // the left.
            String localPath = "file://" + msg.localpath;
            if (FileHelper.checkFileExists(msg.localpath)) {
                Glide.with(QIhuaAPP.getInstance())
                        .load(localPath)
                        .placeholder(R.drawable.pic_default)
                        .into(holder.rightImage);
            } else {
                ViewGroup.LayoutParams imageParams = holder.rightImage.getLayoutParams();
                if (msg.imageSize == null) {
                    imageParams.height = 200;
                    imageParams.width = 200;
                } else {
                    String imageSize = msg.imageSize;
                    if (!TextUtils.isEmpty(imageSize)) {
                        int width = Integer.valueOf(imageSize.split("x")[0]);
                        int height = Integer.valueOf(imageSize.split("x")[1]);
                        imageParams.width = qihuaJni.CalculatePictureX(width, height, 200);
                        imageParams.height = qihuaJni.CalculatePictureY(width, height, 200);
                    }
                }

                holder.rightImage.setLayoutParams(imageParams);
                Glide.with(QIhuaAPP.getInstance())
                        .load(getFileUrl(msg.content) + msg.content)
                        .placeholder(R.drawable.pic_default_round)
                        .into(holder.rightImage);
            }

            if (msg.sendProgressType == 0) {
                holder.rightImageProgress.setVisibility(View.GONE);
                holder.rightImageProgressText.setVisibility(View.GONE);
            } else {
                holder.rightImageProgress.setVisibility(View.VISIBLE);
                holder.rightImageProgressText.setVisibility(View.VISIBLE);
                // The bar is filled with the share still to send, and the text shows the share
                // already sent. For example, sendProgressInt 350 gives a bar at 650 and 35%.
                int remainProgress = 1000 - msg.sendProgressInt;

                holder.rightImageProgress.setProgress(remainProgress);
                int progress = msg.sendProgressInt / 10;
                holder.rightImageProgressText.setText(progress + "%");
            }
            if (msg.sendfail != null && msg.sendfail == 3)
                holder.rightSendProgress.setVisibility(View.VISIBLE);

            if (msg.sendfail != null && msg.sendfail == 1) {
                holder.rightErrorRetryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightErrorRetryIcon.setVisibility(View.GONE);
            }
        } else if (msg.msgtype == 8) {
            holder.rightVideoPlay.setImageResource(R.drawable.chat_video_bg);
            holder.rightVideoLayout.setVisibility(View.VISIBLE);
            holder.rightText.setVisibility(View.GONE);
            holder.rightVideoTouchText.setVisibility(View.GONE);
            if (msg.sendProgressType == 0) {
                holder.rightVideoPlay.setVisibility(View.VISIBLE);
                holder.rightVideoProgress.setVisibility(View.GONE);
                holder.rightVideoPlayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightVideoPlay.setVisibility(View.INVISIBLE);
                holder.rightVideoProgress.setVisibility(View.VISIBLE);
                holder.rightVideoPlayIcon.setVisibility(View.GONE);
                holder.rightVideoProgress.setProgress(Math.round((float) (messages.get(position).sendProgressInt * 360) / 1000));
            }
            if (msg.sendfail != null && msg.sendfail == 3)
                holder.rightSendProgress.setVisibility(View.VISIBLE);

            if (msg.sendfail != null && msg.sendfail == 1) {
                holder.rightErrorRetryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rightErrorRetryIcon.setVisibility(View.GONE);
            }
            // The sender's cover comes straight from msg.localpath, the file that was sent, and no
            // touch hint is passed.
            loadVideoCover(msg.localpath, holder.rightVideoPlay, null);
        }

        // Both right progress bars carry the file URL, and the clickable parts carry the position,
        // matching the tags the click handlers parse.
        holder.rightSendProgress.setTag(getFileUrl(msg.content) + msg.content);
        holder.rightProgress.setTag(getFileUrl(msg.content) + msg.content);
        holder.rightContentLayout.setTag(position);
        holder.rightErrorRetryIcon.setTag(position);
        holder.rightErrorIcon.setTag(position);

    }

    /**
     * Dispatches on the clicked view's ID. Every branch turns the view's Integer position tag back
     * into a list index with Integer.valueOf(tag.toString()).
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imgHeadRight: {
                // 个人信息

                Intent intent = new Intent(v.getContext(), PersonalInfoActivity.class);
                // Passes only the sender's account string, under the UserInfor key.
                intent.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
                v.getContext().startActivity(intent);

            }
            break;
            case R.id.imgHeadLeft: {
                // The left avatar opens a profile only when the database still has the user and
                // the record is not flagged Deleted == 1; otherwise the click does nothing.
                UserInfor infor = dbHelper.getUserByAccount(messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
                if (infor != null && infor.Deleted != 1) {
                    Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
                    intent.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
                    v.getContext().startActivity(intent);
                }
            }
            break;
            case R.id.layoutLeftContent: {
                // proLeft is a sibling of the content layout, and its tag holds the full download
                // URL set in bindLeftMessage.
                final ProgressBar proLeft = (ProgressBar) ((View) v.getParent()).findViewById(R.id.proLeft);
                // A voice click marks the message seen both in the database and in memory, records
                // the row as playing, and hands the URL to downloadAndPlayVoice. The rebind 50 ms
                // later lets the row swap its icon for the progress bar and drop the unread dot.
                if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
                    final int position = Integer.valueOf(v.getTag().toString());
                    playingPosition = Integer.valueOf(v.getTag().toString());
                    dbHelper.markMessageSeen(messages.get(Integer.valueOf(v.getTag().toString())).ID);
                    messages.get(Integer.valueOf(v.getTag().toString())).seeflag = 1;
                    downloadAndPlayVoice(audioPlayer, proLeft, proLeft.getTag().toString(),
                            ImageLoader.getInstance(), displayOptions, position);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 50);
                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {

                    final Message msg = messages.get(Integer.valueOf(v.getTag().toString()));
                    // A file that is already transferring (sendProgressType 1) ignores the click.
                    if (msg.sendProgressType != 1) {

                        int networkAvailable;
                        FileUtils file = new FileUtils();
                        final String downloadPath = file.Path() + "/qihua/downloder/";
                        final String localPath = msg.localpath;
                        // With no localpath, a new name that does not collide is chosen in the
                        // download directory. An isNetworkAvailable result of 0 shows a toast and
                        // 1 starts GetMsgFile at once. Any other value asks through a confirmation
                        // dialog and starts the download only when the user confirms.
                        if (TextUtils.isEmpty(localPath)) {
                            final String path = makeUniqueFilePath(msg, downloadPath);
                            networkAvailable = Utility.isNetworkAvailable(chatActivity);
                            if (networkAvailable == 0) {
                                chatActivity.showToast("网络无法连接");
                            } else if (networkAvailable == 1) {
                                // GetMsgFile returns a handle that is stored in progressIdMap
                                // under the message ID, and the menu's cancel button later passes
                                // it to CancelFile. localpath, sendProgressInt 1 and
                                // sendProgressType 1 are set before the rebind, so the row shows
                                // its bar and downloading status at once.
                                int ret = qihuaJni.GetMsgFile("" + proLeft.getTag().toString(), path, 1);
                                messages.get(Integer.valueOf(v.getTag().toString())).localpath = path;
                                messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
                                messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;

                                ChatMessageAcivity.progressIdMap.put(messages.get(Integer.valueOf(v
                                        .getTag().toString())).ID, ret);
                                notifyDataSetChanged();

                            } else {
                                CommonAlertDialog dialog = new CommonAlertDialog();
                                dialog.show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {

                                    @Override
                                    public void onCallBack(boolean isOK) {
                                        if (isOK) {
                                            int ret = qihuaJni.GetMsgFile("" + proLeft.getTag().toString(), path, 1);

                                            messages.get(Integer.valueOf(v
                                                    .getTag().toString())).sendProgressInt = 1;
                                            messages.get(Integer.valueOf(v
                                                    .getTag().toString())).sendProgressType = 1;
                                            messages.get(Integer.valueOf(v
                                                    .getTag().toString())).localpath = path;
                                            ChatMessageAcivity.progressIdMap.put(messages.get(Integer.valueOf(v
                                                    .getTag().toString())).ID, ret);

                                            notifyDataSetChanged();

                                        }
                                    }
                                }, chatActivity);


                            }
                        } else {
                            // With a localpath already set, an existing file is opened. A missing
                            // file is downloaded again to the same path under the same network
                            // rules.
                            if (file.isFilePathExist(localPath)) {
                                Utility.OpenFile(localPath, v.getContext());
                            } else {
                                networkAvailable = Utility.isNetworkAvailable(chatActivity);
                                if (networkAvailable == 0) {
                                    chatActivity.showToast("网络无法连接");
                                } else if (networkAvailable == 1) {
                                    int ret = qihuaJni.GetMsgFile("" + proLeft.getTag().toString(), localPath, 1);
                                    messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
                                    messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;
                                    ChatMessageAcivity.progressIdMap.put(messages.get(Integer.valueOf(v
                                            .getTag().toString())).ID, ret);

                                    notifyDataSetChanged();

                                } else {
                                    CommonAlertDialog dialog = new CommonAlertDialog();
                                    dialog.show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {

                                        @Override
                                        public void onCallBack(boolean isOK) {
                                            if (isOK) {
                                                int ret = qihuaJni.GetMsgFile("" + proLeft.getTag().toString(), localPath, 1);
                                                messages.get(Integer.valueOf(v
                                                        .getTag().toString())).sendProgressInt = 1;
                                                messages.get(Integer.valueOf(v
                                                        .getTag().toString())).sendProgressType = 1;

                                                ChatMessageAcivity.progressIdMap.put(messages.get(Integer.valueOf(v
                                                        .getTag().toString())).ID, ret);

                                                notifyDataSetChanged();

                                            }
                                        }
                                    }, chatActivity);


                                }
                            }
                        }
                    }

                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {

                    // An image click opens the gallery over every image message in the list,
                    // starting at the clicked one.
                    v.getContext().startActivity(
                            createGalleryIntent(messages.get(Integer.valueOf(v
                                    .getTag().toString()))));


                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8) {
                    // The video name is built from the URL in proLeft's tag through localFileName.
                    // An existing file in the download directory is opened; otherwise GetMsgFile
                    // writes to Utility.CreatSdcard() plus that name, with no network check and no
                    // rebind.
                    String localPath = null;
                    FileUtils file = new FileUtils();
                    final String videoName = localFileName(FileUtils.UrlFileName(proLeft.getTag().toString()),
                            messages.get(Integer.valueOf(v.getTag().toString())));

                    localPath = file.Path() + "/qihua/downloder/"
                            + videoName;

                    if (file.isFilePathExist(localPath)) {
                        Utility.OpenFile(localPath, v.getContext());

                    } else {
                        int ret = qihuaJni.GetMsgFile("" + proLeft.getTag().toString(), Utility.CreatSdcard() + "/"
                                + videoName, 1);
                        ChatMessageAcivity.progressIdMap.put(messages.get(Integer.valueOf(v
                                .getTag().toString())).ID, ret);

                    }

                }


            }
            break;
            case R.id.layoutRightContent:
                // 发送信息
                if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
                    final int position = Integer.valueOf(v.getTag().toString());
                    playingPosition = Integer.valueOf(v.getTag().toString());
                    // The listener keeps playingPosition in step with the player. IDLE_STATE clears
                    // it and PLAYING_STATE marks this row, and each change rebinds the list.
                    audioPlayer.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                        @Override
                        public void onStateChanged(int state) {
                            if (state == AudioRecorder2Mp3Util.IDLE_STATE) {
                                playingPosition = -1;
                            } else if (state == AudioRecorder2Mp3Util.PLAYING_STATE) {
                                playingPosition = position;
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int error) {
                        }
                    });
                    // Playback is stopped before starting, so one clip plays at a time. The
                    // sender's own clip plays straight from localpath without a download.
                    audioPlayer.stopPlayback();
                    audioPlayer.startPlayback(messages.get(Integer.valueOf(v.getTag().toString())).localpath + "");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, 50);
                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {
                    final Message msg = messages.get(Integer.valueOf(v.getTag().toString()));

                    // A missing message or a transfer in progress ends the click.
                    if (msg == null||msg.sendProgressType == 1)
                        return;
                    FileUtils fileUtils = new FileUtils();
                    final String localFilePath = msg.localpath;
                    // isFileDownloaded decides between opening and downloading. A download needs
                    // both a file path and a non-zero msgid; without them a short toast reports
                    // the file as missing. Otherwise the flow matches the left side, except that
                    // the URL is rebuilt from content instead of read from a tag.
                    if (isFileDownloaded(msg)) {
                        Utility.OpenFile(localFilePath, v.getContext());
                    } else {
                        if ((!TextUtils.isEmpty(msg.filepath)) && (msg.msgid != null && msg.msgid != 0)) {
                            final String path = makeUniqueFilePath(msg, fileUtils.Path() + "/qihua/downloder/");
                            int networkAvailable = Utility.isNetworkAvailable(chatActivity);
                            if (networkAvailable == 0) {
                                chatActivity.showToast("网络无法连接");
                            } else if (networkAvailable == 1) {
                                int ret = qihuaJni.GetMsgFile(getFileUrl(msg.content) + msg.content, path, 1);
                                msg.localpath = path;
                                msg.sendProgressInt = 1;
                                msg.sendProgressType = 1;
                                ChatMessageAcivity.progressIdMap.put(msg.ID, ret);
                                notifyDataSetChanged();

                            } else {
                                CommonAlertDialog dialog = new CommonAlertDialog();
                                dialog.show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new CommonAlertDialog.ResultCallback() {

                                    @Override
                                    public void onCallBack(boolean isOK) {
                                        if (isOK) {
                                            int ret = qihuaJni.GetMsgFile(getFileUrl(msg.content) + msg.content, path, 1);
                                            msg.sendProgressInt = 1;
                                            msg.sendProgressType = 1;
                                            msg.localpath = path;
                                            ChatMessageAcivity.progressIdMap.put(msg.ID, ret);

                                            notifyDataSetChanged();

                                        }
                                    }
                                }, chatActivity);


                            }
                        } else {
                            Toast.makeText(v.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {

                    v.getContext().startActivity(
                            createGalleryIntent(messages.get(Integer.valueOf(v
                                    .getTag().toString()))));

                } else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8) {
                    try {

                        // Opens the local video through a file URI with any app that handles
                        // video/mp4. If no such app can be started, the exception is caught and a
                        // long toast is shown.
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setDataAndType(Uri.parse("file://" + messages.get(Integer.valueOf(v.getTag().toString())).localpath), "video/mp4");
                        v.getContext().startActivity(it);
                    } catch (Exception e) {
                        Toast.makeText(v.getContext(), "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开",
                                Toast.LENGTH_LONG).show();
                    }


                }

                break;
            case R.id.ErrorRight1:
            case R.id.ErrorRight: {
                // Both error icons open the message menu over the icon, at a height from
                // calcPopupY.
                int[] location = new int[2];
                int positionPop = Integer.valueOf(v.getTag().toString());
                popupWindow = createMessageMenu(messages.get(positionPop), positionPop, v.getContext());
                v.getLocationOnScreen(location);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                        calcPopupY(v.getContext(), location[1]));

            }
            break;
            default:
                break;

        }
    }

    /**
     * Places the popup 50 dp above the view's top, but never higher than 100 pixels from the
     * screen top. With y 300 and a density of 2, 300 - 100 gives 200; with y 150 the result 50 is
     * raised to 100.
     */
    private int calcPopupY(Context context, int y) {
        int popY = 0;
        popY = y - Utility.dip2px(context, 50);
        if (popY < 100) {
            return 100;
        } else {
            return popY;
        }
    }

    /**
     * Keeps only the last name segment through File.getName, so no directory part survives. A null
     * or empty name, or the names . and .., is replaced by the message ID; for example,
     * a/b/report.pdf gives report.pdf, and .. with ID 42 gives 42.
     */
    private String localFileName(String name, Message msg) {
        String fileName = name == null ? "" : new File(name).getName();
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "" + msg.ID;
        }
        return fileName;
    }

    /**
     * Returns a path in pathDirectory for the message's file name that does not exist yet, adding
     * -1, -2 and so on before the extension. If report.pdf and report-1.pdf both exist, the result
     * ends in report-2.pdf, and a name without a dot just gets the suffix, as in notes-1.
     * pathDirectory must end with a separator, because names are appended to it directly.
     */
    private String makeUniqueFilePath(Message msg, String pathDirectory){
        String fileName = localFileName(FileUtils.UrlFileName(msg.filepath), msg);

        String extension = "";

        if (fileName.lastIndexOf(".") != -1) {
            // Only the part after the last dot counts as the extension, so archive.tar.gz becomes
            // archive.tar-1.gz.
            extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        }

        // A name that ends in a dot has an empty extension and keeps the dot in its base, so file.
        // becomes file.-1.
        String nameWithoutExtension = (!TextUtils.isEmpty(extension)) ? fileName.substring(0, fileName.length() - extension.length() - 1) : fileName;

        File fileExist = new File(pathDirectory + fileName);
        int number = 1;
        while (fileExist.exists()) {
            fileName = nameWithoutExtension + "-"+ number;
            if(!TextUtils.isEmpty(extension)) {
                fileName += "." + extension;
            }
            fileExist = new File(pathDirectory + fileName);
            number++;
        }
        return pathDirectory + fileName;
    }

    /**
     * True only when localpath is set, the file exists, and its length equals filesize or filesize
     * is unknown. A partial file of known size counts as not downloaded.
     */
    private boolean isFileDownloaded(Message msg){
        File fileExist;
        boolean isFileDownloaded = false;
        final String localPath = msg.localpath;
        if(!TextUtils.isEmpty(localPath)){
          fileExist = new File(localPath);
            if(fileExist.exists()){
                if(msg.filesize == null || fileExist.length() == msg.filesize){
                    isFileDownloaded = true;
                }
            }
        }
        return isFileDownloaded;
    }

    /**
     * Uses the Universal Image Loader as a downloader for voice data: loadImage fetches uri into
     * the disk cache set in options, and the callbacks look the file up there to play it. Each
     * callback first checks that the progress bar's tag still equals the requested URI. If the row
     * has been rebound to another message in the meantime, the callback does nothing.
     */
    public void downloadAndPlayVoice(final AudioRecorder2Mp3Util player,
                                     final ProgressBar progressBar, final String uri,
                                     ImageLoader imageLoader, final DisplayImageOptions options, final int position) {
        imageLoader.loadImage(uri, null, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (imageUri.equals(progressBar.getTag().toString())) {
                    // Progress 3 on a visible bar marks the download as started.
                    progressBar.setProgress(3);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Loading can fail after the data has already reached the disk cache, for example
                // when it cannot be decoded as an image, so this path also plays the cached file.
                // It installs a listener that keeps playingPosition in step with the player and
                // clears it on errors. When nothing is cached, a toast reports the failure and the
                // playing mark is cleared.
                if (imageUri.equals(progressBar.getTag().toString())) {
                    progressBar.setVisibility(View.GONE);
                    final File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                    if (file != null) {
                        player.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                            @Override
                            public void onStateChanged(int state) {
                                if (state == AudioRecorder2Mp3Util.IDLE_STATE) {
                                    playingPosition = -1;
                                } else if (state == AudioRecorder2Mp3Util.PLAYING_STATE) {
                                    playingPosition = position;
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int error) {
                                playingPosition = -1;
                                notifyDataSetChanged();
                            }
                        });
                        player.stopPlayback();
                        player.startPlayback(file.getAbsolutePath());
                    } else {
                        Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
                        playingPosition = -1;
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // On success, the cached file is played with whatever listener the player already
                // has. playingPosition is not reset here when the file is missing from the cache.
                if (imageUri.equals(progressBar.getTag().toString())) {
                    progressBar.setVisibility(View.GONE);
                    final File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
                    if (file != null) {
                        player.startPlayback(file.getAbsolutePath());
                    } else {
                        Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Caches the children of one inflated row so that binding does not search the view tree again.
     * One holder lives in each row view's tag.
     */
    public class ViewHolder {
        public ImageView unreadDot;
        public RelativeLayout systemLayout;
        public TextView systemText;
        public TextView leftUsername;
        public TextView leftText;
        public ImageView leftAvatar;
        public TextView rightText;
        public ImageView rightAvatar;
        public FrameLayout rightImageLayout;
        public ImageView rightImage;
        public ImageView leftImage;
        public LinearLayout leftLayout;
        public RelativeLayout rightLayout;
        public View rightContentLayout;
        public View leftContentLayout;
        public ProgressBar leftProgress;
        public ProgressBar rightProgress;
        public ProgressBar rightSendProgress;
        private ProgressBar rightImageProgress;
        private TextView rightImageProgressText;
        public LinearLayout leftSoundLayout;
        public LinearLayout rightSoundLayout;
        public ImageView leftSoundIcon;
        public ProgressBar leftSoundProgress;
        public TextView leftSoundTime;
        public ImageView rightSoundIcon;
        public ProgressBar rightSoundProgress;
        public TextView rightSoundTime;
        public ImageView rightErrorIcon;
        public ImageView rightErrorRetryIcon;
        public TextView timeText;
        public RelativeLayout timeLayout;
        public View rightFileView;
        public View leftFileView;
        public ImageView rightFileTypeIcon;
        public TextView rightFileName;
        public TextView rightFileSize;
        public TextView rightFileStatus;
        public ProgressBar rightFileProgress;
        public ProgressBar leftFileProgress;
        public ImageView rightVideoPlay;
        public ImageView leftVideoPlay;
        public ImageView rightVideoPlayIcon;
        public ImageView leftVideoPlayIcon;
        public ProgressWheel rightVideoProgress;
        public ProgressWheel leftVideoProgress;
        public RelativeLayout rightVideoLayout;
        public RelativeLayout leftVideoLayout;
        private TextView rightVideoTouchText;
        private TextView leftVideoTouchText;
    }

    /**
     * Parses the position tag before switching, so every view registered for long clicks must
     * carry an Integer tag. Long-pressing a left avatar passes the sender's name to
     * nameSelectListener when both are present. Long-pressing the content or text on either side
     * opens the message menu at the view's left edge. It always returns true, which consumes the
     * long press.
     */
    @Override
    public boolean onLongClick(View view) {
        int[] location = new int[2];
        int position = Integer.valueOf(view.getTag().toString());
        switch (view.getId()) {
            case R.id.imgHeadLeft:
                if (nameSelectListener != null) {
                    final Message message = messages.get(Integer.valueOf(view.getTag().toString()));
                    if (message != null && message.userInfor != null) {
                        nameSelectListener.onNameSelected(message.userInfor.Name);
                    }
                }
                break;
            case R.id.layoutLeftContent:
            case R.id.txtLeftMsg:
                popupWindow = createMessageMenu(messages.get(position), position, view.getContext());
                view.getLocationOnScreen(location);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
                        calcPopupY(view.getContext(), location[1]));
                break;
            case R.id.layoutRightContent:
            case R.id.txtRightMsg:
                popupWindow = createMessageMenu(messages.get(position), position, view.getContext());
                view.getLocationOnScreen(location);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
                        calcPopupY(view.getContext(), location[1]));
                break;
        }
        return true;
    }

    /**
     * setText on the android.content ClipboardManager replaces the clipboard with plain text.
     */
    public void copyToClipboard(String text, Context context) {
        ClipboardManager clp = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clp.setText(text);
    }

    /**
     * Builds a full-width popup from menu_comment_pop and shows or hides each action from the
     * message state at build time. Copy is shown only for type 0, cancel while a transfer runs and
     * the send has not failed, and retry after a failure (sendfail 1). Forward and collect are
     * shown for sent messages (sendfail 0) that are not transferring, and withdraw for such
     * messages from the current user. Delete is never hidden. The handlers dismiss the popupWindow
     * field, so callers must store the returned window there before showing it, as onClick and
     * onLongClick do.
     */
    private PopupWindow createMessageMenu(final Message message, final int position, final Context context) {
        final PopupWindow popWindow = new PopupWindow(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View popView = inflater.inflate(R.layout.menu_comment_pop, null);
        popWindow.setContentView(popView);

        // For any type outside 0, 5, 6, 7 and 8, the popup is built with its content view hidden.
        if (message.msgtype == 0 || message.msgtype == 5 || message.msgtype == 6 || message.msgtype == 7 || message.msgtype == 8) {
            popView.setVisibility(View.VISIBLE);
        } else {
            popView.setVisibility(View.GONE);
        }

        LinearLayout copyLayout = (LinearLayout) popView.findViewById(R.id.pnlCopyLayout);
        Button copyBtn = (Button) popView.findViewById(R.id.btnCopy);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Copies the content of the message at the captured position, read when the button
                // is pressed.
                copyToClipboard(messages.get(position).content, context);
            }
        });
        if (message.msgtype == 0) {
            copyLayout.setVisibility(View.VISIBLE);
        } else {
            copyLayout.setVisibility(View.GONE);
        }


        LinearLayout cancelLayout = (LinearLayout) popView.findViewById(R.id.pnlcancelLayout);
        cancelLayout.setVisibility(View.GONE);
        Button cancelBtn = (Button) popView.findViewById(R.id.btnCancel);

        if (message.sendProgressType == 1 && (message.sendfail == null || message.sendfail != 1)) {
            cancelLayout.setVisibility(View.VISIBLE);
        } else {
            cancelLayout.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Only types 5, 6, 7 and 8 react. The sender's own message with no msgid is
                // cancelled by its message ID. Otherwise the handle that a download click stored
                // in progressIdMap is cancelled, and nothing happens when no handle was stored.
                if (message.msgtype == 5 || message.msgtype == 6 || message.msgtype == 7 || message.msgtype == 8) {
                    if (message.fromuser.equals(currentUser.Account)) {
                        if (message.msgid == null || message.msgid == 0) {  //取消上传文件
                            qihuaJni.CancelFile(message.ID);

                        } else {
                            if (ChatMessageAcivity.progressIdMap.get(message.ID) != null) {
                                qihuaJni.CancelFile(ChatMessageAcivity.progressIdMap.get(message.ID));
                            }
                        }
                    } else {
                        if (ChatMessageAcivity.progressIdMap.get(message.ID) != null) {
                            qihuaJni.CancelFile(ChatMessageAcivity.progressIdMap.get(message.ID));
                        }
                    }
                    notifyDataSetChanged();
                }
                popupWindow.dismiss();
            }
        });
        cancelBtn.setTag(message);

        LinearLayout restLayout = (LinearLayout) popView.findViewById(R.id.pnlRestLayout);
        if (message.sendfail != null && message.sendfail == 1)
            restLayout.setVisibility(View.VISIBLE);
        else
            restLayout.setVisibility(View.GONE);

        Button restBtn = (Button) popView.findViewById(R.id.btnRest);
        restBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A text message is resent only when its sender is the account QihuaJni reports.
                // Media types are resent by ID with sendfail set to 3, so the rebind shows the
                // send spinner.
                if (messages.get(position).msgtype == 0 && qihuaJni.GetUserAccount().equals(messages.get(position).fromuser))
                    qihuaJni.RepeatSendMsg(message.ID);

                else if (message.msgtype == 5 || message.msgtype == 6 || message.msgtype == 7 || message.msgtype == 8) {
                    qihuaJni.RepeatSendFile(message.ID, 1);
                    messages.get(position).sendfail = 3;
                    notifyDataSetChanged();
                }

                popupWindow.dismiss();
            }
        });
        restBtn.setTag(message);

        Button deleteBtn = (Button) popView.findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A type 5 message that the account sent and that is still transferring is
                // cancelled first. The native DeleteMessage runs only when no transfer is running,
                // but the row is removed from the list in every case, at the position captured
                // when the menu was built.
                final Message message = messages.get(position);

                if (qihuaJni.GetUserAccount().equals(message.fromuser)) {
                    if (messages.get(position).sendProgressType == 1) {
                        if (messages.get(position).msgtype == 5) {
                            qihuaJni.CancelFile(messages.get(position).ID);
                        }
                    }

                }

                if (messages.get(position).sendProgressType == 0) {
                    qihuaJni.DeleteMessage(messages.get(position).ID);
                }
                messages.remove(position);
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        LinearLayout forwardLayout = (LinearLayout) popView.findViewById(R.id.pnlForwardLayout);
        Button forwardBtn = (Button) popView.findViewById(R.id.btnForward);
        if (message.sendfail != null && message.sendfail == 0
                && message.sendProgressType != 1) {
            forwardLayout.setVisibility(View.VISIBLE);
        } else {
            forwardLayout.setVisibility(View.GONE);
        }

        forwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forward hands the whole message to ForwardMsgActivity as an extra.
                Intent intent = new Intent(chatActivity, ForwardMsgActivity.class);
                intent.putExtra("message", message);
                chatActivity.startActivity(intent);
                popupWindow.dismiss();
            }
        });

        LinearLayout withdrawLayout = (LinearLayout) popView.findViewById(R.id.pnlWithdrawLayout);
        Button withdrawBtn = (Button) popView.findViewById(R.id.btnWithdraw);
        // Besides the sent and idle state, withdraw needs a current user from QIhuaAPP whose
        // account matches the sender at the captured position. The button only calls RevokeMsg and
        // leaves the list unchanged.
        if (message.sendfail != null && message.sendfail == 0
                && QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()) != null
                && messages.get(position).fromuser.equals(QIhuaAPP.getCurrentUser(QIhuaAPP.getInstance()).Account)
                && message.sendProgressType != 1) {
            withdrawLayout.setVisibility(View.VISIBLE);
        } else {
            withdrawLayout.setVisibility(View.GONE);
        }

        withdrawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Message message = messages.get(position);
                qihuaJni.RevokeMsg(message.ID);
                popupWindow.dismiss();
            }
        });

        LinearLayout collectLayout = (LinearLayout) popView.findViewById(R.id.pnlCollectLayout);
        Button collectBtn = (Button) popView.findViewById(R.id.btnCollect);
        if (message.sendfail != null && message.sendfail == 0
                && message.sendProgressType != 1) {
            collectLayout.setVisibility(View.VISIBLE);
        } else {
            collectLayout.setVisibility(View.GONE);
        }

        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
                String filepath = "";
                int msgType = -1;

                // Maps message types to collection types: 0 to 0, 6 to 1, 5 to 2 with its file
                // path, 7 to 3 and 8 to 4. Any other type stays -1 and is not collected.
                if (message.msgtype == 0) {
                    msgType = 0;
                } else if (message.msgtype == 5) {
                    msgType = 2;
                    filepath = message.filepath;
                } else if (message.msgtype == 6) {
                    msgType = 1;
                } else if (message.msgtype == 7) {
                    msgType = 3;
                } else if (message.msgtype == 8) {
                    msgType = 4;
                }

                // The other party is touser when totype is 1, and fromuser otherwise.
                String other = message.totype != null && message.totype == 1 ? message.touser : message.fromuser;
                // When msgid is missing, or a video has no size, msgid, content and filesize are
                // reloaded from the database record with the same ID, so getMessageById must
                // return a record here.
                if (message.msgid == null || (message.msgtype == 8 && message.filesize == null)) {
                    Message tempM = dbHelper.getMessageById(message.ID);
                    message.msgid = tempM.msgid;
                    message.content = tempM.content;
                    message.filesize = tempM.filesize;
                }

                // duration and filesize default to 0 when absent.
                int duration;
                if (message.duration != null) {
                    duration = Integer.valueOf(message.duration);
                } else {
                    duration = 0;
                }
                int filesize;
                if (message.filesize != null) {
                    filesize = Integer.valueOf(message.filesize);
                } else {
                    filesize = 0;
                }

                // AddCollection runs only with a sender record, a mapped type and a msgid.
                if (message.userInfor != null && msgType != -1 && message.msgid != null) {
                    qihuaJni.AddCollection(msgType, message.userInfor.Account, message.userInfor.Name, other, message.msgid,
                            filepath, message.content, "", filesize, duration);
                }
            }
        });
        deleteBtn.setTag(message);

        popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // With a background drawable set and outside touches allowed, a touch outside the popup
        // dismisses it; being focusable lets it take key events.
        popWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(true);

        return popWindow;
    }

    /**
     * Walks from the end, so removing an element does not shift the indexes still to be visited.
     * Every message with the ID is removed, with a rebind after each removal.
     */
    public void removeMessageById(int messageId) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).ID == messageId) {
                messages.remove(i);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Progress is on a 0..1000 scale. Finds the last message with the ID and posts the change to
     * the handler, capturing the index found now. A value of 1000 or more ends the transfer and
     * rebinds the whole list. Below that, the message is marked as transferring, but the stored
     * value and the row change only when progress has grown by at least 3 whole percent: from 200
     * (20%), a report of 225 (22%) is skipped, while 230 (23%) is stored and drawn.
     */
    public void updateSendProgress(int messageId, final int progress) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).ID != null && messages.get(i).ID == messageId) {
                final int position = i;

                // The runnable uses the index captured here, and any exception inside it is
                // printed and dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progress >= 1000) { //发送完成
                                messages.get(position).sendProgressType = 0;
                                messages.get(position).sendProgressInt = progress;
                                notifyDataSetChanged();

                            } else {
                                int newProgress = progress / 10;
                                int oldProgess = messages.get(position).sendProgressInt / 10;
                                messages.get(position).sendProgressType = 1;
                                if (newProgress - oldProgess >= 3) {
                                    messages.get(position).sendProgressInt = progress;
                                    // Only image, file and video rows are patched in place; other
                                    // types keep the stored value until the next rebind.
                                    if (messages.get(position).msgtype == 6) {
                                        updateImageProgress(messages.get(position));
                                    } else if (messages.get(position).msgtype == 5) {
                                        updateUploadProgress(messages.get(position));
                                    } else if (messages.get(position).msgtype == 8) {
                                        updateVideoProgress(messages.get(position));
                                    }
                                }

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                // break stops at the newest match, so each call posts at most one runnable.
                break;
            }
        }
    }

    /**
     * Patches the visible row found through its String message-ID tag. A row that is off screen is
     * skipped and gets its state from bindRightMessage later. As in binding, the bar shows what
     * remains and the text shows the percent already sent.
     */
    private void updateImageProgress(Message message) {

        View item = listView.findViewWithTag("" + message.ID);
        if (item != null) {
            ProgressBar pb_image = ((ProgressBar) item.findViewById(R.id.pb_image_progressbar_right));
            TextView tv_image_progress = (TextView) item.findViewById(R.id.tv_image_progressbar_right);
            if (pb_image != null) {
                pb_image.setVisibility(View.VISIBLE);
                tv_image_progress.setVisibility(View.VISIBLE);
                pb_image.setProgress(1000 - message.sendProgressInt);
                tv_image_progress.setText(message.sendProgressInt / 10 + "%");
            }
        }
    }

    /**
     * Used for the sender's file rows. A finished transfer hides the bar and clears the status;
     * otherwise the bar shows sendProgressInt on 0..1000 with the uploading text.
     */
    private void updateUploadProgress(Message message) {
        View item = listView.findViewWithTag("" + message.ID);
        if (item != null) {
            ProgressBar pb = (ProgressBar) item.findViewById(R.id.Right_progress);
            TextView rightFileStatus = (TextView) item.findViewById(R.id.tv_filestatus_right);
            if (pb != null) {
                if (message.sendProgressType == 0) {//发送结束之后
                    pb.setVisibility(View.GONE);
                    rightFileStatus.setText("");
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(message.sendProgressInt);
                    rightFileStatus.setText("上传中");
                }
            }
        }
    }

    /**
     * Public entry for download progress on either side, choosing the right or left bar and status
     * by comparing the sender with the current account. The row is found by its String ID tag,
     * which is on rightLayout for the sender and on leftFileView for others.
     */
    public void updateFileProgress(Message message) {
        View item = listView.findViewWithTag("" + message.ID);
        if (item != null) {
            ProgressBar pb;
            TextView fileStatus;
            if (message.fromuser.equals(currentUser.Account)) {
                pb = (ProgressBar) item.findViewById(R.id.Right_progress);
                fileStatus = (TextView) item.findViewById(R.id.tv_filestatus_right);
            } else {
                pb = (ProgressBar) item.findViewById(R.id.Left_progress);
                fileStatus = (TextView) item.findViewById(R.id.tv_filestatus_left);
            }

            if (pb != null) {
                if (message.sendProgressType == 0) {//发送结束之后
                    pb.setVisibility(View.GONE);
                    fileStatus.setText("");
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(message.sendProgressInt);
                    fileStatus.setText("下载中");
                }
            }
        }
    }

    /**
     * Patches only the sender's video cover and wheel. The angle in degrees is 360 * progress /
     * 1000, rounded, so 250 gives 90.
     */
    private void updateVideoProgress(Message message) {
        View item = listView.findViewWithTag("" + message.ID);
        if (item != null) {
            ImageView iv_play = (ImageView) item.findViewById(R.id.imgRightVideoPlay);
            ProgressWheel pb_video_progress = (ProgressWheel) item.findViewById(R.id.imgRightVideoProgress);
            if (pb_video_progress != null) {
                if (message.sendProgressType == 0) {//发送结束之后
                    iv_play.setVisibility(View.VISIBLE);
                    pb_video_progress.setVisibility(View.GONE);
                } else {
                    iv_play.setVisibility(View.INVISIBLE);
                    pb_video_progress.setVisibility(View.VISIBLE);
                    pb_video_progress.setProgress(Math.round((float) (360 * message.sendProgressInt) / 1000));
                }
            }
        }
    }

    /**
     * Stops playback on the shared player when there is one.
     */
    public void stopAudio() {
        if (audioPlayer != null) {
            audioPlayer.stopPlayback();
        }
    }

    /**
     * Collects every type 6 message in list order and passes ChatMessageGalleryActivity the list,
     * the clicked image's index within it, and a flag. selectedIndex stays 0 when the clicked ID
     * is not found.
     */
    public Intent createGalleryIntent(Message message) {
        final Intent it = new Intent(chatActivity,
                ChatMessageGalleryActivity.class);

        Bundle bundle = new Bundle();
        boolean isYuanTu = false;
        int index = 0;
        int selectedIndex = 0;
        ArrayList<Message> tmp = new ArrayList<Message>();
        int s = messages.size();
        for (index = 0; index < s; index++) {
            Message bean = messages.get(index);
            // The flag becomes true for an image whose local file exists and false for one with no
            // local path, while a path to a missing file leaves it unchanged. The last such image
            // therefore decides: image A with its file present followed by image B with no path
            // gives 0.
            if (bean.msgtype == 6) {
                if (bean.ID == message.ID) {
                    selectedIndex = tmp.size();
                }

                String loaclpath = bean.localpath;
                if (!TextUtils.isEmpty(loaclpath)){
                    if (FileHelper.checkFileExists(loaclpath.replace("file://",""))){
                        tmp.add(bean);
                        isYuanTu = true;
                    } else {
                        tmp.add(bean);
                    }
                }else {
                    isYuanTu = false;
                    tmp.add(bean);
                }

            }
        }

        bundle.putSerializable("imgPathList", tmp);
        bundle.putInt("selectedIndex", selectedIndex);
        bundle.putInt("yuantu", isYuanTu ? 1 : 0);
        it.putExtras(bundle);

        return it;
    }
}
