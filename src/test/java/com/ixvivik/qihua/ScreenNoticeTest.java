/*
 * Checks the locked-screen path for a remind. After a screen-off broadcast, an engine message
 * about the stored remind with ID 3 starts ScreenNoticeActivity instead of raising the in-app
 * popup. The list shows one row with the sender and subject; the first item click only shows a
 * toast, while the second starts IntentSkipActivity flagged as a remind and finishes the list. A
 * user-present broadcast then clears the isScreenLocked preference.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.PreferenceHelper;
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
 * With the screen locked, a remind opens the lock-screen list instead of the in-app
 * popup; a double tap on its row opens the remind.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.appInFront();
        TestSupport.addUser(1001, "13800000001", "张三");
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.LoginToServer("13800000001", "secret1");
        Save.PutUserInfor(app, "13800000001", "secret1", "", 1001, "13800000001");
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_recvremind (ID, Subject, SendUser, SendName, CreateTime,"
                + " RemindType, NotifyId, SeeFlag) values (3, '交周报', '13800000002', '李四', '2026-12-15 09:00:00', 1, 0, 0)"));
        Robolectric.buildService(MyService.class).create();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void lockedScreenListsRemindAndDoubleTapOpensIt() throws Exception {
        // The screen is turned off before the remind is posted, which is the case this test
        // covers.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        QihuaJni.getInstance(null).HanderRecvMsg(100021, 0, 0, "", "", "id=3");

        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it and a lambda can only capture effectively final
        // locals.
        Intent[] started = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ScreenNoticeActivity.class.getName(), started[0].getComponent().getClassName());
        // The popup manager's current type stays 0, the value ScreenPopupTest sees once its popup
        // has been handled.
        assertEquals(0, ScreenPopupManager.getInstance().getCurrentType());

        ScreenNoticeActivity list = Robolectric.buildActivity(ScreenNoticeActivity.class, started[0]).setup().get();
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convert view builds a fresh row to read from and to pass to the item
        // clicks.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李四发出的提醒", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("交周报", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        rows.performItemClick(row, 0, 0);
        assertEquals("双击进入云信通", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(row, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(IntentSkipActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("remind", open.getStringExtra("flag"));
        assertTrue(list.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The always-true condition idles the main looper once, so the user-present broadcast is
        // handled before the check.
        TestSupport.waitFor(() -> true);
        // The default of true makes this fail if the key was never written, not only if it was
        // left true.
        assertFalse(PreferenceHelper.getBoolean("isScreenLocked", true));
    }
}
