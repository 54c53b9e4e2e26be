/*
 * Robolectric tests that drive several settings screens through their views and then check the
 * effects in the JNI layer, in stored preferences and in database tables. setUp signs in through
 * TestSupport before each test, and tearDown undoes it afterwards. Each test puts its rows in
 * place with TestSupport.sql before the screen acts. Confirm dialogs are reached with
 * ShadowDialog.getLatestDialog, so a button is clicked only after the dialog has opened.
 * Activities a screen starts are read from its shadow instead of being launched.
 */
package com.ixvivik.qihua.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Settings tab and its pages: the ring/vibrate/unread switches, clearing records, the login
 * devices list and the product intro page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    /**
     * The JNI handle that signIn returns; the switch test reads the ring type and the message-show
     * type back through it.
     */
    private QihuaJni jni;

    @Before
    public void setUp() {
        jni = TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void settingsTabSwitchesStoreTheirChoice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        InformationActivity main = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> true);
        // The switches live on the setting tab, so the tab is clicked before they are looked up by
        // id.
        main.findViewById(R.id.tab_setting).performClick();

        CompoundButton ring = main.findViewById(R.id.set_layout_diaboloBtn);
        CompoundButton vibrate = main.findViewById(R.id.set_layout_shockBtn);
        CompoundButton noRead = main.findViewById(R.id.set_layout_onReadBtn);
        // The ring switch starts checked, so the first click unchecks it and stores ring type 1,
        // and the second click checks it again and stores 0.
        assertTrue(ring.isChecked());
        ring.performClick();
        assertEquals(1, jni.GetRingType());
        ring.performClick();
        assertEquals(0, jni.GetRingType());
        vibrate.performClick();
        // The assertion holds from either starting state: checked after the click expects
        // message-show type 0, and unchecked expects 1.
        assertEquals(vibrate.isChecked() ? 0 : 1, jni.GetMsgShowType());
        // The stored no-read state is read before the click, so the test only needs the click to
        // invert it, whatever it was.
        boolean before = Save.GetNoReadContactState(main);
        noRead.performClick();
        assertEquals(!before, Save.GetNoReadContactState(main));
    }

    @Test
    public void clearChatAndCallRecordsAfterConfirm() {
        // Two live messages (Deleted 0) and one call row let the counts show that cancel keeps
        // both and OK clears only the chat table.
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, content, Deleted) values (1, 'a', 'b', 'hi', 0)");
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, content, Deleted) values (2, 'b', 'a', 'yo', 0)");
        TestSupport.sql("insert into qihua_call (calluser, callnumber, callname) values ('x', '123', 'X')");
        AtomicInteger heard = new AtomicInteger();
        // Counts refresh broadcasts, so the test can check that clearing the chat sends exactly
        // one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.incrementAndGet();
            }
        }, new IntentFilter("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY"));

        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class).setup().get();
        TestSupport.tap(assist, "清空聊天记录");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel is tried first, so the count of 2 proves that nothing is cleared without the
        // confirm.
        confirm.getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        assertEquals(2, TestSupport.count("select ID from qihua_message where Deleted = 0"));

        TestSupport.tap(assist, "清空聊天记录");
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(0, TestSupport.count("select ID from qihua_message where Deleted = 0"));
        // LocalBroadcastManager hands broadcasts over through the main looper, so it is idled
        // before the receiver's count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.get());
        // The call row must survive clearing the chat, which shows that each clear touches only
        // its own table.
        assertEquals(1, TestSupport.count("select ID from qihua_call"));

        TestSupport.tap(assist, "清空通话记录");
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(0, TestSupport.count("select ID from qihua_call"));

        // The conference row is inserted just before its clear, and the count of 1 proves it was
        // there to be cleared.
        TestSupport.sql("insert into qihua_confhistory (Subject, Deleted) values ('周会', 0)");
        assertEquals(1, TestSupport.count("select ID from qihua_confhistory where Deleted = 0"));
        TestSupport.tap(assist, "清空会议记录");
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(0, TestSupport.count("select ID from qihua_confhistory where Deleted = 0"));

        TestSupport.tap(assist, "返回");
        assertTrue(assist.isFinishing());
    }

    @Test
    public void myDevicesShowsTheDevicesTheServerReports() throws Exception {
        MyEquipmentActivity page = Robolectric.buildActivity(MyEquipmentActivity.class).setup().get();
        ListView list = page.findViewById(R.id.lv_my_equipment);
        // The server's answer arrives after the page asked for it.
        TestSupport.sql("insert into qihua_userdevice (DeviceID, DevType, MBrand, MModel, PWinInfo, ISBlack, LoginTime)"
                + " values ('pc-1', 1, '', '', 'Windows 10', 0, '2026-12-01 08:30:15')");
        TestSupport.sql("insert into qihua_userdevice (DeviceID, DevType, MBrand, MModel, PWinInfo, ISBlack, LoginTime)"
                + " values ('ph-1', 2, 'Acme', 'P1', '', 0, '2026-12-02 09:00:00')");
        // The rows are inserted before HanderRecvMsg is called, so the page finds both devices
        // when it handles the message.
        page.HanderRecvMsg(200038, 0, 0, "", "", "");
        // Header views are subtracted so that only device rows are counted; waitFor keeps polling
        // because the list may fill after the call returns.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 2));
        // A ListView creates its row views only when it is laid out, so measure and layout must
        // come before TestSupport.find searches the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The phone row shows brand and model joined by a space, while the PC row's login time
        // below is shown without its seconds.
        assertTrue(TestSupport.find(list, "Acme P1") != null);
        assertTrue(TestSupport.find(list, "最近登录:2026-12-01 08:30") != null);
    }

    @Test
    public void aboutIntroOpensProductBrief() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("示例客户端  version 3.0.4.7", ((TextView) about.findViewById(R.id.show_versionName)).getText().toString());
        TestSupport.tap(about, "产品简介");
        // getNextStartedActivity removes the intent it returns, so the later tap on the site row
        // reads only its own intent.
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(ProductBriefActivity.class.getName(), next.getComponent().getClassName());

        ProductBriefActivity brief = Robolectric.buildActivity(ProductBriefActivity.class, next).setup().get();
        assertEquals("产品简介", ((TextView) brief.findViewById(R.id.title_layout_title)).getText().toString());
        WebView web = brief.findViewById(R.id.product_brief_webview);
        // The WebView shadow records the last loaded URL, and that is how the brief page's load is
        // checked.
        assertEquals("http://www.vendor.example", shadowOf(web).getLastLoadedUrl());
        // The title's left area finishes only the brief page; the about page below it stays open.
        brief.findViewById(R.id.title_layout_leftRel).performClick();
        assertTrue(brief.isFinishing());
        assertFalse(about.isFinishing());

        TestSupport.tap(about, "官网");
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        // The site row passes its page title to WebViewActivity in the key_webviewpagetitle extra.
        assertEquals("官网", site.getStringExtra("key_webviewpagetitle"));
        TestSupport.tap(about, "返回");
        assertTrue(about.isFinishing());
    }
}
