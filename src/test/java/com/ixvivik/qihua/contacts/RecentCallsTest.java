/*
 * Checks the recent calls page against rows written straight into qihua_call. setUp inserts three
 * calls, two with one colleague and one with an outside number that has an empty name, then opens
 * page 3 of the contacts tab and keeps its list. The test waits for the load and expects the calls
 * grouped into one row per caller. It then checks that tapping a colleague starts the profile
 * activity for that user. Last, it checks that a long-press and confirm removes every call with
 * that caller from both the list and the table.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The recent calls page of the contacts tab: one row per caller, newest first; tap, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest {

    private InformationActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        // Calls as the engine logs them: two with 李四, one with an outside number.
        call(TestSupport.LI, "李四", TestSupport.LI, "2026-12-14 10:00:00");
        call("02088889999", "", "02088889999", "2026-12-14 09:00:00");
        call(TestSupport.LI, "李四", TestSupport.LI, "2026-12-14 11:30:00");
        main = TestSupport.openContactsPage(3).get();
        list = TestSupport.page(main, 3).getView().findViewById(R.id.lv_recent);
    }

    /**
     * Writes one qihua_call row with Outcall set to 1. The values are pasted into the SQL text
     * inside single quotes, so none may contain a quote.
     */
    private static void call(String user, String name, String number, String time) {
        sql("insert into qihua_call (calluser, callnumber, callname, Outcall, calltime) values ('" + user + "', '"
                + number + "', '" + name + "', 1, '" + time + "')");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void listsCallersTapsAndDeletes() throws Exception {
        // The adapter can be null until the load finishes, hence the null check before counting.
        assertTrue(waitForAdvancing(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("李四", text(0, R.id.txtName));
        // An empty callname is shown as 无, with the number in the second text view.
        assertEquals("无", text(1, R.id.txtName));
        assertEquals("02088889999", text(1, R.id.txtContet));

        // A colleague's row opens the profile.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInforAcitvity.class.getName(), profile.getComponent().getClassName());
        // The profile receives the caller as a serializable UserInfor extra keyed "User", matched
        // here by account.
        assertEquals(TestSupport.LI, ((UserInfor) profile.getSerializableExtra("User")).Account);

        // Long-press and confirm deletes all calls with that caller.
        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with a freshly rendered row, and it opens a
        // confirmation dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // The OK button is looked up in the dialog's window view tree.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        // Checked right after the click with no wait, so the removal must show in the list at
        // once.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("02088889999", text(0, R.id.txtContet));
        assertEquals(0, intValue("select count(*) from qihua_call where calluser = '" + TestSupport.LI + "'"));
        assertEquals(1, intValue("select count(*) from qihua_call"));
    }

    /**
     * Renders the row at that position fresh and returns the text of one of its views.
     */
    private String text(int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
