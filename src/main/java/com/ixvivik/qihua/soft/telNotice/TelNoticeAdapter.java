/*
 * Binds telephone notice records to list rows and plays each row's audio attachment, one at a
 * time. Tapping a row's sound icon stops whatever is playing; for a different row it then calls
 * playAudio, which either plays a local file or asks the JNI layer to download it. After a
 * download, playback starts once onDownloadProgress reports it complete. The player's state
 * callbacks drive a Handler that ticks every 100 ms, turns elapsed milliseconds into a 0–100
 * percentage and redraws only the playing row. resetPlayback clears playingPosition, progress, the
 * pending download id and queued messages together.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.util.ArrayList;

public class TelNoticeAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener{
    class ViewHolder{
        public TextView subjectText;
        public ImageView failIcon;
        public ImageView draftIcon;
        public ImageView callButton;
        public TextView fromText;
        public LinearLayout audioLayout;
        public ImageView soundIcon;
        public TextView durationText;
        public ProgressBar audioProgress;
    }
    private TelNoticeActivity activity;
    private ArrayList<TelNotice> notices;
    private ListView listView;
    private int type;
    private QihuaJni jni;
    /**
     * Adapter index of the row whose audio is active, or -1 when none. Both getView and the tick
     * handler read it.
     */
    private int playingPosition=-1;
    /**
     * Percentage from 0 to 100 computed by computeProgress from playedMillis, which grows by 100
     * ms per tick.
     */
    private int playProgress=0;
    private int playedMillis=0;
    private AudioRecorder2Mp3Util recorder;
    /**
     * Local file path given to the player, kept so the delayed start after a download can reuse
     * it.
     */
    private String playingPath="";
    /**
     * Id returned by jni.GetMsgFile for the download in flight, or 0 for none. Only a completion
     * event carrying this id starts playback.
     */
    private int playingFileId;
    private ArrayList<String> popupItems=new ArrayList<>();
    public TelNoticeAdapter(TelNoticeActivity telNoticeActivity,int type,QihuaJni jni,ArrayList<TelNotice> notices){
        activity=telNoticeActivity;
        this.type=type;
        this.jni=jni;
        this.notices=notices;
        recorder=new AudioRecorder2Mp3Util();
        recorder.setOnStateChangedListener(this);
        // Creates the audio cache directory when it is missing or the path is a plain file, since
        // files are played from and downloaded into it.
        File file=new File(Constent.AUDIO_PATH);
        if(!file.exists()||file.isFile()){
            file.mkdirs();
        }
    }

    @Override
    public int getCount() {
        return notices==null?0:notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
    public void setNotices(ArrayList<TelNotice> notices){
        this.notices=notices;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qihua_tel_notice_item, null);
            viewHolder.subjectText=(TextView)convertView.findViewById(R.id.tel_notice_subject);
            viewHolder.failIcon=(ImageView)convertView.findViewById(R.id.tel_notice_send_fail);
            viewHolder.draftIcon=(ImageView)convertView.findViewById(R.id.tel_notice_draft);
            viewHolder.callButton=(ImageView)convertView.findViewById(R.id.tel_notice_arrow);
            viewHolder.fromText=(TextView)convertView.findViewById(R.id.tel_notice_from);
            viewHolder.audioLayout=(LinearLayout)convertView.findViewById(R.id.tel_notice_audio);
            viewHolder.soundIcon=(ImageView)convertView.findViewById(R.id.sound_image);
            viewHolder.durationText=(TextView)convertView.findViewById(R.id.audio_duration);
            viewHolder.audioProgress=(ProgressBar)convertView.findViewById(R.id.audio_progress);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        final TelNotice notice=notices.get(position);
        // The notice is tagged on the duration view so refreshPlayingView can read its duration
        // straight from a visible row.
        viewHolder.durationText.setTag(notice);
        viewHolder.callButton.setVisibility(View.GONE);
        viewHolder.subjectText.setText(notice.Subject);
        String from = StringUtils.getNewsData(notice.CreateTime);
        // Type 0 appends the sender's name after the formatted creation time.
        if (type == 0) {
            from = from + " 来自 " + notice.SendName ;
        }

        viewHolder.fromText.setText(from);
        if (!TextUtils.isEmpty(notice.audiofile)) {
            viewHolder.durationText.setText(Utility.formatDuration(notice.audioduration));
            viewHolder.audioLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.audioLayout.setVisibility(View.GONE);
        }

        viewHolder.draftIcon.setVisibility(View.GONE);
        viewHolder.failIcon.setVisibility(View.GONE);
        // Both icons are reset first because rows are recycled. Draft status wins over send
        // failure, so at most one icon shows.
        if (notice.draftflag == 1){
            viewHolder.draftIcon.setVisibility(View.VISIBLE);
        }
        else if (notice.sendfail == 1){
            viewHolder.failIcon.setVisibility(View.VISIBLE);
        }
        // The playing row shows the pause icon and the elapsed time: a 30 s notice at 40% shows
        // 30*40/100 = 12 s. Every other row shows its full duration and an empty bar.
        if (position == playingPosition) {
            viewHolder.audioProgress.setProgress(playProgress);
            MLog.i("aaa", "progress:" + playProgress + "  audioduration:" + notice.audioduration);
            viewHolder.soundIcon.setImageResource(R.drawable.collect_audio_pause);
            viewHolder.durationText.setText(Utility.formatDuration(notice.audioduration * playProgress / 100));
        } else {
            viewHolder.durationText.setText(Utility.formatDuration(notice.audioduration));
            viewHolder.audioProgress.setProgress(0);
            viewHolder.soundIcon.setImageResource(R.drawable.collect_audio_play);
        }
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the action popup for this row's notice.
                showPopup(view,position);
            }
        });
        viewHolder.soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current row is saved before resetPlayback sets it to -1. Tapping the playing
                // row only stops it; tapping another row stops the old one and starts this one.
                int lastPlayingPosition = playingPosition;
                resetPlayback();
                if (lastPlayingPosition != position) {
                    playingPosition = position;
                    String path = notices.get(position).audiofile;
                    playAudio(path);
                }
            }
        });
        return convertView;
    }

    private TelNotice selectedNotice;
    /**
     * Stores the notice for the popup callback and builds the menu. Drafts and ordinary notices
     * get delete only; failed sends get resend and delete.
     */
    private void showPopup(View view, int position) {
        selectedNotice=notices.get(position);
        popupItems.clear();
        if(selectedNotice.draftflag==1){
            popupItems.add("删除");
        }
        else if(selectedNotice.sendfail==1){
            popupItems.add("重发");
            popupItems.add("删除");
        }
        else {
            popupItems.add("删除");
        }
       new ListPopup(activity).show(view,popupItems,popupClickListener);
    }
    public ListPopup.ClickItemListener popupClickListener=new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            // Actions are matched by label text, so these strings must stay identical to the ones
            // added in showPopup.
            final String itemName=popupItems.get(position);
            if(itemName.equals("重发")){
                activity.resend(selectedNotice);
            }
            else if(itemName.equals("删除")){
                activity.refreshNotice(selectedNotice,type);
            }
        }
    };

    /**
     * Cancels any pending download, drops queued progress ticks and delayed starts, and stops
     * playback. It then redraws so no row still shows the pause icon.
     */
    public void resetPlayback() {
        playingPosition = -1;
        playProgress = 0;
        playedMillis = 0;
        // A non-zero id marks a download in flight, which is cancelled through JNI before the id
        // is cleared.
        if (playingFileId != 0) {
            jni.CancelFile(playingFileId);
        }
        playingFileId = 0;
        // A null token removes every callback and message, including the 500 ms delayed start
        // posted by onDownloadProgress. A download that finishes just before a reset therefore
        // won't restart playback.
        progressHandler.removeCallbacksAndMessages(null);
        recorder.stopPlayback();
        notifyDataSetChanged();
    }

    /**
     * Stops the player only. Unlike resetPlayback, it leaves position, progress and any download
     * id untouched.
     */
    public void stopAudio() {
        recorder.stopPlayback();
    }
    public void setListView(ListView listView){
        this.listView=listView;
    }
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Playback running, tick every 100 ms
            if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
                // Each tick adds 100 ms and posts the next one, which relies on playingPosition
                // being a valid index. Once the player leaves PLAYING_STATE, no new message is
                // posted and the loop ends.
                playedMillis += 100;
                computeProgress(notices.get(playingPosition).audioduration);
                progressHandler.sendEmptyMessageDelayed(2, 100);
                refreshPlayingView();
            }

        }
    };

    /**
     * Converts elapsed milliseconds to a whole percentage of totalSeconds with integer math,
     * capped at 100. A zero duration yields 0 instead of dividing by zero. For example, 30 s with
     * 4500 ms played gives 4500*100/30000 = 15.
     */
    private void computeProgress(int totalSeconds) {
        float progress = 0;
        if (totalSeconds == 0) {
            playProgress = 0;
        } else {
            int total = totalSeconds;
            if ((total - playedMillis / 1000) < 0) {
            }
            progress = playedMillis * 100 / (total * 1000);
            playProgress = progress <= 100 ? (int) (progress) : 100;
        }
    }

    /**
     * Updates only the playing row's child view instead of calling notifyDataSetChanged on every
     * tick. Nothing is drawn while that row is scrolled off screen.
     */
    private void refreshPlayingView() {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        // List positions count header views while playingPosition is an adapter index, so the
        // header count is added before comparing with the visible range. For example, with one
        // header, playingPosition 3 and first visible 2, the list position is 4 and the child
        // index is 2.
        int position = playingPosition + listView.getHeaderViewsCount();
        if (position >= start && position <= end) {

            View view = listView.getChildAt(position - start);
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.audio_progress);
                ImageView statusImageView = (ImageView) view
                        .findViewById(R.id.sound_image);
                TextView timeTextView = (TextView) view
                        .findViewById(R.id.audio_duration);
                if (progressBar != null) {
                    statusImageView.setImageResource(R.drawable.collect_audio_pause);
                }
                if (timeTextView != null) {
                    TelNotice notice = (TelNotice) timeTextView.getTag();
                    if(notice!=null) {
                        timeTextView.setText(Utility.formatDuration(notice.audioduration *playProgress / 100));
                    }
                }
                if (statusImageView != null) {
                    progressBar.setProgress(playProgress);
                }
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // IDLE_STATE clears all playback state. PLAYING_STATE starts the tick loop.
            case AudioRecorder2Mp3Util.IDLE_STATE:
                resetPlayback();
                break;
            case AudioRecorder2Mp3Util.PLAYING_STATE: {
                progressHandler.sendEmptyMessageDelayed(2, 100);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onError(int i) {
        // Any player error clears playback state, just as a return to idle does.
        resetPlayback();
    }
    /**
     * Handles three cases. An empty url shows a toast. A url already under AUDIO_PATH is played
     * directly if the file exists. Any other url is mapped to a cached file name under AUDIO_PATH,
     * which is played if present and downloaded otherwise.
     */
    public void playAudio(String url) {
        if(TextUtils.isEmpty(url)){
            Toast.makeText(activity,"录音文件不存在",Toast.LENGTH_SHORT).show();
        } else if(url.contains(Constent.AUDIO_PATH)){
            playingPath = url;
            File file=new File(playingPath);
            if(file.exists()){
                recorder.startPlayback(playingPath);
            } else{
                // Clears the selected row so no row stays marked as playing when the local file is
                // gone.
                playingPosition = -1;
                Toast.makeText(activity,"录音文件不存在",Toast.LENGTH_SHORT).show();
            }
        }
        else {
            playingPath = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
            File file=new File(playingPath);
            if(file.exists()){
                recorder.startPlayback(playingPath);
            }
            else {
                // The download source is the file server address followed by the url. Playback
                // waits until onDownloadProgress reports this id at 1000.
                playingFileId = jni.GetMsgFile(buildFileUrl(url) + url, playingPath, 1);
            }
        }
    }

    public void onDownloadProgress(final int fileId, int progress) {
        MLog.i("tag", "updateProgress id:" + fileId + " progress:" + progress);
        // Only a progress of 1000 for the download this adapter started triggers playback. The 500
        // ms start goes through progressHandler so resetPlayback can cancel it. Clearing
        // playingFileId stops a repeated 1000 event from starting playback twice.
        if(progress == 1000 && fileId == playingFileId) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorder.startPlayback(playingPath);

                }
            },500);
            MLog.i("tag", "delay 500 startPlayback");
            playingFileId = 0;
        }
    }
    public String buildFileUrl(String url) {
        return "http://" + this.jni.GetFileServer(""+url);
    }
}
