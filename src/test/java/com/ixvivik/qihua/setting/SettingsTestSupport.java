package com.ixvivik.qihua.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Shared setup of the settings and schedule tests: a signed-in user (as the login form leaves the
 * engine and the saved account), database rows the server would have delivered, waiting for
 * engine events, popups and drawing on the gesture grid.
 */
public final class SettingsTestSupport {

    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "secret1";
    public static final int ME = 1001;

    private SettingsTestSupport() {
    }

    /** Signs in user 1001 with the given other users (id, name) in the directory. */
    public static QihuaJni signIn(Object... others) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, InformationActivity.class);
        task.topActivity = task.baseActivity;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));

        QihuaJni jni = QihuaJni.getInstance(null);
        QihuaJni.InitJni(app);
        jni.UseDatabase(ACCOUNT, 0);
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (" + ME + ", 0, '" + ACCOUNT + "', '" + ACCOUNT + "', '张三', '')");
        for (int i = 0; i + 1 < others.length; i += 2) {
            int id = (Integer) others[i];
            sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                    + " values (" + id + ", 0, '1390000" + id + "', '1390000" + id + "', '" + others[i + 1] + "', '')");
        }
        jni.LoginToServer(ACCOUNT, PASSWORD);
        Save.PutUserInfor(app, ACCOUNT, PASSWORD, "", ME, ACCOUNT);
        jni.loginStateFinsh = 1;
        GestureLockManager.needAuth = false;
        return jni;
    }

    public static void tearDown() {
        GestureLockManager.needAuth = false;
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
    }

    public static void sql(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.DBRelease(jni.JNIDBExecSql(sql));
    }

    public static int count(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        int n = jni.DBGetRecordCount(h);
        jni.DBRelease(h);
        return n;
    }

    public static int intValue(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        int v = jni.DBGetRecordCount(h) > 0 ? jni.DBGetIntValue(h, 0, 0) : -1;
        jni.DBRelease(h);
        return v;
    }

    /** Runs the main looper until the condition holds (engine events and worker threads). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }

    /** Taps the row with this text in the popup list shown last. */
    public static void tapPopupRow(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = find(popup.getContentView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        row.performClick();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws through the given cells (row * 3 + column) with the finger, as a user would. */
    public static void draw(LockPatternView view, int... cells) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 + 0.5f) * w, y = (cells[i] / 3 + 0.5f) * h;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, t, action, x, y);
        }
        int last = cells[cells.length - 1];
        touch(view, t, MotionEvent.ACTION_UP, (last % 3 + 0.5f) * w, (last / 3 + 0.5f) * h);
    }

    private static void touch(View view, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
