package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App start after the first run: a tap on the splash goes straight to the login form (the first
 * run, through the guide, is LaunchTest's).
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
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        splash.findViewById(R.id.activity_splish_img).performClick();
        assertEquals(true, splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void laterRunGoesStraightToLoginForm() {
        new SharedUtil(RuntimeEnvironment.getApplication()).saveBooleanValue("isUseAlready", true);
        Intent next = tapSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
