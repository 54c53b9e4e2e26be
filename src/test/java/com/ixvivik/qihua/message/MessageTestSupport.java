package com.ixvivik.qihua.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Shared setup of the message tests: a signed-in user 张三 and a colleague 李四 in the directory
 * (as the server would deliver them), chat rows the server would have stored, and waiting for
 * engine events and worker threads.
 */
final class MessageTestSupport {

    static final String ME = "13800000001";
    static final String PEER = "13800000002";

    private MessageTestSupport() {
    }

    static QihuaJni signIn() {
        Context app = RuntimeEnvironment.getApplication();
        // BaseActivity asks for the running tasks after every pause; the app is the front task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, InformationActivity.class);
        task.topActivity = task.baseActivity;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));

        QihuaJni jni = QihuaJni.getInstance(null);
        QihuaJni.InitJni(app);
        jni.UseDatabase(ME, 0);
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (1001, 0, '" + ME + "', '" + ME + "', '张三', '')");
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (1002, 0, '" + PEER + "', '" + PEER + "', '李四', '')");
        jni.LoginToServer(ME, "secret1");
        Save.PutUserInfor(app, ME, "secret1", "", 1001, ME);
        jni.loginStateFinsh = 1;
        return jni;
    }

    static void tearDown() {
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
    }

    /** A text from the colleague to me, stored as the server delivers it; returns its local ID. */
    static int receiveText(String text) {
        sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime, seeflag)"
                + " values (900, '" + PEER + "', '" + ME + "', 0, 0, '" + text + "', datetime('now','localtime'), 0)");
        int id = intValue("select max(ID) from qihua_message");
        sql("delete from qihua_messagenew where account = '" + PEER + "'");
        sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('" + PEER + "', " + id + ", datetime('now','localtime'), 0, 0)");
        return id;
    }

    static void sql(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.DBRelease(jni.JNIDBExecSql(sql));
    }

    static int intValue(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        int v = jni.DBGetRecordCount(h) > 0 ? jni.DBGetIntValue(h, 0, 0) : -1;
        jni.DBRelease(h);
        return v;
    }

    /**
     * Runs the main looper, advancing its clock, until the condition holds (engine events and
     * loads come from other threads; some screens post delayed work).
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }
}
