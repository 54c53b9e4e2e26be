/*
 * Checks the app's background parts under Robolectric: the keep-alive service MyService, the
 * DaemonService watchdog and the boot receiver. startedService walks the queue of started-service
 * intents to find the first one for a given class. The tests play engine events through
 * HanderRecvMsg and read back broadcasts, dialogs, alarms, restarts and log lines. Most tests
 * build the service or activity themselves and feed it the intent the app queued, because
 * Robolectric records starts instead of running them.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.ixvivik.qihua.dialog2.GroupNoticeDialog;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.receiver.MyBroadcastReceiver;
import com.ixvivik.qihua.service.DaemonService;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The keep-alive service started by the login screen relays the engine's events; the watchdog
 * keeps it running; the boot receiver sees the saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    private static final String ACCOUNT = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.appInFront();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Dequeues started-service intents until one names the given class and returns it, or null
     * once the queue is empty; non-matching intents it passes are dropped, so a later call only
     * sees later starts.
     */
    private Intent startedService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void serviceFromLoginScreenRelaysEngineEvents() throws Exception {
        // Setting up the login screen queues a start of MyService with the keep-alive action; the
        // test then runs the service with that exact intent.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent keepAlive = startedService(MyService.class);
        assertEquals("com.ixvivik.qihua.action.ACTION_KEEPALIVE", keepAlive.getAction());
        Robolectric.buildService(MyService.class, keepAlive).create().startCommand(0, 1);

        TestSupport.addUser(1001, ACCOUNT, "张三");
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.LoginToServer(ACCOUNT, "secret1");
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        // Clears earlier broadcasts so that entry 0 below is the relay of the event played next.
        shadowOf(app).clearBroadcastIntents();

        jni.HanderRecvMsg(100020, 0, 0, "", "", "id=5");
        assertTrue(TestSupport.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        Intent relayed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.ixvivik.qihua.norification.receiver", relayed.getAction());
        // Event 100020 is relayed as a broadcast with type 7, and its third string argument,
        // "id=5", is passed on unchanged as arg3.
        assertEquals(7, relayed.getIntExtra("type", 0));
        assertEquals("id=5", relayed.getStringExtra("arg3"));

        jni.HanderRecvMsg(100302, 0, 0, "g1", "项目组", "");
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupNoticeDialog));
        Dialog notice = ShadowDialog.getLatestDialog();
        // The dialog text starts with the group name taken from the event's second string
        // argument.
        assertEquals("项目组讨论组已被群主解散", ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        notice.findViewById(R.id.tv_set).performClick();
        // Tapping the tv_set view dismisses the notice.
        assertTrue(!notice.isShowing());
    }

    @Test
    public void groupNoticeInBackgroundGoesAsBroadcast() throws Exception {
        TestSupport.addUser(1001, ACCOUNT, "张三");
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        Robolectric.buildService(MyService.class).create();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty list of running processes makes the app count as being in the background, so
        // the group event is sent as a broadcast instead of shown as a dialog.
        shadowOf(am).setProcesses(Collections.emptyList());
        shadowOf(app).clearBroadcastIntents();

        QihuaJni.getInstance(null).HanderRecvMsg(100304, 0, 0, "g1", "项目组", "");
        assertTrue(TestSupport.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty()));
        Intent groupNotice = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.ixvivik.qihua.norification.groupnotice_receiver", groupNotice.getAction());
        // The broadcast message starts with the group name "项目组" from the event.
        assertTrue(groupNotice.getStringExtra("msg").startsWith("项目组"));
    }

    @Test
    public void restartedServiceLogsInWithSavedAccount() throws Exception {
        TestSupport.addUser(1001, ACCOUNT, "张三");
        // The user record is added before TestSupport.tearDown and the saved login after it; the
        // service then has to start the engine and log in on its own, as the asserts check.
        TestSupport.tearDown();
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        // The extra sync=1 marks this as the periodic wake-up start of the service.
        Intent alarm = new Intent(app, MyService.class).putExtra("sync", 1);
        Robolectric.buildService(MyService.class, alarm).create().startCommand(0, 1);

        assertTrue(QihuaJni.isJniInit());
        assertTrue(TestSupport.waitFor(() -> QihuaJni.getInstance(null).loginStateFinsh == 1));
        // The logged-in user id, 1001, matches the id saved with the account.
        assertEquals(1001, QihuaJni.getInstance(null).GetUserID());
    }

    @Test
    public void watchdogSchedulesAndRestartsTheService() {
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1).get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The repeating alarm fires every 2 × 60 × 1000 = 120000 ms, that is, every two minutes.
        assertEquals(2 * 60 * 1000, alarm.getIntervalMs());
        // The alarm's pending intent wakes MyService.
        Intent wake = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyService.class.getName(), wake.getComponent().getClassName());

        // Besides scheduling the alarm, the watchdog start also starts MyService at once with the
        // keep-alive action.
        Intent restart = startedService(MyService.class);
        assertEquals("com.ixvivik.qihua.action.ACTION_KEEPALIVE", restart.getAction());

        // Destroying the watchdog queues a start of a new DaemonService with its own keep-alive
        // action.
        daemon.onDestroy();
        Intent again = startedService(DaemonService.class);
        assertEquals("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE", again.getAction());
    }

    @Test
    public void bootBroadcastReachesReceiverWithSavedLogin() {
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The boot receiver must be registered for BOOT_COMPLETED; otherwise the broadcast below
        // would reach nothing.
        assertTrue(shadowOf(app).getReceiversForIntent(boot).stream()
                .anyMatch(r -> r instanceof MyBroadcastReceiver));
        app.sendBroadcast(boot);
        // Delivery happens on the main looper, so it is idled before the log is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The receiver logs the saved account at INFO level under the tag "yyy"; the match uses
        // the account from the saved login.
        assertTrue(ShadowLog.getLogsForTag("yyy").stream()
                .anyMatch(l -> l.type == Log.INFO && l.msg.equals("#################already logined " + ACCOUNT)));
    }
}
