/*
 * Tests the new vehicle application form. setUp registers vehicle subtype 2 (商务车) and opens an
 * empty form. fillAllButApprover fills every field and picks executor 3003 through the chooser the
 * form starts for a result. pickUser answers the latest such chooser, so it must follow the click
 * that opened it. The tests then either add approver 2002 and send, leave after choosing only the
 * executor, or send without an approver.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.view.MyGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A new vehicle application: filled in and sent, it is created, given its parameters and sent
 * (event 200701), and then listed under my applications; a form lacking a required field is
 * refused with the form's message and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewVehicleApplyTest {

    private AddVehicleApply form;

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四", 3003, "王五");
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 2, '商务车', '2026-01-01 00:00:00')");
        form = TestSupport.open(AddVehicleApply.class, null);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** A user picked in the chooser that the form started for this request code. */
    private void pickUser(int userId) {
        // Takes the most recent activity started for a result. Calling it without a fresh chooser
        // start would answer the wrong one or find none.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("user", QIhuaAPP.getInstance().getDatabaseHelper().getUserById(userId));
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
    }

    private void fillAllButApprover() {
        form.findViewById(R.id.rl_vehicle_parent_type).performClick();
        TestSupport.tapPopupRow("商务车");
        // 86,400,000 ms is 24 hours, so the start time is one day from now, formatted to the
        // minute. It is typed straight into the field, bypassing the picker.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        ((TextView) form.findViewById(R.id.start_time)).setText(tomorrow);
        ((EditText) form.findViewById(R.id.edit_place_start)).setText("公司");
        ((EditText) form.findViewById(R.id.edit_bourn)).setText("机场");
        ((EditText) form.findViewById(R.id.edit_person_count)).setText("3");
        ((EditText) form.findViewById(R.id.edit_content)).setText("接送客户");
        // Picks the executor. The approver grid is left empty.
        form.findViewById(R.id.inform_imgHead).performClick();
        pickUser(3003);
    }

    @Test
    public void sentApplicationShowsInMyApplications() throws Exception {
        fillAllButApprover();
        MyGridView approvers = (MyGridView) form.findViewById(R.id.gridView_approve);
        // Grid cell 0 opens the approver chooser, answered with user 2002.
        approvers.performItemClick(null, 0, 0);
        pickUser(2002);

        form.findViewById(R.id.title_layout_rightRel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Clicks the dialog's OK button directly to confirm sending.
        confirm.getWindow().findViewById(R.id.alertDialog_ok).performClick();

        final Intent[] started = new Intent[1];
        // The loop skips any started activity that is not the applications list. It saves the
        // match in a one-slot array, because getNextStartedActivity removes each intent it
        // returns.
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = shadowOf(form).getNextStartedActivity();
            if (i != null && MyApplyActivity.class.getName().equals(i.getComponent().getClassName())) {
                started[0] = i;
            }
            return started[0] != null;
        }));
        Intent next = started[0];
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // Choosing 商务车 stores its subtype number 2 in usecartype.
        assertEquals(2, TestSupport.intValue("select usecartype from qihua_yqflowinfo where reason = '接送客户'"));
        // The chosen approver gets one pending approval row (state 0).
        assertEquals(1, TestSupport.count("select * from qihua_flowapproval where userid = 2002 and state = 0"));

        // Opens the list with the very intent the form started after sending.
        MyApplyActivity mine = TestSupport.open(MyApplyActivity.class, next);
        final ListView list = (ListView) mine.findViewById(R.id.list_apply);
        // Waits for at least one data row beyond any header or footer views.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        YqflowInfo shown = (YqflowInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("接送客户", shown.reason);
        assertEquals("机场", shown.toPlace);
        assertEquals(0, shown.handlestate);
    }

    @Test
    public void leavingAfterChoosingOnlyTheExecutorOffersADraft() throws Exception {
        form.findViewById(R.id.inform_imgHead).performClick();
        pickUser(3003);
        // Choosing an executor counts as an edit, so back asks first instead of closing.
        form.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertFalse(form.isFinishing());

        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> form.isFinishing()));
        // The saved draft keeps the chosen executor as the string '3003'.
        assertEquals("3003", TestSupport.strValue("select exeuser from qihua_yqflowinfo where draftflag = 1"));
    }

    @Test
    public void applicationWithoutApproverIsRefused() throws Exception {
        fillAllButApprover();
        form.findViewById(R.id.title_layout_rightRel).performClick();

        // The missing approver is caught before any confirmation, with this toast.
        assertEquals("审批人不能为空", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> true);
        // Not a single application row exists, so nothing was stored before the check failed.
        assertEquals(0, TestSupport.count("select * from qihua_yqflowinfo"));
    }
}
