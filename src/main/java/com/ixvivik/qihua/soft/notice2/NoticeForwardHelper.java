/*
 * Forwards either a Notice or a ConfNoticeSummary to chosen users. For meeting or sign-up notices,
 * the page script is asked first with code 200; otherwise the presenter's simple user chooser
 * starts with code 12. Once users are chosen, showForwardDialog shows a recipient summary and an
 * optional message box, and on send it calls the native forward method for whichever item is held.
 * The constructor and setItem keep at most one of notice and confNotice set, and setItem ignores
 * items of other types, keeping the current fields.
 */
package com.ixvivik.qihua.soft.notice2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;

/**
 * 转发助手
 */
public class NoticeForwardHelper {
    private BaseActivity activity;
    private QihuaJni jni;
    private ApprovalDao userService;
    private Notice notice;
    private NoticeWebPresenter sender;
    /**
     * Set only while notice is null; forward needs one of the two.
     */
    private ConfNoticeSummary confNotice;

    public NoticeForwardHelper(BaseActivity activity, QihuaJni jni, ApprovalDao userService, Object item, NoticeWebPresenter sender) {
        this.activity = activity;
        this.jni = jni;
        this.userService = userService;
        this.sender = sender;
        if (item != null && item instanceof Notice) {
            notice = (Notice) item;
            confNotice = null;
        } else if (item != null && item instanceof ConfNoticeSummary) {
            confNotice = (ConfNoticeSummary) item;
            notice = null;
        }
    }

    /**
     * 转发
     */
    public void onForwardClicked() {
        //会议或报名类通知
        if (isMeetingOrSignUpNotice()) {
            // Request code 200 tags this script call.
            sender.runJsGetAnswer(200);
        } else {
            forward();
        }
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

    //转发
    public void forward() {
        // Nothing happens when neither item is held.
        if (notice != null || confNotice != null) {
            if (!FastClickUtil.isFastClick()) {
                sender.startChooseUsersSimple("forward", 12);
            }
        }
    }

    public void showForwardDialog(final ArrayList<UserInfor> users) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown first, then its window gets the custom view and layout. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the message EditText bring up the keyboard.
        dialog.show();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.transmit_notice_sendwindow, null);

        final TextView cancelBtn = view.findViewById(R.id.transmit_cancel_btn);
        final TextView sendBtn = view.findViewById(R.id.transmit_send_btn);
        final TextView personsText = view.findViewById(R.id.transmit_persons);
        final EditText contentEdit = (EditText) view.findViewById(R.id.transmit_content);

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        //接收人显示
        if (users != null && users.size() > 0) {
            //收件人
            if (users.size() == 1) {
                personsText.setText(users.get(0).Name);
            } else {
                // Two or more users show the first two names and the total; for example, three
                // users give "A、B...等3人".
                personsText.setText(users.get(0).Name + "、" + users.get(1).Name + "...等" + users.size() + "人");
            }
        } else {
            personsText.setText("");
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConUtil.hideKeyBoard(activity, cancelBtn);
                dialog.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the dialog closed before sending, so the message may
                // be empty and is still sent as "".
                ConUtil.hideKeyBoard(activity, sendBtn);
                dialog.dismiss();
                //发送转发信息
                if (notice != null)
                    jni.FWMsgNotice(notice.ID, sender.joinUserIds(users), "" + contentEdit.getText().toString());
                // Since at most one of notice and confNotice is set, at most one of the two
                // forward calls runs. Each call gets the ids joined by the presenter and the typed
                // message.
                if (confNotice != null)
                    jni.FWConfSummary(confNotice.id, sender.joinUserIds(users), "" + contentEdit.getText().toString());
                activity.showLoadingDialog("发送中...");
            }
        });
    }

    /**
     * Replaces the held item and clears the other field; null or items of other types are ignored.
     */
    public void setItem(Object item) {
        if (item != null && item instanceof Notice) {
            notice = (Notice) item;
            confNotice = null;
        } else if (item != null && item instanceof ConfNoticeSummary) {
            confNotice = (ConfNoticeSummary) item;
            notice = null;
        }
    }
}
