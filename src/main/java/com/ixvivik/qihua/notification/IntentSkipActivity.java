/*
 * Handles a tap on a notification: it clears the stored notification count and the launcher badge,
 * then decides whether and where to route the user. initData works through a chain of gates: not
 * logged in, a lock screen already open, an active network call, and an open WebViewActivity that
 * must agree before routing goes on. dealData then picks a handler from the "flag" extra. Most
 * handlers report the item as seen through mQihuaJni.SetSeeInfo, start InformationActivity with
 * CLEAR_TOP and an auth flag, and stack the detail screen above it. The activity finishes after
 * routing in every branch.
 */
package com.ixvivik.qihua.notification;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.StartPageActivity;
import com.ixvivik.qihua.base.BaseNewActivity;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.soft.remind.RemindActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;

public class IntentSkipActivity extends BaseNewActivity {
    /**
     * Used by WebViewActivity.intentSkip to say whether routing may go on: true lets dealData run,
     * false keeps the user on the web page.
     */
    public interface IntentSkipListener{
        public void callback(boolean success);
    }

    @Override
    public void initViewFromXML() {
        // Hides this activity's window, since it only forwards to other screens and shows no UI of
        // its own.
        setVisible(false);
        // Clears both the stored "notification" counter and the app icon badge as soon as any
        // notification is opened, before the login and lock checks run.
        new SharedUtil(this).saveIntValue("notification", 0);
        ShortcutBadger.applyCount(this, 0);


    }
    /**
     * Handles the "news" flag. A revoked item (Revoke == 1) opens nothing. Otherwise
     * InformationActivity is started first so it sits under the news page in the back stack.
     */
    public void DataNews(){//新闻通知处理
        Intent i;
        NewsVo obj = (NewsVo)getIntent().getSerializableExtra("message");
        if(obj!=null){
            if (obj==null||obj.Revoke != 1) {//不是撤回消息
                Class target = WebViewActivity.class;
                // An ApproveFlag of 0 routes to AuditActivity, and such items are not reported as
                // seen. A null ApproveFlag is treated like any other value and opens
                // WebViewActivity.
                if (null!=obj.ApproveFlag&&0==obj.ApproveFlag.intValue()){//要审核的新闻信息
                    target = AuditActivity.class;
                }else{
                    mQihuaJni.SetSeeInfo(4, obj.ID);
                }
                i = new Intent(this,InformationActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("isNeedShowAuthPage", true);
                // Only the news path adds the "from" = "skip" extra to InformationActivity.
                i.putExtra("from", "skip");
                startActivity(i);
                startActivity(
                        new Intent(this, target)
                                .putExtra("key_intowebviewpage", obj.URL)
                                .putExtra("key_webviewpagetitle", obj.Subject)
                                .putExtra("key_compytitle", obj.Type + "")
                                .putExtra("data", obj)
                                .putExtra("titleType", "xinwen"));

            }
        }
    }
    /**
     * Opens a Notice in WebViewActivity for DataAppMsg. It does not start InformationActivity
     * itself because the caller already did. A null notice, or one whose Revoke string is "1",
     * opens nothing.
     */
    public void switchToNoticeWebView(Notice obj){
        if(obj!=null && !(obj.Revoke != null && obj.Revoke.equals("1"))){
            mQihuaJni.SetSeeInfo(1, obj.ID);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("key_intowebviewpage", obj.URL)
                    .putExtra("key_webviewpagetitle", obj.Subject)
                    .putExtra("key_compytitle", obj.Type + "")
                    .putExtra("data", obj)
                    .putExtra("titleType", "tongzhi");
            startActivity(intent);
        }
    }
                   

    @Override
    public void initListener() {

    }

    /**
     * Runs the gates in order, and each one can end the activity before any routing. Login comes
     * first, so a logged-out user always lands on StartPageActivity.
     */
    @Override
    public void initData() {
        if (!Save.isLogged(getApplicationContext())) {
            startActivity(new Intent(IntentSkipActivity.this, StartPageActivity.class));
            finish();
            return;
        }
        // If either the password or the gesture unlock screen is already open, the tap is dropped
        // and nothing is routed.
        Activity lock = ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
        Activity lockGesture = ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);
        // 解锁页面已打开
        if(lock != null || lockGesture != null){
            finish();
            return ;
        }
        // TongHuaActivity通话页面启动
        final Activity activity = ScreenManager.getScreenManager().getActivity(TongHuaActivity.class);
        if (activity != null) {
            new CommonAlertDialog().show("","\u662f\u5426\u6302\u65ad\u7f51\u7edc\u7535\u8bdd","\u53d6\u6d88","\u786e\u5b9a",new CommonAlertDialog.ResultCallback(){

                @Override
                public void onCallBack(boolean result) {
                    if(result){
                        ((TongHuaActivity)activity).endCall();
                        intentSkip();

                    }else{
                        finish();
                    }
                }
            },IntentSkipActivity.this);
        }else{
            intentSkip();
        }
    }

    /**
     * If a WebViewActivity is alive, that page is asked through its callback before routing.
     * Otherwise dealData runs at once.
     */
    private void intentSkip(){
        Activity activity = ScreenManager.getScreenManager().getActivity(WebViewActivity.class);
        if (activity != null) {
            ((WebViewActivity)activity).intentSkip(new IntentSkipListener() {
                @Override
                public void callback(boolean success) {
                    if(success){
                        dealData();

                    } else {
                        // When the web page refuses, any ScreenNoticeActivity is popped and a
                        // plain WebViewActivity intent with no extras is started, so the user goes
                        // back to the web page.
                        ScreenManager.getScreenManager().popActivity(ScreenNoticeActivity.class);
                        finish();
                        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
                        startActivity(intent);


                    }
                }
            });

        } else {
            dealData();
        }
    }

    /**
     * Refreshes the shared data manager before dispatching, so later lookups such as getNoticeById
     * and getTelNoticeById see fresh data. Flags are checked in a fixed order and each match
     * finishes and returns. A missing flag gives null, which matches nothing.
     */
    private void dealData(){
        QIhuaAPP.getInstance().getDataManager().refresh();
        try {
            if ("news".equals(getIntent().getStringExtra("flag"))) {
                DataNews();
                finish();
                return;

            }
            if ("notice".equals(getIntent().getStringExtra("flag"))) {
                DataNotice();
                finish();
                return;

            }
            if ("chat".equals(getIntent().getStringExtra("flag"))) {
                DataMessage();
                finish();
                return;

            }
            if ("telNotice".equals(getIntent().getStringExtra("flag"))) {
                DataTelNotice();
                finish();
                return;

            }
            if ("remind".equals(getIntent().getStringExtra("flag"))) {
                DataRemind();
                finish();
                return;

            }
            if ("confSummary".equals(getIntent().getStringExtra("flag"))) {
                DataConfSummary();
                finish();
                return;

            }
            if ("appMessage".equals(getIntent().getStringExtra("flag"))) {
                DataAppMsg();
                finish();
                return;

            }
            if ("flow".equals(getIntent().getStringExtra("flag"))) {
                DataFlow();
                finish();
                return;

            }
            if ("approval".equals(getIntent().getStringExtra("flag"))) {
                DataApproval();
                finish();
                return;

            }
            // Both "schedule" and "scheduleRemind" go to the same handler.
            if ("schedule".equals(getIntent().getStringExtra("flag")) ||
                    "scheduleRemind".equals(getIntent().getStringExtra("flag"))) {
                DataSchedule();
                finish();
                return;

            }

            // Any other or missing flag only opens InformationActivity.
            Intent checkFinger = new Intent(this, InformationActivity.class);
            checkFinger.putExtra("isNeedShowAuthPage", true);
            checkFinger.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(checkFinger);


        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }


    @Override
    public void fillView() {
    }

    /**
     * Reloads the schedule from ScheduleDao by the ID in the extra instead of trusting the extra.
     * The stored copy decides visibility and is the one passed to the detail screen.
     */
    private void DataSchedule(){
        Schedule data = (Schedule) getIntent().getSerializableExtra("message");
        if (data != null) {
            Schedule schedule= null;
            schedule = ScheduleDao.getInstance().getById(data.ID);
            if (schedule != null) {
                // Seen is reported only when the stored record exists.
                mQihuaJni.SetSeeInfo(11,schedule.ID);
            }
            // InformationActivity opens even when the schedule cannot be shown, so a toast appears
            // over it instead of the detail page.
            Intent i = new Intent(IntentSkipActivity.this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            // A missing record and RevokeFlag == 1 show the same message. DeleteMe == 1 shows a
            // different one. Only when neither holds does the detail open.
            if (schedule ==null || schedule.RevokeFlag == 1) {
                Toast.makeText(this,"\u8be5\u65e5\u7a0b\u5df2\u88ab\u5220\u9664\uff0c\u4e0d\u53ef\u770b",Toast.LENGTH_SHORT).show();
            }else if(schedule.DeleteMe == 1){
                Toast.makeText(this,"\u8be5\u65e5\u7a0b\u4e0d\u53ef\u770b",Toast.LENGTH_SHORT).show();
            }else{
                Intent intent = new Intent(this, ScheduleDetailActivity.class);
                intent.putExtra("schedule",schedule);

                startActivity(intent);
            }
        }
    }
    
    /**
     * The approval list opens without extras, so the ID in the extra is used only for the seen
     * report.
     */
    private void DataApproval(){
        ApproveMsg obj = (ApproveMsg) getIntent().getSerializableExtra("message");
        if (null != obj){
            mQihuaJni.SetSeeInfo(10, obj.ID);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            startActivity(new Intent(this, ApprovalMsgActivity.class));
        }
    }

    /**
     * Opens the detail for a flow. A flowtype of 1 gives the car detail, and any other value, e.g.
     * 2, gives the seal detail. Both receive the ID as "flowId".
     */
    private void DataFlow(){
        YqflowInfo info = (YqflowInfo) getIntent().getSerializableExtra("message");
        if (info != null){
            mQihuaJni.SetSeeInfo(10, info.ID);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            if (info.flowtype == 1){
                i = new Intent(this, ApplyCarDetailActivity.class);
            }else{
                i = new Intent(this, ApplySealDetailActivity.class);
            }
            i.putExtra("flowId", info.ID);
            startActivity(i);
        }
    }

    /**
     * Passes the URL and object but no "key_webviewpagetitle", unlike the news and notice paths.
     * This type's ID field is the lowercase "id".
     */
    private void DataConfSummary(){//会议纪要通知处理
        ConfNoticeSummary obj = (ConfNoticeSummary)getIntent().getSerializableExtra("message");
        if (obj!=null){
            mQihuaJni.SetSeeInfo(9, obj.id);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            i = new Intent(this, WebViewActivity.class);
            i.putExtra("key_intowebviewpage", obj.URL);
            i.putExtra("data", obj);
            i.putExtra("titleType", "confSummary");
            startActivity(i);
        }
    }

    /**
     * Branches on servtype after InformationActivity is open.
     */
    private void DataAppMsg(){
        AppMessage obj = (AppMessage) getIntent().getSerializableExtra("message");
        if(obj!=null){
            mQihuaJni.SetSeeInfo(7, obj.ID);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            switch (obj.servtype) {
                // Types 5 and 6 load the Notice by relationid. A missing one gives null, and
                // switchToNoticeWebView then opens nothing.
                case 5:
                case 6: {
                    Notice note =
                            QIhuaAPP.getInstance().getDataManager().getNoticeById(obj.relationid);
                    switchToNoticeWebView(note);
                    break;
                }
                // Type 4 loads ExtData as the page URL under a fixed escaped title.
                case 4: {
                    i = new Intent(this, WebViewActivity.class);
                    i.putExtra("key_intowebviewpage", obj.ExtData);
                    i.putExtra("key_webviewpagetitle", "\u8bf7\u5047\u8bb0\u5f55");
                    i.putExtra("data", obj);
                    i.putExtra("titleType", "CNLEAVE");
                    startActivity(i);

                    break;
                }
                // Any other servtype leaves the user on InformationActivity.
                default:
                    break;
            }
        }
    }

    /**
     * The numeric Type picks both the seen code and the titleType. A Type outside 0–2 sends no
     * seen report and leaves titleType as "", but the page still opens.
     */
    private void DataNotice(){//通知处理
        Notice obj = (Notice)getIntent().getSerializableExtra("message");
        if (obj!=null){
            String titleType = "";
            switch (Integer.parseInt(obj.Type)){//根据Notice的类型
                case 0:{//普通公告
                    mQihuaJni.SetSeeInfo(2, obj.ID);
                    titleType = "gonggao";
                    break;
                }
                case 1:{//问卷调查
                    mQihuaJni.SetSeeInfo(3, obj.ID);
                    titleType = "diaocha";
                    break;
                }
                case 2:{//普通通知
                    // A subtype of 1 reports code 8 instead of 1.
                    if (obj.subtype==1){
                        mQihuaJni.SetSeeInfo(8, obj.ID);
                    }
                    else{
                        mQihuaJni.SetSeeInfo(1, obj.ID);
                    }
                    titleType = "tongzhi";
                    break;
                }
            }
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            startActivity(
                    new Intent(this, WebViewActivity.class)
                            .putExtra("key_intowebviewpage", obj.URL)
                            .putExtra("key_webviewpagetitle", obj.Subject)
                            .putExtra("key_compytitle", obj.Type + "")
                            .putExtra("data", obj)
                            .putExtra("titleType", titleType));
        }
    }
    /**
     * Routes a chat notification by totype, and no seen report is sent here. A null message, or a
     * group chat with no "ChatGroup" extra, only opens InformationActivity. A totype other than 0
     * or 1 opens nothing.
     */
    private void DataMessage(){//消息处理
        Message obj = (Message)getIntent().getSerializableExtra("message");
        if (obj==null){
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }else if (obj.totype==0) {
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            //单聊
            i = new Intent(this, ChatMessageAcivity.class);
            // CLEAR_TOP on the chat screen means an existing ChatMessageAcivity above it in the
            // task is reused instead of stacked.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("User", obj.userInfor);
            startActivity(i);

        } else if (obj.totype==1) {
            // The group comes from its own "ChatGroup" extra, not from the message object.
            ChatGroup group = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");
            if (group==null){
                Intent i = new Intent(this, InformationActivity.class);
                i.putExtra("isNeedShowAuthPage", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else{
                //群聊
                MLog.i("mmm", "group = " + group);
                MLog.i("mmm", "group = " + group.GroupAccount);
                Intent i = new Intent(this, InformationActivity.class);
                i.putExtra("isNeedShowAuthPage", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                i = new Intent(this, ChatMessageAcivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ChatGroup", group);
                startActivity(i);

            }

        }
    }

    /**
     * Routes a reminder by RemindType. Type 1 opens the reminder list, type 5 a phone notice, and
     * any other value its linked Notice. Where the linked item cannot be found, the list opens
     * instead.
     */
    private void DataRemind(){
        Recvremind obj = (Recvremind) getIntent().getSerializableExtra("message");
        if (obj!=null) {
            mQihuaJni.SetSeeInfo(6, obj.ID);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            if (obj.RemindType==1) {
                startActivity(new Intent(this, RemindActivity.class));
            } else if (obj.RemindType == 5) {
                TelNotice note = QIhuaAPP.getInstance().getDataManager().getTelNoticeById(obj.NotifyId);
                // Code 5 is reported for NotifyId before the lookup result is checked, so it is
                // sent even when the phone notice is not found.
                mQihuaJni.SetSeeInfo(5, obj.NotifyId);
                // An ID of 0 counts as not found, the same as null.
                if (note==null || note.ID==0){//找不到电话通知时打开提醒列表
                    startActivity(new Intent(this, RemindActivity.class));
                }else{
                    Intent in = new Intent(this, TelNoticeDetailActivity.class);
                    in.putExtra("TelNotice", note);
                    startActivity(in);
                }

            } else {
                Notice note =
                        QIhuaAPP.getInstance().getDataManager().getNoticeById(obj.NotifyId);
                // ID is checked for null before the comparison with 0, so a notice with no ID does
                // not throw while its ID is unboxed.
                if (note==null || note.ID==null || note.ID==0){//找不到关联的Notice时打开提醒列表
                    startActivity(new Intent(this, RemindActivity.class));
                }else{
                    startActivity(new Intent(this, WebViewActivity.class)
                            .putExtra("key_intowebviewpage", note.URL)
                            .putExtra("key_webviewpagetitle", note.Subject)
                            .putExtra("key_compytitle", note.Type + "")
                            .putExtra("data", note)
                            .putExtra("titleType", "tongzhi"));

                }
            }
        }
    }

    /**
     * Opens the phone notice from the object in the extra, with no lookup, after reporting it seen
     * with code 5.
     */
    private void DataTelNotice(){
        TelNotice data = (TelNotice)getIntent().getSerializableExtra("message");
        if (data!=null){
            mQihuaJni.SetSeeInfo(5, data.ID);
            Intent i = new Intent(this, InformationActivity.class);
            i.putExtra("isNeedShowAuthPage", true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            i = new Intent(this, TelNoticeDetailActivity.class);
            i.putExtra("TelNotice", data);
            startActivity(i);
        }
    }

}
