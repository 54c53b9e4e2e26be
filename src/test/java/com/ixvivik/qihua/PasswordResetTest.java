/*
 * Walks the forgot-password screens with Robolectric: the phone screen, the check-code screen and
 * the new-password screen, each built from the intent the one before started. The first test
 * checks the empty-phone toast, then that a phone number leads to the code screen carrying the
 * number and a non-empty check code, and that any other code is refused with a toast and no next
 * screen. The second starts the last screen directly and checks the mismatch toast, then that
 * matching passwords start the login form with the new password.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixvivik.qihua.login.LoginForgetpw;
import com.ixvivik.qihua.login.LoginForgetpwnew;
import com.ixvivik.qihua.login.LoginForgetpwnext;
import com.ixvivik.qihua.login.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "Forgot password": phone number, SMS check code, new password, then a login with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() {
        // Only the running-task state is set here; these tests add no directory user and do no
        // engine login.
        TestSupport.appInFront();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void checkCodeIsSentAndVerified() throws Exception {
        LoginForgetpw first = Robolectric.buildActivity(LoginForgetpw.class).setup().get();
        first.findViewById(R.id.forgetpw_next).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) first.findViewById(R.id.forgetpw_phone)).setText("13800000001");
        first.findViewById(R.id.forgetpw_next).performClick();
        // The code request completes off the main thread, so the test waits until the next
        // screen's start is queued.
        assertTrue(TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(LoginForgetpwnext.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("tel"));
        // The code arrives in the intent's extras, and the verify screen below is built from that
        // same intent.
        String code = next.getStringExtra("checkCode");
        assertFalse(code.isEmpty());

        LoginForgetpwnext verify = Robolectric.buildActivity(LoginForgetpwnext.class, next).setup().get();
        ((EditText) verify.findViewById(R.id.fragment_main_authCodeEdit)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.btnlogin).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        // No queued start means the wrong code opened nothing.
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void newPasswordLogsInAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginForgetpwnew.class)
                .putExtra("tel", "13800000001").putExtra("checkCode", "123456");
        LoginForgetpwnew last = Robolectric.buildActivity(LoginForgetpwnew.class, intent).setup().get();
        ((EditText) last.findViewById(R.id.forgetpwnew_password)).setText("newpass1");
        ((EditText) last.findViewById(R.id.forgetpwnew_confirm)).setText("newpass2");
        last.findViewById(R.id.forgetpwnew_sure).performClick();
        // A different confirm text stops at this toast; the click after correcting it goes
        // through.
        assertEquals("确认密码与新密码不同请重新填写", ShadowToast.getTextOfLatestToast());

        ((EditText) last.findViewById(R.id.forgetpwnew_confirm)).setText("newpass1");
        last.findViewById(R.id.forgetpwnew_sure).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(last).peekNextStartedActivity() != null));
        Intent login = shadowOf(last).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // The login form receives type 10010 and the new password as newPw.
        assertEquals(10010, login.getIntExtra("type", 0));
        assertEquals("newpass1", login.getStringExtra("newPw"));
    }
}
