/*
 * Opens reminder pages for a notice or a meeting summary. For a Notice, handleItem first blocks
 * reminders whose meeting start or sign-up deadline has passed. It then asks the page script (code
 * 100) for meeting and sign-up notices, or opens the reminder page directly for other notices. A
 * ConfNoticeSummary is first resolved to its notice through noticeid. In both cases the notice
 * subtype selects a remind type: if reminders have already been sent for that type,
 * RemindLoggingActivity opens; otherwise AddRemindActivity opens. handleItem reads the
 * constructor's item, while setNotice only replaces the notice field.
 */
package com.ixvivik.qihua.soft.notice2;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.remind.AddRemindActivity;
import com.ixvivik.qihua.soft.remind.RemindLoggingActivity;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

/**
 * 通知提醒助手
 */
public class NoticeRemindHelper {
    private Context context;
    private QihuaJni jni;
    private ApprovalDao userService;
    private Notice notice;
    /**
     * The constructor's item. handleItem derives notice or confNotice from it again on each call,
     * so when it is a Notice it overwrites any notice given to setNotice.
     */
    private Object item;
    private NoticeWebPresenter sender;
    private ConfNoticeSummary confNotice;

    public NoticeRemindHelper(Context context, QihuaJni jni, ApprovalDao userService, Object item, NoticeWebPresenter sender) {
        this.context = context;
        this.jni = jni;
        this.userService = userService;
        this.sender = sender;
        this.item = item;
        if (item != null && item instanceof Notice) {
            notice = (Notice) item;
        }

        if (item != null && item instanceof ConfNoticeSummary) {
            confNotice = (ConfNoticeSummary) item;
        }
    }

    /**
     * 处理事项
     */
    public void handleItem() {
        if (item != null) {
            if (item instanceof Notice) {
                notice = (Notice) item;
                //是否还能发送提醒
                if (isNotEnded()) {
                    //会议或报名类通知
                    if (isMeetingOrSignUpNotice()) {
                        sender.runJsGetAnswer(100);
                    } else {
                        //已提醒，显示提醒记录页面，否则为添加提醒页面
                        openNoticeRemind();
                    }
                }
            } else if (item instanceof ConfNoticeSummary) {
                confNotice = (ConfNoticeSummary) item;
                openConfRemind();
            }
        }
    }

    /**
     * 判断是否还能发送提醒
     *
     * @return true:还有机会发送提醒
     */
    private boolean isNotEnded() {
        // Notices that are not meetings or sign-ups skip the check and stay allowed.
        boolean isNotEnded = true;
        //判断会议未开始才能发送提醒
        if (notice != null && notice != null && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2)) {
            String message = "";
            String time = "";
            if (notice.subtype == 1) {
                message = "会议已开始，提醒无效";
                time = notice.startTime;
            } else if (notice.subtype == 2) {
                message = "报名时间已截止，提醒无效";
                time = notice.answerTime;
            }

            // Here the variable holds whether the deadline has passed and is inverted below. For
            // example, a meeting whose start time has passed gives true, shows a toast, and then
            // false is returned.
            isNotEnded = Utility.isEnd(time);
            //会议已经结束，Toast提示
            if (isNotEnded) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

            //提醒有效性，与截止时间的合法性有关
            isNotEnded = !isNotEnded;
        }
        return isNotEnded;
    }

    /**
     * 判断是否为会议或报名类通知
     *
     * @return true：会议或报名类通知
     */
    public boolean isMeetingOrSignUpNotice() {
        return notice != null && notice != null && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2);
    }

    /**
     * 开启会议提醒
     */
    private void openConfRemind() {
        // Default remind type for subtype null or 0. Subtype 1 gives 3, subtype 2 gives 4, and any
        // other subtype gives 0.
        int type = 2;
        if (confNotice != null) {
            // The summary's noticeid is looked up by server id; if no notice is found, nothing
            // opens.
            Notice notice = userService.getNoticeByServId(confNotice.noticeid);
            if (notice != null && confNotice != null) {
                ArrayList<Sendremind> sendreminds = new ArrayList<>();
                //判断通知类型
                if (notice.subtype == null || notice.subtype == 0) {
                    //保持默认类型
                } else if (notice.subtype == 1) {
                    //会议
                    type = 3;
                } else if (notice.subtype == 2) {
                    //报名
                    type = 4;
                } else {
                    //其它
                    type = 0;
                }

                // The list created above is replaced by this query result; a null or empty result
                // opens the add page.
                sendreminds = userService.listSendReminds(notice.ServID, type);
                //是否存在已发送的提醒，存在则显示提醒记录页面，不存在则显示添加提醒页面
                if (sendreminds != null && sendreminds.size() > 0) {
                    Intent i = new Intent(context, RemindLoggingActivity.class);
                    // Passing notice and the list as extras requires their types to be
                    // Serializable or Parcelable.
                    i.putExtra("notice", notice);
                    i.putExtra("sendreminds", sendreminds);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, AddRemindActivity.class);
                    // The add page gets the notice's ID, while the lookup above used ServID.
                    i.putExtra("noticeId", notice.ID);
                    i.putExtra("type", type);
                    context.startActivity(i);
                }
            }
        }
    }

    //开启通知提醒
    public void openNoticeRemind() {
        // Uses the same subtype-to-type mapping as openConfRemind; for example, a sign-up notice
        // (subtype 2) queries and opens with type 4.
        int type = 2;
        if (notice != null) {
            ArrayList<Sendremind> sendreminds = new ArrayList<>();
            //判断通知类型
            if (notice.subtype == null || notice.subtype == 0) {
                //保持默认类型
            } else if (notice.subtype == 1) {
                //会议
                type = 3;
            } else if (notice.subtype == 2) {
                //报名
                type = 4;
            } else {
                //其它
                type = 0;
            }

            sendreminds = userService.listSendReminds(notice.ServID, type);
            //是否存在已发送的提醒，存在则显示提醒记录页面，不存在则显示添加提醒页面
            if (sendreminds != null && sendreminds.size() > 0) {
                Intent i = new Intent(context, RemindLoggingActivity.class);
                i.putExtra("notice", notice);
                i.putExtra("sendreminds", sendreminds);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, AddRemindActivity.class);
                i.putExtra("noticeId", notice.ID);
                i.putExtra("type", type);
                context.startActivity(i);
            }
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }
}
