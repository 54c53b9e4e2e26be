/*
 * Checks the in-app popup for an unread meeting notice stored as row 7 with its seen flag at 0.
 * notifyDataSetChanged(1001) on the shared ScreenPopupManager makes 1001 the current type with one
 * item. ScreenPopupActivity then titles itself with that count, and its detail button opens the
 * notice's URL in WebViewActivity. Afterwards the manager reports no unread message and current
 * type 0.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * In-app popup: an unread meeting notice is shown, and opening it marks it seen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPopupTest {

    @Before
    public void setUp() {
        TestSupport.appInFront();
        TestSupport.addUser(1001, "13800000001", "张三");
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.LoginToServer("13800000001", "secret1");
        Save.PutUserInfor(RuntimeEnvironment.getApplication(), "13800000001", "secret1", "", 1001, "13800000001");
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, URL,"
                + " Senduser, sendname, CreateTime, RecvFlag, SendFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag)"
                + " values (7, 70, 2, 1, '周会', '下午三点', 'http://example.invalid/7', '13800000002', '李四',"
                + " '2026-12-15 10:00:00', 1, 0, 0, 0, 0, 0, 0)"));
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void unreadMeetingNoticePopsUpUntilOpened() {
        // The manager is a process-wide singleton; TestQIhuaAPP releases it whenever a test's
        // application is created, so items from earlier tests are gone.
        ScreenPopupManager manager = ScreenPopupManager.getInstance();
        manager.notifyDataSetChanged(1001);
        assertEquals(1001, manager.getCurrentType());
        assertEquals(1, manager.getDataCount(1001));

        // Built with no intent, so the popup can only take what it shows from the manager.
        ScreenPopupActivity popup = Robolectric.buildActivity(ScreenPopupActivity.class).setup().get();
        // The count in the title comes from the manager, 1 here.
        assertEquals("您有1条新会议通知", ((TextView) popup.findViewById(R.id.notice_title)).getText().toString());
        popup.findViewById(R.id.notice_detail_btn).performClick();
        Intent detail = shadowOf(popup).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://example.invalid/7", detail.getStringExtra("key_intowebviewpage"));
        // Opening the detail marks the notice seen, so no unread item remains and the current type
        // falls back to 0.
        assertFalse(manager.isHasUnReadMessage(true));
        assertTrue(manager.getCurrentType() == 0);
    }
}
