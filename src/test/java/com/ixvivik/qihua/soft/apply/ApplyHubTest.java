/*
 * Checks the application hub screen against four flows written into qihua_yqflowinfo. Two were
 * sent by this user, one waits for this user's approval, and one waits for this user to handle it.
 * The screen turns these into three counters and unread badges. Its rows and the new-application
 * button start the matching lists and forms. The second test marks every flow seen and expects the
 * badges to disappear while the counters stay the same.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The application hub (办事申请): its rows count my applications in approval, the ones waiting for my
 * approval and the ones I am to handle; a row opens its list.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyHubTest {

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四");
        TestSupport.resetFastClick();
        // Shared column list, so each insert only supplies its values.
        String cols = "insert into qihua_yqflowinfo (id, ServID, flowtype, reason, approvalusers, exeuser, crtime, sendflag,"
                + " approvflag, handleflag, seeflag, sendUser, sendname, handlestate) values ";
        // mine in approval (unseen), a second one of mine already approved and seen
        TestSupport.sql(cols + "(1, 801, 1, '出差用车', '2002', '2002', '2026-12-15 09:00:00', 1, 0, 0, 0, 1001, '张三', 0)");
        TestSupport.sql(cols + "(2, 802, 2, '合同盖章', '2002', '2002', '2026-12-15 09:10:00', 1, 0, 0, 1, 1001, '张三', 1)");
        // from 李四: one waiting for my approval, one for me to handle
        TestSupport.sql(cols + "(3, 803, 1, '接待用车', '1001', '3003', '2026-12-15 09:20:00', 0, 1, 0, 0, 2002, '李四', 0)");
        // Flow 3's approval row with state 0 marks 1001's decision as still pending.
        TestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state) values (3, 1001, 0, 0)");
        TestSupport.sql(cols + "(4, 804, 2, '证明盖章', '3003', '1001', '2026-12-15 09:30:00', 0, 0, 1, 0, 2002, '李四', 1)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Reads the text of a TextView on the hub by its id.
     */
    private static String text(ApplyForOffice hub, int id) {
        return ((TextView) hub.findViewById(id)).getText().toString();
    }

    @Test
    public void countsAndOpensMyApplications() {
        ApplyForOffice hub = TestSupport.open(ApplyForOffice.class, null);

        assertEquals("1个申请审批中", text(hub, R.id.tvApplyContent));
        assertEquals("1个申请待审批", text(hub, R.id.tvApproveContent));
        assertEquals("1个申请待办理", text(hub, R.id.tvInformContent));
        // Only flow 1 is both sent by this user and unseen, so the unread label counts 1.
        assertEquals("未读（1）", text(hub, R.id.applyNoRead));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.apply_not_read).getVisibility());
        // The approval row's badge is expected hidden even though flow 3 is unseen, while flow 4,
        // which is unseen and to be handled, shows its badge.
        assertEquals(View.GONE, hub.findViewById(R.id.approve_not_read).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.inform_not_read).getVisibility());

        hub.findViewById(R.id.rMyApply).performClick();
        assertEquals(MyApplyActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The fast-click guard would drop a second tap this soon after the first, so it is reset
        // before each further tap.
        TestSupport.resetFastClick();
        hub.findViewById(R.id.img_newApply).performClick();
        android.content.Intent choose = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChooseApplyTypeActivity.class.getName(), choose.getComponent().getClassName());
        ChooseApplyTypeActivity types = TestSupport.open(ChooseApplyTypeActivity.class, choose);
        TestSupport.resetFastClick();
        // The seal row of the type chooser opens the seal application form.
        types.findViewById(R.id.r_chapter_relay).performClick();
        assertEquals(AddChapterApply.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seenApplicationsLeaveTheBadge() {
        // Marking every flow seen clears both badges. The counters do not depend on seeflag, so
        // they stay at 1.
        TestSupport.sql("update qihua_yqflowinfo set seeflag = 1");
        ApplyForOffice hub = TestSupport.open(ApplyForOffice.class, null);

        assertEquals(View.GONE, hub.findViewById(R.id.apply_not_read).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.inform_not_read).getVisibility());
        assertEquals("1个申请审批中", text(hub, R.id.tvApplyContent));
    }
}
