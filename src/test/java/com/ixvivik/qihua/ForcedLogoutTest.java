/*
 * Plays server events that end the session and checks that the app goes back to the login form
 * with the right message. setUp logs a user in, opens the main screen and drains the activities it
 * started, so the helper only sees the start caused by the event. loginFormAfter plays one event
 * with a status and a text argument, then checks the form, the toast, the cleared login and the
 * engine shutdown. One test empties the saved password first and checks that the same event then
 * leaves the session alone.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Server events that end the session return to the login form with the code's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest {

    private static final String ACCOUNT = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private QihuaJni jni;

    @Before
    public void setUp() throws Exception {
        TestSupport.appInFront();
        TestSupport.addUser(1001, ACCOUNT, "张三");
        jni = QihuaJni.getInstance(null);
        jni.LoginToServer(ACCOUNT, "secret1");
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        jni.loginStateFinsh = 1;
        Intent intent = new Intent(app, InformationActivity.class).putExtra("loginFlag", true);
        Robolectric.buildActivity(InformationActivity.class, intent).setup();
        TestSupport.waitFor(() -> true);
        // Drains the activities the main screen opened during setup, so loginFormAfter dequeues
        // only the login form.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the main screen opened
        }
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Plays the event and returns the login form it leads to. */
    private Intent loginFormAfter(int event, int status, String arg1, String toast) throws Exception {
        // The event code and status go in as given; arg1 becomes the first string argument, and
        // the other two strings are empty.
        jni.HanderRecvMsg(event, status, 0, arg1, "", "");
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(Save.isLogged(app));
        // The engine shutdown is waited for separately, because it may finish after the form has
        // started.
        assertTrue(TestSupport.waitFor(() -> !QihuaJni.isJniInit()));
        return next[0];
    }

    @Test
    public void loggedInElsewhere() throws Exception {
        Intent form = loginFormAfter(100005, 0, "", "您的账号在其他设备上登录!");
        assertTrue(form.getBooleanExtra("isLogOut", false));
        // Being logged in elsewhere also stops the keep-alive service.
        Intent stop = shadowOf(app).getNextStoppedService();
        assertEquals(MyService.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void passwordChanged() throws Exception {
        loginFormAfter(100010, 0, "", "密码改变，请重新登录!");
    }

    @Test
    public void serviceExpired() throws Exception {
        // Event 200002 with status 14 is the expired-service case, as the test name says.
        loginFormAfter(200002, 14, "", "服务到期，请联系管理员!");
    }

    @Test
    public void serviceExpiredWithoutSavedPasswordOnlyLogs() throws Exception {
        Save.putUserInforPw(app, "");
        jni.HanderRecvMsg(200002, 14, 0, "", "", "");
        // The condition never holds, so the call only spends waitFor's wait before the negative
        // checks.
        TestSupport.waitFor(() -> false);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Without a saved password the user stays logged in and no form is opened.
        assertTrue(Save.isLogged(app));
    }

    @Test
    public void deviceForbidden() throws Exception {
        // The same event with status 18 forbids the device: the form gets the isLock flag and the
        // saved password is cleared to an empty string.
        Intent form = loginFormAfter(200002, 18, "", "该账号禁止在此设备上登录");
        assertTrue(form.getBooleanExtra("isLock", false));
        assertEquals("", Save.getUserInforPw(app));
    }

    @Test
    public void forcedLogoutShowsServerText() throws Exception {
        // The toast shows the server text passed as arg1.
        Intent form = loginFormAfter(100028, 0, "管理员已将您注销", "管理员已将您注销");
        assertTrue(form.getBooleanExtra("isLock", false));
    }
}
