/*
 * Tests the schedule records screen. Rows are inserted directly into Qihua_schedule: two sent by
 * TestSupport.ME with SendFlag 1, and one from 1002 with RecvFlag 1. The sent list and received
 * list count them separately, the search box filters the sent list, and a confirmed long press
 * removes a sent row. Removal is checked through the Deleted column.
 */
package com.ixvivik.qihua.soft.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Schedule records: the sent and received lists, searching the sent list, and removing a sent
 * schedule from the list with a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRecordsTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * ServID comes from created.hashCode() % 100000, so each distinct created time gives its own
     * ServID in this test. Every row is inserted with Deleted 0, RevokeFlag 0 and SeeFlag 1.
     */
    private static void row(String subject, int sender, int sendFlag, int recvFlag, String created) {
        TestSupport.sql("insert into Qihua_schedule (ServID, Subject, Content, RecvUser, SendUserID, SendName,"
                + " StartTime, StopTime, CreateTime, SendFlag, RecvFlag, SendStatus, RevokeFlag, Deleted, DeleteMe, SeeFlag)"
                + " values (" + created.hashCode() % 100000 + ", '" + subject + "', '', '1001,1002', " + sender + ", 'x',"
                + " '2026-12-20 09:00:00', '2026-12-20 10:00:00', '" + created + "', " + sendFlag + ", " + recvFlag
                + ", 0, 0, 0, 0, 1)");
    }

    private static int rows(ListView list) {
        // Adapter count without header and footer views, so only schedule rows are counted.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void sentAndReceivedListsSearchAndRemove() throws Exception {
        row("周报", TestSupport.ME, 1, 0, "2026-12-01 08:00:00");
        row("复盘", TestSupport.ME, 1, 0, "2026-12-02 08:00:00");
        row("培训", 1002, 0, 1, "2026-12-03 08:00:00");

        ScheduleRecordActivity records = Robolectric.buildActivity(ScheduleRecordActivity.class).setup().get();
        TestSupport.waitFor(() -> true);
        ListView sent = records.findViewById(R.id.lv_announcement_left);
        ListView received = records.findViewById(R.id.lv_announcement_right);
        assertEquals(2, rows(sent));
        assertEquals(1, rows(received));

        EditText search = records.findViewById(R.id.search_edt);
        // "周" matches only 周报, leaving one sent row; clearing the text brings both back.
        search.setText("周");
        assertTrue(TestSupport.waitFor(() -> rows(sent) == 1));
        search.setText("");
        assertTrue(TestSupport.waitFor(() -> rows(sent) == 2));

        // Newest first: the first row is "复盘".
        sent.getOnItemLongClickListener().onItemLongClick(sent, null, sent.getHeaderViewsCount(), 0);
        // The confirm button is looked up in the latest dialog's window.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(1, rows(sent));
        // Removal sets Deleted to 1 and keeps the row, so 复盘 can still be queried; 周报 stays at 0.
        assertEquals(1, TestSupport.intValue("select Deleted from Qihua_schedule where Subject = '复盘'"));
        assertEquals(0, TestSupport.intValue("select Deleted from Qihua_schedule where Subject = '周报'"));
    }
}
