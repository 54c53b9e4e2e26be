/*
 * Drives the main screen with Robolectric after putting the engine and saved preferences into the
 * state a finished login leaves: a directory row for the user, a server login, the saved account
 * and the login-finished flag. One test clicks each tab in turn and checks that the pager fragment
 * for it is resumed, user-visible and holds its page's view. The other logs out through the
 * settings tab's confirm dialog and checks that the login form is started with the saved login and
 * the engine both cleared.
 */
package com.ixvivik.qihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen after a login: its four tabs open, and logging out from the settings tab returns
 * to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The account doubles as the mobile number and the saved user name, matching the directory row
     * added for user 1001.
     */
    private static final String ACCOUNT = "13800000001";

    private InformationActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.appInFront();
        TestSupport.addUser(1001, ACCOUNT, "张三");
        // The engine bridge is one per process; null is enough here because addUser has already
        // run InitJni through TestSupport.useCompany.
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.LoginToServer(ACCOUNT, "secret1");
        Save.PutUserInfor(RuntimeEnvironment.getApplication(), ACCOUNT, "secret1", "", 1001, ACCOUNT);
        // Set to 1 as a completed login leaves it; StartupTest instead waits for the main screen
        // to bring it to 1 itself.
        jni.loginStateFinsh = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        // The loginFlag extra is set the same way TestSupport.openContactsPage opens this screen.
        intent.putExtra("loginFlag", true);
        main = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        // An already-true condition makes waitFor idle the main looper once, running the work the
        // screen posted during setup, and return without sleeping.
        TestSupport.waitFor(() -> true);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void fourTabsOpen() {
        // Tabs and the view ids expected on their pages are paired by index, so tab i must be
        // pager page i: message 0, contacts 1, soft 2, setting 3.
        int[] tabs = {R.id.tab_message, R.id.tab_contacts, R.id.tab_soft, R.id.tab_setting};
        int[] pageViews = {R.id.listview, R.id.searchEdit, R.id.dragGridView, R.id.set_layout_exitBtn};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, main.getCurrentTabIndex());
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus
            // the position, which is how page i is found.
            Fragment page = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.information_pager + ":" + i);
            // Both checks are needed because a pager keeps neighbouring pages resumed and only the
            // shown page has the user-visible hint.
            assertTrue(page.isResumed() && page.getUserVisibleHint());
            assertNotNull(page.getView().findViewById(pageViews[i]));
        }
    }

    @Test
    public void logoutReturnsToLoginForm() throws Exception {
        main.findViewById(R.id.tab_setting).performClick();
        main.findViewById(R.id.set_layout_exitBtn).performClick();
        // The exit button only opens a confirm dialog; the logout runs when its OK view is
        // clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.getWindow().findViewById(R.id.alertDialog_ok).performClick();

        // Logout may finish on another thread, so the test polls with peek, which leaves the
        // intent queued for the next line.
        assertTrue(TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLock", false));
        assertFalse(Save.isLogged(RuntimeEnvironment.getApplication()));
        assertFalse(QihuaJni.isJniInit());
    }
}
