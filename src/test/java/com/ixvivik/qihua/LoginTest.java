/*
 * Tests the login form, MainActivity. Each test builds a fresh form, and submit fills in the
 * account and password fields and taps the login button. The tests check where a known account
 * lands and what is saved, that a later launch skips the form, and the toasts for empty fields and
 * an unknown account. One test points the system property qihua.seed.sql at a SQL file, and
 * tearDown clears it so later tests do not pick it up.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The login form: a known account reaches the main screen, empty fields and unknown accounts are
 * refused with the form's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity login;

    @Before
    public void setUp() {
        TestSupport.appInFront();
        login = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("qihua.seed.sql");
        TestSupport.tearDown();
    }

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.userName)).setText(name);
        ((EditText) login.findViewById(R.id.userPw)).setText(password);
        // Tapping the button starts the login with whatever the two fields hold at that moment.
        login.findViewById(R.id.btnlogin).performClick();
    }

    @Test
    public void knownAccountOpensMainScreen() throws Exception {
        TestSupport.addUser(1001, "13800000001", "张三");
        submit("13800000001", "secret1");
        // peekNextStartedActivity waits without taking the intent off the queue, so the next line
        // can still dequeue it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loginFlag", false));
        assertTrue(Save.isLogged(RuntimeEnvironment.getApplication()));
        assertEquals("13800000001", Save.getUserInforAccount(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void laterStartFromTheLauncherSkipsTheForm() throws Exception {
        // The directory the server sends: 张三 of company 5, in every database of the account.
        File seed = File.createTempFile("directory", ".sql");
        seed.deleteOnExit();
        // The seed inserts one qihua_userinfo row with company 5 for TestSupport.ACCOUNT, and the
        // test later checks that id.
        Files.write(seed.toPath(), ("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name) values (1001, 5, '"
                + TestSupport.ACCOUNT + "', '" + TestSupport.ACCOUNT + "', '张三');").getBytes("UTF-8"));
        // The property names the seed file, and the file's SQL is loaded into the account's
        // databases during login.
        System.setProperty("qihua.seed.sql", seed.getPath());
        submit(TestSupport.ACCOUNT, TestSupport.PASSWORD);
        assertTrue(TestSupport.waitFor(() -> shadowOf(login).getNextStartedActivity() != null));
        assertEquals(5, Save.getCompID(login, TestSupport.ACCOUNT));

        // Setting isUseAlready makes the next launch go past the guide that a first run shows.
        new SharedUtil(login).saveBooleanValue("isUseAlready", true);
        Intent launch = login.getPackageManager().getLaunchIntentForPackage(login.getPackageName());
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class, launch).setup().get();
        // waitForAdvancing is used here instead of waitFor while the splash screen's start is
        // awaited.
        assertTrue(TestSupport.waitForAdvancing(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent form = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), form.getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class, form).setup().get();
        // Built with the splash screen's intent, the form starts the main screen at once, without
        // a submit.
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefused() {
        submit("", "secret1");
        // Each empty field gets its own toast, so the second submit's toast replaces the first.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        submit("13800000001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownAccountIsReported() throws Exception {
        TestSupport.addUser(1001, "13800000001", "张三");
        submit("13900000009", "secret1");
        assertTrue(TestSupport.waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login button is visible after the refusal, so the user can try again.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.btnlogin).getVisibility());
    }
}
