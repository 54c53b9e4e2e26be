package com.ixvivik.qihua;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Shared setup of the core tests: the app's task list (empty under Robolectric), a fresh engine
 * session, a user row in the engine's database, and waiting for engine events.
 */
final class CoreTestSupport {

    private CoreTestSupport() {
    }

    /**
     * BaseActivity asks for the running tasks 200 ms after every pause; the app is the front task.
     */
    static void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, InformationActivity.class);
        task.topActivity = task.baseActivity;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));
    }

    /**
     * The engine and QihuaJni are process-wide: each test starts from a stopped engine.
     */
    static void tearDown() {
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
    }

    /**
     * Puts a user into the database the app selects for this account (company 0).
     */
    static void addUser(int userId, String account, String name) {
        QihuaJni jni = QihuaJni.getInstance(null);
        QihuaJni.InitJni(RuntimeEnvironment.getApplication());
        jni.UseDatabase(account, 0);
        long handle = jni.JNIDBExecSql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (" + userId + ", 0, '" + account + "', '" + account + "', '" + name + "', '')");
        jni.DBRelease(handle);
    }

    /**
     * Runs the main looper until the condition holds (engine events come from other threads).
     */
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
}
