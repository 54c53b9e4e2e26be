/*
 * Tests the survey list screen over three notice rows inserted by setUp with survey(). The rows
 * differ in read, withdrawn and pinned state. Each test first waits for the list to load and then
 * addresses rows by data index through rows() and row(). The tests check sort order, the subject
 * search, opening a survey, the alert for a withdrawn survey and the rules for deleting. Read and
 * deleted state are confirmed in qihua_noticeinfo as well as on screen.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Surveys (调查): a pinned survey comes first, the search finds a survey by its subject and it
 * opens marked read; a withdrawn survey does not open, an unread one cannot be deleted and a read
 * one is deleted once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    /**
     * Opened fresh in every setUp, so no test sees state left on screen by another.
     */
    private SurveyofMoreActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四");
        // Survey 11: unread, live, not pinned, with the latest time. Survey 12: read and pinned,
        // with an end time far ahead. Survey 13: read and withdrawn.
        survey(11, "员工满意度调查", 0, 0, "2026-12-15 10:00:00", 0, "");
        survey(12, "食堂口味调查", 1, 0, "2026-12-15 07:00:00", 1, "2099-01-01 00:00:00");
        survey(13, "旧制度调查", 1, 1, "2026-12-15 08:00:00", 0, "");
        screen = TestSupport.open(SurveyofMoreActivity.class, null);
        list = (ListView) screen.findViewById(R.id.lv_survey);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * The arguments go into SeeFlag (seen), Revoke (revoked), istop (top) and endtoptime (endTop);
     * time fills both CreateTime and toptime, and ServID and the URL suffix both reuse id.
     */
    private static void survey(int id, String subject, int seen, int revoked, String time, int top, String endTop) {
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser,"
                + " sendname, CreateTime, toptime, istop, endtoptime, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke,"
                + " draftflag) values (" + id + ", " + id + ", 1, 0, '" + subject + "', '', '', 'http://survey/" + id
                + "', '13900002002', '李四', '" + time + "', '" + time + "', " + top + ", '" + endTop + "', 0, 1, 0, " + seen
                + ", 0, " + revoked + ", 0)");
    }

    /**
     * Counts data rows only, by removing header and footer views from the adapter count.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Converts a data index to an adapter position by skipping the header views.
     */
    private Notice row(int i) {
        return (Notice) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    @Test
    public void searchFindsASurveyThatOpensRead() throws Exception {
        TestSupport.waitFor(() -> rows() == 3);
        assertEquals(3, rows());
        // Survey 12 comes first because it is pinned, even though its time is the earliest; the
        // unpinned surveys follow newest first, 11 (10:00) before 13 (08:00).
        assertEquals("食堂口味调查", row(0).Subject);
        assertEquals("员工满意度调查", row(1).Subject);
        TextView from = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.msg_tv_luokuang);
        assertEquals("来自： 李四", from.getText().toString());

        ((EditText) screen.findViewById(R.id.phone_notice_search)).setText("满意度");
        assertEquals(1, rows());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://survey/11", page.getStringExtra("key_intowebviewpage"));
        assertEquals("diaocha", page.getStringExtra("titleType"));
        // Opening the survey sets SeeFlag = 1 in the table.
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_noticeinfo where ID = 11"));
    }

    @Test
    public void withdrawnDoesNotOpenAndOnlyReadOnesAreDeleted() throws Exception {
        TestSupport.waitFor(() -> rows() == 3);
        assertEquals("旧制度调查", row(2).Subject);
        // Position header + 2 is survey 13. Because it is withdrawn, no activity starts and an
        // alert appears instead.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        android.view.Window alert = ShadowDialog.getLatestDialog().getWindow();
        assertEquals("该调查已被撤回，无法阅读", ((TextView) alert.findViewById(R.id.alertDialog_content)).getText().toString());
        alert.findViewById(R.id.alertDialog_ok).performClick();

        // Header + 1 is survey 11, which is unread in this test's fresh database, so only a toast
        // appears and all 3 rows remain.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount() + 1, 0);
        assertEquals("此条未读，禁止删除", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows());

        // Header + 0 is survey 12, which is read. After confirmation it leaves the list, and its
        // row stays in the table with Deleted = 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(2, rows());
        assertEquals(1, TestSupport.intValue("select Deleted from qihua_noticeinfo where ID = 12"));
    }
}
