/*
 * Shows one remind, received or sent, chosen by the intent's type extra: 0 with a rec extra, or 1
 * with a send extra. The screen shows its subject, receiver names, a list of alarm times with
 * their method, and an optional voice clip. The alarm list fills in later. loadIntentData asks
 * mQihuaJni for details, and when HanderRecvMsg sees message 200622 with result 0, it reloads the
 * rows from the local database. Voice playback starts from a cached file or downloads it first,
 * and GetMessageFileProgress starts playback once the pending request reports 1000.
 */
package com.ixvivik.qihua.soft.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RemindDetailsActivity extends BaseActivity implements View.OnClickListener,
        ChatMessageListener,AudioRecorder2Mp3Util.OnStateChangedListener{
    private RelativeLayout leftLayout;
    private RelativeLayout receiverBox;
    private TextView titleView;
    /**
     * Both start as empty objects. Only the one matching the type extra is replaced from the
     * intent, and HanderRecvMsg chooses which ID to read by the same extra.
     */
    Recvremind receivedRemind = new Recvremind();
    Sendremind sentRemind = new Sendremind();
    // The voice of the remind shown, received or sent
    private String audioFile;
    /**
     * Duration in seconds. When it is 0, the audio section is hidden and playOrPause builds a url
     * from audioFile.
     */
    private int audioSeconds;
    private TextView contentView;
    private TextView receiverName,receiverNum;
    private MyListView typeList;
    private RemindTypeAdapter typeAdapter;
    private LinearLayout audioParent;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView audioImage;
    private AudioRecorder2Mp3Util recorder;
    /**
     * Id of the pending file download, or 0 when none is pending. stopPlayback cancels it, and
     * GetMessageFileProgress acts only when the id matches.
     */
    private int requestId;
    private RemindAudioHelper audioHelper;
    /**
     * Local file played when a remind has a duration but no attached file. playOrPause compares
     * urls against it to decide where to play from.
     */
    private String defaultAudioPath;
    /**
     * Filled by showReceivers and passed whole to the receiver list screen.
     */
    private ArrayList<UserInfor> receivers = new ArrayList<UserInfor>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.remind_details_activity);
        audioHelper = new RemindAudioHelper(this);
        defaultAudioPath = audioHelper.getDefaultAudioPath();
        // initViews must run before loadIntentData, which writes into the views it finds.
        initViews();
        loadIntentData();
    }

  private  void initViews() {
        leftLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        receiverBox = (RelativeLayout) findViewById(R.id.revicer_box);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("提醒");
        contentView = (TextView) findViewById(R.id.tv_remind_content);
        receiverName = (TextView) findViewById(R.id.recive_name);
        receiverNum = (TextView) findViewById(R.id.recive_num);
        typeList = (MyListView) findViewById(R.id.remind_type);
        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);

        audioImage.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        receiverBox.setOnClickListener(this);

        typeAdapter = new RemindTypeAdapter();
        typeList.setAdapter(typeAdapter);
    }

   private void loadIntentData() {
        recorder = new AudioRecorder2Mp3Util();
        recorder.setOnStateChangedListener(this);
        // Registered before the details request, so the reply and any download progress come to
        // this screen.
        mQihuaJni.chatMessageListener = this;
        // A received remind needs both a rec extra and type 0, and a sent one needs a send extra
        // and type 1. With neither, audioSeconds stays 0 and the audio section is hidden.
        if (getIntent().getSerializableExtra("rec") != null
                && getIntent().getIntExtra("type", 0) == 0) {
            receivedRemind = (Recvremind) getIntent().getSerializableExtra("rec");
            audioFile = receivedRemind.audiofile;
            audioSeconds = receivedRemind.audioduration;
            showReceivers(receivedRemind.RecvUsers);
            contentView.setText("" + receivedRemind.Subject);
            mQihuaJni.GetRemindDetail(0, String.valueOf(receivedRemind.ID));
        }
        if (getIntent().getSerializableExtra("send") != null
                && getIntent().getIntExtra("type", 0) == 1) {
            sentRemind = (Sendremind) getIntent().getSerializableExtra("send");
            audioFile = sentRemind.audiofile;
            audioSeconds = sentRemind.audioduration;
            showReceivers(sentRemind.RecvUsers);
            contentView.setText(sentRemind.Subject);
            mQihuaJni.GetRemindDetail(0, String.valueOf(sentRemind.ID));
        }
        // The audio section is hidden when the remind has no voice.
        if(audioSeconds == 0){
            audioParent.setVisibility(View.GONE);
        }


    }

    /**
     * Turns a comma-separated id list such as "3,7,12" into names, looking each id up locally;
     * every entry must parse as an integer. Ids with no local user add no name. The count shown
     * comes from CountItem on the raw id string, not from how many names were found.
     */
    private void showReceivers(String receiveUsers) {
        if(TextUtils.isEmpty(receiveUsers)){
            return;
        }
        String[] ids = receiveUsers.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            UserInfor users = dbSevice.getUserById(Integer.parseInt(ids[i]));
            if (users != null) {
                receivers.add(users);
                sb.append(users.Name + ",");
            }
        }
        String rec = sb.toString();
        // Drop the trailing separator
        rec = rec.substring(0, Math.max(0, rec.length() - 1));
        // Names longer than 10 characters are cut to the first 10 plus an ellipsis. For example,
        // "aaaa,bbbb,cccc" (14 chars) shows "aaaa,bbbb,...". An empty result clears both labels.
        if (rec.length() > 10) {
            receiverName.setText("接收人："+rec.substring(0, 10) + "...");
            receiverNum.setText(mQihuaJni.CountItem(receiveUsers) + "人");
        } else if (rec.length() > 0 && rec.length() <= 10) {
            receiverName.setText("接收人："+rec);
            receiverNum.setText(mQihuaJni.CountItem(receiveUsers) + "人");
        }else{
            receiverName.setText("接收人："+"");
            receiverNum.setText("");
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_image:
                playOrPause();
                break;
            case R.id.title_layout_leftRel:
                this.finish();
                break;
            case R.id.revicer_box:
                Intent intent = new Intent(this, SendScopePeopleListActivity.class);
                intent.putExtra("data",receivers);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int MsgType, int result, int startcurr, String totals, String usrTeamId, String startime) {
        switch (MsgType) {
            // Message 200622 with result 0 reloads the alarm rows for this remind's ID from the
            // local database. The base class still handles every message afterwards.
            case 200622:
                if(result == 0){
                    typeRecords = dbSevice.listReminderDetails(String.valueOf(
                            getIntent().getIntExtra("type", 0) == 0 ? receivedRemind.ID : sentRemind.ID));
                    typeAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.HanderRecvMsg(MsgType, result, startcurr, totals, usrTeamId, startime);
    }

    /**
     * Each row shows the map's starttime value and a label chosen by method: "1" and "2" get fixed
     * labels, and anything else gets a blank. Every map must contain method.
     */
    class RemindTypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return typeRecords.size();
        }

        @Override
        public Object getItem(int i) {
            return typeRecords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TypeItemHolder holder;
            if(view == null){
                holder = new TypeItemHolder();
                view = LayoutInflater.from(RemindDetailsActivity.this).inflate(R.layout.remindtypeitem, null);
                holder.timeView = (TextView) view.findViewById(R.id.tvTime);
                holder.typeView = (TextView) view.findViewById(R.id.tvType);
                view.setTag(holder);
            }else{
                holder = (TypeItemHolder) view.getTag();
            }
            holder.timeView.setText(typeRecords.get(i).get("starttime"));
            String method = typeRecords.get(i).get("method");
            if(method.equals("1")){
                holder.typeView.setText("弹窗提醒");
            }else if(method.equals("2")){
                holder.typeView.setText("电话提醒");
            }else{
                holder.typeView.setText(" ");
            }
            return view;
        }

        class TypeItemHolder{
            TextView timeView;
            TextView typeView;
        }
    }

    /**
     * HanderRecvMsg replaces this list rather than changing it. The adapter reads the field on
     * every call, so the new rows appear after notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> typeRecords = new ArrayList<HashMap<String, String>>();

    /**
     * Percent from 0 to 100, shown by the progress bar.
     */
    private int progress = 0;
    /**
     * Local file being played, or the target of the running download.
     */
    private String playPath = "";
    /**
     * playedMillis grows by 100 on each tick while playing.
     */
    private int playedMillis = 0, playbackCounter = 0;
    // Ticks every 100 ms while playing to advance the progress bar
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The tick chain continues only while the recorder reports PLAYING_STATE, the state
            // playOrPause treats as playing. Any other state ends the chain.
            if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
                // Each tick schedules the next one, and stopPlayback ends the chain by removing
                // queued messages.
                playedMillis += 100;
                updateProgress();
                progressHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
            }
        }
    };

    public void playOrPause() {
        String audioUrl;
        // Use the default audio when a duration is set but no file is attached
        if (audioSeconds == 0 || (audioSeconds != 0 && !TextUtils.isEmpty(audioFile))) {
            audioUrl = buildAudioUrl(audioFile) + audioFile;
        } else {
            audioUrl = defaultAudioPath;
        }

        if (TextUtils.isEmpty(audioUrl)) {
            Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // A tap while playing only stops playback. Otherwise, any earlier playback or download is
        // stopped first. The clip then plays from AUDIO_PATH plus the name UrlFileName derives
        // from the url, or is downloaded there when that file is absent.
        if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
            stopPlayback();
        } else {
            stopPlayback();
            audioImage.setImageResource(R.drawable.collect_audio_pause);

            if (!audioUrl.equals(defaultAudioPath)) {
                playPath = Constent.AUDIO_PATH + FileUtils.UrlFileName(audioUrl);
            } else playPath = defaultAudioPath;
            if(new File(playPath).exists()){
                recorder.startPlayback(playPath);
            }else{
                // The id is kept so GetMessageFileProgress can start playback on result 1000 and
                // stopPlayback can cancel the download.
                requestId = mQihuaJni.GetMsgFile(audioUrl,playPath,1);
            }

        }
    }

    /**
     * Resets progress, cancels any pending download, drops queued ticks and stops the recorder. It
     * runs before each new playback, on IDLE_STATE, on errors and in onDestroy, so requestId 0 and
     * an idle recorder are normal cases here.
     */
    private void stopPlayback() {
        progress = 0;
        playedMillis = 0;
        mQihuaJni.CancelFile(requestId);
        requestId = 0;
        progressHandler.removeCallbacksAndMessages(null);
        recorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }

    @Override
    public void GetMessageFileProgress(int requestId, int result) {
       // Only result 1000 for the request this screen started counts. Playback begins 500 ms later
       // on the handler, and requestId goes back to 0 to show that no download is pending.
       if(result == 1000 && requestId == this.requestId){
           progressHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                   recorder.startPlayback(playPath);
               }
           }, 500);
           this.requestId = 0;
       }
    }

    /**
     * Percent is playedMillis * 100 / (audioSeconds * 1000), capped at 100. For example, 2500 ms
     * into a 10 s clip gives 250000 / 10000 = 25, with integer division dropping any fraction.
     */
    private void updateProgress() {
        int duration = Integer.valueOf(audioSeconds);
        int le = duration - playedMillis / 1000;
        if (le < 0) {
        }
        int pro = (playedMillis * 100) / (duration * 1000);
        progress = pro <= 100 ? pro : 100;
    }

    @Override
    public void onStateChanged(int state) {
        // PLAYING_STATE starts the 100 ms tick chain, and IDLE_STATE resets the controls through
        // stopPlayback.
        switch (state) {
            case AudioRecorder2Mp3Util.PLAYING_STATE:
                progressHandler.sendEmptyMessageDelayed(2, 100);
                break;
            case AudioRecorder2Mp3Util.IDLE_STATE:
                stopPlayback();
                break;
        }
    }

    @Override
    public void onError(int errCode) {
        stopPlayback();
    }

    @Override
    public void AddMessage(int type) {

    }

    @Override
    public void sendMessageFileProgress(int requestId, int result) {

    }

    @Override
    public void SendFailStatuas(int RequestId, int result) {

    }

    @Override
    public void SendAddTeam(int creator, int result, int adminID, String users, String groupName, String groupDesc) {

    }
    public String buildAudioUrl(String fileID) {
        String url = mQihuaJni.GetFileServer("" + fileID);
        return "http://" + url;
    }
    @Override
    protected void onDestroy() {
        // Playback and any download stop first. The shared listener is then cleared only if its
        // class's simple name is RemindDetailsActivity. Locking on mQihuaJni keeps the check and
        // the clear together for other code that locks the same object.
        stopPlayback();
        super.onDestroy();
        synchronized (mQihuaJni) {
            if (mQihuaJni.chatMessageListener != null && mQihuaJni.chatMessageListener.getClass().getSimpleName().equals("RemindDetailsActivity")) {
                mQihuaJni.chatMessageListener = null;
            }
        }
    }
}
