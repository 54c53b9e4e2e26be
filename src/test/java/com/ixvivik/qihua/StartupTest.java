package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.welcome.NewHandActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App start: the splash leads to the first-run guide and then to the login form; later starts go
 * straight to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        CoreTestSupport.setUp();
    }

    @After
    public void tearDown() {
        CoreTestSupport.tearDown();
    }

    private Intent tapSplash() {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        splash.findViewById(R.id.activity_splish_img).performClick();
        assertEquals(true, splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideThenLoginForm() {
        Intent guideIntent = tapSplash();
        assertEquals(NewHandActivity.class.getName(), guideIntent.getComponent().getClassName());

        NewHandActivity guide = Robolectric.buildActivity(NewHandActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.newhand_start).performClick();
        Intent loginIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), loginIntent.getComponent().getClassName());

        MainActivity login = Robolectric.buildActivity(MainActivity.class, loginIntent).setup().get();
        assertNotNull(login.findViewById(R.id.userName));
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.btnlogin).getVisibility());
    }

    @Test
    public void laterRunGoesStraightToLoginForm() {
        new SharedUtil(RuntimeEnvironment.getApplication()).saveBooleanValue("isUseAlready", true);
        Intent next = tapSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
