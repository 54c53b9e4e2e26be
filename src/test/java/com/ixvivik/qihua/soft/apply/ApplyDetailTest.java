/*
 * Tests the application detail screens for car (flowtype 1) and seal (flowtype 2) applications,
 * using rows written directly into qihua_yqflowinfo and qihua_flowapproval. The "from" extra
 * ("apply", "approval" or "inform") picks which buttons appear in the bottom bar. Each test taps a
 * button by its text, answers any reason screen through giveReason, then checks the bar, the
 * database flags and the visible panels. Reason screens are started for a result, and giveReason
 * delivers that result back to the detail by hand, since no real activity stack sends it.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.activities.AbsApplyDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyMessageActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The application detail: its bottom bar by role (applicant: revoke, edit, cancel; approver: agree;
 * executor: confirm), the reason input, the approver's opinion and the comments.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyDetailTest {

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四", 3003, "王五");
        // The fast-click guard drops taps made too close together. Resetting it first lets the
        // first tap in each test through.
        TestSupport.resetFastClick();
        // the type names the server delivers with the company's settings
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 2, '商务车', '2026-01-01 00:00:00')");
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (2, 1, '公章', '2026-01-01 00:00:00')");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** A flow; sender 1001 is this user. */
    private static void flow(int id, int type, int sender, String approvers, String exe, int send, int approv,
                             int handle, int state) {
        // ServID is 800 plus the id. send, approv and handle fill sendflag, approvflag and
        // handleflag, and state fills handlestate. Any sender other than 1001 gets the name 李四,
        // including 4004 in the cancelled case.
        TestSupport.sql("insert into qihua_yqflowinfo (id, ServID, flowtype, starttime, reason, approvalusers, exeuser,"
                + " usecartype, fromplace, toplace, personcount, sealtype, sealcount, crtime, updatetime, sendflag,"
                + " approvflag, handleflag, seeflag, sendUser, sendname, handlestate) values (" + id + ", " + (800 + id)
                + ", " + type + ", '2026-12-20 09:00:00', '办事" + id + "', '" + approvers + "', '" + exe + "', 2, '公司',"
                + " '机场', 2, 1, 3, '2026-12-15 09:00:00', '2026-12-15 09:00:00', " + send + ", " + approv + ", " + handle
                + ", 1, " + sender + ", '" + (sender == 1001 ? "张三" : "李四") + "', " + state + ")");
    }

    /**
     * State 0 means the approver has not decided yet, which the opinion screen shows as "(待审批)".
     * State 1 means the approver agreed.
     */
    private static void approval(int flowId, int userId, int state) {
        TestSupport.sql("insert into qihua_flowapproval (flowID, userid, usertype, state, content, sortorder, crtime)"
                + " values (" + flowId + ", " + userId + ", 0, " + state + ", '', 0, '2026-12-15 09:00:00')");
    }

    /**
     * "from" tells the screen which role the user opened it in, and that decides the buttons
     * shown.
     */
    private static <T extends AbsApplyDetailActivity> T detail(Class<T> screen, int flowId, String from) {
        Intent intent = new Intent().putExtra("flowId", flowId).putExtra("from", from);
        return TestSupport.open(screen, intent);
    }

    /**
     * Collects the text of every TextView directly in the bar, in order, so bar contents can be
     * compared as a single string such as "[撤回, 留言]".
     */
    private static List<String> buttons(Activity detail) {
        ViewGroup bar = (ViewGroup) detail.findViewById(R.id.flowBar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                titles.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        return titles;
    }

    /**
     * Fails with the list of current button titles when none matches, which shows at a glance
     * which role's bar actually appeared.
     */
    private static void tap(Activity detail, String button) {
        View view = TestSupport.find(detail.findViewById(R.id.flowBar), button);
        if (view == null) {
            throw new AssertionError("no button " + button + " in " + buttons(detail));
        }
        view.performClick();
    }

    /** The reason screen the detail started, filled in and confirmed; its result goes back to the detail. */
    private static Intent giveReason(Activity detail, String reason) {
        // Only a screen started for a result is read here, so this must follow a tap that asks for
        // a reason.
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(InputCommentsActivity.class.getName(), started.getComponent().getClassName());
        InputCommentsActivity input = TestSupport.open(InputCommentsActivity.class, started);
        ((EditText) input.findViewById(R.id.tv_content_infor)).setText(reason);
        TestSupport.resetFastClick();
        // The guard is reset again because the tap on the detail happened just before.
        TestSupport.tap(input, "确定");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // Hands the input screen's result intent back to the detail, which then runs the action
        // for the tapped button. The started intent is returned so callers can check its "state"
        // and "notice" extras.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        return started;
    }

    @Test
    public void applicantRevokesAndEdits() throws Exception {
        flow(1, 1, 1001, "2002", "3003", 1, 0, 0, 0);
        approval(1, 2002, 0);
        ApplyCarDetailActivity detail = detail(ApplyCarDetailActivity.class, 1, "apply");
        // The applicant of a flow still in approval (sendflag 1, handlestate 0) can only revoke it
        // or comment.
        assertEquals("[撤回, 留言]", buttons(detail).toString());
        assertEquals("商务车", ((TextView) detail.findViewById(R.id.tv_vehicle_type)).getText().toString());

        ListView chain = (ListView) detail.findViewById(R.id.listView_approval);
        // Position 0 is the only approver, 2002, shown as 李四 with the pending state.
        chain.performItemClick(null, 0, 0);
        Intent opinion = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpecificApprovalOpinionActivity.class.getName(), opinion.getComponent().getClassName());
        SpecificApprovalOpinionActivity view = TestSupport.open(SpecificApprovalOpinionActivity.class, opinion);
        assertEquals("李四的审批意见", ((TextView) view.findViewById(R.id.title_layout_title)).getText().toString());
        assertEquals("(待审批)", ((TextView) view.findViewById(R.id.state)).getText().toString());

        tap(detail, "撤回");
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> "撤回成功".equals(TestSupport.toast())));
        // Once revoked, only the edit button is left. The edit screen receives the flow with
        // revoke set to 1.
        assertEquals("[修改]", buttons(detail).toString());

        tap(detail, "修改");
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddVehicleApply.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, ((YqflowInfo) edit.getSerializableExtra("YqflowInfo")).revoke);
    }

    @Test
    public void approverAgreesWithReason() throws Exception {
        flow(2, 2, 2002, "1001", "3003", 0, 1, 0, 0);
        approval(2, 1001, 0);
        ApplySealDetailActivity detail = detail(ApplySealDetailActivity.class, 2, "approval");
        // The approver of a pending flow (approvflag 1) gets agree, disagree, reject and comment.
        assertEquals("[同意, 不同意, 驳回, 留言]", buttons(detail).toString());
        assertEquals("公章", ((TextView) detail.findViewById(R.id.tv_chapter_type)).getText().toString());

        tap(detail, "同意");
        Intent input = giveReason(detail, "同意盖章");
        // Agreeing sends state 1 to the reason screen, with a notice that the flow moves on to the
        // executor.
        assertEquals(1, input.getIntExtra("state", 0));
        assertEquals("您确认后将转到知会人办理", input.getStringExtra("notice"));

        assertTrue(TestSupport.waitFor(() -> buttons(detail).toString().equals("[留言]")));
        assertEquals(1, TestSupport.intValue("select state from qihua_flowapproval where flowID = 2 and userid = 1001"));
        // After agreeing, the approval row and the flow's handlestate both become 1, and the
        // executor list shows 3003 (王五) as still to handle.
        assertEquals(1, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 2"));
        ListView handlers = (ListView) detail.findViewById(R.id.listView_inform);
        assertEquals(1, handlers.getAdapter().getCount());
        View executor = handlers.getAdapter().getView(0, null, handlers);
        assertEquals("王五", ((TextView) executor.findViewById(R.id.txtName)).getText().toString());
        assertEquals("(待办理)", ((TextView) executor.findViewById(R.id.urgent)).getText().toString());
    }

    @Test
    public void executorConfirmsSealAndApplicantCancelsCar() throws Exception {
        // The executor of an approved flow (handleflag 1, handlestate 1) can confirm, decline or
        // comment.
        flow(3, 2, 2002, "3003", "1001", 0, 0, 1, 1);
        ApplySealDetailActivity seal = detail(ApplySealDetailActivity.class, 3, "inform");
        assertEquals("[确认办理, 无法办理, 留言]", buttons(seal).toString());
        tap(seal, "确认办理");
        giveReason(seal, "已盖章");
        assertTrue(TestSupport.waitFor(() -> buttons(seal).toString().equals("[留言]")));
        // Confirming sets handlestate to 4 and writes a qihua_flowhandle row with state 1 for this
        // user.
        assertEquals(4, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 3"));
        assertEquals(1, TestSupport.count("select * from qihua_flowhandle where flowid = 3 and userid = 1001 and state = 1"));

        // The applicant's own approved car flow (handlestate 1) offers cancelling the car. The
        // reason typed for it is shown in the cancel panel, and handlestate becomes 6.
        flow(4, 1, 1001, "2002", "3003", 1, 0, 0, 1);
        approval(4, 2002, 1);
        ApplyCarDetailActivity car = detail(ApplyCarDetailActivity.class, 4, "apply");
        tap(car, "取消用车");
        giveReason(car, "行程取消");
        assertTrue(TestSupport.waitFor(() -> car.findViewById(R.id.flow_cancel_car).getVisibility() == View.VISIBLE));
        assertEquals("行程取消", ((TextView) car.findViewById(R.id.cancel_reason)).getText().toString());
        assertEquals(6, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 4"));
    }

    @Test
    public void cancelledApplicationOfUnknownSenderOpens() throws Exception {
        // A flow already at handlestate 6 shows its stored canceldesc in the cancel panel as soon
        // as it opens, even for an approver.
        flow(7, 1, 4004, "1001", "3003", 0, 1, 0, 6);
        approval(7, 1001, 1);
        TestSupport.sql("update qihua_yqflowinfo set canceldesc = '行程取消' where id = 7");
        ApplyCarDetailActivity car = detail(ApplyCarDetailActivity.class, 7, "approval");
        assertEquals(View.VISIBLE, car.findViewById(R.id.flow_cancel_car).getVisibility());
        assertEquals("行程取消", ((TextView) car.findViewById(R.id.cancel_reason)).getText().toString());
    }

    @Test
    public void commentsAreSentCountedAndDeleted() throws Exception {
        flow(5, 1, 1001, "2002", "3003", 1, 0, 0, 0);
        approval(5, 2002, 0);
        ApplyCarDetailActivity detail = detail(ApplyCarDetailActivity.class, 5, "apply");
        tap(detail, "留言");
        Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ApplyMessageActivity.class.getName(), started.getComponent().getClassName());

        ApplyMessageActivity comments = TestSupport.open(ApplyMessageActivity.class, started);
        ListView list = (ListView) comments.findViewById(R.id.reply_list);
        // Sending with an empty input adds no comment row.
        comments.findViewById(R.id.reply_send).performClick(); // nothing typed: nothing sent
        ((EditText) comments.findViewById(R.id.reply_content)).setText("几点出发？");
        comments.findViewById(R.id.reply_send).performClick();
        int first = list.getHeaderViewsCount();
        // The new comment shows up as a single row after the headers, under this user's name.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == first + 1 + list.getFooterViewsCount()));
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("几点出发？", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.txtName)).getText().toString());

        // Coming back from the comment screen updates the button to show the comment count.
        shadowOf(detail).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals("[撤回, 留言(1)]", buttons(detail).toString());

        row.findViewById(R.id.delete_message).performClick();
        TestSupport.confirmDialog();
        // After the delete is confirmed, the row leaves the list and qihua_flowtext keeps no row
        // with id 5.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == first + list.getFooterViewsCount()));
        assertEquals(0, TestSupport.count("select * from qihua_flowtext where id = 5"));

        // a comment the engine could not send comes back into the input
        ((EditText) comments.findViewById(R.id.reply_content)).setText("改到十点");
        comments.findViewById(R.id.reply_send).performClick();
        // The input is cleared as soon as a comment is sent.
        assertEquals("", ((EditText) comments.findViewById(R.id.reply_content)).getText().toString());
        TestSupport.waitFor(() -> true);
        com.ixvivik.qihua.jni.QihuaJni.getInstance(null).HanderRecvMsg(200710, 6, 5, "改到十点", "", "");
        assertTrue(TestSupport.waitFor(() -> "改到十点".equals(
                ((EditText) comments.findViewById(R.id.reply_content)).getText().toString())));
    }

    @Test
    public void executorCannotHandleCar() throws Exception {
        // The executor (1001) of an approved car flow declines it. Declining warns that the whole
        // flow ends, sets handlestate to 5 and stores the reason in handletext.
        flow(6, 1, 2002, "3003", "1001", 0, 0, 1, 1);
        ApplyCarDetailActivity car = detail(ApplyCarDetailActivity.class, 6, "inform");
        tap(car, "无法办理");
        Intent input = giveReason(car, "无车可派");
        assertEquals("提交后申请流程全部结束", input.getStringExtra("notice"));
        assertTrue(TestSupport.waitFor(() -> buttons(car).toString().equals("[留言]")));
        assertEquals(5, TestSupport.intValue("select handlestate from qihua_yqflowinfo where id = 6"));
        assertEquals("无车可派", TestSupport.strValue("select handletext from qihua_yqflowinfo where id = 6"));
    }
}
