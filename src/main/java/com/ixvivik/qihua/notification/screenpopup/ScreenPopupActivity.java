/*
 * Shows a popup sized to 75% of the screen width for the notification that ScreenPopupManager
 * currently holds, reusing one layout for every type. configView reads the current type and its
 * item and count from the manager, then hands them to a per-type method. Each of those methods
 * sets which shared widgets are visible and fills in their text. A type outside 1001–1007 calls
 * exit, which shows the next unread item or releases the manager and removes the activity. The
 * close, next and detail buttons act on the matching popup queue or the manager and then render
 * again. The audio icon plays the clip through PlayAudioUtil, and the back key is swallowed.
 */
package com.ixvivik.qihua.notification.screenpopup;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.notification.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.notification.screenpopup.popups.SchedulePopup;
import com.ixvivik.qihua.notification.screenpopup.popups.ScheduleRemindPopup;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;

/**
 * 通知弹窗处理类
 *
 */
public class ScreenPopupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The type shown last; the click handlers use it to pick the popup queue and the data to act
     * on.
     */
    private int type = 0;

    private TextView title, subject, time, summary,from,fast;
    private Button btnDetail,btnNext;
    private ImageView close;

    private PlayAudioUtil playAudioUtil;
    private LinearLayout audioParent;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView audioImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_popup);
        // init runs first so the window width and the audio player are set up. initView must run
        // before configView because every config method writes to the looked-up widgets.
        init();
        initView();
        configView();
    }



    private void initView() {
        title = (TextView) findViewById(R.id.notice_title);
        fast = (TextView) findViewById(R.id.fast);
        subject = (TextView) findViewById(R.id.notice_subject);
        close = (ImageView) findViewById(R.id.close_popup);
        time = (TextView) findViewById(R.id.notice_time);
        summary = (TextView) findViewById(R.id.notice_summary);
        from = (TextView) findViewById(R.id.remind_from);
        btnDetail = (Button) findViewById(R.id.notice_detail_btn);
        btnNext = (Button) findViewById(R.id.remind_next);
        btnDetail.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        close.setOnClickListener(this);
        audioParent=(LinearLayout) findViewById(R.id.audio_parent);
        audioDuration=(TextView) findViewById(R.id.audio_duration);
        audioProgress=(ProgressBar) findViewById(R.id.audio_progress);
        audioImage=(ImageView) findViewById(R.id.audio_image);
        audioImage.setOnClickListener(this);
    }

    private void init() {
        checkNotice(false);
        setSwipeBackEnable(false);
        setFinishOnTouchOutside(false);
        setWindowSize();
        // The player is built with the application context rather than the activity.
        playAudioUtil=new PlayAudioUtil(QIhuaAPP.getInstance());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for new popups, so each new intent renders again from the
        // manager's current item.
        configView();
    }

    public void configView() {
        type = ScreenPopupManager.getInstance().getCurrentType();
        // Each case casts the manager's data to the class matching the type, so the type and the
        // stored object class must agree or the cast fails.
        switch (type) {
            case 1001:
            case 1002:
                Notice notice = (Notice) ScreenPopupManager.getInstance().getViewData(type);
                int count = ScreenPopupManager.getInstance().getDataCount(type);
                configNoticeView(notice, count);
                break;
            case 1003://电话通知
                TelNotice telNotice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configTelNoticeView(telNotice, count);
                break;
            case 1004:
                Recvremind remind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configRemindView(remind, count);
                break;
            case 1005:
                ApproveMsg approvalMsg = (ApproveMsg) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configApprovalView(approvalMsg, count);
                break;
            case 1006:
                Schedule schedule = (Schedule) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configScheduleView(schedule, count);
                break;
            case 1007:
                ScheduleRemind scheduleRemind = (ScheduleRemind) ScreenPopupManager.getInstance().getViewData(type);
                count = ScreenPopupManager.getInstance().getDataCount(type);
                configScheduleRemindView(scheduleRemind, count);
                break;
            default:
                exit();
                break;
        }
    }


    private void configNoticeView(Notice notice, int count) {
        subject.setVisibility(View.VISIBLE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        audioParent.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        // subtype 1 changes the heading wording, so a count of 3 produces the title with 3 and the
        // meeting-notice word.
        String head=notice.subtype==1?"会议通知":"通知";
        title.setText("您有" + count + "条新"+head);
        subject.setText(notice.Subject+"");
        time.setText(StringUtils.getNewsData(notice.CreateTime) + " 来自 " + notice.sendname);
        summary.setText(notice.Summary+"");
    }
    private void configRemindView(Recvremind remind, int count) {
        subject.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有"+count+"条新提醒");
        time.setText(StringUtils.getNewsData(remind.CreateTime)+remind.SendName+"发来了一个提醒");
        summary.setText(remind.Subject+"");

        // NotifyMethod 1 hides the audio row. The next button stays only when more than one remind
        // is queued, which overrides the VISIBLE set above.
        if(remind.NotifyMethod == 1)
            audioParent.setVisibility(View.GONE);
        else
            audioParent.setVisibility(View.VISIBLE);
        if(count == 1)
            btnNext.setVisibility(View.GONE);
        else
            btnNext.setVisibility(View.VISIBLE);
        audioDuration.setText(remind.audioduration+"秒");
        // RemindType 1 hides the detail button. Types 2 to 5 show their source subject in angle
        // brackets, empty when the lookup returns null, for example type 3 with no stored notice
        // gives the meeting-notice prefix followed by <>.
        if(remind.RemindType == 1)
            btnDetail.setVisibility(View.GONE);
        String tip = "";
        switch (remind.RemindType){
            case 1:tip = "来自提醒";break;
            case 2:
                Notice notice = dbSevice.getNoticeByServId(remind.NotifyId);
                tip = "来自通知  <" + (notice==null?"":notice.Subject) + ">";
                break;
            case 3:
                Notice notice1 = dbSevice.getNoticeByServId(remind.NotifyId);
                tip = "来自会议通知  <" + (notice1==null?"":notice1.Subject) + ">";
                break;
            case 4:
                Notice notice2 = dbSevice.getNoticeByServId(remind.NotifyId);
                tip = "来自活动通知  <" + (notice2==null?"":notice2.Subject) + ">";
                break;
            case 5:
                TelNotice telNotice = dbSevice.getNoticeByServId2(remind.NotifyId);
                tip = "来自电话通知  <" + (telNotice==null?"":telNotice.Subject) + ">";
                break;

        }
        from.setText(tip);

    }
    /**
     * A phone notice always shows the audio row, and its subject text is written to both the
     * subject and summary fields.
     */
    private void configTelNoticeView(TelNotice notice, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.VISIBLE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条电话通知");
        subject.setText(notice.Subject + "");
        time.setText(StringUtils.getNewsData(notice.CreateTime) + " 来自 " + notice.SendName);
        summary.setText(notice.Subject + "");
        audioDuration.setText(notice.audioduration + "秒");
    }
    private void configApprovalView(ApproveMsg msg,int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.VISIBLE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条新审批事项");
        time.setText(StringUtils.getNewsData(msg.msgtime) + " 来自 " + msg.fromname);
        String content = "";
        // Only servtype 3 looks up the flow record: flowtype 2 and 1 give the two application
        // labels, and anything else leaves the subject empty.
        if (msg.servtype == 3) {
            YqflowInfo yqflow = dbSevice.findYqflowByServId(msg.ServID);
            if(yqflow != null && yqflow.flowtype == 2)
                content = "用章申请";
            else if(yqflow != null && yqflow.flowtype == 1)
                content = "车辆申请";
        }
        subject.setText(content);
        summary.setText(msg.Reason);
    }

    private void configScheduleView(Schedule schedule, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条新日程");
        time.setText(StringUtils.getNewsData(schedule.CreateTime) + "  " + "来自：" + schedule.SendName);
        subject.setText(schedule.Subject);
        // Times are cut to their first 16 characters, so a 19-character time string loses its last
        // 3. A string shorter than 16 shows only the label.
        String timestart = schedule.StartTime.length()>=16 ?"开始时间："+schedule.StartTime.substring(0, 16):"开始时间：";
        String timestop = schedule.StopTime.length()>=16 ?"结束时间："+schedule.StopTime.substring(0, 16):"结束时间：";
        summary.setText(timestart + "\n" + timestop);
    }

    private void configScheduleRemindView(ScheduleRemind scheduleRemind, int count) {
        subject.setVisibility(View.VISIBLE);
        audioParent.setVisibility(View.GONE);
        from.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.GONE);
        close.setVisibility(View.VISIBLE);
        fast.setVisibility(View.GONE);
        btnDetail.setVisibility(View.VISIBLE);
        title.setText("您有" + count + "条日程提醒");
        time.setText(StringUtils.getNewsData(scheduleRemind.RemindTime) + "  " + "来自：" + scheduleRemind.SendName);
        Schedule schedule = ScheduleDao.getInstance().getByServId(scheduleRemind.SchID);
        // If the schedule is not in the local store, the subject and summary keep whatever the
        // previous render wrote.
        if (schedule != null) {
            subject.setText(schedule.Subject);
            String timestart = schedule.StartTime.length()>=16 ?"开始时间："+schedule.StartTime.substring(0, 16):"开始时间：";
            String timestop = schedule.StopTime.length()>=16 ?"结束时间："+schedule.StopTime.substring(0, 16):"结束时间：";
            summary.setText(timestart + "\n" + timestop);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_popup:
                closeWindow();
                break;
            case R.id.audio_image:
                playAudio();
                break;
            case R.id.notice_detail_btn:
                detail();
                break;
            case R.id.remind_next:
                next();
                break;
        }
    }
    private void detail() {
        // FastClickUtil debounces the detail button so repeated taps do not switch to the detail
        // view more than once.
        if (FastClickUtil.isFastClick() == false)
            ScreenPopupManager.getInstance().switchToDetail(this, type);
    }
    private void closeWindow(){
        // Only types 1004–1007 have a close path; each closes the item in its own popup queue and
        // then renders again. Types 1001–1003 hide the close button.
        if(type == 1004) {
            RemindPopup.getInstance().close();
            configView();
        }else if(type == 1005){
            ApprovalPopup.getInstance().close();
            configView();
        }
        else if(type == 1006){
            SchedulePopup.getInstance().close();
            configView();
        }
        else if(type == 1007){
            ScheduleRemindPopup.getInstance().close();
            configView();
        }
    }
    private void next(){
        // Only reminds can page forward, which matches configRemindView showing the next button
        // only for them.
        if(type ==1004){
            RemindPopup.getInstance().next();
            configView();
        }
    }
    private void playAudio(){
        // The views are bound again on every tap, which also registers the player as the QihuaJni
        // listener again. Type 7 is used for phone notices and type 8 for reminds, and only type 8
        // falls back to the default sound when no file is given.
        playAudioUtil.setView(audioImage,audioProgress,audioDuration);
        switch (type) {
            case 1003:
               TelNotice tel=(TelNotice) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(tel.audioduration);
                playAudioUtil.webSound(tel.audiofile,7);
                break;
            case 1004:
                Recvremind remind=(Recvremind) ScreenPopupManager.getInstance().getViewData(type);
                playAudioUtil.setDuration(remind.audioduration);
                playAudioUtil.webSound(remind.audiofile,8);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        configView();
    }

    public void exit() {
        // While the manager reports unread items the popup stays open and renders again; otherwise
        // the manager is released and the activity is popped.
        if(ScreenPopupManager.getInstance().isHasUnReadMessage(true)){
            configView();
        }else{
            ScreenPopupManager.getInstance().release();
            ScreenManager.getScreenManager().popActivity(ScreenPopupActivity.class);
        }
    }

    private void setWindowSize(){
        WindowManager wm = this.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // For example, a 1080-pixel-wide display gives a window 810 pixels wide.
        params.width = (int)(displayMetrics.widthPixels * 0.75);
        this.getWindow().setAttributes(params);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRetKey;
        switch (keyCode) {
            // Returning true for back consumes the key, so the popup can only be left through its
            // own buttons or through exit.
            case KeyEvent.KEYCODE_BACK:
                bRetKey = true;
                break;
            default:
                bRetKey = super.onKeyDown(keyCode, event);
                break;

        }
        return bRetKey;
    }
}
