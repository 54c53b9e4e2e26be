/*
 * Drives the call history screen through Robolectric against rows written straight into
 * qihua_call. setUp signs in, seeds three calls covering two numbers, builds the history activity
 * and waits until its adapter reports two rows, so the grouping is already checked before any test
 * runs. Each test then clicks parts of the first row and reads the intent it started from the
 * activity's shadow, or queries the table to confirm a delete. Every test begins from this same
 * three-row table.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.callrecord.CallPhoneDetailsActivity;
import com.ixvivik.qihua.soft.callrecord.VoIPofMoreActivity;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Call history, one row per person, newest first; call again, details, delete. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {

    private VoIPofMoreActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(1002, "李四");
        // The first test's tap leads to the net call screen, so audio recording is granted before
        // the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // This call and the next go to the same number, so they collapse into one row. The newer
        // one, 10:00 on 2030-01-01, is later than the other number's 2029-12-31 08:00 call, which
        // puts this number at position 0.
        TestSupport.sql("insert into qihua_call (calluser, callnumber, callname, Outcall, status, duration, calltime)"
                + " values ('13900001002', '13900001002', '李四', 1, 0, 30, '2030-01-01 09:00:00')");
        TestSupport.sql("insert into qihua_call (calluser, callnumber, callname, Outcall, status, duration, calltime)"
                + " values ('13900001002', '13900001002', '李四', 0, 0, 45, '2030-01-01 10:00:00')");
        TestSupport.sql("insert into qihua_call (calluser, callnumber, callname, Outcall, status, duration, calltime)"
                + " values ('13900001003', '13900001003', '王五', 1, 0, 12, '2029-12-31 08:00:00')");
        activity = Robolectric.buildActivity(VoIPofMoreActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.callphone_listview);
        // Three inserted calls but two expected rows: 13900001002 has two calls and 13900001003
        // has one.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Builds a row through the adapter with no recycled view, so the clicks below do not depend on
     * the ListView having laid out its children.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void tapCallsAgainAndArrowOpensDetails() throws Exception {
        // Newest first: 李四.
        row(0).findViewById(R.id.callphone_item_root1).performClick();
        // Robolectric's network is 3G: the app asks before a net call on 2G/3G.
        TestSupport.confirmDialog();
        // getNextStartedActivity removes the intent it returns, so the read after the arrow tap
        // sees only the details intent.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(TongHuaActivity.class.getName(), call.getComponent().getClassName());
        // The called account comes from the serialized UserInfor passed in the "user" extra.
        assertEquals("13900001002", ((UserInfor) call.getSerializableExtra("user")).Account);

        row(0).findViewById(R.id.callphone_item_rightImage).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallPhoneDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen is keyed by the plain number in the "calluser" extra.
        assertEquals("13900001002", details.getStringExtra("calluser"));

        // The details page lists that person's calls.
        CallPhoneDetailsActivity page = Robolectric.buildActivity(CallPhoneDetailsActivity.class, details).setup().get();
        final ListView calls = (ListView) page.findViewById(R.id.recond_fragment_listview);
        // Two entries here are the two 13900001002 calls seeded in setUp.
        assertTrue(TestSupport.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 2));
    }

    @Test
    public void phoneCallWithLongNumberAndNoContactIsDialledAgain() throws Exception {
        // This call is dated 2030-01-02, later than every seeded call, so it becomes row 0. It
        // carries topstn = 1 and a twelve-digit number.
        TestSupport.sql("insert into qihua_call (calluser, callnumber, callname, Outcall, status, duration, calltime, topstn)"
                + " values ('075588886666', '075588886666', '客服', 1, 0, 20, '2030-01-02 09:00:00', 1)");
        // The activity from setUp loaded before this insert, so a new one is built to pick it up;
        // three rows are expected, one per number.
        activity = Robolectric.buildActivity(VoIPofMoreActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.callphone_listview);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));

        // Unlike the net call in the first test, no dialog is confirmed here; the tap alone must
        // start a system ACTION_CALL to the stored number.
        row(0).findViewById(R.id.callphone_item_root1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:075588886666", dial.getDataString());
    }

    @Test
    public void longPressDeletesAllCallsOfThatPerson() throws Exception {
        // The long press asks first; after confirming, no row may remain for that number.
        row(0).findViewById(R.id.callphone_item_root1).performLongClick();
        TestSupport.confirmDialog();
        assertEquals(0, TestSupport.count("select ID from qihua_call where calluser = '13900001002'"));
        // One row is left, the 13900001003 number.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
    }
}
