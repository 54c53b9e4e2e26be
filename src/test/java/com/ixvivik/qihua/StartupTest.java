/*
 * Checks the splash screen's tap on a later run, with isUseAlready saved as true. Without a saved
 * login, the tap goes straight to the login form. With a saved login (a user row in company 7's
 * database, saved credentials and the login state true), the splash starts the login form, which
 * at once starts the main screen with isNeedShowAuthPage. Building that main screen then completes
 * a login with company 7 selected.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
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

/**
 * App start after the first run: a tap on the splash goes straight to the login form, and a saved
 * login goes on to the main screen, which logs in (the first run, through the guide, is
 * LaunchTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        TestSupport.appInFront();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private Intent tapSplash() {
        // tapSplash builds the splash, taps its image, asserts that the splash finishes, and
        // returns the intent it started for the caller to check.
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        splash.findViewById(R.id.activity_splish_img).performClick();
        assertEquals(true, splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void laterRunGoesStraightToLoginForm() {
        // isUseAlready marks the first run as done, which sends the tap past the guide.
        new SharedUtil(RuntimeEnvironment.getApplication()).saveBooleanValue("isUseAlready", true);
        Intent next = tapSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void savedLoginGoesOnToTheMainScreenAndLogsIn() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        new SharedUtil(app).saveBooleanValue("isUseAlready", true);
        QihuaJni jni = QihuaJni.getInstance(null);
        // InitJni must run before UseDatabase, and company 7's database must be selected before
        // the insert, so the user row lands where the saved company points.
        QihuaJni.InitJni(app);
        jni.UseDatabase(TestSupport.ACCOUNT, 7);
        TestSupport.sql("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position)"
                + " values (1001, 7, '" + TestSupport.ACCOUNT + "', '" + TestSupport.ACCOUNT + "', '张三', '')");
        Save.PutUserInfor(app, TestSupport.ACCOUNT, TestSupport.PASSWORD, "", 1001, TestSupport.ACCOUNT);
        // Company 7 is saved for the account, matching the database selected above and the company
        // id checked at the end.
        Save.PutCompID(app, TestSupport.ACCOUNT, 7);
        Save.setLoginState(app, true);

        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        splash.findViewById(R.id.activity_splish_img).performClick();
        // The saved company's database is selected on a worker thread before the login screen.
        assertTrue(TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent loginIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), loginIntent.getComponent().getClassName());
        MainActivity login = Robolectric.buildActivity(MainActivity.class, loginIntent).setup().get();
        // The login form starts the main screen during its own setup, so no click is needed here.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isNeedShowAuthPage", false));

        Robolectric.buildActivity(InformationActivity.class, next).setup();
        // The main screen's login sets loginStateFinsh to 1 off the main thread; the test polls
        // for up to about three seconds.
        assertTrue(TestSupport.waitFor(() -> jni.loginStateFinsh == 1));
        // After the login the engine reports the saved company, 7.
        assertEquals(7, jni.GetCompID());
    }
}
