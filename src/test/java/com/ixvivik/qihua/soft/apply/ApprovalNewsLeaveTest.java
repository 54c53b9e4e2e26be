/*
 * Exercises the approval centre with two approval messages of different servtype. Type 1 is a news
 * review tied by LocalID 30 to a news row. Type 2 is a meeting leave whose ExtData link carries
 * noticeid=77, the ServID of the notice row. setUp opens the screen, and the tests work through
 * the helpers: message adds approval rows, rows and row read data positions past header and footer
 * views, act opens a row's popup and taps an action, and filter picks one kind from the filter
 * panel. Results are read from toasts, started activities and the tables.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The approval centre (审批事项) with a news item to review and a meeting leave request: the filter
 * narrows the list to one kind, a passed news item and a refused leave (with its reason) leave the
 * pending tab for the handled one; a news item another reviewer already decided is refused by the
 * server, and a leave request of the old kind (no notice id) cannot be decided here.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalNewsLeaveTest {

    /**
     * Built fresh in setUp for each test; every helper reads the list through these fields.
     */
    private ApprovalMsgActivity centre;
    private ListView list;

    @Before
    public void setUp() {
        // The signed-in id 2002 is also fromuser on every message this class inserts.
        TestSupport.signIn(2002, "李四");
        // what the server delivers to a reviewer: the news item and the meeting, with their approval messages
        TestSupport.sql("insert into qihua_newsinfo (ID, ServID, Type, Subject, URL, Senduser, sendname, CreateTime,"
                + " ApproveFlag, RecvFlag, Revoke, Deleted) values (30, 700, 1, '新品发布会', 'http://news/30', '13900002002',"
                + " '李四', '2026-12-15 09:00:00', 0, 1, 0, 0)");
        // The notice's ServID 77 is the noticeid carried in the leave message's ExtData link.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, URL, Senduser, sendname,"
                + " CreateTime, RecvFlag, Revoke, Deleted) values (40, 77, 2, 1, '季度会议', 'http://notice/40', '13900002002',"
                + " '李四', '2026-12-15 08:00:00', 1, 0, 0)");
        // News message: LocalID 30 is the news row's ID, servtype 1, and ExtData is empty.
        message(2, 30, 700, 1, "新闻审核：新品发布会", "", "2026-12-15 09:00:00");
        // Leave message: LocalID 0 and a link carrying noticeid=77; a link with confid instead, as
        // in oldLeaveRequestCannotBeDecided, is refused by the screen.
        message(3, 0, 800, 2, "李四请假：季度会议", "http://conf/leave?noticeid=77", "2026-12-15 08:00:00");
        // The screen is opened after all inserts, so its first load lists both messages.
        centre = TestSupport.open(ApprovalMsgActivity.class, null);
        list = (ListView) centre.findViewById(R.id.lv_msg);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * The insert is built by concatenation, so desc and ext must not contain a single quote; each
     * message starts with SeeFlag 0 and State 0.
     */
    private static void message(int id, int localId, int servId, int type, String desc, String ext, String time) {
        TestSupport.sql("insert into qihua_approvemsg (ID, LocalID, ServID, fromuser, fromname, msgdesc, servtype, ExtData,"
                + " msgtime, localtime, Deleted, SeeFlag, State, Reason, Revoke) values (" + id + ", " + localId + ", " + servId
                + ", 2002, '李四', '" + desc + "', " + type + ", '" + ext + "', '" + time + "', '" + time + "', 0, 0, 0, '', 0)");
    }

    /**
     * Counts only data rows, e.g. an adapter count of 4 with one header and one footer gives 2.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * i is 0-based among data rows and is shifted past the header views.
     */
    private ApproveMsg row(int i) {
        return (ApproveMsg) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** Opens the action popup of the first row matching and taps the action. */
    private void act(java.util.function.Predicate<ApproveMsg> which, String action) {
        // Acts on the first match only; if no row matches, the loop ends and the AssertionError
        // makes a wrong predicate fail loudly.
        for (int i = 0; i < rows(); i++) {
            if (which.test(row(i))) {
                list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list).findViewById(R.id.arrow).performClick();
                TestSupport.tapPopupRow(action);
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * In these tests servtype 1 selects the news message and 2 a leave message.
     */
    private void act(int servtype, String action) {
        act(m -> m.servtype == servtype, action);
    }

    private void filter(String name) {
        // Opens the filter panel; tapping an entry must close it again, which the GONE check at
        // the end proves.
        centre.findViewById(R.id.iv_filter).performClick();
        ListView filters = (ListView) centre.findViewById(R.id.filter_list);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            // Entries are compared as strings, and every equal entry is clicked; with no match
            // nothing is clicked and the GONE assertion is what fails.
            if (name.equals(filters.getAdapter().getItem(i))) {
                filters.performItemClick(filters.getAdapter().getView(i, null, filters), i, i);
            }
        }
        assertEquals(View.GONE, centre.findViewById(R.id.app_filter).getVisibility());
    }

    @Test
    public void passedNewsMovesToTheHandledTab() throws Exception {
        // Both seeded messages are pending before any filter is applied.
        assertEquals(2, rows());
        filter("新闻审核");
        assertEquals(1, rows());
        assertEquals(700, row(0).ServID);
        assertEquals("新品发布会", row(0).newsVo.Subject);
        // Tapping the row opens WebViewActivity on the news row's URL and sets that news row's
        // SeeFlag to 1.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news/30", page.getStringExtra("key_intowebviewpage"));
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_newsinfo where ID = 30"));

        // Passing takes the row off the filtered pending list, shows "操作成功" and sets the news
        // row's ApproveFlag to 1.
        act(1, "通过");
        assertTrue(TestSupport.waitFor(() -> rows() == 0));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TestSupport.intValue("select ApproveFlag from qihua_newsinfo where ID = 30"));

        // On the handled tab the passed news shows "同意" in its flow_state text.
        centre.findViewById(R.id.tv_do_ok).performClick();
        assertEquals(1, rows());
        View shown = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("同意", ((TextView) shown.findViewById(R.id.flow_state)).getText().toString());
    }

    @Test
    public void newsDecidedByAnotherReviewerStaysAndIsRefused() throws Exception {
        // ApproveFlag 2 on the news row makes the pass fail: the failure toast is awaited, both
        // rows stay pending, and the message State remains 0.
        TestSupport.sql("update qihua_newsinfo set ApproveFlag = 2 where ID = 30");
        act(1, "通过");
        assertTrue(TestSupport.waitFor(() -> "操作失败，新闻已被审批".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, rows());
        assertEquals(0, TestSupport.intValue("select State from qihua_approvemsg where ID = 2"));
    }

    @Test
    public void refusedLeaveKeepsItsReason() throws Exception {
        filter("会议请假");
        assertEquals(1, rows());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://conf/leave?noticeid=77", page.getStringExtra("key_intowebviewpage"));
        // The leave page also gets a titleType extra naming the conference-leave approval type.
        assertEquals("APPROVE_TYPE_CONFLEAVE", page.getStringExtra("titleType"));

        // Refusing goes through the comment screen, which is answered with state 2 and a reason.
        act(2, "不同意");
        Intent comment = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(InputCommentsActivity.class.getName(), comment.getComponent().getClassName());
        shadowOf(centre).receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("state", 2).putExtra("reason", "会期冲突"));

        assertTrue(TestSupport.waitFor(() -> rows() == 0));
        // State 2 marks the refusal, and the handled tab keeps the typed reason on the message.
        assertEquals(2, TestSupport.intValue("select State from qihua_approvemsg where ID = 3"));
        centre.findViewById(R.id.tv_do_ok).performClick();
        assertEquals(1, rows());
        assertEquals("会期冲突", row(0).Reason);
    }

    @Test
    public void oldLeaveRequestCannotBeDecided() throws Exception {
        // Inserted after the screen opened; clicking tv_do_no reloads the pending tab, so three
        // rows show.
        message(4, 0, 801, 2, "王五请假：旧会议", "http://conf/leave?confid=9", "2026-12-14 08:00:00");
        centre.findViewById(R.id.tv_do_no).performClick();
        assertEquals(3, rows());
        // Picked by ID because two leave messages share servtype 2; the old-data toast shows and
        // State stays 0.
        act(m -> m.ID == 4, "同意");
        assertEquals("过去的老数据，不在支持操作", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestSupport.intValue("select State from qihua_approvemsg where ID = 4"));
    }
}
