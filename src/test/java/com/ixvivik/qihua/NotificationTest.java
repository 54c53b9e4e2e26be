/*
 * Checks that an engine message about a stored row becomes a system notification, and that tapping
 * it routes through IntentSkipActivity. Setup signs in user 1001, stores an unread notice row with
 * ID 7 and creates MyService. It also clears the media player that QihuaNotification keeps in a
 * static, then makes Robolectric's shadow players report a 500 ms clip and captures the shadow of
 * each player created. Each test posts an engine event, waits until the notification manager's
 * shadow holds the expected id, and reads the text, defaults, sound, vibration and saved tap
 * intent.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.IntentSkipActivity;
import com.ixvivik.qihua.notification.QihuaNotification;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * A notice from the engine becomes a system notification with badge, sound and vibration as the
 * settings say; tapping it opens the main screen and the notice.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Robolectric's application is used throughout; the shadow of this notification manager
     * records each notification by its id.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private QihuaJni jni;
    /**
     * Filled by the create listener with the shadow of the player made for the ring; because JUnit
     * builds a new test instance per test, it stays null when no player is created.
     */
    private ShadowMediaPlayer sound;

    @Before
    public void setUp() throws Exception {
        TestSupport.appInFront();
        TestSupport.addUser(1001, "13800000001", "张三");
        jni = QihuaJni.getInstance(null);
        jni.LoginToServer("13800000001", "secret1");
        Save.PutUserInfor(app, "13800000001", "secret1", "", 1001, "13800000001");
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, URL,"
                + " Senduser, sendname, CreateTime, RecvFlag, SendFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag)"
                + " values (7, 70, 2, 1, '周会', '下午三点', 'http://example.invalid/7', '13800000002', '李四',"
                + " '2026-12-15 10:00:00', 1, 0, 0, 0, 0, 0, 0)"));
        Robolectric.buildService(MyService.class).create();
        // the receiver keeps one player for the process
        Field player = QihuaNotification.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        // Clearing the static player forces a new MediaPlayer in this test, so the create listener
        // below sees it and sound reflects only this test's ring.
        player.set(null, null);
        // Each data source is reported as a 500 ms clip with no preparation delay, so the player
        // can be prepared and started at once in the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player1, shadow) -> sound = shadow);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private Notification noticeNotification() throws Exception {
        // The last argument names the row to show, here the notice with ID 7; the notification
        // then appears under that same id.
        jni.HanderRecvMsg(100004, 0, 0, "", "", "id=7");
        // The notification is posted off the main thread, so waitFor idles the looper and sleeps
        // 30 ms up to 100 times, about three seconds, before giving up.
        assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(7) != null));
        return shadowOf(nm).getNotification(7);
    }

    @Test
    public void noticeNotifiesAndTapOpensIt() throws Exception {
        Notification n = noticeNotification();
        assertEquals("云信通", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("李四发出的会议通知: 周会", n.extras.getString(Notification.EXTRA_TEXT));
        // With the default settings of setUp, the notice sets the vibrate bit in its notification
        // defaults.
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals(R.raw.shuidi, sound.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
        // The stored notification count is 1 after one notice and is back to 0 once the tap has
        // been handled below.
        assertEquals(1, new SharedUtil(app).getIntValueByKey("notification"));

        // A remind arriving later has its own tap: the notice's still opens the notice.
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_recvremind (ID, Subject, SendUser, SendName, CreateTime,"
                + " RemindType, NotifyId, SeeFlag) values (3, '交周报', '13800000002', '李四', '2026-12-15 09:00:00', 1, 0, 0)"));
        // The remind with ID 3 is posted under id 3, so both notifications stay side by side, each
        // with its own tap intent.
        jni.HanderRecvMsg(100021, 0, 0, "", "", "id=3");
        assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(3) != null));
        assertEquals("remind", shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent().getStringExtra("flag"));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IntentSkipActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notice", tap.getStringExtra("flag"));
        // The empty loop drains every queued start, so the reads after building IntentSkipActivity
        // see only what it started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the popup asked for by the same notice
        }
        IntentSkipActivity skip = Robolectric.buildActivity(IntentSkipActivity.class, tap).setup().get();
        // latest first: the notice over the main screen
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://example.invalid/7", detail.getStringExtra("key_intowebviewpage"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the start close screens above an existing main screen
        // instead of stacking another one.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The tap screen only routes: it has finished once it has started the main screen and the
        // notice.
        assertTrue(skip.isFinishing());
        assertEquals(0, new SharedUtil(app).getIntValueByKey("notification"));
    }

    @Test
    public void chatMessageNotifiesAndVibrates() throws Exception {
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name)"
                + " values (1002, 0, '13800000002', '13800000002', '李四')"));
        jni.DBRelease(jni.JNIDBExecSql("insert into qihua_message (ID, msgid, fromuser, touser, totype, msgtype, content,"
                + " sendtime) values (21, 21, '13800000002', '13800000001', 0, 0, '你好', '2026-12-15 10:00:00')"));
        // Message ID 21 matches both ID and msgid of the stored row; the sender's user row
        // inserted above supplies the name shown in the text's prefix.
        jni.HanderRecvMsg(100203, 0, 21, "", "", "");
        // A chat notification is posted under 12580, not under its row ID as the notice (7) and
        // the remind (3) are.
        assertTrue(TestSupport.waitFor(() -> shadowOf(nm).getNotification(12580) != null));
        Notification n = shadowOf(nm).getNotification(12580);
        assertEquals("（来自:李四）你好", n.extras.getString(Notification.EXTRA_TEXT));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // For a chat message the vibrator itself runs for 500 ms, and the shadow vibrator records
        // that duration.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("chat", tap.getStringExtra("flag"));
    }

    @Test
    public void soundAndVibrateOffAsSet() throws Exception {
        // Both settings go through the engine before the notice is received; with 1 for each, the
        // test expects no vibrate default and no player.
        jni.SetRingType(1);
        jni.SetMsgShowType(1);
        Notification n = noticeNotification();
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        // sound stays null only if the create listener never ran, so no MediaPlayer was made for
        // this notice.
        assertNull(sound);
    }

    @Test
    public void tapWhenLoggedOutGoesToSplash() {
        // With the saved login state false, the same kind of tap intent starts the splash screen
        // instead of the notice.
        Save.setLoginState(app, false);
        Intent tap = new Intent(app, IntentSkipActivity.class).putExtra("flag", "notice");
        Robolectric.buildActivity(IntentSkipActivity.class, tap).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
    }
}
