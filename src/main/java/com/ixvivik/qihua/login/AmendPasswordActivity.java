/*
 * Lets a logged-in user change the password. submit checks the old password against the stored one
 * and validates the new one locally. It then sends the new password to the engine and keeps it in
 * pendingPassword. HanderRecvMsg waits for the 200009 reply, and only then saves the password and
 * closes the screen.
 */
package com.ixvivik.qihua.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;

/**
 * 修改密码（设置页进入）：校验原密码后提交新密码，服务端确认（200009）后保存。
 */
public class AmendPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmEdit;
    private Button sureButton;
    /**
     * 临时保存新密码，等服务端返回确认后再保存
     */
    private String pendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amend_password);
        oldPasswordEdit = (EditText) findViewById(R.id.amend_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.amend_new_password);
        confirmEdit = (EditText) findViewById(R.id.amend_confirm_password);
        sureButton = (Button) findViewById(R.id.amend_sure);
        sureButton.setOnClickListener(this);
        findViewById(R.id.amend_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here can only be the back view, closes the screen.
        if (v == sureButton) {
            submit();
        } else {
            finish();
        }
    }

    private void submit() {
        String password = Save.getUserInforPw(this);
        String oldPw = oldPasswordEdit.getText().toString();
        // The old password is compared with the locally saved one, so no request is sent when it
        // is wrong.
        if (!oldPw.equals(password)) {
            showToast("原密码错误请重新填写原密码");
            oldPasswordEdit.setText("");
            return;
        }
        String newPw = newPasswordEdit.getText().toString();
        String newPwAgain = confirmEdit.getText().toString();
        if (ConUtil.isContainsChinese(newPw) || ConUtil.isContainsChinese(newPwAgain)) {
            showToast("新密码包含中文字符请重新填写");
            newPasswordEdit.setText("");
            confirmEdit.setText("");
            return;
        }
        // Length is counted in chars: 5 is rejected, 6 and 16 pass, 17 is rejected.
        if (newPw.length() < 6 || newPw.length() > 16) {
            showToast("密码长度至少6位，最多16个字符");
            return;
        }
        if (!newPw.equals(newPwAgain)) {
            showToast("确认密码与新密码不同请重新填写");
            return;
        }
        if (newPw.equals(password)) {
            showToast("修改的新密码不能与原密码一致");
            return;
        }
        // Set before the request so the reply handler knows a change is outstanding.
        pendingPassword = newPw;
        showLoadingDialog("请稍后");
        mQihuaJni.ChangePassword(newPw);
    }

    @Override
    public void HanderRecvMsg(int type, int status, int dialogID, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(type, status, dialogID, arg1, arg2, arg3);
        // Other events are ignored, and so is a 200009 that arrives when no change is pending.
        if (type != 200009 || pendingPassword == null) {
            return;
        }
        dismissDialog();
        // Status 0 saves the new password locally, so the next old-password check matches it.
        // Status 1 is reported as a connection failure and any other value as a failed change.
        if (status == 0) {
            Save.putUserInforPw(this, pendingPassword);
            showToast("密码修改成功");
            finish();
        } else if (status == 1) {
            showToast("连接服务器失败，请检查网络");
        } else {
            showToast("密码修改失败");
        }
        // Cleared in every outcome so a repeated reply is not applied twice.
        pendingPassword = null;
    }
}
