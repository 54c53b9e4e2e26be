/*
 * Robolectric tests of the settings tab inside InformationActivity and of the screens its rows
 * open. openTab builds the activity through a controller kept in a field, so a test can pause and
 * resume the tab, and then clicks the tab. tap writes 0 into FastClickUtil.lastClickTime by
 * reflection before each click, so several clicks in a row are all handled. Tests prepare state
 * before openTab through Save, TestSupport.sql and the qihua.seed.sql system property, and
 * tearDown clears that property.
 */
package com.ixvivik.qihua.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.photobrowser.browPhotoAcitivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.AmendPasswordActivity;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * Settings tab: version check, error log upload, history sync, each row opening its screen, and
 * switching to another company of the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    private QihuaJni jni;
    /**
     * The activity under test, set by openTab; tap finds its rows through it.
     */
    private InformationActivity main;
    /**
     * Kept so that a test can drive the activity's lifecycle, as the version check does with pause
     * and resume.
     */
    private ActivityController<InformationActivity> controller;

    @Before
    public void setUp() {
        jni = TestSupport.signIn();
        // Resets the click guard's timestamp at the start of each test, so the first click is not
        // dropped.
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
    }

    @After
    public void tearDown() {
        // Only the company-switch test sets this property; it is cleared so that later tests start
        // without it.
        System.clearProperty("qihua.seed.sql");
        TestSupport.tearDown();
    }

    private void openTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        main = controller.get();
        TestSupport.waitFor(() -> true);
        // The tab is opened last, after the caller has stored the server version, rows or seed
        // file the tab reads.
        main.findViewById(R.id.tab_setting).performClick();
    }

    /** Taps a row as a user would, past the double-tap guard. */
    private void tap(int id) {
        ReflectionHelpers.setStaticField(FastClickUtil.class, "lastClickTime", 0L);
        main.findViewById(id).performClick();
    }

    @Test
    public void versionCheckLogUploadAndHistorySync() throws Exception {
        // The server version is stored before openTab, so the update mark is already visible when
        // the tab first shows.
        Save.putServerVersion(RuntimeEnvironment.getApplication(), "3050");
        // This message is marked deleted, so the history sync below can be seen bringing it back
        // with Deleted = 0.
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, content, Deleted) values (1, 'a', 'b', 'hi', 1)");
        openTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.update_red).getVisibility());
        assertEquals("3.0.4.7", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        tap(R.id.set_layout_renewRel);
        // waitFor polls because the version check reports through a toast only after the check has
        // run.
        assertTrue(TestSupport.waitFor(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        controller.pause().resume(); // the user comes back to the tab
        // After the pause and resume the update mark is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.update_red).getVisibility());

        File log = new File(Constent.LogPath, "errorlog.txt");
        // The log is deleted first, so the empty case is tried before the upload case.
        log.delete();
        tap(R.id.set_layout_uploaderrFile);
        // With no log file the toast shows right away, so no waitFor is needed here.
        assertEquals("没有信息可以上报", ShadowToast.getTextOfLatestToast());
        log.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(log)) {
            w.write("boom");
        }
        tap(R.id.set_layout_uploaderrFile);
        assertTrue(TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
        // A successful upload removes the log file.
        assertFalse(log.exists());

        TextView state = main.findViewById(R.id.tbz);
        tap(R.id.set_layout_Synchronous);
        // Cancel leaves the deleted message as it was, so the count stays at 0.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        assertEquals(0, TestSupport.count("select ID from qihua_message where Deleted = 0"));
        tap(R.id.set_layout_Synchronous);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(1, TestSupport.count("select ID from qihua_message where Deleted = 0"));
        // The state text reads as syncing while the sync runs, and it is emptied once the
        // completion toast appears.
        assertEquals("同步中...", state.getText().toString());
        assertTrue(TestSupport.waitFor(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", state.getText().toString());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        openTab();
        // No eng_company rows are inserted in this test, and the switch-company row is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.set_change_company).getVisibility());
        // rows and screens are parallel arrays: the row at each index must start the screen at the
        // same index.
        int[] rows = {R.id.personalinfo_layout_icon, R.id.rl, R.id.set_layout_hxbh, R.id.set_layout_wdsb, R.id.set_layout_assistRel,
                R.id.set_layout_pwd, R.id.set_layout_aboutRel};
        Class<?>[] screens = {browPhotoAcitivity.class, PersonalInfoActivity.class, WakeProtectActivity.class, MyEquipmentActivity.class,
                AssistActivity.class, AmendPasswordActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // Each loop step takes and removes its own intent, so a row that starts nothing fails
            // at getComponent instead of matching an earlier intent.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }

        // Exit: after the confirm the session ends and the login screen opens, locked.
        tap(R.id.set_layout_exitBtn);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        // peekNextStartedActivity leaves the intent in place, so waitFor can poll until the login
        // start arrives and the intent is then taken below.
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("isLock", false));
        assertFalse(Save.isLogged(main));
        // After exit the JNI layer reports itself not initialised, and Save reports no logged-in
        // user.
        assertFalse(QihuaJni.isJniInit());
    }

    @Test
    public void switchCompanyLogsInAgainUnderTheChosenOne() throws Exception {
        // Two companies, with the signed-in user placed in the first one, both in the database and
        // in the JNI layer below.
        TestSupport.sql("insert into eng_company (CompID, Name) values (1, '甲公司')");
        TestSupport.sql("insert into eng_company (CompID, Name) values (2, '乙公司')");
        TestSupport.sql("update qihua_userinfo set CompID = 1 where UserID = " + TestSupport.ME);
        jni.SetUseCompID(1);
        // The directory the server sends for the other company.
        File seed = File.createTempFile("company2", ".sql");
        seed.deleteOnExit();
        // The seed file holds the user row under company 2 and both companies, ready to be loaded
        // after the switch.
        Files.write(seed.toPath(), ("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position) values ("
                + TestSupport.ME + ", 2, '" + TestSupport.ACCOUNT + "', '"
                + TestSupport.ACCOUNT + "', '张三', '');\n"
                + "insert into eng_company (CompID, Name) values (1, '甲公司'), (2, '乙公司');").getBytes("UTF-8"));
        // The seed path is passed as a system property, and tearDown clears it.
        System.setProperty("qihua.seed.sql", seed.getPath());

        openTab();
        tap(R.id.set_change_company);
        Intent next = shadowOf(main).getNextStartedActivity();
        SwitchEnterprise page = Robolectric.buildActivity(SwitchEnterprise.class, next).setup().get();
        ListView list = page.findViewById(R.id.lv_enterprise);
        // Lay out the list so that its rows exist before TestSupport.find searches them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // find returns the text view, and its parent is the row, whose content view marks the
        // company in use.
        View current = (View) TestSupport.find(list, "甲公司").getParent();
        View other = (View) TestSupport.find(list, "乙公司").getParent();
        assertEquals(View.VISIBLE, current.findViewById(R.id.content).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.content).getVisibility());

        // The company in use: nothing happens.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(page).peekNextStartedActivity());
        // Position 2 is the other company; choosing it opens a password dialog, which is filled
        // and confirmed below.
        list.performItemClick(null, 2, 2);
        ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.chatgroup_dialog_item_edit))
                .setText(TestSupport.PASSWORD);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = shadowOf(page).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        }));
        Intent relogin = shadowOf(page).getNextStartedActivity();
        // The chosen company is stored per account in Save.
        assertEquals(2, Save.getCompID(page, TestSupport.ACCOUNT));

        // Starting the login screen from the relogin intent signs in again under company 2, whose
        // name comes from the seeded rows.
        MainActivity login = Robolectric.buildActivity(MainActivity.class, relogin).setup().get();
        assertTrue(TestSupport.waitFor(() -> jni.IsLogined() == 1 && jni.GetCompID() == 2));
        assertEquals("乙公司", jni.GetCompName());
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = shadowOf(login).peekNextStartedActivity();
            return i != null && InformationActivity.class.getName().equals(i.getComponent().getClassName());
        }));
    }
}
