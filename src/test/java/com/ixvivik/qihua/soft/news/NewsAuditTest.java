/*
 * Exercises the news approval screen on two pending items, 60 and 61, which are inserted with
 * ApproveFlag 0 before AuditActivity is built. rowAction finds an item by ID among the data rows,
 * clicks the img_cz control in that row's view and taps the named popup entry. approveFlagShown
 * reads the flag the list's adapter currently holds. Approving is expected to set ApproveFlag 1
 * and rejecting 2, with each test checking both the table and the list.
 */
package com.ixvivik.qihua.soft.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.NewsVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news approver approves one news item and rejects another with reasons. */
@RunWith(RobolectricTestRunner.class)
public class NewsAuditTest {

    /**
     * Built in setUp only after both rows exist, so its list can load both items.
     */
    private AuditActivity audit;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // Inserts the pending items 60 and 61 with the same sender, Type 5, SendFlag 1 and
        // ApproveFlag 0.
        for (int id = 60; id <= 61; id++) {
            TestSupport.sql("insert into qihua_newsinfo (ID, ServID, Type, Subject, Summary, Senduser, sendname, URL,"
                    + " SendFlag, SendStatus, ApproveFlag, CreateTime, SeeFlag, draftflag, toptime, PictureFile)"
                    + " values (" + id + ", " + id + ", 5, '新闻" + id + "', '内容', '13900001002', '李四', '', 1, 0, 0,"
                    + " '2026-12-15 08:" + id + ":00', 0, 0, '', '')");
        }
        audit = Robolectric.buildActivity(AuditActivity.class).setup().get();
        list = (ListView) audit.findViewById(R.id.lv_audit);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Opens the row menu of the news with this ID and taps the given action. */
    private void rowAction(int id, String action) {
        // Only rows between the headers and footers are cast to NewsVo; a fresh row view is built
        // for the match and its img_cz control is clicked.
        int first = list.getHeaderViewsCount();
        for (int i = first; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (((NewsVo) list.getAdapter().getItem(i)).ID == id) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.img_cz).performClick();
                TestSupport.tapPopupRow(action);
                return;
            }
        }
        // Reached when no data row carries that ID.
        throw new AssertionError("no news " + id);
    }

    private int approveFlagShown(int id) {
        // Scans every adapter item and skips anything that is not a NewsVo, so header and footer
        // items need no special case; -1 means the item is not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsVo && ((NewsVo) item).ID == id) {
                return ((NewsVo) item).ApproveFlag;
            }
        }
        return -1;
    }

    @Test
    public void approveMarksTheNewsApproved() throws Exception {
        rowAction(60, "通过");
        assertTrue(TestSupport.waitFor(() -> "操作成功".equals(TestSupport.toast())));
        // The approved item reads 1 both in the table and in the list's copy, while 61 stays at 0.
        assertEquals(1, TestSupport.intValue("select ApproveFlag from qihua_newsinfo where ID = 60"));
        assertEquals(1, approveFlagShown(60));
        assertEquals(0, TestSupport.intValue("select ApproveFlag from qihua_newsinfo where ID = 61"));
    }

    @Test
    public void rejectSendsTheChosenReasons() throws Exception {
        rowAction(61, "驳回");
        // Rejecting starts ReasonforRefusalActivity for a result; its intent is kept so the result
        // can be handed back below.
        Intent intent = shadowOf(audit).getNextStartedActivityForResult().intent;
        assertEquals(ReasonforRefusalActivity.class.getName(), intent.getComponent().getClassName());

        ReasonforRefusalActivity reasons = Robolectric.buildActivity(ReasonforRefusalActivity.class, intent).setup().get();
        // nothing chosen: nothing is sent
        TestSupport.tap(reasons, "确定");
        assertEquals("请选择驳回理由", TestSupport.toast());
        ((CheckBox) reasons.findViewById(R.id.checkBox1)).setChecked(true);
        ((TextView) reasons.findViewById(R.id.other_content)).setText("配图缺失");
        TestSupport.tap(reasons, "确定");

        // The reasons page must finish with RESULT_OK before ApproveFlag 2 and the stored reason
        // are checked.
        assertTrue(TestSupport.waitFor(reasons::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());
        assertEquals(2, TestSupport.intValue("select ApproveFlag from qihua_newsinfo where ID = 61"));
        assertEquals(1, TestSupport.count("select ID from qihua_newsinfo where ID = 61 and RejectReason = '内容不实&配图缺失'"));

        // Handing the reasons page's result intent to the audit screen must leave its list showing
        // flag 2 for 61.
        shadowOf(audit).receiveResult(intent, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        assertEquals(2, approveFlagShown(61));
    }
}
