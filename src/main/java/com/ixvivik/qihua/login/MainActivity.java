/*
 * Runs the login screen along two paths. On a normal start it prepares storage folders, the native
 * layer and the keep-alive service, fills the form from saved credentials, and jumps straight to
 * InformationActivity if a complete earlier login is saved. When started with type 10010 after a
 * password reset, it saves the new credentials, hides the form and logs in at once. A manual login
 * checks the fields and calls LoginToServer on a worker thread, and the result comes back through
 * HanderRecvMsg as op 200002. Success posts message 100, which handleMessage turns into
 * navigation.
 */
package com.ixvivik.qihua.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.yxt.daemon.BaseApplication;

/**
 * 登录页面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headImage;
    private Button loginButton;
    private ClearEditText userNameEdit;
    private ClearEditText passwordEdit;
    private TextView forgetPwText;
    private TextView getCodeText;
    private String userName;
    private String password;
    private String headUrl;
    /**
     * Holds the intent's "type" extra. The value 10010 selects the post-reset automatic login in
     * both onCreate and initViews.
     */
    private int loginType;
    /**
     * Set true only when this screen starts a login. HanderRecvMsg uses it to decide whether a
     * failed result should delete the saved user/company pairing.
     */
    private boolean loggingIn = false;

    private int countDown = 60;
    private boolean counting = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);

        setSwipeBackEnable(false);
        checkNotice(false);
        Intent intent = getIntent();
        if (intent != null) {
            loginType = intent.getIntExtra("type", 0);
            // The credentials come from the "tel" and "newPw" extras and are saved with an empty
            // head URL and id 0. This branch returns before initServices and before the
            // saved-credential reads below, and initViews then starts the login because loginType
            // is 10010.
            if (loginType == 10010) {
                showLoadingDialog("登录中...");
                userName = intent.getStringExtra("tel");
                password = intent.getStringExtra("newPw");
                headUrl = "";
                Save.PutUserInfor(this, userName, password, headUrl, 0, "");
                initViews();
                return;
            }
        }

        initServices();
        userName = Save.getUserInforName(this);
        password = Save.getUserInforPw(this);
        headUrl = Save.getUserInforHeadUrl(this);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An "isLock" intent clears the saved password and the field, so the user must type it
        // again. initServices runs for every new intent, whether or not it is a lock.
        boolean isLock = intent.getBooleanExtra("isLock", false);
        if (isLock) {
            Save.putUserInforPw(this, "");
            password = Save.getUserInforPw(this);
            passwordEdit.setText("");
        }
        initServices();
    }

    /**
     * Creates the base, log, database and image folders, then initializes the native layer with
     * this activity. It then starts MyService with the keep-alive action and calls the
     * application's startRun with 1.
     */
    private void initServices() {
        FileHelper.creatDir(Constent.BasePath);
        FileHelper.creatDir(Constent.LogPath);
        FileHelper.creatDir(Constent.DbPath);
        FileHelper.creatDir(Constent.ImagePath);

        QihuaJni.InitJni(this);

        Intent service = new Intent();
        service.setClass(this, MyService.class);
        service.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
        startService(service);
        BaseApplication application = (BaseApplication) getApplication();
        application.startRun(getApplicationContext(), 1);
    }

    private void initViews() {
        headImage = (ImageView) findViewById(R.id.fragment_main_headImage);
        forgetPwText = (TextView) findViewById(R.id.fragment_main_forgetPWText);
        forgetPwText.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btnlogin);
        loginButton.setOnClickListener(this);
        userNameEdit = (ClearEditText) findViewById(R.id.userName);
        passwordEdit = (ClearEditText) findViewById(R.id.userPw);
        userNameEdit.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of the user name, so the avatar follows the number as it
                // is typed.
                updateHeadImage(s.toString());
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lastLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Hides the form while the automatic login runs. HanderRecvMsg shows it again if the
        // result is neither 0 nor 11.
        if (loginType == 10010) {
            userNameEdit.setText(userName);
            passwordEdit.setText(password);

            setFormVisible(false);
            loggingIn = true;
            loginInBackground();
        } else {
            Glide.with(getApplicationContext())
                    .load(headUrl)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(headImage);
            // 判断是否登陆过
            autoLogin();
        }
    }

    /**
     * Fills both fields first, so the form is ready if auto-login is skipped.
     */
    private void autoLogin() {
        userNameEdit.setText(userName);
        passwordEdit.setText(password);

        boolean logged = Save.isLogged(getApplicationContext());
        int comID = Save.getCompID(QIhuaAPP.getInstance(), userName);
        // Stays on the form unless the logged flag is set, both name and password are non-empty
        // and a company id other than 0 is saved for this name. Missing any one of these means a
        // manual login.
        if (!logged || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || comID == 0) {
            return;
        }
        dismissDialog();

        // 初始化用户session
        initUserSession();

        // 自动登录
        Intent intent = new Intent(this, InformationActivity.class);
        intent.putExtra("isNeedShowAuthPage", true);
        startActivity(intent);
        finish();
    }

    /**
     * Points the native layer at this user's saved company and database before InformationActivity
     * opens without a new server login.
     */
    private void initUserSession() {
        int comID = Save.getCompID(QIhuaAPP.getInstance(), userName);
        //initialize last user database
        mQihuaJni.UseDatabase(userName, comID);
        if (comID != 0) {
            mQihuaJni.SetUseCompID(comID);
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            mQihuaJni.SetUserInfo(userName, password);
        }
    }

    public void startCountDown() {
        counting = true;
        getCodeText.setText(countDown + "s重新获取");
        mHandler.postDelayed(countDownRunnable, 1000);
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
                getCodeText.setText("重新获取");
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code:
                onGetCodeClick(view);
                break;
            case R.id.btnlogin:
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null)
                    systemService.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                attemptLogin();
                break;
            case R.id.fragment_main_forgetPWText:
                Intent intent = new Intent(MainActivity.this, LoginForgetpw.class);
                // If userName is null, the `+ ""` concatenation sends the text "null" as the
                // "shouji" extra.
                String shouji = userName;
                intent.putExtra("shouji", shouji + "");
                startActivityForResult(intent, 10086);
                break;
        }
    }

    private void onGetCodeClick(View v) {
    }

    private boolean isInputValid() {
        // Always returns true, so only the empty-field checks and the network check can stop a
        // login.
        return true;
    }

    private void attemptLogin() {
        // Trimmed values overwrite the fields that loginInBackground and HanderRecvMsg read later.
        userName = userNameEdit.getText().toString().trim();
        if (userName == null || userName.length() == 0) {
            ConUtil.showToast(this, "用户名不能为空");
            return;
        }

        password = passwordEdit.getText().toString().trim();
        if (password == null || password.length() == 0) {
            ConUtil.showToast(this, "密码不能为空");
            return;
        }

        if (isInputValid()) {
            if (!ConUtil.isConn(this)) {
                ConUtil.showToast(this, "请检查网络连接");
            } else {
                loggingIn = true;
                showLoadingDialog("登录中...");
                loginInBackground();
            }
        }
    }

    /**
     * Saves the name/password pairing under the saved company id before contacting the server. The
     * login result is not returned here; it arrives later through HanderRecvMsg. With an empty
     * name or password it only closes the dialog.
     */
    private void loginInBackground() {
        new Thread() {
            public void run() {
                LoginUtil.getInstance().saveUserCompany(Save.getCompID(MainActivity.this, userName), userName, password);
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    mQihuaJni.LoginToServer(userName, password);
                } else {
                    dismissDialog();
                }
            }
        }.start();
    }

    // 根据手机号获取用户头像
    private void updateHeadImage(String phone) {
        // Only a string that StringUtils accepts as a mobile number is looked up, by phone and its
        // saved company id. Any other text loads an empty URL, and the request carries the default
        // avatar as its placeholder.
        if (phone != null) {
            String headUrl = "";
            boolean isMobileNo = StringUtils.isMobileNO(phone);
            if (isMobileNo) {
                int compID = Save.getCompID(QIhuaAPP.getInstance(), phone);
                headUrl = Save.getUserInforHeadUrl(this, phone, compID);
            }
            Glide.with(getApplicationContext())
                    .load(headUrl)
                    .placeholder(R.drawable.moren_icon)
                    .transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
                    .into(headImage);
        }
    }

    private String getUserHeadUrl() {
        UserInfor userInfor = QIhuaAPP.getCurrentUser(this);
        if (userInfor != null) {
            // Builds an http URL from the file-server host that the native layer gives for this
            // icon path, followed by the path itself. It returns "" when there is no current user.
            return "http://" + mQihuaJni.GetFileServer(userInfor.user_icon) + userInfor.user_icon;
        }
        return "";
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Acts on message 100 only when the saved login flag is set and loginStateFinsh is 1. The
        // success branch of HanderRecvMsg sets that state and saves the user before posting 100.
        if (Save.isLogged(QIhuaAPP.getInstance()) && mQihuaJni.loginStateFinsh == 1 && msg.what == 100) {
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("loginFlag", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending message and callback, including an unhandled 100 and
        // any countdown tick.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void HanderRecvMsg(int nOp, int nOpRes, int nID1, String strID2, String strID3, String strID4) {
        super.HanderRecvMsg(nOp, nOpRes, nID1, strID2, strID3, strID4);

        // Only op 200002, the login result, is handled here; every other op falls to the default
        // case.
        switch (nOp) {
            case 200002:

                // Result codes 0 and 11 both count as success. Any other code brings the form
                // back, including after the hidden 10010 auto-login.
                if (nOpRes != 0 && nOpRes != 11) {
                    setFormVisible(true);
                }
                dismissDialog();

                /**
                 * 登录不成功的话，删除该账号 和登录单位
                 */
                if(nOpRes != 0 && nOpRes != 11 && loggingIn){
                    // Undoes the pairing that loginInBackground saved at the start and clears the
                    // saved company id. This happens only for logins this screen started.
                    LoginUtil.getInstance().deleteUserCompany(userName, Save.getCompID(this, userName));
                    Save.removeCompID(this);
                }

                switch (nOpRes) {
                    case 0:
                        // Marks the login finished and saves the name, password, head URL, user id
                        // and account, with a null account stored as "". It then posts 100 so
                        // handleMessage does the navigation.
                        mQihuaJni.loginStateFinsh = 1;
                        Save.PutUserInfor(MainActivity.this, userName, password, getUserHeadUrl(), mQihuaJni.GetUserID(), mQihuaJni.GetUserAccount() == null ? "" : mQihuaJni.GetUserAccount());

                        dismissDialog();
                        mHandler.sendEmptyMessage(100);
                        LoginUtil.getInstance().resetFinishList();
                        break;
                    case 11:
                        // Code 11 takes exactly the same success steps as code 0.
                        mQihuaJni.loginStateFinsh = 1;
                        Save.PutUserInfor(MainActivity.this, userName, password, getUserHeadUrl(), mQihuaJni.GetUserID(), mQihuaJni.GetUserAccount() == null ? "" : mQihuaJni.GetUserAccount());

                        dismissDialog();
                        mHandler.sendEmptyMessage(100);
                        LoginUtil.getInstance().resetFinishList();
                        break;
                    case 1:
                        Utility.showToast(getApplicationContext(), "请求网络失败", Toast.LENGTH_LONG);
                        break;
                    case 2:
                        Utility.showToast(getApplicationContext(), "未获得响应", Toast.LENGTH_LONG);
                        break;
                    case 3:
                        // For an unknown user the saved company id is cleared even when loggingIn
                        // is false.
                        Save.removeCompID(this);
                        Utility.showToast(getApplicationContext(), "用户不存在", Toast.LENGTH_LONG);
                        break;
                    case 4:
                        Utility.showToast(getApplicationContext(), "密码错误", Toast.LENGTH_LONG);
                        break;
                    case 6:
                        Utility.showToast(getApplicationContext(), "登录失败", Toast.LENGTH_LONG);
                        break;
                    case 14:
                        Utility.showToast(getApplicationContext(), "服务到期，请联系管理员", Toast.LENGTH_LONG);
                        break;
                    case 15:  // 该帐号加入了多家单位，需进行选择
                        // Passes the name, the password and from=main. This screen is not
                        // finished, so it stays under the company chooser.
                        Intent intent = new Intent(this, SwitchEnterprise.class);
                        intent.putExtra("name", userName);
                        intent.putExtra("psw", password);
                        intent.putExtra("from", "main");
                        startActivity(intent);
                        break;
                    case 16:
                        Utility.showToast(getApplicationContext(), "帐号已被锁定，请通过“忘记密码”设置新密码", Toast.LENGTH_LONG);
                        break;
                    case 20:  //该账号被锁定
                        Utility.showToast(getApplicationContext(), "该账号已被锁定，请联系管理员。", Toast.LENGTH_LONG);
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void setFormVisible(boolean isVisiable) {
        if (isVisiable) {
            headImage.setVisibility(View.VISIBLE);
            forgetPwText.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.VISIBLE);
            userNameEdit.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps each view's space, so the layout does not shift while the form is
            // hidden.
            headImage.setVisibility(View.INVISIBLE);
            forgetPwText.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            userNameEdit.setVisibility(View.INVISIBLE);
            passwordEdit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Resources getResources() {
        // Each call resets the resources to a default Configuration, for example a font scale of
        // 1, so this screen's text sizes do not follow the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    String placeholder = "";
}
