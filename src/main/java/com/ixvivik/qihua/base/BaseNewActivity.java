/*
 * Base activity that wires every screen into shared app services and a fixed setup sequence.
 * onCreate registers the activity as a callback on the app-wide QihuaJni object and pushes it onto
 * the ScreenManager stack. It then runs the four ViewInitializer steps and attaches a swipe-back
 * layout. onDestroy undoes the registration, closes any loading dialog and pops the stack.
 * Messages posted to mHandler are forwarded to the overridable handleMessage. At most one loading
 * dialog exists at a time: showLoadingDialog replaces it and dismissDialog clears it.
 */
package com.ixvivik.qihua.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

/**
 * view 层基础类 抽象出3个步骤
 * 1  初始化view控件
 * 2  初始化数据
 * 3  给view层赋值
 */
public abstract class BaseNewActivity extends FragmentActivity implements ViewInitializer, CommonCallBack {
    private Dialog loadingDialog;
    private AnimationDrawable loading = null;
    public QihuaJni mQihuaJni;
    // 可更改是否支持滑动返回
    public SwipeBackLayout swipeBackLayout;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity,
     * normally the main thread, and handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseNewActivity.this.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback registration here is matched by removeCallBack in onDestroy; the two must
        // stay paired.
        mQihuaJni= QIhuaAPP.getInstance().getQihuaJni();;
        mQihuaJni.addCallback(this);
        ScreenManager.getScreenManager().pushActivity(this);
        super.onCreate(savedInstanceState);
        // The order is fixed: views first, then data, then filling, then listeners. Unlike
        // BaseNewFragment, initData runs after the views exist here.
        initViewFromXML();
        initData();
        fillView();
        initListener();
        overridePendingTransition(R.anim.activity_ani_enter, 0);
        // ColorDrawable(0) is fully transparent, and the decor view's own background is removed as
        // well.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);

        // swipeBackLayout is only assigned here, at the end of onCreate. setSwipeBackEnable can
        // therefore be called only after onCreate has returned, not from any of the four setup
        // steps.
        swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        swipeBackLayout.attachToActivity(this);
    }

    /**
     * 设置是否可以滑动返回
     */
    public void setSwipeBackEnable(boolean enable) {
        swipeBackLayout.setEnableGesture(enable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the exit animation replaces the default one; 0 means no animation
        // for the activity that comes back.
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }


    /**
     * The empty string is passed through, but the text is never shown by the overload below.
     */
    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String str) {
        // Closes any earlier loading dialog first, so at most one is open and the fields point at
        // the current one.
        dismissDialog();
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.show();
        View localView = LayoutInflater.from(this)
                .inflate(R.layout.loading_dialog_view, null);
        ImageView waitingIv = (ImageView) localView
                .findViewById(R.id.loading_mark_iv);
        // The cast requires the image in loading_dialog_view to be an AnimationDrawable; otherwise
        // a ClassCastException is thrown here.
        loading = (AnimationDrawable) waitingIv.getDrawable();

        loadingDialog.setContentView(localView);
        Window loadingWindow = loadingDialog.getWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = loadingWindow.getAttributes();
        // The window is a square, two thirds of the display width per side. For example, a 1080 px
        // wide display gives 720 x 720.
        params.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
        params.width = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;

        loadingWindow.setAttributes(params);
        loading.start();
        loadingDialog.show();
    }

    /**
     * Stops the animation before dismissing, then clears both fields so a later call does nothing.
     * Exceptions from either step are swallowed.
     */
    public void dismissDialog() {
        if (loadingDialog != null) {
            try {
                loading.stop();
                loadingDialog.dismiss();
                loadingDialog = null;
                loading = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * No-op by default; subclasses override it to react to messages delivered through the QihuaJni
     * callback.
     */
    @Override
    public void HanderRecvMsg(int msg, int status, int wparam, String lparam, String szSender, String szText) {

    }

    @Override
    protected void onResume() {
        // Umeng analytics session tracking; the onPause call below is its counterpart.
        MobclickAgent.onResume(this);
        MobclickAgent.onError(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mQihuaJni.removeCallBack(this);
        dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * Default does nothing; subclasses override it to receive messages sent to mHandler.
     */
    protected void handleMessage(Message msg) {
    }
}
