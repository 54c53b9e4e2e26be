/*
 * Drives the approval centre through one approval. setUp signs in and seeds three linked rows: the
 * application (id 50, ServID 900), its approval step for user 1001, and an approval message that
 * points at the application through LocalID 50 and ServID 900. The test opens the screen and
 * agrees from the row's popup. It then hands the comment screen's result back to the centre and
 * checks the tables and both tabs. tearDown leaves all cleanup to TestSupport after each test.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The approval centre (审批事项): an application waiting for this user's approval is agreed with a
 * comment; it leaves the pending tab, shows under the handled tab, and goes to its executor.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalCentreTest {

    @Before
    public void setUp() {
        // The second id here, 3003, is the same value as the exeuser column of the application row
        // inserted below.
        TestSupport.signIn(2002, "李四", 3003, "王五");
        // what the server delivers to the approver: the application and its approval message
        TestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, starttime, reason, approvalusers, exeuser,"
                + " usecartype, fromplace, toplace, crtime, updatetime, sendflag, recvflag, sendstatus, deleted, seeflag,"
                + " draftflag, approvflag, handleflag, sendUser, sendname, handlestate, Revoke)"
                + " values (50, 900, 1, '2026-12-20 09:00:00', '去机场接客户', '1001', '3003', 0, '公司', '机场',"
                + " '2026-12-15 10:00:00', '2026-12-15 10:00:00', 0, 1, 0, 0, 0, 0, 1, 0, 2002, '李四', 0, 0)");
        // flowID 50 ties this approval step to the application's id, and it starts with state 0;
        // the test expects the step to reach state 1 after agreeing.
        TestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime)"
                + " values (50, 1001, 0, 0, '', 0, '2026-12-15 10:00:00')");
        // LocalID 50 and ServID 900 tie the message to the application, and State 0 is what it has
        // when the screen first lists it; the handled tab later shows it with State 1.
        TestSupport.sql("insert into qihua_approvemsg (ID, LocalID, ServID, fromuser, fromname, msgdesc, servtype, ExtData,"
                + " msgtime, localtime, Deleted, SeeFlag, State, Reason, Revoke)"
                + " values (1, 50, 900, 2002, '李四', '车辆申请：去机场接客户', 3, '', '2026-12-15 10:00:00',"
                + " '2026-12-15 10:00:00', 0, 0, 0, '', 0)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void approvingMovesTheApplicationOn() throws Exception {
        ApprovalMsgActivity centre = TestSupport.open(ApprovalMsgActivity.class, null);
        final ListView list = (ListView) centre.findViewById(R.id.lv_msg);
        // The adapter count includes header and footer views, so data starts after the headers;
        // with one message the total is headers + 1 + footers.
        int first = list.getHeaderViewsCount();
        assertEquals(first + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
        assertEquals(900, ((ApproveMsg) list.getAdapter().getItem(first)).ServID);

        // getView builds a fresh row view, so the arrow's click listener can be fired without
        // waiting for the list to lay out.
        View row = list.getAdapter().getView(first, null, list);
        row.findViewById(R.id.arrow).performClick();
        // The arrow opens a popup of actions, and the row text "同意" picks agree.
        TestSupport.tapPopupRow("同意");

        // Agreeing starts the comment screen for a result, and its state extra is 1, the same
        // value the result carries back for agree.
        Intent comment = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(InputCommentsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(1, comment.getIntExtra("state", 0));
        // A RESULT_OK with state 1 and a reason is returned, which the centre treats as a
        // confirmed agree with that comment.
        shadowOf(centre).receiveResult(comment, Activity.RESULT_OK,
                new Intent().putExtra("state", 1).putExtra("reason", "同意用车"));

        // Once handled, the message leaves the pending list, and only header and footer views
        // remain; assertTrue fails the test if waitFor reports the condition never held.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == first + list.getFooterViewsCount()));
        // Both the approver's step and the application's handlestate move from 0 to 1.
        assertEquals(1, TestSupport.intValue("select state from qihua_flowapproval where flowID = 50 and userid = 1001"));
        assertEquals(1, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 50"));

        // tv_do_ok switches to the handled tab, where the same message comes back with State 1.
        centre.findViewById(R.id.tv_do_ok).performClick();
        assertEquals(first + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
        assertEquals(1, ((ApproveMsg) list.getAdapter().getItem(first)).State);
    }
}
