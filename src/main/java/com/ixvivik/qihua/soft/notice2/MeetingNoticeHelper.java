/*
 * Drives meeting-notice actions on a notice page: adding minutes, adding participants or joiners,
 * and sending a change message. For meeting or sign-up notices (subtype 1 or 2), the add action
 * goes to the page's script through runJsGetAnswer; other notices open AddMinuteActivity directly.
 * Adding people reloads the notice's current recipients and hands them to the presenter's user
 * chooser. Later, sendInvitation takes the chosen users, keeps only those not yet recipients,
 * confirms in a dialog and calls the native append or join method. The notice is set in the
 * constructor only when the item is a Notice, and setNotice can replace it.
 */
package com.ixvivik.qihua.soft.notice2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 会议通知助手
 */
public class MeetingNoticeHelper {
    private BaseActivity activity;
    private QihuaJni jni;
    private ApprovalDao userService;
    /**
     * Null when the constructor's item is not a Notice. Several methods read it without a null
     * check, so it must be set before they run.
     */
    private Notice notice;
    /**
     * Presenter that runs page scripts and starts the user chooser for this helper.
     */
    private NoticeWebPresenter sender;

    public MeetingNoticeHelper(BaseActivity activity, QihuaJni jni, ApprovalDao userService, Object item, NoticeWebPresenter sender) {
        this.activity = activity;
        this.jni = jni;
        this.userService = userService;
        this.sender = sender;

        if (item != null && item instanceof Notice) {
            notice = (Notice) item;
        }
    }

    /**
     * 添加会议纪要
     */
    public void onAddClicked() {
        //会议或报名类通知
        if (isMeetingOrSignUpNotice()) {
            // Instead of opening the minutes page, the page's script is asked for an answer tagged
            // with request code 400.
            sender.runJsGetAnswer(400);
        } else {
            openMinuteActivity();
        }
    }

    public void openMinuteActivity() {
        Intent i = new Intent(activity, AddMinuteActivity.class);
        // The minutes page gets ServID rather than ID.
        i.putExtra("noticeId", notice.ServID);
        activity.startActivity(i);
    }

    /**
     * 判断是否为会议或报名类通知
     *
     * @return true：会议或报名类通知
     */
    public boolean isMeetingOrSignUpNotice() {
        // subtype is a boxed Integer, so the null check must come before the == comparisons to
        // avoid an unboxing NullPointerException.
        return notice != null && notice != null && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2);
    }


    /**
     * 添加与会人员
     */
    public void addParticipants() {
        // Does nothing when isFastClick reports a repeated tap.
        if (!FastClickUtil.isFastClick()) {
            // Appending participants is refused once Utility.isEnd says the notice's start time
            // has passed.
            if (Utility.isEnd(notice.startTime)) {
                Toast.makeText(activity, "会议已开始，不能追加与会人", Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<UserInfor> list = loadRecipients();
                // Request code 13 marks this flow; sendInvitation later checks for type 13 to pick
                // the append call and the dialog text.
                sender.startChooseUsers("addpart", 13, list);
            }
        }
    }

    public void addJoiners() {
        if (!FastClickUtil.isFastClick()) {
            ArrayList<UserInfor> list = loadRecipients();
            // Code 15 takes the non-13 path in sendInvitation, which calls JoinConfNoticeUser.
            sender.startChooseUsers("addjoin", 15, list);
        }
    }

    /**
     * 加载会议中存在的接收人
     */
    private ArrayList<UserInfor> loadRecipients() {
        ArrayList<UserInfor> list = new ArrayList<>();
        if (notice != null && !TextUtils.isEmpty(notice.recvusers)) {
            // Replaces the held notice with a fresh copy fetched by ServID before recvusers is
            // split, so sendInvitation later compares against this copy. The fetched notice must
            // be non-null.
            notice = userService.getNoticeByServId(notice.ServID);
            String[] recivers = notice.recvusers.split(",");
            for (int i = 0; i < recivers.length; i++) {
                // Each entry must be an integer user id, or Integer.valueOf throws
                // NumberFormatException. Ids with no matching user are skipped, and contains keeps
                // duplicates out according to UserInfor's equals.
                UserInfor user = userService.getUserById(Integer.valueOf(recivers[i]));
                if (user != null) {
                    if (!list.contains(user))
                        list.add(user);
                }
            }
        }
        return list;
    }

    /**
     * 发送会议邀请
     * @param users 选中的用户
     * @param type  发送类型：邀请参会人员或加人参会
     */
    public void sendInvitation(ArrayList<UserInfor> users, int type) {
        String names = "";
        String ids = "";

        //选中的用户
        if (users != null && users.size() > 0) {
            //通知中已有的用户
            List<String> list2 = Arrays.asList(notice.recvusers.split(","));
            // list2 holds the current recipient ids as strings, so each UserID is turned into a
            // string before contains. For example, recvusers "3,5" with chosen ids 5 and 8 keeps
            // only 8.
            for (int i = 0; i < users.size(); i++) {
                UserInfor contact = users.get(i);
                //只取通知中尚未包含的人员
                if (!list2.contains("" + contact.UserID)) {
                    // Each kept name and id gets a leading comma, which is cut off below; for
                    // example, ",8,9" becomes "8,9".
                    names = names + "," + users.get(i).Name;
                    ids = ids + "," + contact.UserID;
                }
            }

            if (TextUtils.isEmpty(ids)) {
                ids = "";
            } else {
                ids = ids.substring(1);
            }

            if (TextUtils.isEmpty(names)) {
                names = "";
            } else {
                names = names.substring(1);
            }
        }

        // Empty when nothing was chosen or every chosen user is already a recipient; both cases
        // show the same toast.
        if (TextUtils.isEmpty(ids)) {
            Toast.makeText(activity, "请选择人员", Toast.LENGTH_SHORT).show();
        } else {
            String title;
            if (type == 13) {
                // Only the append flow puts a label before the names; the join flow shows the bare
                // list.
                names = "发送给：" + names;
                title = "追加与会人";
            } else {
                title = "加人";
            }
            // Final copy so the dialog callback can capture the id string.
            final String idsToSend  = ids;
            new CommonAlertDialog().show(title, names, "取消", "发送", new CommonAlertDialog.ResultCallback() {

                @Override
                public void onCallBack(boolean flag) {
                    // Only a confirmed dialog sends. The native call is made inside this callback,
                    // and then the loading dialog is shown.
                    if (flag) {
                        if (type == 13) {
                            jni.AppendConfNoticeUser(notice.ID, "" + idsToSend);
                        } else {
                            jni.JoinConfNoticeUser(notice.ID, "" + idsToSend);
                        }
                        activity.showLoadingDialog("发送中...");
                    }
                }
            }, activity);
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }


    /**
     * 更改会议通知
     */
    public void showModifyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_modify_meeting_notice, null);

        final TextView cancelBtn = view.findViewById(R.id.modify_cancel_btn);
        final TextView sendBtn = view.findViewById(R.id.modify_send_btn);
        final TextView countText = view.findViewById(R.id.modify_input_count);
        final EditText contentEdit = (EditText) view.findViewById(R.id.modify_content);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Updates the counter as length/200; for example, 37 characters shows "37/200".
                final int len = contentEdit.getText().length();
                countText.setText(len + "/200");
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the EditText in the custom view bring up the soft keyboard
        // inside the AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = contentEdit.getText().toString();
                // Empty text keeps the dialog open and shows a toast; otherwise the dialog closes
                // and the text is sent through ModifyMsgNotice.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(activity, "请填写变更内容", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    jni.ModifyMsgNotice(notice.ID, content);
                    activity.showLoadingDialog("发送中...");
                }
            }
        });
    }
}
