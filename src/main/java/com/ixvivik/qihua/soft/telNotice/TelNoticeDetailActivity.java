/*
 * Shows one phone notice passed in as the serializable extra "TelNotice", lets a recipient answer
 * it, and plays its recorded audio. loadNotice fills the static fields and asks mQihuaJni for the
 * current results. The 200602 reply reloads the notice from dbSevice, and refreshView then redraws
 * the answer area and the reply and join counts. Answer buttons go through submitResult, whose
 * 200605 reply stores the returned choice and redraws again. Audio plays from a cached file under
 * Constent.AUDIO_PATH or is downloaded there first, and a Handler ticks the progress bar every 100
 * ms while the player reports PLAYING_STATE.
 */
package com.ixvivik.qihua.soft.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 电话通知详情界面
 */
public class TelNoticeDetailActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener,AudioRecorder2Mp3Util.OnStateChangedListener {

    private RelativeLayout titleLeft,titleRight,answerParent,myChoiceParent;
    private TextView titleView,answerEnd,stopTime,subject,timeText,myChoice,changeChoice,audioDuration,replyCount,joinCount;
    private Button joinButton,notJoinButton,waitButton;
    private ImageView fsfwImage,audioImage;
    private ProgressBar audioProgress;
    private LinearLayout audioParent,replyParent,joinParent;

    //通知内容
    private TelNotice notice;

    //录音播放
    private AudioRecorder2Mp3Util recorder;
    //文件下载ID
    private int downloadId;
    //进度最大长度
    private int BAR_MAX_SIZE = 100;
    //当前播放进度
    private int progress = 0;
    //当前时间
    private int elapsedMs=0;
    //播放路径
    private String playPath = "";

    /**
     * The title bar menu holds a single item, added in initData, so its click handler ignores the
     * position.
     */
    private TitleBarMenu titleMenu;
    private List<String> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //进入界面都执行一次同步查询
        checkNotice(false);

        // The order matters. setContentView must precede findViews, and findViews and bindClicks
        // must precede loadNotice, which writes into the views. initData runs first because
        // loadNotice reads the notice it sets.
        setContentView(R.layout.activity_tel_notice_detail);
        initData();
        findViews();
        bindClicks();
        loadNotice();
    }

    private void initData(){
        setSwipeBackEnable(false);
        //语音播放初始化
        recorder = new AudioRecorder2Mp3Util();
        recorder.setOnStateChangedListener(this);
        // Every later method reads this notice, so the extra is required.
        notice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
        //初始化公共弹框
        titleMenu = new TitleBarMenu(this);
        menuItems.add("提醒");
        //设置录音文件监听回调
        mQihuaJni.chatMessageListener = this;

        //如果目录不存在，则创建目录
        File mFile=new File(Constent.AUDIO_PATH);
        // Downloaded and cached playback files are written into this directory, so it is created
        // up front.
        if(!mFile.exists() || mFile.isFile()){
            mFile.mkdirs();
        }
    }

    private void findViews(){
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_right_more);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        // The right menu is made visible here, then hidden again below when AuthServiceCreate(10)
        // returns 0.
        titleRight.setVisibility(View.VISIBLE);
        titleView.setText("电话通知详情");

        //提醒权限判断
        if(mQihuaJni.AuthServiceCreate(10) == 0)
            titleRight.setVisibility(View.GONE);
        else
            titleRight.setVisibility(View.VISIBLE);

        answerEnd = (TextView) findViewById(R.id.answer_end);
        answerParent = (RelativeLayout) findViewById(R.id.tel_notice_answer_parent);
        joinButton = (Button) findViewById(R.id.tel_notice_join);
        notJoinButton = (Button) findViewById(R.id.tel_notice_not_join);
        waitButton = (Button) findViewById(R.id.tel_notice_wait);
        stopTime = (TextView) findViewById(R.id.stop_time);
        myChoiceParent = (RelativeLayout) findViewById(R.id.mychoice_parent);
        myChoice = (TextView) findViewById(R.id.mychoice);
        changeChoice = (TextView) findViewById(R.id.change_mychoice);

        subject = (TextView) findViewById(R.id.tel_notice_subject);
        timeText = (TextView) findViewById(R.id.tel_notice_time);
        fsfwImage = (ImageView) findViewById(R.id.fsfw);

        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);

        replyParent = (LinearLayout) findViewById(R.id.reply_parent);
        joinParent = (LinearLayout) findViewById(R.id.join_parent);
        replyCount = (TextView) findViewById(R.id.reply_count);
        joinCount = (TextView) findViewById(R.id.join_count);
    }

    public void bindClicks(){
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        notJoinButton.setOnClickListener(this);
        waitButton.setOnClickListener(this);
        changeChoice.setOnClickListener(this);
        fsfwImage.setOnClickListener(this);
        audioImage.setOnClickListener(this);
        replyParent.setOnClickListener(this);
        joinParent.setOnClickListener(this);
    }

    /**
     * 通过网络请求加载通知数据
     */
    private void loadNotice(){
        showLoadingDialog("请稍等");
        // The results request goes out before the local fields are filled. The loading dialog
        // shown above is dismissed by the 200602 reply in HanderRecvMsg, which also calls
        // refreshView.
        mQihuaJni.FetchTelNotifyResult(notice.ID);
        //修改截止时间
        String stopTimeStr; // 格式化终止时间的日期
        // Only the first 16 characters are shown. For a 19-character value in the "yyyy-MM-dd
        // HH:mm:ss" form parsed by isExpired, this keeps date, hour and minute and drops ":ss".
        if (notice.StopTime.length() > 16) {
            stopTimeStr = notice.StopTime.substring(0, 16);
        } else {
            stopTimeStr = notice.StopTime;
        }
        // An empty StopTime leaves the deadline line blank.
        if (!TextUtils.isEmpty(stopTimeStr)) {
            stopTime.setText("(答复将在"+ stopTimeStr + "截止)");
        } else {
            stopTime.setText("");
        }

        subject.setText(""+notice.Subject);
        String timeStr = StringUtils.getNewsData(notice.CreateTime) + " 来自 " + notice.SendName;
        timeText.setText(timeStr);
        audioDuration.setText(Utility.formatDuration(notice.audioduration));
    }

    /**
     * 当前时间是否超过截止时间
     * @return
     */
    private boolean isExpired(){
        // Any failure is caught and reported as not expired, for example a null StopTime or one
        // without seconds or in another pattern.
        boolean isExpired = false;
        try{
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
            // beginTime holds the deadline, and the notice counts as expired only when that lies
            // strictly before now.
            Date beginTime=formatter.parse(notice.StopTime);
            isExpired = beginTime.before(curDate);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isExpired;
    }
    /**
     * 刷新界面
     * 1.判断通知是否截止
     * 2.我接收到的通知需要答复的情况
     * 3.需要答复的回复显示总人数
     * 4.回复的显示总人数
     */
    private void refreshView(){
        //我接收到的通知
        if(notice.recvflag == 1 && notice.NeedAnswer == 1){
            // The answer area appears only for a notice this user received (recvflag 1) that needs
            // an answer (NeedAnswer 1). Past the deadline, or with EndFlag 1, only the closed
            // notice shows. Otherwise mychoide 0 shows the three buttons, and 1, 2 or 3 shows the
            // saved choice with a change link.
            if(isExpired() || notice.EndFlag == 1){
                //日期截止或者管理员已终止通知
                answerEnd.setVisibility(View.VISIBLE);
                answerParent.setVisibility(View.GONE);
                myChoiceParent.setVisibility(View.GONE);
            }else{
                //还可以选择参加不参加
                answerEnd.setVisibility(View.GONE);
                if(notice.mychoide == 0){
                    //未选择，显示参加，不参加，待定
                    answerParent.setVisibility(View.VISIBLE);
                }else if(notice.mychoide == 1){
                    //选择参加，显示我已参加，
                    answerParent.setVisibility(View.GONE);
                    myChoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("参加");
                }else if(notice.mychoide == 2){
                    //选择不参加，显示我不参加，
                    answerParent.setVisibility(View.GONE);
                    myChoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("不参加");
                }else if(notice.mychoide == 3){
                    //选择待定，显示我待定
                    answerParent.setVisibility(View.GONE);
                    myChoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("待定");
                }
            }
        }else{
            answerEnd.setVisibility(View.GONE);
            answerParent.setVisibility(View.GONE);
            myChoiceParent.setVisibility(View.GONE);
        }

        int recvcount=0;    // 总共接收人数，既在发送时指定的接收人数
        // RecvUsers is converted to a user-id list and its items are counted by mQihuaJni, with an
        // empty result counting as 0 recipients. This total is the denominator shown in joinCount.
        String recvlist = mQihuaJni.AccountToUserID(notice.RecvUsers);  // 接收人列表
        recvcount = TextUtils.isEmpty(recvlist) ? 0 : mQihuaJni.CountItem(recvlist);

        int replyN = dbSevice.countNoticeReplies(notice.ID);
        String showReply ;
        // Reply counts above 99 are capped in the text, so 120 replies show 99+ and 42 show 42.
        if (replyN > 99)
            showReply = "99+";
        else
            showReply = replyN + "";
        replyCount.setText("回复 "+showReply);

        String answerStr;
        int replyS;
        // Notices needing an answer count the Joined list, others the Received list. With 3 joined
        // out of 10 recipients, the label ends in (3/10).
        if(notice.NeedAnswer == 1){
            //列表显示参加人数
            replyS=0;
            String listUserId = mQihuaJni.AccountToUserID(notice.Joined); // 参加人员列表
            if (!TextUtils.isEmpty(listUserId)) {
                replyS = mQihuaJni.CountItem(listUserId);
            }
            answerStr = "参加";
        }else{
            //列表显示已接通人数
            replyS = 0;
            String receivedList = mQihuaJni.AccountToUserID(notice.Received);
            if (!TextUtils.isEmpty(receivedList)) {
                replyS = mQihuaJni.CountItem(receivedList);
            }
            answerStr = "接通";
        }
        joinCount.setText(answerStr+"("+replyS+"/"+recvcount+")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_layout_leftRel:
                confirmExit();
                break;
            case R.id.title_layout_right_more:
                showMenu();
                break;
            case R.id.fsfw://查看详情
                Intent intent = new Intent(this,FsfwActivity.class);
                intent.putExtra("recvUsers",notice.RecvUsers);
                startActivity(intent);
                break;
            case R.id.audio_image:
                //点击播放
                playAudio(getFileUrl(notice.audiofile)+notice.audiofile);
                break;
            case R.id.tel_notice_join://参加
                // Choice codes 1, 2 and 3 are the same mychoide values that refreshView shows as
                // join, not join and pending.
                submitResult(1);
                break;
            case R.id.tel_notice_not_join://不参加
                submitResult(2);
                break;
            case R.id.tel_notice_wait://待定
                submitResult(3);
                break;
            case R.id.change_mychoice://修改选择
                // This only swaps the visible sections; nothing is sent until a button is pressed
                // again.
                myChoiceParent.setVisibility(View.GONE);
                answerParent.setVisibility(View.VISIBLE);
                break;
            case R.id.reply_parent://回复详情
                Intent replyParent = new Intent(this,ReplyActivity.class);
                replyParent.putExtra("id",notice.ID);
                startActivity(replyParent);
                break;
            case R.id.join_parent://参加详情
                Intent joinStatus = new Intent(this,JoinStatusActivity.class);
                joinStatus.putExtra("id",notice.ID);
                // Any return from the join-status screen, whatever its result code, re-requests
                // the results in onActivityResult.
                startActivityForResult(joinStatus,1000);
                break;
            default:
                break;
        }
    }

    /**
     * 提交选择结果
     * 不参加需要输入不参加原因
     * @param flag
     */
    public void submitResult(final int flag){
        // Declining (2) first asks for a reason, and nothing is sent if the dialog is cancelled or
        // the reason is empty. When sent, the choice update and a reply carrying the reason go out
        // together, and the loading dialog waits for the 200605 reply.
        if(flag == 2){
            RejectDialog dialog = new RejectDialog();
            dialog.showDialog(this, new RejectDialog.RejectListener() {
                @Override
                public void onResult(boolean isSend, String content) {
                    if(isSend && !TextUtils.isEmpty(content)){
                        showLoadingDialog("请稍等");
                        mQihuaJni.UpResultTelNotify(notice.ID,flag);
                        mQihuaJni.SendTelNotifyReply(notice.ID,1,content);
                    }
                }
            });
        }else{
            showLoadingDialog("请稍等");
            mQihuaJni.UpResultTelNotify(notice.ID,flag);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No loading dialog is shown here, but the 200602 reply still redraws the screen from the
        // database.
        mQihuaJni.FetchTelNotifyResult(notice.ID);
    }

    /**
     * 显示弹框
     */
    public void showMenu() {
        titleMenu.show(titleRight, menuItems,new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int position, String item) {

                // If reminds of type 5 already exist for this notice's ServID, the logging screen
                // opens with that list; otherwise the add-remind screen opens. position and item
                // are ignored because the menu has one entry.
                ArrayList<Sendremind> mlistRemind = new ArrayList<>();
                ArrayList<Sendremind> consent = dbSevice.listSendReminds(notice.ServID,5);
                if(consent.size() > 0){
                    mlistRemind = consent;
                    Intent mIntent = new Intent(TelNoticeDetailActivity.this,RemindLoggingActivity.class);
                    mIntent.putExtra("type",5);
                    mIntent.putExtra("telnoticeid",notice.ID);
                    mIntent.putExtra("sendreminds",mlistRemind);
                    startActivity(mIntent);
                }else{
                    Intent mIntent = new Intent(TelNoticeDetailActivity.this,AddRemindActivity.class);
                    mIntent.putExtra("type",5);
                    mIntent.putExtra("telnoticeid",notice.ID);
                    startActivity(mIntent);
                }
            }
        });
    }

    @Override
    public void HanderRecvMsg(int methonId, int status, int replyId, String data, String requestData, String string) {
        super.HanderRecvMsg(methonId, status, replyId, data, requestData, string);
        MLog.i("tag", "methodid:"+methonId+" status:"+status+" dialogid:"+replyId
                +" arg1:"+data+" arg2:"+requestData+" arg3:"+string);
        switch (methonId){
            case 200602://获取电话通知结果
                dismissDialog();
                if(status == 0){
                    // The notice is reloaded by ID from dbSevice before redrawing, so the screen
                    // shows the stored results rather than the copy passed in the intent.
                    notice = dbSevice.getTelNotice(notice.ID);
                    refreshView();
                }
                break;
            case 200605://提交选择结果
                dismissDialog();
                if(status == 0){
                    //更改选择结果成功,更新界面
                    notice = dbSevice.getTelNotice(notice.ID);
                    // data is parsed as a decimal number and overrides the stored choice, so the
                    // redraw shows that value even if the database copy still holds the old one.
                    notice.mychoide = Integer.valueOf(data);
                    refreshView();
                }else{
                    showToast("操作失败");
                }
                break;
            default:
                break;
        }
    }

    public void playAudio(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        // While playing, a tap toggles playback off. Otherwise any earlier playback or
        // download is stopped first.
        if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
            // 关闭播放
            stopAudio();
        } else {
            stopAudio();
            // 开启播放
            audioImage.setImageResource(R.drawable.collect_audio_pause);
            // 通过路径确认是否下载了语音文件
            playPath = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
            if (new File(playPath).exists()) {
                recorder.startPlayback(playPath);
            } else {
                // downloadId links this download to GetMessageFileProgress, which starts playback
                // when the download completes; stopAudio cancels it by the same id.
                downloadId = mQihuaJni.GetMsgFile(url, playPath, 1);
            }
        }
    }

    private void updateProgress() {
        // Worked example: a 20 s recording after 5000 ms gives 5000 * 100 / 20000 = 25. After
        // 21000 ms the raw 105 is capped to BAR_MAX_SIZE, 100.
        int duration = Integer.valueOf(notice.audioduration);
        if (duration - (elapsedMs / 1000) < 0) {
        }
        int newProgress = (elapsedMs * 100) / (duration * 1000);
        progress = newProgress <= 100 ? newProgress : BAR_MAX_SIZE;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // IDLE_STATE resets the button and bar. PLAYING_STATE starts the 100 ms progress ticks.
            case AudioRecorder2Mp3Util.IDLE_STATE:
                stopAudio();
                break;
            case AudioRecorder2Mp3Util.PLAYING_STATE:
                progressHandler.sendEmptyMessageDelayed(2, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int error) {
        // An error resets the button, bar and counters just like a normal stop.
        stopAudio();
    }
    // 播放中每100毫秒刷新一次进度
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each tick adds a fixed 100 ms rather than reading the player position. Ticks stop
            // themselves once the state is no longer PLAYING_STATE.
            if (recorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
                elapsedMs += 100;
                updateProgress();
                progressHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
            }
        }
    };
    /**
     * Returns everything to the idle look and also cancels a pending download. Removing queued
     * ticks matters when playback restarts at once: a leftover tick would keep running beside the
     * new chain started by onStateChanged and advance elapsedMs twice as fast.
     */
    private void stopAudio() {
        progress = 0;
        elapsedMs = 0;
        mQihuaJni.CancelFile(downloadId);
        downloadId = 0;
        progressHandler.removeMessages(2);
        recorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }
    @Override
    public void GetMessageFileProgress(int fileId, int progress) {
        // Only an update of exactly 1000 for the current downloadId starts playback, after a 500
        // ms delay. Zeroing downloadId stops repeated 1000 updates from starting it again. The
        // delayed runnable is not a what-2 message, so stopAudio does not remove it; onDestroy
        // clears it with removeCallbacksAndMessages(null).
        if (progress == 1000 && fileId == downloadId) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorder.startPlayback(playPath);
                }
            }, 500);
            downloadId = 0;
        }
    }

    /**
     * 是否退出确认
     */
    public void confirmExit() {
        // The prompt appears only when connected, for a received notice that needs an answer, is
        // still open (not expired, EndFlag 0) and has no choice yet (mychoide 0). Every other case
        // finishes at once.
        if(ConUtil.isConn(this) && notice.recvflag == 1 && notice.NeedAnswer == 1){
            if(!isExpired() && notice.EndFlag == 0 && notice.mychoide == 0){
                CommonAlertDialog dialog = new CommonAlertDialog();
                dialog.show("提示", "您还没有确认", "取消", "确认", null, this);
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * 点击返回按钮
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through the same check as the title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        titleMenu.dismiss();
        stopAudio();
        progressHandler.removeCallbacksAndMessages(null);
        // The slot is cleared only while it still holds an instance of this class, matched by
        // simple name, because the screen returned to may already have registered itself in its
        // onResume before this onDestroy runs.
        synchronized (mQihuaJni)
        {
            if (mQihuaJni.chatMessageListener != null
                    && mQihuaJni.chatMessageListener.getClass().getSimpleName().equals("TelNoticeDetailActivity"))
                mQihuaJni.chatMessageListener = null;
        }
    }
    public String getFileUrl(String fileName){
        String fileurl2 = mQihuaJni.GetFileServer("" + fileName);
        fileurl2 = "http://"+fileurl2;
        return fileurl2;
    }
    @Override
    public void AddMessage(int msgtype) {

    }

    @Override
    public void sendMessageFileProgress(int fileid, int p) {

    }

    @Override
    public void SendFailStatuas(int type, int id) {

    }

    @Override
    public void SendAddTeam(int mainMsgId, int flag, int recvState, String from, String to, String str) {

    }
}
