/*
 * Tests wake protection through GestureLockManager's static state, GestureStorage and the
 * activities around them. WakeProtectActivity starts PasswordAuthActivity for a result;
 * passwordAuth runs that screen, and the test feeds its result back with receiveResult before the
 * next step. Gestures are drawn on LockPatternView with TestSupport.draw using cell indexes,
 * stored by GestureStorage as a row/column string, and checked by GestureAuthActivity, whose wrong
 * tries count down from five. Across these tests getLockType reads 0 at the start, 1 after a
 * gesture is set, and 2 after the password lock is switched on or after the forced logout.
 */
package com.ixvivik.qihua.setting;

import static com.ixvivik.qihua.TestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureStorage;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Wake protection: switching it on with the login password, choosing a gesture (password check,
 * then drawing it twice), the gesture asked for when the app comes back, and the forced logout
 * after five wrong tries.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Cell indexes run row by row, three per row: 0, 1 and 2 are the top row, and 5 is row 1,
     * column 2, which matches the stored string checked below.
     */
    private static final int[] GESTURE = {0, 1, 2, 5};
    /**
     * Four points, sharing only the first with GESTURE. It passes the four-point rule but never
     * matches the stored pattern.
     */
    private static final int[] WRONG = {0, 3, 6, 7};

    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Runs the password dialog the caller started, types the password and returns its result. */
    private int passwordAuth(ShadowActivity.IntentForResult started, String password) {
        // Fails early if the caller started some other screen.
        assertEquals(PasswordAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        PasswordAuthActivity auth = Robolectric.buildActivity(PasswordAuthActivity.class, started.intent).setup().get();
        ((EditText) auth.findViewById(R.id.password_edit)).setText(password);
        auth.findViewById(R.id.btn_ok).performClick();
        assertTrue(auth.isFinishing());
        // The result code of the finished screen. The caller still has to hand it to the activity
        // that started it.
        return shadowOf(auth).getResultCode();
    }

    @Test
    public void gestureSetInWakeProtectIsAskedForOnReturn() throws Exception {
        WakeProtectActivity wake = Robolectric.buildActivity(WakeProtectActivity.class).setup().get();
        // The lock type is 0 before anything is switched on.
        assertEquals(0, GestureLockManager.getLockType());

        // Switch on: the login password is checked first, then the password lock is on.
        wake.findViewById(R.id.set_wakeup_off).performClick();
        ShadowActivity.IntentForResult open = shadowOf(wake).getNextStartedActivityForResult();
        assertEquals("open_auth", open.intent.getStringExtra("type"));
        assertEquals(Activity.RESULT_OK, passwordAuth(open, TestSupport.PASSWORD));
        // The lock type is read only after the password result is delivered to the wake screen.
        shadowOf(wake).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(2, GestureLockManager.getLockType());
        assertEquals("登录密码", ((TextView) wake.findViewById(R.id.set_layout_protect_type_tv)).getText().toString());

        // Type menu "手势密码": password check, then the setup screen.
        wake.findViewById(R.id.set_layout_protect_type).performClick();
        TestSupport.tapPopupRow("手势密码");
        ShadowActivity.IntentForResult check = shadowOf(wake).getNextStartedActivityForResult();
        assertEquals("set_gesture", check.intent.getStringExtra("type"));
        assertEquals(Activity.RESULT_OK, passwordAuth(check, TestSupport.PASSWORD));
        shadowOf(wake).receiveResult(check.intent, Activity.RESULT_OK, null);
        Intent setupIntent = shadowOf(wake).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class, setupIntent).setup().get();
        LockPatternView grid = setup.findViewById(R.id.lock_pattern);
        // The first drawing records the pattern, and the identical second one confirms it. Setup
        // then finishes and the lock type becomes 1.
        draw(grid, GESTURE);
        draw(grid, GESTURE);
        assertTrue(setup.isFinishing());
        assertEquals(1, GestureLockManager.getLockType());
        assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2)]",
                GestureStorage.loadGesture(setup));

        // The app went to the background: the next screen resumed asks for the gesture.
        GestureLockManager.getInstance().setNeedAuth(true);
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The gesture screen starts only after a delay, so the looper is advanced 300 ms before
        // the started intents are looked at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(GestureAuthActivity.class.getName(), lock.getComponent().getClassName());

        GestureAuthActivity auth = Robolectric.buildActivity(GestureAuthActivity.class, lock).setup().get();
        LockPatternView authGrid = auth.findViewById(R.id.lock_pattern);
        draw(authGrid, WRONG);
        // One wrong try leaves four of the five chances.
        assertEquals("唤醒密码错误，您还有4次机会", ((TextView) auth.findViewById(R.id.info_tv)).getText().toString());
        assertFalse(auth.isFinishing());
        // Advances 600 ms before the next drawing, the same pause the logout test leaves between
        // tries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        draw(authGrid, GESTURE);
        assertTrue(auth.isFinishing());
        // A correct gesture restores the count to 5 and clears needAuth.
        assertEquals(5, GestureLockManager.getRemainingAttempts());
        assertFalse(GestureLockManager.needAuth);
    }

    @Test
    public void setupNeedsFourPointsAndTheSamePatternTwice() {
        GestureSetupActivity setup = Robolectric.buildActivity(GestureSetupActivity.class).setup().get();
        LockPatternView grid = setup.findViewById(R.id.lock_pattern);
        TextView info = setup.findViewById(R.id.info_tv);

        // Three points are refused with the four-point message.
        draw(grid, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", info.getText().toString());
        draw(grid, GESTURE);
        // GESTURE is recorded first and WRONG is the confirm, so setup reports the mismatch, stays
        // open and sets no lock type.
        draw(grid, WRONG);
        assertEquals("与上次绘制不一致，请再次绘制", info.getText().toString());
        assertFalse(setup.isFinishing());
        assertEquals(0, GestureLockManager.getLockType());

        // Back without finishing leaves everything as it was.
        setup.findViewById(R.id.title_layout_leftRel).performClick();
        assertTrue(setup.isFinishing());
        // Nothing was saved, so loadGesture returns an empty string.
        assertEquals("", GestureStorage.loadGesture(setup));
    }

    @Test
    public void fiveWrongGesturesLogOutAndSwitchToPasswordLock() throws Exception {
        // The same string that setup stores for GESTURE, written directly so the test starts with
        // a gesture lock in place.
        GestureStorage.saveGesture(RuntimeEnvironment.getApplication(), "[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2)]");
        GestureLockManager.enableGestureLock();
        GestureAuthActivity auth = Robolectric.buildActivity(GestureAuthActivity.class).setup().get();
        LockPatternView grid = auth.findViewById(R.id.lock_pattern);
        // Five wrong tries, 600 ms apart, use up all chances.
        for (int i = 0; i < 5; i++) {
            draw(grid, WRONG);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // The logout finishes asynchronously, so waitFor polls the saved login state.
        assertTrue(TestSupport.waitFor(() -> !Save.isLogged(RuntimeEnvironment.getApplication())));
        assertTrue(TestSupport.waitFor(() -> {
            // peek leaves the intent queued, so repeated polls see the same pending start.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // The saved password is cleared, the lock falls back to type 2, and the attempt count is
        // back at 5.
        assertEquals("", Save.getUserInforPw(RuntimeEnvironment.getApplication()));
        assertEquals(2, GestureLockManager.getLockType());
        assertEquals(5, GestureLockManager.getRemainingAttempts());
    }
}
