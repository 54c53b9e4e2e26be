/*
 * Drives the app-update flow under Robolectric. setUp logs a user in through the engine object,
 * opens the main screen, creates the keep-alive service and then empties the queue of started
 * services. Each test plays a version answer through HanderRecvMsg, and updateDialog follows it
 * through the MDownloadService start to the MyDialogActivity that service opens. The download test
 * serves a 4096-byte file from a local HttpServer and checks the install intent and the update
 * flag. The forced-update tests check that refusing the update, or receiving it while another app
 * is in front, ends the login.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MDownloadService;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/**
 * A version answer naming a newer version leads, on the main screen, to the update dialog; the
 * download ends in the install screen; refusing a forced update logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Used both as the login account and as the mobile number of user 1001.
     */
    private static final String ACCOUNT = "13800000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and shared by the helper and every test; it is the instance that getInstance
     * returns for the process.
     */
    private QihuaJni jni;
    /**
     * Only the download test creates a server; tearDown checks for null because the other tests
     * leave it unset.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.appInFront();
        TestSupport.addUser(1001, ACCOUNT, "张三");
        // getInstance is called with null here and in every other test; the instance is then
        // logged in with the same account and password that Save stores next.
        jni = QihuaJni.getInstance(null);
        jni.LoginToServer(ACCOUNT, "secret1");
        Save.PutUserInfor(app, ACCOUNT, "secret1", "", 1001, ACCOUNT);
        // Marks the login as finished by hand, so the main screen and the services treat the
        // session as complete.
        jni.loginStateFinsh = 1;
        Intent intent = new Intent(app, InformationActivity.class).putExtra("loginFlag", true);
        Robolectric.buildActivity(InformationActivity.class, intent).setup();
        Robolectric.buildService(MyService.class).create();
        // The condition holds at once, so this call only gives waitFor's pause for the work the
        // main screen queued.
        TestSupport.waitFor(() -> true);
        // Drains every service start made so far, so that the first intent updateDialog dequeues
        // is the one caused by the version answer.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the main screen started
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges.
            server.stop(0);
        }
        TestSupport.tearDown();
    }

    /** Plays the server's version answer and returns the dialog the update service opens. */
    private MyDialogActivity updateDialog(String mustUpdate, String url) throws Exception {
        // The version answer carries version "3050", a message whose {n} marker the dialog turns
        // into a line break, and key=value lines for mustupdate and url1.
        jni.HanderRecvMsg(100006, 0, 0, "3050", "修复若干问题{n}提升速度", "mustupdate=" + mustUpdate + "\nurl1=" + url);
        // A one-slot array lets the lambda store the intent it dequeues, since a lambda may only
        // capture effectively final locals.
        Intent[] update = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (update[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(MDownloadService.class.getName(), update[0].getComponent().getClassName());
        // The update flag is already set when the download service is started; the download test
        // checks that it is cleared once the installer opens.
        assertTrue(Save.getUpdatestate(app));
        // The service is created and started with the same intent, using flags 0 and start id 1;
        // the dialog is started from inside that start command.
        Robolectric.buildService(MDownloadService.class, update[0]).create().startCommand(0, 1);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(MyDialogActivity.class.getName(), dialog.getComponent().getClassName());
        return Robolectric.buildActivity(MyDialogActivity.class, dialog).setup().get();
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        byte[] apk = new byte[4096];
        // Port 0 lets the system pick a free port, and the URL below reads the chosen port back
        // from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/qihua.apk", exchange -> {
            // Content length is sent up front as 4096, matching the file-size check after the
            // download.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/qihua.apk";
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is registered as the active network, so the network check in
        // the update path finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Gives the data directory 1000 total, free and available blocks in the shadow file
        // system, so a space check during the download finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);

        MyDialogActivity dialog = updateDialog("0", url);
        assertEquals("更新提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // Shows the worked case: the {n} marker in the message from updateDialog becomes "\r\n" in
        // the dialog text.
        assertEquals("修复若干问题\r\n提升速度", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        TestSupport.tap(dialog, "确定");

        Intent[] install = new Intent[1];
        // The installer is started from the dialog activity, not the application, so the dialog's
        // own shadow is polled.
        assertTrue(TestSupport.waitFor(() -> (install[0] = shadowOf(dialog).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data URI points to the downloaded file; its length must equal the
        // 4096 bytes the server sent.
        File file = new File(install[0].getData().getPath());
        assertEquals(apk.length, file.length());
        assertFalse(Save.getUpdatestate(app));
    }

    @Test
    public void refusingForcedUpdateLogsOut() throws Exception {
        // With mustupdate=1 the URL only needs to be well formed, because this test never taps the
        // confirm button.
        MyDialogActivity dialog = updateDialog("1", "http://127.0.0.1:9/qihua.apk");
        TextView close = dialog.findViewById(R.id.bt_cancle);
        assertEquals("关闭", close.getText().toString());
        TestSupport.tap(dialog, "关闭");
        // Refusing a forced update closes the dialog, clears the saved login and shuts the engine
        // down, as the three asserts check.
        assertTrue(dialog.isFinishing());
        assertFalse(Save.isLogged(app));
        assertFalse(QihuaJni.isJniInit());
    }

    @Test
    public void forcedUpdateInBackgroundLogsOutAtOnce() throws Exception {
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Home");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The only running task has another app's activity on top, so the app counts as being in
        // the background.
        shadowOf(am).setTasks(Collections.singletonList(other));

        jni.HanderRecvMsg(100006, 0, 0, "3050", "", "mustupdate=1\nurl1=http://127.0.0.1:9/qihua.apk");
        assertTrue(TestSupport.waitFor(() -> !Save.isLogged(app)));
        assertFalse(QihuaJni.isJniInit());
        // In the background a forced update logs out at once, and no download service is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
