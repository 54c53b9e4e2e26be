/*
 * Plays a notification's voice clip and animates a play/pause icon, a progress bar and a seconds
 * label while it plays. If the clip is not already in the local audio folder, the code asks
 * QihuaJni to download it first. The class registers itself on the shared QihuaJni, so download
 * progress comes back through GetMessageFileProgress, which starts playback. Recorder state
 * changes start the 100 ms tick loop on the main-thread handler or reset the views. Call setView,
 * then setDuration, before webSound, because webSound and the tick loop use those views and that
 * duration.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.soft.remind.RemindAudioHelper;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;

import java.io.File;

public class PlayAudioUtil implements ChatMessageListener, AudioRecorder2Mp3Util.OnStateChangedListener {

    private Context context;
    private QihuaJni mQihuaJni;
    private ApprovalDao dbSevice;
    private ImageView audioImage;
    private int duration,sec;
    private int progress=0;
    private int downLoadId;
    private String path="";
    private ProgressBar audioProgress;
    private TextView audioDuration;
    private AudioRecorder2Mp3Util mRecorder;// 录音

    public PlayAudioUtil( Context context) {
        this.context = context;
        mQihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        dbSevice = QIhuaAPP.getInstance().getDatabaseHelper();
        this.sec=0;
        this.mRecorder = new AudioRecorder2Mp3Util();
        this.mRecorder.setOnStateChangedListener(this);
        // Makes sure the local audio cache folder exists before any download writes into it; a
        // plain file at that path also triggers mkdirs.
        File file=new File(Constent.AUDIO_PATH);
        if(!file.exists()||file.isFile()){
            file.mkdirs();
        }
    }

    public void setView(ImageView audioImage,ProgressBar audioProgress,TextView audioDuration){
        this.audioImage=audioImage;
        this.audioProgress= audioProgress;
        this.audioDuration=audioDuration;
        // Registers this object as the shared QihuaJni's chat listener, so download progress for
        // downLoadId is delivered here.
        mQihuaJni.chatMessageListener=this;
    }

    public void setDuration(int duration){
        this.duration=duration;
    }

    public void webSound( String path ,int type){
        // Type 8 falls back to the default remind sound when no path is given; other types with an
        // empty path show a toast and stop.
        if (type == 8&& TextUtils.isEmpty(path)) {
            path = RemindAudioHelper.getDefaultAudioPath();
        }
        if(TextUtils.isEmpty(path)){
            Toast.makeText(context,"录音文件不存在",Toast.LENGTH_SHORT).show();
            return;
        }
        // 再次点击则停止播放
        if (mRecorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
            reset();
            return;
        }else {
            reset();
        }

        audioImage.setImageResource(R.drawable.collect_audio_pause);
        // The default remind sound is already local and is played in place; any other path is
        // mapped to a cache file named after its URL.
        if(!RemindAudioHelper.getDefaultAudioPath().equals(path))
        {
            this.path = Constent.AUDIO_PATH
                    +FileUtils.UrlFileName(path);
        }else
         {
            this.path=path;
        }
            File file = new File(this.path);
            if (file.exists()) {
                mRecorder.startPlayback(this.path);
            } else {
                // Keeps the remote path in the parameter and the local target in the field; the
                // returned handle is matched in GetMessageFileProgress.
                downLoadId = mQihuaJni.GetMsgFile(path,
                        this.path,1);
            }
    }
    private void setProgress() {
        if (duration <= 0) { progress = 0; return; }
        if(duration-sec/1000<0){
        }
        // sec is in milliseconds and duration in seconds, so for duration 10 and sec 2500 this
        // gives 2500*100/10000 = 25, clamped to 100.
        int count = (sec) * 100 / (duration * 1000);
        if (count <= 100)
            progress = count;
        else
            progress = 100;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            // 播放中时每 100 毫秒刷新一次进度
            if (mRecorder.state() == AudioRecorder2Mp3Util.PLAYING_STATE) {
                sec = sec + 100;
                setProgress();
                mHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
                audioDuration.setText(duration * progress / 100+"秒");
            }
        };
    };

    private void reset() {
        this.progress = 0;
        this.sec = 0;
        // Cancels any pending download and the tick loop, so a stale download or tick cannot
        // restart playback after a stop.
        mQihuaJni.CancelFile(downLoadId);
        this.downLoadId=0;
        mHandler.removeMessages(2);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }

    @Override
    public void AddMessage(int servid) {

    }
    @Override
    public void GetMessageFileProgress(int FileHandle, int progress) {
        // Only a report of 1000 for the handle that webSound stored starts playback, after 500 ms.
        // The handle is then cleared so the same download cannot start playback twice.
        if(progress==1000&&FileHandle==downLoadId){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorder.startPlayback(path);
                }
            },500);
            downLoadId=0;
        }
    }
    @Override
    public void SendFailStatuas(int chatid, int failType) {

    }

    @Override
    public void sendMessageFileProgress(int fileHandle, int result) {

    }

    @Override
    public void SendAddTeam(int servId, int type, int num, String name,
                            String array, String msgTime) {
    }
    @Override
    public void onStateChanged(int state) {
        // The idle state means playback has ended and the views are reset; the playing state
        // starts the tick loop that reschedules itself.
        switch (state) {
            case AudioRecorder2Mp3Util.IDLE_STATE:
                // 播放结束
                reset();
                break;
            case AudioRecorder2Mp3Util.PLAYING_STATE:
                // 开始播放
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;
            default:
                break;
        }

    }
    @Override
    public void onError(int error) {
        reset();
    }

}
