/*
 * Splash screen where a one-second scale animation, or a tap on the image, leads to enterApp,
 * which acts at most once per activity. On the first entry ever it sets the isUseAlready flag and
 * opens NewHandActivity. Later entries check the saved login data. When that data is complete, the
 * native layer is switched to that user's database on a worker thread before MainActivity opens;
 * otherwise MainActivity opens at once.
 */
package com.ixvivik.qihua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.AppIconNumUtils;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.welcome.NewHandActivity;

public class StartPageActivity extends BaseActivity {
    private ImageView splashImage;
    private ScaleAnimation scaleAnimation;
    /**
     * Guards enterApp, so the animation end and a tap cannot both navigate.
     */
    private boolean launched = false;
    private SharedUtil sharedUtil = new SharedUtil(this);

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            // 启动动画结束
            case 11:
                enterApp();
                break;
        }
        super.handleMessage(msg);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkNotice(false);
        checkAuth(false);
        DebugUtils.setServerIP(getIntent());
        setContentView(R.layout.activity_startpage);

        AppIconNumUtils.hineNum(this);
        initAnimation();
        splashImage = (ImageView) findViewById(R.id.activity_splish_img);
        splashImage.setImageResource(R.drawable.startpage_bg);
        // setAnimation only attaches the animation; the animation starts when the view is first
        // drawn.
        splashImage.setAnimation(scaleAnimation);
        bindListeners();
    }

    public void initAnimation() {
        // Scales from 110% down to 100% around the image centre, with pivots at 0.5 and 0.5 of the
        // view's own size.
        scaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
    }

    public void bindListeners() {
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterApp();
            }
        });
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mHandler.sendEmptyMessage(11);
            }
        });
    }

    private void enterApp() {
        if (launched) {
            return;
        }
        launched = true;
        if (!sharedUtil.getBooleanValueByKey("isUseAlready")) {

            // The flag is saved before leaving, so the guide screen appears only on the first
            // entry.
            sharedUtil.saveBooleanValue("isUseAlready", true);
            Intent intent = new Intent(this, NewHandActivity.class);
            startActivity(intent);
            finish();
        } else {
            checkLogin();
        }
    }

    private void checkLogin() {
        boolean isLoginState = Save.isLogged(getApplicationContext());
        String userName = Save.getUserInforName(this);
        String password = Save.getUserInforPw(this);
        int compId = Save.getCompID(QIhuaAPP.getInstance(), userName);
        // Auto-login needs all four: the login flag set, a non-empty user name, a non-empty
        // password and a non-zero company id. For example, after logoutAndRestart clears the
        // password, this branch goes straight to MainActivity.
        if (!isLoginState || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || compId == 0) {
            goToMain();
        } else {
            loginAndSetup(userName, compId);
        }
    }

    private void loginAndSetup(final String userName, final int compId) {
        // The native database switch runs off the main thread; goToMain is posted back, so
        // startActivity and finish run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                useDatabase(userName, compId);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        goToMain();
                    }
                });
            }
        }).start();
    }

    private void useDatabase(String userName, int compId) {
        mQihuaJni.UseDatabase(userName, compId);
        if (compId != 0) {
            mQihuaJni.SetUseCompID(compId);
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
