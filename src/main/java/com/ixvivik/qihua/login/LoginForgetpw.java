/*
 * First screen of password recovery. The phone field is prefilled from the "shouji" extra when
 * that is a valid mobile number. On submit, the number's format and the network are checked, then
 * a background thread asks the engine to send an SMS code. On the UI thread, the returned string
 * decides the outcome: a daily-limit marker, a nonblank code passed to the next screen, or
 * failure.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.StringUtils;

/**
 * 忘记密码第一步：输入手机号，获取短信验证码后进入验证页（LoginForgetpwnext）。
 */
public class LoginForgetpw extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button nextButton;
    private TextView returnLoginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.login_forgetpw);
        phoneEdit = (EditText) findViewById(R.id.forgetpw_phone);
        nextButton = (Button) findViewById(R.id.forgetpw_next);
        returnLoginText = (TextView) findViewById(R.id.forgetpw_return);
        nextButton.setOnClickListener(this);
        returnLoginText.setOnClickListener(this);

        // An absent or invalid extra leaves the field empty; the number is validated again on
        // submit anyway.
        String phone = getIntent().getStringExtra("shouji");
        if (StringUtils.isMobileNO(phone)) {
            phoneEdit.setText(phone);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == returnLoginText) {
            finish();
        } else if (v == nextButton) {
            requestCheckCode();
        }
    }

    private void requestCheckCode() {
        // Trimmed so surrounding spaces don't fail the mobile-number check.
        final String tel = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(tel)) {
            showToast("请输入手机号码");
            return;
        }
        if (!StringUtils.isMobileNO(tel)) {
            showToast("请输入正确的手机号码");
            return;
        }
        if (!ConUtil.isConn(this)) {
            showToast("请检测网络连接");
            return;
        }
        showLoadingDialog("获取中...");
        // The engine call blocks, so it runs off the main thread, and the result is posted back
        // with runOnUiThread before any view is touched.
        new Thread() {
            public void run() {
                String code = mQihuaJni.SendCheckCode("" + Constent.getIp(), Constent.getPort(), tel);
                // A null reply is treated as an empty string, which falls through to the failure
                // toast.
                final String checkCode = code == null ? "" : code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The exact MAXTIMES answer means the daily send limit is reached. It is
                        // tested first so it is not taken as a code.
                        if (checkCode.equals("MAXTIMES")) {
                            Toast.makeText(LoginForgetpw.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                        } else if (checkCode.trim().length() > 0) {
                            Toast.makeText(LoginForgetpw.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginForgetpw.this, LoginForgetpwnext.class);
                            intent.putExtra("tel", tel);
                            // The code travels as an extra to the next screen. This screen
                            // finishes, so back does not return to it.
                            intent.putExtra("checkCode", checkCode);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(LoginForgetpw.this, "验证码发送失败，稍后再试", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }
}
