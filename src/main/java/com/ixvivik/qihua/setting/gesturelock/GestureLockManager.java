/*
 * Decides, when an Activity comes up, whether to send the user to the gesture or the password
 * verification screen. It also keeps the per-account lock settings, wake mode and failed-attempt
 * count in GestureStorage. lockIfNeeded first checks a page whitelist, the static needAuth flag
 * and the cached login. After 200ms it clears needAuth and uses the stored "wakeTime" to pick the
 * screen. The server wake mode read through QihuaJni drives resetLockForWakeMode and
 * syncLockWithServerMode. Failures are counted in "wakeCount" against a limit of 5, after which
 * forceLogout and restartAppToLogin send the user back to MainActivity.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;

/**
 * 唤醒密码锁定核心管理（含界面跳转、唤醒模式逻辑）
 * 调用方式：
 * 手势锁开关操作
 * //开启手势锁：
 * GestureLockManager.enableGestureLock();
 * //开启密码锁：
 * GestureLockManager.enablePasswordLock();
 *
 *
 * 清除所有锁：
 * GestureLockManager.clearAllLockSettings();
 *
 *
 * //获取剩余尝试次数：
 * int remaining = GestureLockManager.getRemainingAttempts();
 *
 *
 * //手动重置尝试次数：
 * GestureLockManager.resetWakeCount();
 */
public class GestureLockManager {

    /**
     * Holds only the last count written; the stored "wakeCount" is what getRemainingAttempts
     * reads, and incrementWakeCount reloads it before adding.
     */
    private static int failCount = 0; // 尝试次数（跨Activity共享）
    private static GestureLockManager instance;
    /**
     * Set through setNeedAuth, read by lockIfNeeded and isNoAuthNeeded, and cleared once the
     * delayed check in lockIfNeeded runs, so one request opens at most one auth screen.
     */
    public static boolean needAuth = false;

    // 单例实例获取（双重检查锁定，线程安全）
    public static synchronized GestureLockManager getInstance() {
        if (instance == null) {
            synchronized (GestureLockManager.class) {
                if (instance == null) {
                    instance = new GestureLockManager();
                }
            }
        }
        return instance;
    }

    // 外部设置是否需要认证
    public void setNeedAuth(boolean needAuth) {
       GestureLockManager.needAuth = needAuth;
    }


    // 白名单：无需认证的Activity（过滤无效页面）
    private boolean shouldAuthFor(Context context) {
        // Returns false for notice and auth pages, so bringing up an auth screen does not itself
        // trigger another auth.
        return !(context instanceof ScreenNoticeActivity)
                && !(context instanceof IntentSkipActivity)
                && !(context instanceof GestureAuthActivity) // 跳过手势验证页
                && !(context instanceof PasswordAuthActivity); // 跳过密码验证页
    }


    // 判断登录状态（检查缓存用户信息是否有效）
    private boolean isLoginValid() {
        String user = Save.getUserInforName(QIhuaAPP.getInstance());
        String pwd = Save.getUserInforPw(QIhuaAPP.getInstance());
        // Both the cached name and the cached password must be non-empty; forceLogout empties the
        // password, which stops further locking.
        return  Save.isLogged(QIhuaAPP.getInstance())
                && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd);
    }

    // 是否有手势锁
    private static boolean hasGestureLock() {
        // Read from the current account's preference file and false when never written.
        return GestureStorage.loadBoolean("isHasGestureLock", false);
    }

    // 是否有密码锁
    private static boolean hasPasswordLock() {
        return GestureStorage.loadBoolean("isHasPasswordLock", false);
    }



    // 开启手势锁
    public static void enableGestureLock() {
        // Setting one flag and clearing the other makes getLockType report only the gesture lock.
        GestureStorage.saveBoolean("isHasPasswordLock", false);
        GestureStorage.saveBoolean("isHasGestureLock", true);
    }

    // 开启密码锁（清除手势密码）
    public static void enablePasswordLock() {
        GestureStorage.saveBoolean("isHasGestureLock", false);
        // The stored pattern is emptied; ResetGestureAuthActivity treats an empty pattern as "no
        // gesture" and goes to setup instead.
        GestureStorage.clearGesture(QIhuaAPP.getInstance());
        GestureStorage.saveBoolean("isHasPasswordLock", true);
    }

    public synchronized void lockIfNeeded(Context context) {
        // 1. 基础校验（白名单、needAuth、登录状态）
        if (!shouldAuthFor(context) || !needAuth || !isLoginValid()) {
            return;
        }

        // 2. 延迟200ms后执行
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // 标记已触发认证，避免重复
                needAuth = false;

                // With wakeTime 2, auth opens only when ConUtil reports no connection, and it
                // falls back to the password screen without checking the password flag. With
                // wakeTime 1, a screen opens only if one of the flags is set. Any other value,
                // such as the 0 written by clearAllLockSettings, opens nothing. In every case
                // needAuth is already false, so for example an online device in mode 2 is not
                // checked again until needAuth is set.
                if (getWakeTime() == 2) {
                    // 模式2：仅断网跳转
                    if (!ConUtil.isConn(context)) {
                        if (GestureLockManager.hasGestureLock()) {
                            startGestureAuth(context);
                        } else {
                            startPasswordAuth(context);
                        }
                    }
                } else if (getWakeTime() == 1) {
                    // 模式1：立即跳转
                    if (hasGestureLock()) {
                        startGestureAuth(context);
                    } else if (hasPasswordLock()) {
                        startPasswordAuth(context);
                    }
                }
            }
        }, 200); // 200ms延迟
    }

    // 跳转手势验证页
    private void startGestureAuth(Context context) {
        Intent intent = new Intent(context, GestureAuthActivity.class);
        context.startActivity(intent);
    }

    // 跳转密码验证页
    private void startPasswordAuth(Context context) {
        Intent intent = new Intent(context, PasswordAuthActivity.class);
        // The "type" extra selects the verification flow in PasswordAuthActivity, unlike the
        // "set_gesture" value sent by ResetGestureAuthActivity.
        intent.putExtra("type","auth_password");
        context.startActivity(intent);
    }



    /**
     * 获取解锁方式（1=手势锁，2=密码锁，0=无）
     */
    public static int getLockType() {
        // The gesture flag is checked first, so if both flags were true the result is 1.
        if (hasGestureLock()) {
            return 1; // 手势锁
        } else if (hasPasswordLock()) {
            return 2; // 密码锁
        }
        return 0; // 无
    }

    public static void resetLockForWakeMode() {
        // Records the lock type before enablePasswordLock overwrites it; promptGestureReset later
        // reads this value, where 1 means a gesture was in use.
        GestureStorage.saveInt("lastAuthType",getLockType());
        int serverMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        // Switches to the password lock for every server mode, including 0.
        enablePasswordLock();
        // Only server modes 1 and 2 are copied into wakeTime; any other value leaves the stored
        // wakeTime unchanged.
        switch (serverMode) {
            case 1:
                GestureStorage.saveInt("wakeTime",1);
                break;
            case 2:
                GestureStorage.saveInt("wakeTime",2);
                break;
            default:
                break;
        }
    }

    private static boolean isLastAuthGesture(){
          return GestureStorage.loadInt("lastAuthType",0)==1;
    }
    private static void clearLastAuthType(){
        GestureStorage.saveInt("lastAuthType",0);
    }
    public static void clearAllLockSettings() {
        GestureStorage.clearGesture(QIhuaAPP.getInstance());
        GestureStorage.saveBoolean("isHasPasswordLock",false);
        GestureStorage.saveBoolean("isHasGestureLock",false);
        // A wakeTime of 0 disables lockIfNeeded's screens; getWakeTime's default of 1 applies only
        // when the key was never written.
        GestureStorage.saveInt("wakeTime",0);
    }


    /**
     * 检查唤醒密码功能是否开启（基于服务器WakeMode状态）
     * @return true=已激活，false=未激活
     */
    public boolean isWakeActive() {
        int serverMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        // Any non-zero server mode counts as active.
        return serverMode != 0;
    }

    public boolean isWakeInstant() {
        int serverMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        // Returns true for every server mode other than 1, including 0.
        return serverMode!= 1;
    }

    /**
     * 同步锁类型状态（若服务器开启但无锁，默认开启密码锁）
     */
    public static void syncLockWithServerMode() {
        int serverMode = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();

        switch (serverMode) {
            case 1:
                // Mode 1 always writes wakeTime, while mode 2 writes it only when no lock exists
                // yet.
                GestureStorage.saveInt("wakeTime",1);
                // An existing gesture or password lock is kept; the password lock is enabled only
                // when there is none.
                if (getLockType() == 0) { // 服务器开启但无锁，默认密码锁
                    enablePasswordLock();
                }
                break;
            case 2:
                if (getLockType() == 0) { // 服务器开启但无锁，默认密码锁
                    GestureStorage.saveInt("wakeTime",2);
                    enablePasswordLock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取当前唤醒模式
     * @return 1=立即跳转验证，2=仅断网时验证
     */
    public int getWakeTime() {
        // Defaults to 1 (immediate auth) when the key has never been stored for this account.
        return GestureStorage.loadInt("wakeTime",1);
    }

    public void setWakeTime(int t) {
        // No range check; values other than 1 and 2 make lockIfNeeded open nothing.
        GestureStorage.saveInt("wakeTime",t);
    }
    /**
     * 重置唤醒尝试次数（手势密码校验成功时调用）
     */
    public static void resetWakeCount() {
        // Resets both the field and the stored value, so getRemainingAttempts returns 5 again.
        failCount = 0;
        GestureStorage.saveInt("wakeCount",failCount);
    }

    /**
     * 增加唤醒尝试次数（手势密码校验失败时调用）
     */
    public static void  incrementWakeCount() {
        // Reloading first keeps the count per account and across process restarts; for example, a
        // stored 3 becomes 4 and leaves 1 attempt.
        failCount = GestureStorage.loadInt("wakeCount",0);
        failCount++;
        GestureStorage.saveInt("wakeCount",failCount);
    }

    /**
     * 获取剩余尝试次数（上限5次）
     */
    public static int getRemainingAttempts() {
        // For example, a wakeCount of 5 gives 0, and callers treat any value of 0 or less as
        // exhausted.
        return 5 - GestureStorage.loadInt("wakeCount",0);
    }

    /**
     * 强制登出用户并进行本地数据清理
     */
    public static void forceLogout() {
        // These run before the login state is cleared while Save still holds the account name, so
        // their writes go to that account's preference file.
        resetWakeCount();
        resetLockForWakeMode();
        QIhuaAPP.getInstance().logoutAndRelease();
        Save.setLoginState(QIhuaAPP.getInstance(),false);
        // With the cached password empty, isLoginValid returns false and lockIfNeeded stops
        // opening auth screens.
        Save.putUserInforPw(QIhuaAPP.getInstance(),"");
    }

    /**
     * 重启APP并跳转登录页（唤醒密码尝试次数用尽后调用）
     */
    public static void restartAppToLogin() {

        // 停止服务
        Intent intentServer = new Intent(QIhuaAPP.getInstance(), MyService.class);
        intentServer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QIhuaAPP.getInstance().stopService(intentServer);

        // 跳转到登录页
        Intent intent = new Intent(QIhuaAPP.getInstance(), MainActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogOut",true);
        QIhuaAPP.getInstance().startActivity(intent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null); // 清空所有Activity

    }

    public void promptGestureReset(Context context){
        // The prompt appears only if the lock type saved by resetLockForWakeMode was the gesture
        // lock.
        if(isLastAuthGesture()){
            String content = "您的手势密码已关闭，请重新设置手势密码";
            String cancelBtn = "跳过";
            String rightBtn = "确定";
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog();
            commonAlertDialog.show("提示", content, cancelBtn, rightBtn, new CommonAlertDialog.ResultCallback() {
                @Override
                public void onCallBack(boolean flag) {
                    // Only a true callback result opens gesture setup; otherwise the dialog just
                    // closes.
                    if(flag){
                        Intent intent = new Intent(context,GestureSetupActivity.class);
                        context.startActivity(intent);
                    }
                }
            }, context);
        }
        // Cleared whether or not the dialog was shown or accepted, so each reset prompts at most
        // once.
        clearLastAuthType();
    }

    public static void clearLocalData() {
        FileHelper.deleteFileDirectory(new File(Constent.BasePath));
        ConUtil.cleanExternalCache(QIhuaAPP.getInstance());
        Save.deleteUserInfor(QIhuaAPP.getInstance());
    }

    public static boolean isNoAuthNeeded(){
        Activity authActivity = ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
        Activity gestureAuth = ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);
        boolean isReqAuthActivity = authActivity!=null||gestureAuth!=null;
        // Returns false when an auth page is tracked by ScreenManager, or when needAuth is pending
        // and some lock is set. For example, with needAuth true and lock type 2, the result is
        // false.
        return !(needAuth&&getLockType()!=0)&&!isReqAuthActivity;
    }
}
