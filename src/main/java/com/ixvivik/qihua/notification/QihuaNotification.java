/*
 * Receives app broadcasts that announce a newly stored item and turns each into an in-app notice
 * record, an optional screen popup refresh and an Android system notification. checkNotification
 * runs on the handler thread and routes by the "type" extra to one case method. Each case method
 * loads the item from the local database, skips it when it is seen, revoked or otherwise filtered,
 * saves a MessageNotice and then calls the matching send method. Chat messages go through
 * notifiyManager; every other kind goes through configNotification. Both paths raise a persisted
 * badge counter and may play the shared notification sound.
 */
package com.ixvivik.qihua.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dao.NewsDao;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.empl.XiaomiHomeBadger;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Each broadcast delivers to a receiver instance, and the lazily filled fields below are
 * per-instance caches reused only within that instance.
 */
public class QihuaNotification extends BroadcastReceiver {
    /**
     * The only action checkNotification handles; broadcasts with it are expected to carry the
     * extras "ID", "type" and "arg3".
     */
    public static final String NOTIFI_ACTION = "com.ixvivik.qihua.norification.receiver";
    public static final String NOTIFI_GROUPNOTICE_ACTION = "com.ixvivik.qihua.norification.groupnotice_receiver";


    /**
     * Incremented in notifiyManager once per chat message that passes the sender lookup, just
     * before the notification is built.
     */
    public  int number =0;
    /**
     * Holds the "type" extra of the latest broadcast; it selects the case method in
     * checkNotification, and 0 when missing matches no case.
     */
    public int type=0;

    /**
     * Static, so one player is shared by every receiver instance in the process; playNotification
     * creates it on first use and reuses it afterwards.
     */
    private static  MediaPlayer mMediaPlayer=null;

    /**
     * Filled on demand by getQihuaJni or the case methods; the case methods check for null before
     * every use.
     */
    public QihuaJni qihuaJni;
    /**
     * Filled on demand by getDbSevice from the application's database helper;
     * getApprovalMsgContent relies on it already being set by its caller.
     */
    private ApprovalDao dbSevice;
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * constructs this receiver, so posted work runs on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The new thread only posts checkNotification back to the handler's looper, so all
        // database, popup and notification work runs there while onReceive returns at once.
        new Thread(){
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkNotification(intent);
                    }
                });
                super.run();
            }
        }.start();
    }

    /**
     * The intent's action must be non-null, since equals is called on it. Only the chat case uses
     * the int "ID" extra; every other case receives the "arg3" string, and a type with no case
     * does nothing.
     */
    private void checkNotification(Intent intent) {
        QIhuaAPP application = QIhuaAPP.getInstance();
        if(intent.getAction().equals(NOTIFI_ACTION)){
            int id=intent.getIntExtra("ID", -1);
            type=intent.getIntExtra("type", 0);
            String str=intent.getStringExtra("arg3");
            switch (type){
                case 1://聊天消息
                    case1(application, id, str);
                    break;
                case 7://TelNotice
                    caseTelNotice(application,str);
                    break;
                case 8://提醒
                    caseRemind(application,str);
                    break;
                case 9://应用消息
                    caseAppMsg(application,str);
                    break;
                case 11://会议纪要
                    caseCNSummary(application,str);
                    break;
                case 12://办事申请
                    caseFlow(application,str);
                    break;
                case 13://审批
                    caseApproval(application,str);
                    break;
                case 10086://通知
                    case10086(application,str);
                    break;
                case 10087://新闻
                    case10087(application,str);
                    break;
                case 14://日程
                    caseSchedule(application,str);
                    break;
                case 15://日程提醒
                    caseScheduleRemind(application,str);
                    break;
            }
        }
    }

    /**
     * Here arg3 is the plain decimal reminder id, not an encoded argument, so a non-numeric value
     * throws NumberFormatException, which nothing catches. The reminder points to its schedule by
     * server id through SchID.
     */
    private void caseScheduleRemind(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            int msgid = Integer.valueOf(str);
            ScheduleRemind remind = ScheduleDao.getInstance().getReminderById(msgid);
            if(remind==null){
                return;
            }
            Schedule schedule = ScheduleDao.getInstance().getByServId(remind.SchID);
            // A missing schedule, RevokeFlag 1 or DeleteMe 1 ends the flow before any notice is
            // saved.
            if(remind==null||schedule==null||schedule.RevokeFlag==1||schedule.DeleteMe==1){
                return;
            }
            // The saved notice uses type 15 and takes its id, sender, subject and time from the
            // schedule, not from the reminder.
            MessageNotice notice= new MessageNotice();
            notice.msgid = schedule.ID;
            notice.senduser = schedule.SendUserID+"";
            notice.subject = schedule.Subject;
            notice.type = 15;
            notice.senddate = schedule.CreateTime;
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            dbSevice.saveNotice(notice);
            // The popup manager is refreshed only while the stored "isScreenLocked" preference is
            // false; the system notification below is posted either way.
            if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                if(ScreenPopupManager.getInstance().notifyDataSetChanged(1007)){
                }
            }
            sendScheduleRemind(application,schedule);
        }
    }

    /**
     * The lock-screen broadcast always goes out, but the system notification is skipped when the
     * subject is empty, even though the notice record was already saved.
     */
    private void sendScheduleRemind(Context application, Schedule schedule) {
        showScreenActivity(application);
        String title = "日程提醒";
        String content = schedule.Subject;
        if(!TextUtils.isEmpty(content)){
            configNotification(application, schedule.ID, title, content, "scheduleRemind", schedule);
        }
    }

    /**
     * arg3 is an encoded argument string; DecodeArgument extracts its "id" field, which must parse
     * as an int. Schedules that are revoked or have SendFlag 1 produce nothing.
     */
    private void caseSchedule(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.parseInt(id);
            Schedule schedule = ScheduleDao.getInstance().getById(msgid);
            if(schedule==null||schedule.RevokeFlag==1||schedule.SendFlag==1){
                return;
            }
            MessageNotice notice= new MessageNotice();
            notice.msgid = Integer.valueOf(msgid);
            notice.senduser = schedule.SendUserID+"";
            notice.subject = schedule.Subject;
            // Type 14 tells schedule notices apart from schedule reminders, which use 15.
            notice.type = 14;
            notice.senddate = schedule.CreateTime;
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            dbSevice.saveNotice(notice);
            if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                if(ScreenPopupManager.getInstance().notifyDataSetChanged(1006)){
                }
            }
            sendSchedule(application,schedule);
        }
    }

    /**
     * Keys the notification and its PendingIntent request code by schedule.ID, so a second
     * broadcast for the same schedule replaces the first notification.
     */
    private void sendSchedule(Context application, Schedule schedule) {
        showScreenActivity(application);
        String title = "日程";
        String content = schedule.Subject;
        if(!TextUtils.isEmpty(schedule.Subject)){
            configNotification(application, schedule.ID, title, content, "schedule", schedule);
        }
    }

    /**
     * arg3 is the plain approval message id. The notice subject comes from getApprovalMsgContent
     * and may be an empty string when the service type is not recognised; the notice is saved
     * anyway.
     */
    private void caseApproval(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            int msgid = Integer.parseInt(str);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            ApproveMsg approveMsg = dbSevice.getApproveMsg(msgid);
            if(approveMsg!=null){
                MessageNotice notice= new MessageNotice();
                notice.msgid = Integer.valueOf(msgid);
                notice.senduser = approveMsg.fromuser+"";
                String content=getApprovalMsgContent(approveMsg);
                notice.subject = content;
                notice.type = 13;
                notice.senddate = approveMsg.msgtime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                    if(ScreenPopupManager.getInstance().notifyDataSetChanged(1005)){
                    }
                }
                sendApproval(application,approveMsg);
            }
        }
    }

    /**
     * Only approvals in State 0 with non-empty text reach the system tray, so a handled or
     * unrecognised approval is recorded in the notice list but not shown.
     */
    private void sendApproval(Context application, ApproveMsg approveMsg) {
        showScreenActivity(application);
        if(approveMsg.State==0){
            String content=getApprovalMsgContent(approveMsg);
            if(!TextUtils.isEmpty(content)){
                String title = "审批事项";
                configNotification(application, approveMsg.ID, title, content, "approval", approveMsg);
            }
        }
    }

    /**
     * Maps servtype 1 and 2 straight to fixed texts. For 3 it loads the flow by ServID and picks a
     * text from flowtype, for example servtype 3 with flowtype 1 gives the vehicle request text.
     * Any other combination, including a missing flow, returns "".
     */
    private String getApprovalMsgContent(ApproveMsg approveMsg) {
        String content = "";
        if(approveMsg.servtype==1){
            content = "[新闻审批] 您有新闻资讯待审批";
        }else if(approveMsg.servtype==2){
            content = "[会议请假] 您有会议请假待审批";
        }else if(approveMsg.servtype==3){
            // dbSevice is not initialised here, so callers must have set it before calling this
            // method.
            YqflowInfo yqflowInfo = dbSevice.findYqflowByServId(approveMsg.ServID);
            if(yqflowInfo!=null){
                if(yqflowInfo.flowtype==2){
                    content = "[用章申请] 您有用章申请待审批";
                }else if(yqflowInfo.flowtype==1){
                    content = "[车辆申请] 您有车辆申请待审批";
                }
            }
        }
        return content;
    }

    /**
     * Flow notices use type 12 and never refresh the screen popup, unlike reminders, approvals and
     * schedules.
     */
    private void caseFlow(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.valueOf(id);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            YqflowInfo yqflowInfo = dbSevice.findYqflowById(msgid);
            if(yqflowInfo!=null){
                MessageNotice notice= new MessageNotice();
                notice.msgid = Integer.valueOf(msgid);
                notice.senduser = yqflowInfo.sendUser+"";
                // prompttext wins when non-empty; otherwise reason is used, which may itself be
                // null or empty.
                String content=TextUtils.isEmpty(yqflowInfo.prompttext)?yqflowInfo.reason:yqflowInfo.prompttext;
                notice.subject = content;
                notice.type = 12;
                notice.senddate = yqflowInfo.updatetime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                sendFlow(application,yqflowInfo);
            }
        }
    }

    /**
     * No empty-content check here, so the notification is posted even when both prompttext and
     * reason are empty.
     */
    public void sendFlow( Context application,YqflowInfo yqflowInfo) {
        showScreenActivity(application);
        String content=TextUtils.isEmpty(yqflowInfo.prompttext)?yqflowInfo.reason:yqflowInfo.prompttext;
        String title = "办事申请";
        configNotification(application, yqflowInfo.ID,title, content,"flow",yqflowInfo);
    }

    /**
     * Only app messages with servtype 4, 5 or 6 that are not marked seen (SeeFlag other than 1)
     * produce a notice. The notice type is the servtype itself rather than a fixed code.
     */
    private void caseAppMsg(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            int msgid = Integer.parseInt(str);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            AppMessage amsg = dbSevice.getAppMessage(msgid);
            if(amsg!=null&&(amsg.servtype==4||amsg.servtype==5||amsg.servtype==6)&&amsg.SeeFlag!=1){
                // The stored subject carries the bracketed meeting prefix, while sendAppMsg moves
                // that prefix into the title together with msgdesc and shows the bare sentence.
                String content = "";
                switch (amsg.servtype){
                    case 4:
                        content = "[会议]您有请假申请待审批。";
                        break;
                    case 5:
                        content = "[会议]您的请假申请已批准。";
                        break;
                    case 6:
                        content = "[会议]您的请假申请未批准。";
                        break;
                }
                MessageNotice notice= new MessageNotice();
                notice.msgid = msgid;
                notice.senduser = "";
                notice.subject = content;
                notice.type = amsg.servtype;
                notice.senddate = amsg.msgtime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                sendAppMsg(application,amsg);
            }
        }
    }

    /**
     * The switch covers exactly the three servtypes that caseAppMsg lets through, so content is
     * never left empty on that path.
     */
    public void sendAppMsg( Context application,AppMessage amsg) {
        showScreenActivity(application);
        String title = "[会议]-"+amsg.msgdesc;
        String content = "";
        switch (amsg.servtype){
            case 4:
                content = "您有请假申请待审批。";
                break;
            case 5:
                content = "您的请假申请已批准。";
                break;
            case 6:
                content = "您的请假申请未批准。";
                break;
        }
        configNotification(application, amsg.ID, title, content, "appMessage", amsg);
    }

    /**
     * Skips summaries already seen and those sent by the current account. senduser must be
     * non-null, since equals is called on it.
     */
    private void caseCNSummary(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgidInt = Integer.parseInt(id);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            ConfNoticeSummary confNotice =dbSevice.getConfNotice(msgidInt);
            if(confNotice!=null&&confNotice.SeeFlag!=1&&!confNotice.senduser.equals(qihuaJni.GetUserAccount())){
                MessageNotice notice= new MessageNotice();
                notice.msgid = msgidInt;
                notice.senduser = confNotice.senduser;
                notice.subject = confNotice.subject;
                notice.type = 11;
                notice.senddate = confNotice.curtime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                sendCNSummary(application,confNotice);
            }
        }
    }

    /**
     * The title prefixes the sender's display name stored on the summary, not a name looked up
     * from the user table.
     */
    public void sendCNSummary(Context application,ConfNoticeSummary cnSummary) {
        showScreenActivity(application);
        String title = cnSummary.sendName+"发出的会议纪要";
        String content = cnSummary.subject;
        configNotification(application, cnSummary.id, title, content, "confSummary", cnSummary);
    }

    /**
     * SeeFlag here is a boxed Integer; null counts as unseen, so only an explicit 1 suppresses the
     * notice.
     */
    private void caseRemind(Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.parseInt(id);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            Recvremind recvremind=dbSevice.getRecvRemind(msgid);
            // Reminders that pass are saved as type 8 and refresh the popup only while the
            // screen-locked preference is false.
            if(recvremind!=null&&(recvremind.SeeFlag==null||recvremind.SeeFlag.intValue()!=1)){
                MessageNotice notice= new MessageNotice();
                notice.msgid = msgid;
                notice.senduser = recvremind.SendUser;
                notice.subject = recvremind.Subject;
                notice.type = 8;
                notice.senddate = recvremind.CreateTime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                    if(ScreenPopupManager.getInstance().notifyDataSetChanged(1004)){
                    }
                }
                sendRemind(application,recvremind);
            }
        }
    }

    /**
     * The notification is keyed by recvremind.ID, the local row id, which may differ from the id
     * decoded from arg3.
     */
    public void sendRemind( Context application,Recvremind recvremind) {
        showScreenActivity(application);
        String title = recvremind.SendName+"发出的提醒";
        String content = recvremind.Subject;
        configNotification(application, recvremind.ID, title, content, "remind", recvremind);
    }

    /**
     * Same flow as caseRemind, except that SeeFlag is compared as a primitive and the popup
     * manager is refreshed with a different code.
     */
    private void caseTelNotice( Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.parseInt(id);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            TelNotice telNotice=dbSevice.getTelNotice(msgid);
            if(telNotice!=null&&telNotice.SeeFlag!=1){
                MessageNotice notice= new MessageNotice();
                notice.msgid = msgid;
                notice.senduser = telNotice.SendUser;
                notice.subject = telNotice.Subject;
                notice.type = 7;
                notice.senddate = telNotice.CreateTime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                dbSevice.saveNotice(notice);
                if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                    if(ScreenPopupManager.getInstance().notifyDataSetChanged(1003)){
                    }
                }
                sendTelNotice(application, telNotice);
            }
        }
    }
    /**
     * The title is built from the stored sender name, with the subject as body.
     */
    public void sendTelNotice(Context application, TelNotice telNotice) {
        showScreenActivity(application);
        String title = telNotice.SendName+"发出的电话通知";
        String content = telNotice.Subject;
        configNotification(application, telNotice.ID, title, content, "telNotice", telNotice);
    }

    /**
     * A NewsDao is created for each call from the database name held by Save and the cached jni
     * instance, rather than through dbSevice.
     */
    private void case10087( Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.parseInt(id);
            NewsDao newsDao = new NewsDao(application, Save.getDBName(application.getApplicationContext()), qihuaJni);
            NewsVo newsVo = newsDao.findNewsById(msgid);
            // Passes only news that exists, is not revoked (Revoke not 1) and is unseen (SeeFlag
            // null or not 1).
            if (newsVo != null && (newsVo == null || newsVo.Revoke != 1) && (newsVo.SeeFlag == null || newsVo.SeeFlag != 1)) {
                MessageNotice notice= new MessageNotice();
                notice.msgid = msgid;
                notice.senduser = newsVo.Senduser;
                notice.subject = newsVo.Subject;
                notice.type = 10087;
                notice.senddate = newsVo.CreateTime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }

                // ApproveFlag 0 and 1 always notify; 2 notifies only when the sender is the
                // current account. For example, flag 2 with another user's account, or a null
                // flag, saves nothing and shows nothing.
                if(newsVo.ApproveFlag!=null&&newsVo.ApproveFlag==0){
                    dbSevice.saveNotice(notice);
                    SendlocalNotifiy_news(application,newsVo);
                }else if(newsVo.ApproveFlag!=null&&newsVo.ApproveFlag==1){
                    dbSevice.saveNotice(notice);
                    SendlocalNotifiy_news(application,newsVo);
                }else if(newsVo.ApproveFlag!=null&&newsVo.ApproveFlag==2&&notice.senduser.equals(qihuaJni.GetUserAccount())){
                    dbSevice.saveNotice(notice);
                    SendlocalNotifiy_news(application,newsVo);
                }
            }
        }
    }
    /**
     * ApproveFlag is unboxed in these comparisons, so a null flag would throw; case10087 only
     * calls this for 0, 1 or 2. Any other flag leaves the content empty.
     */
    public void SendlocalNotifiy_news( Context application,NewsVo newsVo) {
        showScreenActivity(application);
        String content="";
        if(newsVo.ApproveFlag==0){//待审批
            content="我的审批: "+newsVo.Subject;
        }else if(newsVo.ApproveFlag==2){//被驳回
            content="您的新闻被驳回";
        }else if(newsVo.ApproveFlag==1){
            content="新闻 : "+newsVo.Subject;
        }
        String title = "云信通";
        configNotification(application, newsVo.ID, title, content, "news", newsVo);
    }
    /**
     * Only notices whose SendStatus is empty or "0" and whose SeeFlag is not "1" continue; SeeFlag
     * must be non-null, and Type must parse as an int because it becomes the stored notice type.
     */
    private void case10086( Context application, String str) {
        if(str!=null&&str.length()>0){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            String id = qihuaJni.DecodeArgument(str, "id");
            int msgid = Integer.parseInt(id);
            if(dbSevice==null){
                dbSevice = getDbSevice(application);
            }
            Notice notice = dbSevice.getNotice(msgid);
            if(notice!=null&&(TextUtils.isEmpty(notice.SendStatus)||notice.SendStatus.equals("0"))&&!notice.SeeFlag.equals("1")){
                MessageNotice messageNotice= new MessageNotice();
                messageNotice.msgid = msgid;
                messageNotice.senduser = notice.sendUser;
                messageNotice.subject = notice.Subject;
                messageNotice.type = Integer.parseInt(notice.Type);
                messageNotice.senddate = notice.CreateTime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                // The notice is saved before the revoke and delete checks, so revoked or deleted
                // notices still enter the notice list but get no system notification.
                dbSevice.saveNotice(messageNotice);

                String Revoke = notice.Revoke;//0:未撤消 1:已撤消
                String Deleted = notice.Deleted;//0:正常 1:已删除
                if(!PreferenceHelper.getBoolean("isScreenLocked",false)){
                    // Only Type 2 refreshes the popup: subtype 1 selects code 1001, any other
                    // subtype 1002. Types 0 and 1 never refresh it.
                    if(Integer.parseInt(notice.Type)==2){
                        int showtype=notice.subtype.intValue()==1?1001:1002;
                        if(ScreenPopupManager.getInstance().notifyDataSetChanged(showtype)){
                        }
                    }
                }
                if(Revoke!=null&&Revoke.equals("1")){
                    return;
                }
                if(Deleted!=null&&Deleted.equals("1")){
                    return;
                }
                SendlocalNotifiy_notic(application, notice);
            }
        }
    }

    /**
     * Prefers the local user's Name when the sender account is found and the name is non-empty,
     * otherwise the sendname stored on the notice. With Type "2" and subtype 1 the content reads
     * as the name, the fixed suffix, the meeting-notice label, ": " and the subject.
     */
    public void SendlocalNotifiy_notic( Context application,Notice notice) {
        showScreenActivity(application);
        if(dbSevice==null){
            dbSevice = getDbSevice(application);
        }
        UserInfor infor = dbSevice.getUserByAccount(notice.sendUser);
        String name = notice.sendname;
        if(infor!=null&&infor.Name.length()>0){
            name=infor.Name;
        }
        name+="发出的";

        String type="";
        // Type values other than 0, 1 and 2 leave the label empty, so the content still holds the
        // name and subject.
        switch (Integer.parseInt(notice.Type)){
            case 0://公告
                type="公告";
                break;
            case 1://调查
                type="调查";
                break;
            case 2://通知
                type=notice.subtype.intValue()==1?"会议通知":"通知";
                break;
        }
        String content=name+type+": "+notice.Subject;
        String title = "云信通";
        configNotification(application, notice.ID, title, content, "notice", notice);
    }

    /**
     * Chat messages are looked up by the int "ID" extra; strarg is not used on this path.
     */
    private void case1( Context application, int id, String strarg) {
        if(dbSevice==null){
            dbSevice = getDbSevice(application);
        }
        Message msg = dbSevice.getMessageById(id);
        if(msg!=null){
            if (qihuaJni==null){
                qihuaJni = getQihuaJni(application);
            }
            // Messages sent by the current user, matched through the account of the user row for
            // GetUserID, are dropped before anything is saved.
            UserInfor myInfor = dbSevice.getUserById(qihuaJni.GetUserID());
            if(myInfor!=null&&msg.fromuser.equals(myInfor.Account)){
                return;
            }
            if(msg.seeflag==null||msg.seeflag.intValue()!=1){
                MessageNotice notice= new MessageNotice();
                // gid identifies the conversation: for totype 0 it is the other party's UserID
                // (touser when the current account sent it, fromuser otherwise); for any other
                // totype it is the GroupID found by the touser account. gid stays unset when the
                // lookup fails.
                if(msg.totype.intValue()==0){
                    if(msg.fromuser.equals(qihuaJni.GetUserAccount())){
                        UserInfor infor = dbSevice.getUserByAccount(msg.touser);
                        if(infor!=null){
                            notice.gid = infor.UserID;
                        }
                    }else{
                        UserInfor infor = dbSevice.getUserByAccount(msg.fromuser);
                        if(infor!=null){
                            notice.gid = infor.UserID;
                        }
                    }
                }else{
                    ChatGroup group = dbSevice.getChatGroupByAccount(msg.touser);
                    if(group!=null){
                        notice.gid = group.GroupID;
                    }
                }
                notice.msgid = msg.ID;
                notice.senduser = msg.fromuser;
                String content="";
                // Text (0) and unknown types show the message content; types 5 to 9 show a
                // bracketed placeholder instead of the content.
                switch (msg.msgtype) {
                    case 0:
                        content+=msg.content;
                        break;
                    case 5:
                        content="[文件]";
                        break;
                    case 6:
                        content="[图片]";
                        break;
                    case 7:
                        content="[语音]";
                        break;
                    case 8:
                        content="[小视频]";
                        break;
                    case 9:
                        content="[系统通知]";
                        break;
                    default:
                        content+=msg.content;
                        break;
                }
                notice.subject = content;
                // Type -1 marks chat entries in the notice list, apart from the positive codes
                // used for the other kinds.
                notice.type = -1;
                notice.senddate = msg.sendtime;
                if(dbSevice==null){
                    dbSevice = getDbSevice(application);
                }
                // System-notice messages (msgtype 9) are neither saved nor shown.
                if(msg.msgtype.intValue()!=9){
                    dbSevice.saveNotice(notice);
                    // When IsDeviceLogin(1) returns 1 and the stored client state is true, the
                    // notice is saved but no notification is raised.
                    if (qihuaJni.IsDeviceLogin(1) == 1
                            && Save.getClientState(application)) {
                        //此时不弹出通知
                    }else{
                        notifiyManager(application,msg, notice);
                    }
                }
            }
        }
    }

    /**
     * Posts the single chat notification. Group messages whose group show type is 1 return before
     * any broadcast, counter change or notification.
     */
    public void notifiyManager( Context context, Message message, MessageNotice showMessage){
        if(message==null){
            return;
        }
        final int notificionID = message.msgid;
        final int msgtype;
        if (message.totype.intValue() == 1) {
            msgtype = getQihuaJni(context).GetGroupMsgShowType(
                    message.touser + "");
        } else {
            msgtype = 0;
        }
        if ((msgtype == 1)) {
            return;
        }
        // 判断是否锁屏状态
        boolean isScreenLocked=PreferenceHelper.getBoolean("isScreenLocked",false);
        // The lock decision here comes from PowerManager.isScreenOn: when the screen is off,
        // existing screen-notice activities are popped and a fresh ScreenNoticeActivity is started
        // as a new task.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        isScreenLocked = !pm.isScreenOn();
        context.sendBroadcast(new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE"));
        if (isScreenLocked) {
            ScreenManager.getScreenManager().popAllScreenNoticeActivity();
            Intent intent = new Intent(context,ScreenNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String qihuaName = "云信通";
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // An unknown sender ends the method after the broadcast and any lock-screen activity, but
        // before the counter, the badge and the notification.
        UserInfor infor = dbSevice.getUserByAccount(showMessage.senduser);
        if (infor == null) {
            return;
        }
        number++;

        // One-to-one messages show the sender name in brackets followed by the subject; a group
        // message that finds its group swaps in the group name and puts the sender before the
        // subject.
        String content="（来自:"+infor.Name+"）"+showMessage.subject;

        if(message.totype.intValue() ==1){//群组消息
            ChatGroup group = dbSevice.getChatGroupByAccount(message.touser);
            if(group!=null){
                content="（来自讨论组:"+group.Groupname+"）"+infor.Name+":"+showMessage.subject;
            }
        }

        // Clears every notification this app has posted, including those from configNotification,
        // and then posts under the fixed id 12580, so at most one chat notification is visible at
        // a time.
        notificationManager.cancelAll();

        RemoteViews contentView = new RemoteViews(context.getPackageName(),
                R.layout.notification);// 加载自定义的布局文件
        contentView.setImageViewResource(R.id.notification_icon,
                R.drawable.qihua_app_icon); // 设置通知图标
        contentView.setTextViewText(R.id.notification_title, qihuaName);
        contentView.setTextViewText(R.id.notification_name, content);
        contentView.setTextViewText(R.id.notification_time,
                StringUtils.formatSmartDateTimeChatNotice(new Date(System
                                .currentTimeMillis()),
                        "HH:mm"));
        // The inbox style carries just the one latest line, because the previous notification was
        // cancelled.
        NotificationCompat.InboxStyle stype = new NotificationCompat.InboxStyle();
        stype.setBigContentTitle(qihuaName);
        stype.addLine(content);
            builder.setStyle(stype);
            builder.setContentTitle(qihuaName);
            builder.setContentText(content);
            builder.setTicker(content);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.qihua_app_icon);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);

        // 点击跳转到指定页面
        Intent messageIntent = new Intent(context, IntentSkipActivity.class);
        // The tap extras pass the message and the "chat" flag, plus the group for group messages.
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        messageIntent.putExtra("message", message);
        messageIntent.putExtra("flag", "chat");
        if(message.totype.intValue() ==1){
            if(dbSevice==null){
                dbSevice = getDbSevice(context);
            }
            ChatGroup group = dbSevice.getChatGroupByAccount(message.touser);
            if(group!=null){
                messageIntent.putExtra("ChatGroup", group);
            }
        }
        // Request code 1 is shared by every chat notification, and FLAG_UPDATE_CURRENT overwrites
        // the extras, so a tap always opens the most recent message.
        PendingIntent pendingintent = PendingIntent.getActivity(context, 1,
                messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingintent);
        Notification notification = builder.build();
        // Sound needs GetRingType 0 and vibration needs GetMsgShowType 0; group messages also need
        // the group show type to be 0, and msgtype 9 never rings or vibrates. Vibration is a
        // single 500 ms pulse.
        if (message.totype.intValue() == 0) {
            if (getQihuaJni(context).GetRingType() == 0
                    && message.msgtype.intValue()!=9) {
                playNotification(context);

            }
            if (getQihuaJni(context).GetMsgShowType() == 0
                    && message.msgtype.intValue()!=9) {
                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        } else {
            if (getQihuaJni(context).GetRingType() == 0
                    && getQihuaJni(context).GetGroupMsgShowType(
                    message.touser) == 0
                    && message.msgtype.intValue()!=9) {
                playNotification(context);
            }
            if (getQihuaJni(context).GetMsgShowType() == 0
                    && getQihuaJni(context).GetGroupMsgShowType(
                    message.touser) == 0
                    && message.msgtype.intValue()!=9) {
                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }
        // The badge count persists under the "notification" key, is incremented once per posted
        // notification, and the saved value is read back for ShortcutBadger while the local value
        // goes to the Xiaomi helper before notify.
        SharedUtil shareUtil = new SharedUtil(context);
        int shareNumber = shareUtil.getIntValueByKey("notification");
        shareNumber = shareNumber + 1;
        shareUtil.saveIntValue("notification", shareNumber);
        ShortcutBadger.applyCount(context, shareUtil.getIntValueByKey("notification"));
        XiaomiHomeBadger.xiaoMiBadge(notification, shareNumber);
        notificationManager.notify(12580, notification);
    }
    /**
     * Unlike notifiyManager, this decides from the stored "isScreenLocked" preference. The
     * new-message broadcast is sent in every case, and the screen-notice activity is restarted
     * only when the flag is true.
     */
    private void showScreenActivity( Context application) {
        boolean isLock = PreferenceHelper.getBoolean("isScreenLocked", false);

        application.sendBroadcast(new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE"));
        if(isLock){
            ScreenManager.getScreenManager().popAllScreenNoticeActivity();
            Intent intent = new Intent(application,ScreenNoticeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    /**
     * id is both the notification id and the PendingIntent request code, so each item keeps its
     * own notification and tap extras, and a repeat id replaces the earlier one. data must
     * implement Serializable or the cast throws ClassCastException.
     */
    public void configNotification(Context application, int id,String title, String content,String intentParam,Object data) {
        NotificationManager notificationManager = (NotificationManager) application
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(application);
        RemoteViews contentViewRemote = new RemoteViews(application.getPackageName(),
                R.layout.notification);// 加载自定义的布局文件
        contentViewRemote.setImageViewResource(R.id.notification_icon,
                R.drawable.qihua_app_icon); // 设置通知图标
        contentViewRemote.setTextViewText(R.id.notification_time,
                StringUtils.formatSmartDateTimeChatNotice(new Date(System
                                .currentTimeMillis()),
                        "HH:mm"));
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.qihua_app_icon);
        // For example, GetMsgShowType 0 gives lights plus vibration, and any other value gives
        // lights only.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | (getQihuaJni(application).GetMsgShowType() == 0 ? Notification.DEFAULT_VIBRATE : 0));
        Intent intent = new Intent(application, IntentSkipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", (Serializable) data);
        intent.putExtra("flag", intentParam);
        PendingIntent pendingintent = PendingIntent.getActivity(application, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingintent);
        Notification notification = builder.build();

        SharedUtil shareUtil = new SharedUtil(application);
        int shareNumber = shareUtil.getIntValueByKey("notification");
        shareNumber = shareNumber + 1;
        shareUtil.saveIntValue("notification", shareNumber);
        ShortcutBadger.applyCount(application, shareUtil.getIntValueByKey("notification"));
        XiaomiHomeBadger.xiaoMiBadge(notification, shareNumber);
        notificationManager.notify(id, notification);

        // Sound is played by the app after posting, rather than through notification defaults, and
        // only when GetRingType returns 0.
        if (getQihuaJni(application).GetRingType() == 0) {
            playNotification(application);
            MLog.i("tag", "play notification");
        }else{
            MLog.i("tag", "notification ring close");
        }

    }

    /**
     * Reuses the static player created on first call, and a call while it is playing only logs
     * before start. Any exception is printed and not rethrown, so a failed playback never stops
     * the notification flow.
     */
    public  void playNotification(Context context) {
        try {
            if (mMediaPlayer == null) {
                if("yxt".equals("yq")){
                    mMediaPlayer = MediaPlayer
                            .create(context, R.raw.twinkle);
                } else {
                    mMediaPlayer = MediaPlayer
                            .create(context, R.raw.shuidi);
                }
            }
            if(mMediaPlayer.isPlaying()){
                MLog.i("tag", "notification stop mMediaPlayer");
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The application context must be a QIhuaAPP, since it is cast to reach the database helper;
     * the result is cached in dbSevice for later calls.
     */
    public ApprovalDao getDbSevice(Context ctx) {
        if (dbSevice == null) {
            dbSevice = ((QIhuaAPP) ctx.getApplicationContext())
                    .getDatabaseHelper();
        }
        return dbSevice;
    }

    /**
     * Fetched once from QIhuaAPP.getJni and cached; the case methods and notifiyManager all go
     * through this instance.
     */
    public QihuaJni getQihuaJni(Context ctx) {
        if (qihuaJni == null) {
            qihuaJni = QIhuaAPP.getJni(ctx);
        }
        return qihuaJni;
    }
}
