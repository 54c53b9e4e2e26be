/*
 * Shows a group notice dialog whose title, text and confirm button are filled in according to a
 * notice type. The constructor and setData store the notice values. onCreate sets a system-alert
 * window type, inflates the layout, finds the three text views and binds them, and setData later
 * rebinds new values into the same views.
 */
package com.ixvivik.qihua.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;

/**
 * 讨论组全局通知弹框
 */
public class GroupNoticeDialog extends AlertDialog {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 讨论组通知类型
     */
    private int noticeType;

    /**
     * 请求来源的类型
     */
    private int sourceType;

    private int flag;

    /**
     * 当前操作的groupid
     */
    private String groupId;

    private String account;

    /**
     * 操作的结果，"1"为同意加入讨论组
     */
    private String result;

    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;

    public GroupNoticeDialog(Context context, int noticeType, int sourceType, int flag, String groupId, String account, String result) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.noticeType = noticeType;
        this.sourceType = sourceType;
        this.flag = flag;
        this.groupId = groupId;
        this.account = account;
        this.result = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TYPE_SYSTEM_ALERT lets the dialog appear outside an activity window; Android allows this
        // window type only when the app holds the overlay permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.dialog_permissionset_view);

        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        confirmView = (TextView) findViewById(R.id.tv_set);

        bindContent();
    }

    /**
     * Each handled type sets the title, the body and a button that dismisses the dialog. For an
     * unknown type, or when 100306 cannot find its group or user, nothing is bound: the views keep
     * their layout contents and get no click listener.
     */
    private void bindContent(){
        switch (noticeType) {
            case 100302: // 讨论组被解散
                titleView.setText("讨论组通知");
                // In this case account is shown in the text as the group's name.
                contentView.setText(account + "讨论组已被群主解散");
                confirmView.setText("知道了");
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case 100304: // 已离开讨论组
                titleView.setText("讨论组通知");
                contentView.setText("你已离开讨论组");
                confirmView.setText("知道了");
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                break;
            case 100306: // 账号接收到同意或拒绝加入讨论组信息
                // Both lookups hit the database on the calling thread, which is the UI thread when
                // called from onCreate.
                ChatGroup chatGroup = QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount(groupId);
                UserInfor user = QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(account);
                if(chatGroup != null && user != null) {
                    titleView.setText("讨论组通知");
                    // A result equal to "1" reads as accepted; any other value, including null,
                    // reads as declined.
                    contentView.setText(user.Name + ("1".equals(result) ? "同意加入讨论组" : "拒绝加入讨论组") + chatGroup.Groupname);
                    confirmView.setText("知道了");
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * The views are found only in onCreate. This must not be called before the dialog has been
     * created, or bindContent would dereference null views.
     */
    public void setData(Context context, int noticeType, int sourceType, int flag, String groupId, String account, String result) {
        this.context = context;
        this.noticeType = noticeType;
        this.sourceType = sourceType;
        this.flag = flag;
        this.groupId = groupId;
        this.account = account;
        this.result = result;
        bindContent();
    }
}
