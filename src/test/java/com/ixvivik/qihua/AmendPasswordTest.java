/*
 * Robolectric tests for the change-password screen. setUp adds a test user, logs in through the
 * JNI wrapper and saves "secret1" as the stored password, then starts the activity. submit fills
 * the old, new and confirm fields and clicks the confirm button. Each test then checks the latest
 * toast text and the stored password.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.AmendPasswordActivity;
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
 * Changing the password from the settings tab: the old one must match, the new one is kept once
 * the server confirms it.
 */
@RunWith(RobolectricTestRunner.class)
public class AmendPasswordTest {

    private AmendPasswordActivity screen;

    @Before
    public void setUp() {
        TestSupport.appInFront();
        TestSupport.addUser(1001, "13800000001", "张三");
        QihuaJni.getInstance(null).LoginToServer("13800000001", "secret1");
        // The saved password is the value the old-password field is checked against and the value
        // the tests read back.
        Save.PutUserInfor(RuntimeEnvironment.getApplication(), "13800000001", "secret1", "", 1001, "13800000001");
        screen = Robolectric.buildActivity(AmendPasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private void submit(String oldPw, String newPw, String again) {
        ((EditText) screen.findViewById(R.id.amend_old_password)).setText(oldPw);
        ((EditText) screen.findViewById(R.id.amend_new_password)).setText(newPw);
        ((EditText) screen.findViewById(R.id.amend_confirm_password)).setText(again);
        screen.findViewById(R.id.amend_sure).performClick();
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        submit("wrong1", "newpass1", "newpass1");
        assertEquals("原密码错误请重新填写原密码", ShadowToast.getTextOfLatestToast());
        // The old password is now right, but "123" is shorter than six characters, so the length
        // message is expected instead.
        submit("secret1", "123", "123");
        assertEquals("密码长度至少6位，最多16个字符", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed the stored password.
        assertEquals("secret1", Save.getUserInforPw(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void confirmedPasswordIsSaved() throws Exception {
        submit("secret1", "newpass1", "newpass1");
        // Waits until the activity is finishing, and only then checks the success toast and the
        // saved password.
        assertTrue(TestSupport.waitFor(() -> screen.isFinishing()));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", Save.getUserInforPw(RuntimeEnvironment.getApplication()));
    }
}
