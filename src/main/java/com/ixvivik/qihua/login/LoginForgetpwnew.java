/*
 * Last step of password recovery, taking tel and checkCode from the intent. changePassword
 * validates the new password locally. A background thread then works out the company id and calls
 * ForgetChangePassword. On a result of 1, loginWithNewPassword clears the activity stack and opens
 * MainActivity with the phone and the new password.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

/**
 * 忘记密码最后一步：凭短信验证码设置新密码，成功后用新密码登录。
 */
public class LoginForgetpwnew extends BaseActivity implements View.OnClickListener {

    private String tel = "";
    private String checkCode = "";
    private EditText newPasswordEdit;
    private EditText confirmEdit;
    private Button sureButton;
    private TextView returnLoginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.login_forgetpwnew);
        // Both extras are read once here and sent unchanged with the change request.
        tel = getIntent().getStringExtra("tel");
        checkCode = getIntent().getStringExtra("checkCode");
        newPasswordEdit = (EditText) findViewById(R.id.forgetpwnew_password);
        confirmEdit = (EditText) findViewById(R.id.forgetpwnew_confirm);
        sureButton = (Button) findViewById(R.id.forgetpwnew_sure);
        returnLoginText = (TextView) findViewById(R.id.forgetpwnew_return);
        sureButton.setOnClickListener(this);
        returnLoginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == returnLoginText) {
            finish();
        } else if (v == sureButton) {
            changePassword();
        }
    }

    private void changePassword() {
        final String newPw = newPasswordEdit.getText().toString();
        final String newPwAgain = confirmEdit.getText().toString();
        // Same rules as the in-app change screen (no Chinese characters, 6 to 16 chars, both
        // fields equal), but with no old-password check.
        if (ConUtil.isContainsChinese(newPw) || ConUtil.isContainsChinese(newPwAgain)) {
            showToast("新密码包含中文字符请重新填写");
            return;
        }
        if (newPw.length() < 6 || newPw.length() > 16) {
            showToast("密码长度至少6位，最多16个字符");
            return;
        }
        if (!newPw.equals(newPwAgain)) {
            showToast("确认密码与新密码不同请重新填写");
            return;
        }
        // Network is checked last, after the local rules, so typing mistakes are reported even
        // offline.
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        showLoadingDialog("请稍后");
        new Thread() {
            public void run() {
                // A single company is not saved by the previous step; a chosen one is.
                int compId = Save.getCompID(LoginForgetpwnew.this, tel);
                // When nothing is saved for this phone (0) and the account has exactly one
                // company, that company's id is used. With several companies and none saved, 0 is
                // sent.
                if (compId == 0 && mQihuaJni.GetMyCompanySize() == 1) {
                    compId = mQihuaJni.GetMyCompanyID(0);
                }
                // Blocking engine call, hence the worker thread. Only 1 counts as success; any
                // other result shows the failure toast.
                final int result = mQihuaJni.ForgetChangePassword(tel, compId, checkCode, newPw, newPwAgain);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (result == 1) {
                            showToast("密码修改成功");
                            loginWithNewPassword(newPw);
                        } else {
                            showToast("密码修改失败");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Same hand-over as a company switch: the login screen logs in with the phone and new password.
     */
    private void loginWithNewPassword(String newPw) {
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tel", tel);
        intent.putExtra("newPw", newPw);
        intent.putExtra("type", 10010);
        startActivity(intent);
    }
}
