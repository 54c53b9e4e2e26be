package com.ixvivik.qihua.soft.apply;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared setup of the apply-area tests: a signed-in user (the way the login form leaves the
 * engine and the saved account), rows the server would have delivered, and waiting for engine
 * events and worker threads.
 */
final class ApplyTestSupport {

    static final String ACCOUNT = "13800000001";
    static final int ME = 1001;

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ApplyTestSupport() {
    }

    /** Starts a screen as the app would; tearDown destroys it (it stops receiving engine events). */
    static <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Signs in user 1001 with the given other users (id, name) in the directory. */
    static QihuaJni signIn(Object... others) {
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
        jni.LoginToServer(ACCOUNT, "secret1");
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", ME, ACCOUNT);
        jni.loginStateFinsh = 1;
        return jni;
    }

    static void tearDown() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the screen itself
            }
        }
        opened.clear();
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
    }

    static void sql(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.DBRelease(jni.JNIDBExecSql(sql));
    }

    static int count(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        int n = jni.DBGetRecordCount(h);
        jni.DBRelease(h);
        return n;
    }

    static int intValue(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        int v = jni.DBGetRecordCount(h) > 0 ? jni.DBGetIntValue(h, 0, 0) : -1;
        jni.DBRelease(h);
        return v;
    }

    /** Runs the main looper until the condition holds (engine events and worker threads). */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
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
    static void tapPopupRow(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = find(popup.getContentView(), text);
        if (row == null) {
            throw new AssertionError("no row " + text);
        }
        row.performClick();
    }

    static View find(View view, String text) {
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
}
