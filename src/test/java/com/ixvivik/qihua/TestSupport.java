package com.ixvivik.qihua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared setup of the tests: the app as the front task, a signed-in user (the way the login form
 * leaves the engine and the saved account), rows the server would have delivered, screens started
 * as the app starts them, and waiting for engine events and worker threads.
 */
public final class TestSupport {

    /** The signed-in user 张三. */
    public static final String ACCOUNT = "13800000001";
    public static final String PASSWORD = "secret1";
    public static final int ME = 1001;
    /** The company of the tests' directory (a server's companies have non-zero ids). */
    public static final int COMP = 5;
    /** 李四 and 王五 of {@link #signInWithColleague()} and {@link #signInWithDirectory()}. */
    public static final String LI = "13800000002";
    public static final String WANG = "13800000003";

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * BaseActivity asks for the running tasks 200 ms after every pause; the app is the front task.
     */
    public static void appInFront() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, InformationActivity.class);
        task.topActivity = task.baseActivity;
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(task));
    }

    /**
     * Puts a user into the database of the directory's company {@link #COMP}, which an earlier
     * login saved for this account and the app selects.
     */
    public static void addUser(int userId, String account, String name) {
        useCompany(account);
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (" + userId + ", " + COMP + ", '" + account + "', '" + account + "', '" + name + "', '')");
    }

    private static void useCompany(String account) {
        QihuaJni.InitJni(RuntimeEnvironment.getApplication());
        Save.PutCompID(RuntimeEnvironment.getApplication(), account, COMP);
        QihuaJni.getInstance(null).UseDatabase(account, COMP);
    }

    /** Signs in user 1001 with the given other users (id, name; account "1390000" + id) in the directory. */
    public static QihuaJni signIn(Object... others) {
        appInFront();
        addUser(ME, ACCOUNT, "张三");
        for (int i = 0; i + 1 < others.length; i += 2) {
            int id = (Integer) others[i];
            sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                    + " values (" + id + ", " + COMP + ", '1390000" + id + "', '1390000" + id + "', '" + others[i + 1] + "', '')");
        }
        return logIn();
    }

    /** Signs in user 1001 张三 with the colleague 1002 李四 ({@link #LI}) in the directory. */
    public static QihuaJni signInWithColleague() {
        appInFront();
        addUser(ME, ACCOUNT, "张三");
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (1002, " + COMP + ", '" + LI + "', '" + LI + "', '李四', '')");
        return logIn();
    }

    /**
     * Signs in 张三 in a small directory as the server would deliver it: 总部 > 研发部 with 张三 and
     * 李四, 总部 > 市场部 with 王五.
     */
    public static QihuaJni signInWithDirectory() {
        appInFront();
        useCompany(ACCOUNT);
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (1, 0, " + COMP + ", '总部', 1)");
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (2, 1, " + COMP + ", '研发部', 1)");
        sql("insert or replace into qihua_department (DeptID, ParentID, CompID, Deptname, SortOrder) values (3, 1, " + COMP + ", '市场部', 2)");
        addEmployee(ME, ACCOUNT, "张三", "zhangsan", "张", "Z", 2, "工程师");
        addEmployee(1002, LI, "李四", "lisi", "李", "L", 2, "架构师");
        addEmployee(1003, WANG, "王五", "wangwu", "王", "W", 3, "经理");
        return logIn();
    }

    private static QihuaJni logIn() {
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.LoginToServer(ACCOUNT, PASSWORD);
        Save.PutUserInfor(RuntimeEnvironment.getApplication(), ACCOUNT, PASSWORD, "", ME, ACCOUNT);
        jni.loginStateFinsh = 1;
        GestureLockManager.needAuth = false;
        resetFastClick();
        return jni;
    }

    /** A user row with its spelling and a place in a department. */
    public static void addEmployee(int id, String account, String name, String spell, String surname, String first,
                                   int dept, String job) {
        sql("insert or replace into qihua_userinfo (UserID, CompID, Account, Mobile, Name, FullSpell, InitSpell,"
                + " surname, firstspell, Position) values (" + id + ", " + COMP + ", '" + account + "', '" + account + "', '"
                + name + "', '" + spell + "', '" + first.toLowerCase() + "', '" + surname + "', '" + first + "', '"
                + job + "')");
        sql("insert into qihua_employees (UserID, DeptID, Job, FirstDept, SortOrder) values (" + id + ", " + dept
                + ", '" + job + "', 1, " + id + ")");
    }

    /**
     * Destroys the screens started with {@link #open}; the engine and QihuaJni are process-wide:
     * each test starts from a stopped engine, and screens of this test must not answer the next
     * test's events.
     */
    public static void tearDown() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished and destroyed by the screen itself
            }
        }
        opened.clear();
        GestureLockManager.needAuth = false;
        if (QihuaJni.isJniInit()) {
            QihuaJni.getInstance(null).releaseJniConnect();
        }
        QihuaJni.getInstance(null).loginStateFinsh = 0;
        QihuaJni.getInstance(null).callbackMap.clear();
    }

    /** Starts a screen as the app would; tearDown destroys it (it stops receiving engine events). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The main screen, switched to the contacts tab and the given page of it. */
    public static ActivityController<InformationActivity> openContactsPage(int page) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        InformationActivity main = controller.get();
        main.findViewById(R.id.tab_contacts).performClick();
        Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":1");
        ((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(page);
        waitForAdvancing(() -> true);
        return controller;
    }

    /** The page fragment of the contacts tab at the given position. */
    public static Fragment page(InformationActivity main, int page) {
        Fragment tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":1");
        return tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    /** A text from 李四 to me, stored as the server delivers it; returns its local ID. */
    public static int receiveText(String text) {
        sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime, seeflag)"
                + " values (900, '" + LI + "', '" + ACCOUNT + "', 0, 0, '" + text + "', datetime('now','localtime'), 0)");
        int id = intValue("select max(ID) from qihua_message");
        sql("delete from qihua_messagenew where account = '" + LI + "'");
        sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('" + LI + "', " + id + ", datetime('now','localtime'), 0, 0)");
        return id;
    }

    /** A stored phone notice as the list hands it to the editor. */
    public static TelNotice telNotice(int id) {
        return QIhuaAPP.getInstance().getDatabaseHelper().getTelNotice(id);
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

    public static String strValue(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.JNIDBExecSql(sql);
        String v = jni.DBGetRecordCount(h) > 0 ? jni.DBGetStrValue(h, 0, 0) : null;
        jni.DBRelease(h);
        return v;
    }

    /** Runs the main looper until the condition holds (engine events come from other threads). */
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

    /**
     * Runs the main looper, advancing its clock, until the condition holds (engine events and
     * loads come from other threads; some screens post delayed work).
     */
    public static boolean waitForAdvancing(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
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

    /**
     * Taps a word as a user does: the shown text (or hint) on the screen or dialog, through the
     * clickable view that holds it, which must be visible and have a size.
     */
    public static void tap(Object screen, String text) {
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof android.app.Dialog ? ((android.app.Dialog) screen).getWindow().getDecorView()
                : screen instanceof PopupWindow ? ((PopupWindow) screen).getContentView() : (View) screen;
        shadowOf(Looper.getMainLooper()).idle();
        View shown = findShown(root, text);
        if (shown == null) {
            throw new AssertionError("no visible \"" + text + "\"");
        }
        // a check box or switch acts on its own tap
        View target = shown;
        while (!target.hasOnClickListeners() && !(target instanceof CompoundButton) && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (!target.hasOnClickListeners() && !(target instanceof CompoundButton) || !target.isEnabled()
                || target.getWidth() == 0 || target.getHeight() == 0) {
            throw new AssertionError("\"" + text + "\" is not a control a user can tap");
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findShown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.getWidth() > 0 && view.getHeight() > 0
                && (text.contentEquals(((TextView) view).getText()) || ((TextView) view).getText().length() == 0
                && ((TextView) view).getHint() != null && text.contentEquals(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Clicks the confirm button of the app's CommonAlertDialog shown last. */
    public static void confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(R.id.alertDialog_ok).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** FastClickUtil keeps its last click time in a static; each test starts with no recent click. */
    public static void resetFastClick() {
        try {
            Field f = FastClickUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, -10_000_000L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** A finger down on (or up from) the view, as a user holds a button. */
    public static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, action, 20, 20);
    }

    /** The microphone hears a tone, in real time (8000 samples a second); tests clear the source. */
    public static void microphoneHearsATone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, 800);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < n; i++) data[offset + i] = (short) (4000 * Math.sin(i / 4.0));
                return n;
            }
        });
    }

    private static void touch(View view, long t, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
