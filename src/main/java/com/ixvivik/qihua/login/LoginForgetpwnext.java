/*
 * Runs the second step of a password reset. It shows the phone number passed in the intent, asks
 * for the SMS code, and checks what is typed against the code the previous screen passed or a
 * later resend returned. If the code matches, it downloads company info for that number and routes
 * to the next screen. A one-second Handler tick, started in onCreate, locks the resend button for
 * 60 seconds, and onDestroy removes it. The resend and the company download run on worker threads
 * through mQihuaJni and report back with runOnUiThread.
 */
package com.ixvivik.qihua.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;

public class LoginForgetpwnext extends BaseActivity {

    /**
     * The code the user must type. It starts as the "checkCode" intent extra, is replaced only by
     * a successful resend, and verifyCode compares input against it.
     */
    private String checkCode = "";
    private String tel = "";
    /**
     * Seconds left before a resend is allowed. The tick lowers it by one and puts it back to 60
     * when it reaches 0.
     */
    private int countDown = 60;
    private Handler handler = new Handler();
    /**
     * Starts true because onCreate begins the countdown at once, so resend taps are ignored during
     * the first 60 seconds.
     */
    private boolean counting = true;

    private TextView telText;
    private EditText authCodeEdit;
    private LinearLayout authCodeButton;
    private TextView countDownText;
    private Button loginButton;
    private TextView returnLoginText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main_psdnext);
        initViews();
        startCountDown();
    }

    private void initViews() {
        telText = (TextView) findViewById(R.id.fragment_main_authTelText);
        authCodeEdit = (EditText) findViewById(R.id.fragment_main_authCodeEdit);
        authCodeButton = (LinearLayout) findViewById(R.id.fragment_main_authCodeBtn);
        countDownText = (TextView) findViewById(R.id.fragment_main_countDownText);
        loginButton = (Button) findViewById(R.id.btnlogin);
        returnLoginText = (TextView) findViewById(R.id.fragment_main_returnLognText);
        bindListeners();

        Intent intent = getIntent();
        tel = intent.getStringExtra("tel");
        checkCode = intent.getStringExtra("checkCode");
        // Appends the number to whatever label text the layout already holds, rather than
        // replacing it.
        telText.setText(telText.getText() + tel);
    }

    private void bindListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        authCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Drops taps while the timer runs, so only one resend request can be made per
                // 60-second window.
                if (counting)
                    return;
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                requestCheckCode();
            }
        });

        returnLoginText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops it from updating countDownText after the activity is
        // gone.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

    /**
     * Each call posts one tick a second later, and the tick calls back here while countDown stays
     * above 0. From 60, the label shows 60s, 59s … 1s; on the tick where countDown reaches 0 it
     * switches to the plain retry text and unlocks the button.
     */
    public void startCountDown() {
        counting = true;
        handler.postDelayed(countDownRunnable, 1000);
        countDownText.setText(countDown + "s重新获取");
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDown--;
            if (countDown > 0) {
                startCountDown();
            } else {
                countDown = 60;
                counting = false;
                countDownText.setText("重新获取");
            }
        }
    };

    private void requestCheckCode() {
        if (!ConUtil.isConn(LoginForgetpwnext.this)) {
            showToast("请检测网络连接");
        } else {
            showLoadingDialog("获取中...");
            // Captured before the request, so a server reply that repeats the current code counts
            // as a failure instead of a new code.
            final String oldCode = checkCode;
            new Thread() {
                public void run() {
                    String code = mQihuaJni.SendCheckCode("" + Constent.getIp(), Constent.getPort(), "" + tel);
                    // Turning null into "" lets the trim and equals checks below run without a
                    // null check.
                    final String newCode = code == null ? "" : code;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dismissDialog();
                            // Three outcomes. "MAXTIMES" means the daily send limit. A non-blank
                            // code different from oldCode is a success: it is stored and the timer
                            // restarts. Anything else, such as empty or an unchanged code, shows
                            // the failure toast and leaves counting false so the user can tap
                            // again.
                            if (!TextUtils.isEmpty(newCode) && newCode.equals("MAXTIMES")) {
                                Toast.makeText(LoginForgetpwnext.this, "已达到当日最大发送次数，请明日再试或联系单位云信通管理员", Toast.LENGTH_LONG).show();
                            } else if (newCode.trim().length() > 0 && !newCode.equals(oldCode)) {// 获取验证码成功
                                checkCode = newCode;
                                Toast.makeText(LoginForgetpwnext.this, "验证码发送成功", Toast.LENGTH_LONG).show();
                                startCountDown();
                            } else {
                                Toast.makeText(LoginForgetpwnext.this, "验证码发送失败，稍后再试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    private void verifyCode() {
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCode == null || authCode.length() == 0) {
            showToast("请输入验证码");
            return;
        }
        // The empty-checkCode test rejects any input when no expected code is known.
        if (!authCode.equals(checkCode) || checkCode.length() == 0) {
            showToast("请输入正确验证码");
            return;
        }
        goToNextStep();
    }

    private void goBack() {
        finish();
    }

    /**
     * Runs the download on a worker thread and does nothing if tel is empty. After the download,
     * exactly one company goes to LoginForgetpwnew with "tel"; any other count goes to
     * SwitchEnterprise, with the number under "name". Both routes pass checkCode and finish this
     * screen.
     */
    private void goToNextStep() {
        showLoadingDialog("请稍后");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tel)) {
                    mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(), tel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            // Read on the UI thread only after DownloadCompanyInfo has returned on
                            // the worker, so the count reflects the fresh download.
                            if (mQihuaJni.GetMyCompanySize() == 1) {
                                Intent intent = new Intent(LoginForgetpwnext.this, LoginForgetpwnew.class);
                                intent.putExtra("tel", tel);
                                intent.putExtra("checkCode", checkCode);
                                startActivityForResult(intent, 10088);
                                finish();
                            } else {
                                Intent intent = new Intent(LoginForgetpwnext.this, SwitchEnterprise.class);
                                intent.putExtra("name", tel);
                                intent.putExtra("checkCode", checkCode);
                                startActivityForResult(intent, 10088);
                                finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
