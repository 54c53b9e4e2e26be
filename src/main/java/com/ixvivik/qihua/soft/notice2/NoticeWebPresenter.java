/*
 * Drives a web-view screen that shows one notice-like record (target, typed by noticeType) and
 * decides the title, the bottom bar and the title-bar menu from that type and the URL that is
 * loaded. As pages load, the activity calls updateBottomBar or onUrlChanged, and both rebuild
 * menuItems through prepareMenu. prepareMenu also points the collect, forward, remind and meeting
 * helpers at the resolved Notice or ConfNoticeSummary, so a later showMenu tap acts on whatever
 * the last prepared page chose. Back presses and skip requests on some pages run a JavaScript
 * prompt that carries a request code, and handleActionResult switches on those same codes to
 * finish, go back or call skipListener. onActivityResult reads user picks from the shared
 * ChooseSelection.selectedUsers list.
 */
package com.ixvivik.qihua.soft.notice2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.view.ADWebView;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

public class NoticeWebPresenter {
    private BaseActivity activity;
    private TitleBarMenu titleBarMenu;
    private QihuaJni qihuaJni;
    /**
     * Runtime type depends on noticeType: a Notice for "tongzhi" and "APPROVE_TYPE_CONFLEAVE", a
     * ConfNoticeSummary for "confSummary", and an AppMessage for "CNLEAVE"; the casts below rely
     * on this pairing.
     */
    private Object target;
    private String noticeType;
    private ApprovalDao noticeApi;
    private ADWebView webContainer;
    /**
     * Created in the constructor, so it posts to that thread's Looper; it holds the delayed finish
     * and is cleared by request code 300.
     */
    private Handler handler;

    /**
     * Shared label list: prepareMenu rebuilds it and showMenu displays it, dispatching by label
     * text.
     */
    private List<String> menuItems = new ArrayList<>();

    private CollectionHelper collectHandler;
    private NoticeRemindHelper remindHandler;
    private NoticeForwardHelper forwardHandler;
    private MeetingNoticeHelper editHandler;
    private final UserSelection userChooser;

    /**
     * Set by setSkipListener and answered later in handleActionResult case 600.
     */
    IntentSkipActivity.IntentSkipListener skipListener;

    /**
     * Every helper receives the same target; the remind, forward and meeting helpers also get this
     * presenter. The Handler binds to the calling thread, so construct this on a thread that has a
     * Looper.
     */
    public NoticeWebPresenter(BaseActivity activity, Object target, String noticeType, ADWebView webContainer){
        this.activity = activity;
        this.target = target;
        this.noticeType = noticeType;
        this.webContainer = webContainer;
        this.handler = new Handler();

        qihuaJni = QIhuaAPP.getInstance().getQihuaJni();
        noticeApi = QIhuaAPP.getInstance().getDatabaseHelper();
        titleBarMenu = new TitleBarMenu(activity);
        userChooser = new UserSelection();

        collectHandler = new CollectionHelper(qihuaJni, noticeApi,
                target, activity);

        remindHandler = new NoticeRemindHelper(activity, qihuaJni, noticeApi, target, this);

        forwardHandler = new NoticeForwardHelper(activity, qihuaJni, noticeApi, target, this);

        editHandler = new MeetingNoticeHelper(activity, qihuaJni, noticeApi, target, this);
    }

    /**
     * noticeType must be non-null or equals throws; an unknown type leaves the TextView unchanged,
     * and both leave types share the same title.
     */
    public void setTitleByType(TextView textView){
        if (noticeType.equals("tongzhi")) {
            textView.setText("通知");
        } else if (noticeType.equals("gonggao"))
            textView.setText("公告");
        else if (noticeType.equals("diaocha"))
            textView.setText("调查");
        else if (noticeType.equals("xinwen"))
            textView.setText("新闻");
        else if (noticeType.equals("confSummary"))
            textView.setText("会议纪要");
        else if (noticeType.equals("CNLEAVE"))
            textView.setText("请假记录");
        else if (noticeType.equals("flow_instruction"))
            textView.setText("审批说明");
        else if (noticeType.equals("APPROVE_TYPE_CONFLEAVE"))
            textView.setText("请假记录");
    }

    /**
     * Empties the menu and refills it from the type and URL; if no branch matches the type and
     * target class, the menu stays empty. For "gonggao" and "xinwen" only "收藏" is added and the
     * helpers keep the target given in the constructor. URLs are matched with endsWith, so a query
     * string must already be stripped; updateBottomBar does this, but onUrlChanged passes its URL
     * unchanged.
     */
    private void prepareMenu(String type, String url) {
        menuItems.clear();

        if (type.equals("tongzhi") && target instanceof Notice) {
            //通知

            Notice notice = (Notice) target;
            ///通知id对应的会议纪要
            ConfNoticeSummary summary = noticeApi.findConfNoticeSummary(notice.ServID);

            menuItems.clear();
            if (null == notice || TextUtils.isEmpty(url)) {
                return;
            }

            // A URL such as ".../notice/detail.do" gets the full notice menu;
            // ".../notice/toMeetingSummary.do" gets a fixed pair bound to the looked-up summary.
            if (url.endsWith("/notice/detail.do")) {
                //通知详情
                addNoticeMenuItems(notice);
                collectHandler.setItem(notice);
                forwardHandler.setItem(notice);
            } else if (!TextUtils.isEmpty(url) && url.endsWith("/notice/toMeetingSummary.do")) {
                //会议纪要

                menuItems.add("收藏");
                menuItems.add("转发");

                collectHandler.setItem(summary);
                forwardHandler.setItem(summary);
            }
        } else if (type.equals("gonggao") || type.equals("xinwen")) {
            //公告和新闻

            menuItems.add("收藏");
        } else if (type.equals("confSummary") && target != null && target instanceof ConfNoticeSummary) {
            //会议纪要详情
            bindSummaryMenu(url);
        } else if (type.equals("CNLEAVE") && target != null && target instanceof AppMessage) {
            //请假相关 审批类型

            bindLeaveActions();
        } else if (type.equals("APPROVE_TYPE_CONFLEAVE") && target != null && target instanceof Notice) {
            //请假相关 app端使用 会议通知类型 不是审批记录类型

            bindNoticeActions();
        }
    }

    /**
     * The target itself is the Notice, so all four helpers are bound to it before the menu is
     * built.
     */
    private void bindNoticeActions() {
        Notice notice = (Notice) target;

        collectHandler.setItem(notice);
        remindHandler.setNotice(notice);
        forwardHandler.setItem(notice);
        editHandler.setNotice(notice);

        if (null != notice) {
            addNoticeMenuItems(notice);
        }
    }

    /**
     * Resolves the Notice through the message's relationid; the helpers are bound even when the
     * lookup returns null, but menu entries are only added for a found notice.
     */
    private void bindLeaveActions() {
        AppMessage message = (AppMessage) target;

        Notice notice = noticeApi.getNoticeByServId(message.relationid);

        collectHandler.setItem(notice);
        remindHandler.setNotice(notice);
        forwardHandler.setItem(notice);
        editHandler.setNotice(notice);

        if (null != notice) {
            addNoticeMenuItems(notice);
        }
    }

    /**
     * When the summary's notice is found and the detail page is loaded, the menu follows that
     * notice; in every other case, for example the summary page itself or a missing notice, it
     * shows "收藏" and "转发" bound to the summary target.
     */
    private void bindSummaryMenu(String url) {
        ConfNoticeSummary summary1 = (ConfNoticeSummary) target;
        Notice notice = noticeApi.getNoticeByServId(summary1.noticeid);

        if(null != notice){
            editHandler.setNotice(notice);
        }

        if (null != notice && !TextUtils.isEmpty(url) && url.endsWith("/notice/detail.do")) {
            addNoticeMenuItems(notice);
            collectHandler.setItem(notice);
            forwardHandler.setItem(notice);
        } else {
            menuItems.add("收藏");
            menuItems.add("转发");

            collectHandler.setItem(target);
            forwardHandler.setItem(target);
        }
    }

    /**
     * Rebuilds only the menu; the bottom bar is left as it is.
     */
    public void onUrlChanged(String url){
        prepareMenu(noticeType, url);
    }

    /**
     * 通知
     */
    private void addNoticeMenuItems(Notice notice) {
        //会议通知"追加与会人","编写会议纪要", "修改会议纪要",转发
        if (null != notice && null != notice.subtype && notice.subtype.intValue() == 1 && !TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")) {
            // Reached only for subtype 1 with SendFlag "1". fwid 0 and modifyid 0 give "追加与会人"
            // plus the minutes entry and "变更"; fwid 0 with modifyid 5 gives only "变更"; a non-zero
            // fwid adds none of these.
            if (notice.fwid == 0 && notice.modifyid == 0) {

                menuItems.add("追加与会人");

                // The choice between writing and editing minutes depends on whether any summary is
                // stored for this ServID; intValue needs ServID to be non-null.
                int count = noticeApi.countConfNoticeSummary(notice.ServID.intValue());

                if (count == 0) {
                    menuItems.add("编写会议纪要");
                }else{
                    menuItems.add("修改会议纪要");
                }
            }
            if (notice.fwid == 0) {
                menuItems.add("变更");
            }
        }

        // Reached for every notice, so the common entries follow any meeting entries.
        addCommonMenuItems();
    }

    /**
     * Order is "收藏", then "提醒", then "转发"; each optional entry needs both SupportService and
     * AuthServiceCreate to return non-zero for its service number, and "提醒" is never offered for
     * "confSummary".
     */
    private void addCommonMenuItems() {
        //收藏
        menuItems.add("收藏");
        //添加提醒功能
        if (!noticeType.equals("confSummary") && qihuaJni.SupportService(10) != 0
                && qihuaJni.AuthServiceCreate(10) != 0) {
            menuItems.add("提醒");
        }
        //转发
        if (qihuaJni.SupportService(3) != 0 && qihuaJni.AuthServiceCreate(3) != 0) {
            menuItems.add("转发");
        }
    }

    /**
     * For a "tongzhi" Notice it also sets the web view's notice id, even when the notice is
     * revoked; Revoke "1" makes it false. Announcements, news and summaries count as viewable
     * whenever target is non-null.
     */
    public boolean isNoticeViewable(){
        boolean flag = false;

        if(null != target){
            if(target instanceof Notice && noticeType.equals("tongzhi")){
                webContainer.setNoticeId(((Notice) target).ServID);
                if(((Notice) target).Revoke == null || !((Notice) target).Revoke.equals("1")){
                    flag = true;
                }
            }else if(noticeType.equals("gonggao") || noticeType.equals("xinwen")){
                flag = true;
            } else if (noticeType.equals("confSummary")){
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Covers the types that isNoticeViewable does not: it resolves the Notice, sets its id on the
     * web view, and is false when nothing resolves or Revoke is "1". target must have the class
     * that matches noticeType or the cast throws.
     */
    private boolean checkNoticeValid() {

        boolean isViewable = false;

        Notice temp = null;

        if (null != target) {
            if (noticeType.equals("confSummary")) {
                temp = noticeApi.getNoticeByServId(((ConfNoticeSummary) target).noticeid);
            } else if(noticeType.equals("CNLEAVE")){
                temp = noticeApi.getNoticeByServId(((AppMessage) target).relationid);
            }else if(noticeType.equals("APPROVE_TYPE_CONFLEAVE")){
                temp = (Notice)target;
            }

            if(null != temp){
                webContainer.setNoticeId(temp.ServID);
                isViewable = true;
                if(temp.Revoke != null && temp.Revoke.equals("1")){
                    isViewable = false;
                }
            }
        }
        return isViewable;
    }

    /**
     * True only for a "tongzhi" Notice whose SendFlag is "1".
     */
    public boolean isSentNotice(){
        if(target instanceof Notice && noticeType.equals("tongzhi")){
            Notice notice = (Notice) target;
            if(!TextUtils.isEmpty(notice.SendFlag) && notice.SendFlag.equals("1")){
                return true;
            }
        }

        return false;
    }

    /**
     * Resolves the Notice the same way checkNoticeValid does; the same type pairing must hold for
     * the casts.
     */
    public boolean isLeaveSent(){

        Notice tempNotice = null;
        if (noticeType.equals("confSummary")) {
            tempNotice = noticeApi.getNoticeByServId(((ConfNoticeSummary) target).noticeid);
        } else if(noticeType.equals("CNLEAVE")){
            tempNotice = noticeApi.getNoticeByServId(((AppMessage) target).relationid);
        }else if(noticeType.equals("APPROVE_TYPE_CONFLEAVE")){
            tempNotice = (Notice)target;
        }

        if (null != tempNotice && !TextUtils.isEmpty(tempNotice.SendFlag) && tempNotice.SendFlag.equals("1")) {
            return true;
        }

        return false;
    }

    public boolean canViewReadRecord(){
        return false;
    }

    public boolean canSignMeeting(){
        return false;
    }

    /**
     * Hides all three views first, then shows at most what the stripped URL allows. Example:
     * ".../notice/detail.do?id=5" becomes ".../notice/detail.do", and the bar shows if either
     * validity check passes. Other pages show the read or sign label only when the web view has
     * history; with no history, which is the first load, the bar follows isNoticeViewable.
     */
    public void updateBottomBar(RelativeLayout layout,TextView read,TextView sign, String url){

        read.setVisibility(View.GONE);
        sign.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(url)) {

            int flagIndex = url.indexOf("?");
            if (flagIndex >= 0)
                url = url.substring(0, flagIndex);

            if (url.endsWith("/notice/detail.do") || url.endsWith("/notice/toMeetingSummary.do")) {

                // Short-circuit order matters: checkNoticeValid, and its setNoticeId call, runs
                // only when isNoticeViewable is false.
                if(isNoticeViewable() || checkNoticeValid()){
                    layout.setVisibility(View.VISIBLE);
                }

            } else {

                if (webContainer.webView != null && webContainer.webView.canGoBack()) {

                    if (url.endsWith("/notice/toJoinNoticeReadrec.do")) {
                        //会议通知已读记录
                        if(canViewReadRecord() || canSignMeeting()){
                            read.setVisibility(View.VISIBLE);
                        }
                    } else if (url.endsWith("/notice/toMeetingSign.do")) {
                        //会议签到
                        if(isSentNotice() || isLeaveSent()){
                            sign.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //刚进页面时候，第一次加载页面
                    //如果是通知，显示底部
                    if(isNoticeViewable()){
                        layout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The menu is rebuilt from the stripped URL on every non-empty URL; an empty URL
            // leaves the previous menu in place.
            prepareMenu(noticeType, url);
        }
    }

    /**
     * An empty URL finishes at once. The leave form asks the page through prompt code 500 and
     * leaves the outcome to handleActionResult. A meeting detail page, when online, asks through
     * code 300 and also schedules a fallback finish. Every other page goes back in history or
     * finishes.
     */
    public void onBackPressed(){

        String url = webContainer.webView.getUrl();

        if (TextUtils.isEmpty(url)) {
            activity.finish();
        } else {
            int flagIndex = url.indexOf("?");
            if (flagIndex >= 0)
                url = url.substring(0, flagIndex);

            // Checks subtype 1 or 2, which is wider than the subtype-1 check used for the meeting
            // menu entries.
            boolean isMeetingNotice = isDetailNotice();
            //返回时，报错请假回执表单
            if(url.endsWith("/notice/toRequestLeave.do") && ConUtil.isConn(activity)){
                //判断表单数据是否有变化，无变化就直接返回，不提示
                runJsIsEmptyForm(500);
            }else if(url.endsWith("/notice/detail.do") && isMeetingNotice && ConUtil.isConn(activity)){
                // If the page answers, case 300 removes the pending finish; otherwise the activity
                // closes after 3 seconds.
                runJsGetAnswer(300);
                //最多3秒之后finish activity
                finishDelayed();
            }else{
                // The reload message is hidden before navigating back so it does not stay over the
                // previous page.
                if (webContainer.webView.canGoBack()) {
                    webContainer.hideReloadMsg();
                    webContainer.webView.goBack();
                } else {
                    activity.finish();
                }
            }


        }
    }

    /**
     * Posts a finish 3000 ms later; handleActionResult case 300 removes it with
     * removeCallbacksAndMessages(null), which also clears anything else posted on this handler.
     */
    private void finishDelayed(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 3000);
    }

    /**
     * 是否为会议通知 结构化数据
     */
    public boolean isDetailNotice(){

        // True only for a "tongzhi" Notice whose subtype is 1 or 2; a null subtype gives false.
        boolean flag = false;

        if (!TextUtils.isEmpty(noticeType) && noticeType.equals("tongzhi") && target != null && target instanceof Notice) {
            Notice notice2 = (Notice) target;
            if(null != notice2 && null != notice2.subtype && (notice2.subtype.intValue() == 1 || notice2.subtype.intValue() == 2)){
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Dispatches by label text, so the labels must match those added in prepareMenu exactly; both
     * minutes labels lead to the same helper call.
     */
    public void showMenu(View view){
        titleBarMenu.show(view, menuItems, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int index, String value) {
                if (value.equals("收藏")) {

                    collectHandler.addToCollection();
                } else if (value.equals("提醒")) {

                    remindHandler.handleItem();
                } else if (value.equals("转发")) {

                    forwardHandler.onForwardClicked();
                } else if (value.equals("编写会议纪要")) {

                    editHandler.onAddClicked();
                } else if (value.equals("修改会议纪要")) {

                    editHandler.onAddClicked();
                } else if (value.equals("追加与会人")) {

                    editHandler.addParticipants();
                } else if (value.equals("变更")) {

                    editHandler.showModifyDialog();
                }
            }
        });
    }

    /**
     * Forwards to the meeting helper's addJoiners when the hosting screen resumes.
     */
    public void notifyEditorResumed() {
        editHandler.addJoiners();
    }

    /**
     * The typeof guard keeps the script from throwing on pages without getAnswer, where the first
     * prompt argument is false; the request code travels as the second, default-value argument.
     */
    protected void runJsGetAnswer(int requestCode) {
        webContainer.webView.loadUrl("javascript:prompt(typeof getAnswer === 'function'" + "&&" + "getAnswer(),'" + requestCode + "')");
    }

    /**
     * Same pattern as runJsGetAnswer with the page's isEmptyForm function; onBackPressed uses code
     * 500.
     */
    protected void runJsIsEmptyForm(int requestCode){
        webContainer.webView.loadUrl("javascript:prompt(typeof isEmptyForm === 'function'" + "&&" + "isEmptyForm(),'" + requestCode + "')");
    }

    /**
     * requestId must parse as an integer or parseInt throws. For codes 100 to 400, ackId "0" shows
     * the must-confirm dialog and any other value, null included, carries on; these codes return
     * true. Codes 500 and 600, and unknown codes, return false.
     */
    public boolean handleActionResult(String ackId, String requestId) {

        switch (Integer.parseInt(requestId)) {
            case 100: {
                if (ackId != null && ackId.equals("0")) {
                    new CommonAlertDialog().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    remindHandler.openNoticeRemind();
                }
            }
            return true;
            case 200: {
                if (ackId != null && ackId.equals("0")) {
                    new CommonAlertDialog().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    forwardHandler.forward();
                }
            }
            return true;
            case 300: {
                // Cancels the 3-second fallback first, so with ackId "0" the activity stays open
                // behind the dialog.
                handler.removeCallbacksAndMessages(null);
                if (ackId != null && ackId.equals("0")) {
                    new CommonAlertDialog().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    activity.finish();
                }
            }
            return true;
            case 400: {
                if (ackId != null && ackId.equals("0")) {
                    new CommonAlertDialog().show("提示", "您还没有确认，请先确认", "", "知道了", null, activity);
                } else {
                    editHandler.openMinuteActivity();
                }
            }
            return true;
            case 500:
            //请假回执
            {
                // Only ackId "1" asks before abandoning the leave request; any other value goes
                // back or finishes at once, just as confirming the dialog does.
                if(null != ackId && ackId.equals("1")){
                    new CommonAlertDialog().show("提示", "确定放弃当前请假申请吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                        @Override
                        public void onCallBack(boolean result) {
                            if(result){
                                if (webContainer.webView.canGoBack()) {
                                    webContainer.hideReloadMsg();
                                    webContainer.webView.goBack();
                                } else {
                                    activity.finish();
                                }
                            }
                        }
                    }, activity);
                }else{
                    if (webContainer.webView.canGoBack()) {
                        webContainer.hideReloadMsg();
                        webContainer.webView.goBack();
                    } else {
                        activity.finish();
                    }
                }
            }
            break;
            case 600:

                /**
                 * 是否退出的回调
                 */
                if(skipListener != null){
                    // ackId "0" reports false to the listener; any other value, null included,
                    // reports true.
                    if(null != ackId && ackId.equals("0")){
                        skipListener.callback(false);
                    }else{
                        skipListener.callback(true);
                    }
                }

                break;
        }

        return false;
    }

    /**
     * Clears the previous shared selection, preselects users when given, and starts Message_Choose
     * with the title and maximum count.
     */
    protected void startChooseUsers(String title, int maxCount, ArrayList<UserInfor> users) {
        userChooser.clearSelection();

        if (null != users)
            userChooser.setSelectedUsers(users);

        userChooser.startSelectForResult(activity, Message_Choose.class, title, maxCount);
    }

    protected void startChooseUsersSimple(String title, int maxCount) {
        startChooseUsers(title, maxCount, null);
    }

    /**
     * Prefixes each id with a comma and then drops the first character. Example: ids 3, 7 and 9
     * build ",3,7,9", which becomes "3,7,9"; a null or empty list gives "".
     */
    protected String joinUserIds(ArrayList<UserInfor> users) {
        String userIds = "";

        if (users != null && users.size() > 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < users.size(); i++) {
                builder.append("," + users.get(i).UserID);
            }

            userIds = builder.substring(1);
        }

        return userIds;
    }

    /**
     * Only RESULT_OK results are handled. Codes 12, 13 and 15 work on a clone of the shared
     * ChooseSelection.selectedUsers list and pass it to the forward or meeting helper; 1200
     * reloads the page.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfor> tempList = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();

                // Forwarding needs at least one chosen user, otherwise a toast asks for one and no
                // dialog opens.
                if (null == tempList || tempList.size() == 0) {
                    Toast.makeText(activity, "请选择转发人员", Toast.LENGTH_SHORT).show();
                } else {
                    forwardHandler.showForwardDialog(tempList);
                }
            } else if (requestCode == 13) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfor> tempList = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
                // The request code is passed on, so the helper can tell the two invitation flows
                // apart.
                editHandler.sendInvitation(tempList, 13);
            } else if (requestCode == 15) {
                @SuppressWarnings("unchecked")
                ArrayList<UserInfor> tempList = (ArrayList<UserInfor>) ChooseSelection.selectedUsers.clone();
                editHandler.sendInvitation(tempList, 15);
            } else if (requestCode == 1200) {
                webContainer.webView.reload();
            }
        }
    }

    public void dismissMenu(){
        titleBarMenu.dismiss();
    }

    /**
     * 注册回调，会议通知跳转，采用回调方式，判断界面是否退出
     */
    public void setSkipListener(IntentSkipActivity.IntentSkipListener skipListener) {

        // Stores the listener and answers at once with true unless a meeting detail page is loaded
        // while connected. In that case the answer is deferred to prompt code 600 and
        // handleActionResult.
        this.skipListener = skipListener;
        String url = webContainer.webView.getUrl();

        if (TextUtils.isEmpty(url)) {
            skipListener.callback(true);
        } else {
            int flagIndex = url.indexOf("?");
            if (flagIndex >= 0)
                url = url.substring(0, flagIndex);

            boolean isMeetingNotice = isDetailNotice();
            if(url.endsWith("/notice/detail.do") && isMeetingNotice && ConUtil.isConn(activity)){
                runJsGetAnswer(600);
            }else{
                skipListener.callback(true);
            }

        }

    }
}
