/*
 * Covers two lists a user works through: applications to approve, and flows to handle as executor.
 * setUp seeds four rows. Ids 1 and 2 (approvflag 1) are each paired with a pending approval row
 * for user 1001, and id 2 is revoked. Ids 3 and 4 (handleflag 1) are waiting (handlestate 1) and
 * handled (handlestate 4). In the approval tests a decision is picked from the row's selector
 * popup, and the test then answers the comments screen that the choice starts; its result is what
 * gets stored. The handling test filters, opens and deletes, with delete allowed only after
 * handling and only once confirmed.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My approvals: an application waiting for me is disagreed through the row's selector and the
 * reason screen (ApproveFlow, 200703), a revoked one cannot be opened; and the flows I am to handle,
 * filtered and opened as their executor, deleted only once handled.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApprovalTest {

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四", 3003, "王五");
        TestSupport.resetFastClick();
        // The shared column list. approvflag, handleflag, handlestate, seeflag and Revoke decide
        // which list shows a row, its label, and whether it opens or may be deleted.
        String cols = "insert into qihua_yqflowinfo (id, ServID, flowtype, reason, approvalusers, exeuser, crtime, updatetime,"
                + " approvflag, handleflag, seeflag, sendUser, sendname, handlestate, Revoke) values ";
        // Row 1 is the pending one the tests approve or disagree with.
        TestSupport.sql(cols + "(1, 801, 1, '接待用车', '1001', '3003', '2026-12-15 09:00:00', '', 1, 0, 0, 2002, '李四', 0, 0)");
        // Revoke = 1 makes row 2 refuse to open.
        TestSupport.sql(cols + "(2, 802, 2, '合同盖章', '1001', '3003', '2026-12-15 09:10:00', '', 1, 0, 0, 2002, '李四', 0, 1)");
        // state 0 marks user 1001's approval of flow 1 as not yet given. The last test changes
        // this value to simulate a decision made elsewhere.
        TestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state) values (1, 1001, 0, 0)");
        TestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state) values (2, 1001, 0, 0)");
        // to handle: one waiting, one done
        TestSupport.sql(cols + "(3, 803, 2, '证明盖章', '3003', '1001', '2026-12-15 09:20:00', '', 0, 1, 0, 2002, '李四', 1, 0)");
        // Row 4 has handlestate 4 and has already been seen, so it counts as handled and may be
        // deleted.
        TestSupport.sql(cols + "(4, 804, 1, '送货用车', '3003', '1001', '2026-12-15 09:30:00', '', 0, 1, 1, 2002, '李四', 4, 0)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Data rows only, with header and footer views left out of the adapter count.
     */
    private static int shown(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static YqflowInfo row(ListView list, int i) {
        return (YqflowInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    @Test
    public void disagreeingGoesThroughTheReasonScreen() throws Exception {
        MyApprovalActivity approvals = TestSupport.open(MyApprovalActivity.class, null);
        ListView list = (ListView) approvals.findViewById(R.id.list_my_approval);
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2));
        // Row 2 was created ten minutes after row 1, so it comes first.
        assertEquals(2, row(list, 0).ID); // newest first

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The revoked row only shows this toast; nothing opens.
        assertEquals("申请已撤回，无法查看", TestSupport.toast());

        // Index 1 is row 1, still labelled 未处理 before any decision.
        View pending = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("未处理", ((TextView) pending.findViewById(R.id.state)).getText().toString());
        pending.findViewById(R.id.selector).performClick();
        TestSupport.tapPopupRow("不同意");

        Intent input = shadowOf(approvals).getNextStartedActivityForResult().intent;
        assertEquals(InputCommentsActivity.class.getName(), input.getComponent().getClassName());
        // state 2 marks a disagreement, and the screen is told the application will go back to the
        // applicant.
        assertEquals(2, input.getIntExtra("state", 0));
        assertEquals("申请将退回给申请人", input.getStringExtra("notice"));
        // The stored result comes from this returned reason and state, not from anything typed on
        // the popup.
        shadowOf(approvals).receiveResult(input, Activity.RESULT_OK,
                new Intent().putExtra("state", 2).putExtra("reason", "时间冲突"));

        // The list reloads after the decision is saved, so the test waits for row 1 to show
        // handlestate 2.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2 && row(list, 1).handlestate == 2));
        assertEquals(2, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 1"));
        // The reason is kept on the approval row, in its content column.
        assertEquals("时间冲突", TestSupport.strValue("select content from qihua_flowapproval where flowID = 1"));

        // 不同意 filter: only the handled one
        approvals.findViewById(R.id.qihua_spinner1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.spinner_list)).performItemClick(null, 3, 3);
        // Option index 3 is 不同意, and only row 1 now matches it.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 1 && row(list, 0).ID == 1));
    }

    @Test
    public void flowsToHandleFilterOpenAndDelete() throws Exception {
        InformMeActivity inform = TestSupport.open(InformMeActivity.class, null);
        ListView list = (ListView) inform.findViewById(R.id.list_inform);
        // The handling list shows rows 3 and 4, the two with handleflag 1.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2));

        inform.findViewById(R.id.qihua_spinner1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.spinner_list)).performItemClick(null, 1, 1); // 未办理
        // Option index 1 is 未办理, which leaves waiting row 3.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 1 && row(list, 0).ID == 3));
        View waiting = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("未办理", ((TextView) waiting.findViewById(R.id.state)).getText().toString());
        // flowtype 2 is labelled 用章申请.
        assertEquals("用章申请", ((TextView) waiting.findViewById(R.id.txtType)).getText().toString());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(inform).getNextStartedActivity();
        assertEquals(ApplySealDetailActivity.class.getName(), detail.getComponent().getClassName());
        // from=inform tells the detail screen it was opened from the handling list, not from my
        // applications.
        assertEquals("inform", detail.getStringExtra("from"));
        // Opening the row marks it as seen.
        assertEquals(1, TestSupport.intValue("select seeflag from qihua_yqflowinfo where id = 3"));

        // a waiting one is not deleted; a handled one is, but only once confirmed
        int p = list.getHeaderViewsCount();
        // A long press on a waiting row removes nothing; the row stays listed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
        assertEquals(1, shown(list));

        inform.findViewById(R.id.qihua_spinner1).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView().findViewById(R.id.spinner_list)).performItemClick(null, 2, 2); // 已办理
        // Option index 2 is 已办理, which leaves handled row 4.
        assertTrue(TestSupport.waitFor(() -> shown(list) == 1 && row(list, 0).ID == 4));
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Cancelling the confirmation keeps the row.
        dialog.getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        assertEquals(1, shown(list));
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, p);
        TestSupport.confirmDialog();
        assertEquals(0, shown(list));
        // Confirming hides the row and sets deleted = 1, but keeps it in the table.
        assertEquals(1, TestSupport.intValue("select deleted from qihua_yqflowinfo where id = 4"));
    }

    @Test
    public void approvalAlreadyGivenElsewhereFails() throws Exception {
        MyApprovalActivity approvals = TestSupport.open(MyApprovalActivity.class, null);
        ListView list = (ListView) approvals.findViewById(R.id.list_my_approval);
        assertTrue(TestSupport.waitFor(() -> shown(list) == 2));
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.selector).performClick();
        TestSupport.tapPopupRow("同意");
        Intent input = shadowOf(approvals).getNextStartedActivityForResult().intent;
        // meanwhile decided on another device
        TestSupport.sql("update qihua_flowapproval set state = 3 where flowID = 1");
        shadowOf(approvals).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("state", 1).putExtra("reason", ""));

        // The failure toast may come after the result is handled, so the test waits for it.
        assertTrue(TestSupport.waitFor(() -> "操作失败".equals(TestSupport.toast())));
        // handlestate stays 0, so the refused approval changed nothing locally.
        assertEquals(0, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 1"));
    }
}
