package com.ixvivik.qihua.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.Save;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * Shared setup of the contacts tests: a signed-in user 张三 in a small directory as the server
 * would deliver it (总部 > 研发部 with 张三 and 李四, 总部 > 市场部 with 王五), the main screen on
 * its contacts tab, and waiting for worker threads and engine events.
 */
final class ContactsTestSupport {

    static final String ME = "13800000001";
    static final String LI = "13800000002";
    static final String WANG = "13800000003";

    private ContactsTestSupport() {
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
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (1, 0, 0, '总部', 1)");
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (2, 1, 0, '研发部', 1)");
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (3, 1, 0, '市场部', 2)");
        user(1001, ME, "张三", "zhangsan", "张", "Z", 2, "工程师");
        user(1002, LI, "李四", "lisi", "李", "L", 2, "架构师");
        user(1003, WANG, "王五", "wangwu", "王", "W", 3, "经理");
        jni.LoginToServer(ME, "secret1");
        Save.PutUserInfor(app, ME, "secret1", "", 1001, ME);
        jni.loginStateFinsh = 1;
        return jni;
    }

    static void user(int id, String account, String name, String spell, String surname, String first,
                             int dept, String job) {
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, FullSpell, InitSpell,"
                + " surname, firstspell, Position) values (" + id + ", 0, '" + account + "', '" + account + "', '"
                + name + "', '" + spell + "', '" + first.toLowerCase() + "', '" + surname + "', '" + first + "', '"
                + job + "')");
        sql("insert into qihua_employees (UserID, DeptID, Job, FirstDept, SortOrder) values (" + id + ", " + dept
                + ", '" + job + "', 1, " + id + ")");
    }

    /** The main screen, switched to the contacts tab and the given page of it. */
    static ActivityController<InformationActivity> openContactsPage(int page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        InformationActivity main = controller.get();
        main.findViewById(R.id.tab_contacts).performClick();
        Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":1");
        ((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(page);
        waitFor(() -> true);
        return controller;
    }

    /** The page fragment of the contacts tab at the given position. */
    static Fragment page(InformationActivity main, int page) {
        Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":1");
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    static void tearDown() {
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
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

    static String strValue(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        String v = jni.DBGetRecordCount(h) > 0 ? jni.DBGetStrValue(h, 0, 0) : null;
        jni.DBRelease(h);
        return v;
    }

    /** Runs the main looper, advancing its clock, until the condition holds. */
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
