/*
 * Exercises the app notification list against three rows written into qihua_appmessage before the
 * screen opens. The list shows newest first, so with no filter the order is ID 3, 2, 1. Helpers
 * turn list positions into row indexes by skipping header rows. The filter helper picks an
 * application by name from a drop-down list. One test covers filtering, opening notices and the
 * unread dot. The other covers long-press deletion with its confirm dialog.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.news.AuditActivity;
import com.ixvivik.qihua.utils.FastClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * App notifications (应用通知): the filter shows one application's notices; a leave request
 * notice opens its page and counts as read, a news review notice opens the review list; a long
 * press removes a notice only once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    private AppMessageActivity screen;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四");
        // notifications the server sent: a news item to review, a leave granted, a leave to decide
        message(1, 1, "新品发布会", "", "2026-12-15 10:00:00");
        // servtype picks the application. Types 5 and 4 both fall under the "会议" filter, and the
        // leave link travels in ExtData.
        message(2, 5, "季度会议", "http://conf/leave?noticeid=77&state=1", "2026-12-15 11:00:00");
        message(3, 4, "周例会", "http://conf/leave?noticeid=78", "2026-12-15 12:00:00");
        screen = TestSupport.open(AppMessageActivity.class, null);
        list = (ListView) screen.findViewById(R.id.lv_app_msg);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * ServID is 100 plus the id, and every notice starts unseen (SeeFlag 0) and not deleted. Text
     * arguments must not contain single quotes, since they are spliced into the SQL.
     */
    private static void message(int id, int type, String desc, String ext, String time) {
        TestSupport.sql("insert into qihua_appmessage (ID, ServID, relationid, fromacc, fromname, msgdesc, servtype,"
                + " msgtime, SeeFlag, Deleted, ExtData) values (" + id + ", " + (100 + id) + ", 0, '13900002002', '李四', '"
                + desc + "', " + type + ", '" + time + "', 0, 0, '" + ext + "')");
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private AppMessage row(int i) {
        return (AppMessage) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private View rowView(int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /**
     * Opens the filter list and clicks every entry whose adapter item equals the given name. If no
     * entry matches, nothing is clicked and the list stays as it was.
     */
    private void filter(String name) {
        screen.findViewById(R.id.iv_filter).performClick();
        ListView filters = (ListView) screen.findViewById(R.id.filter_list);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            if (name.equals(filters.getAdapter().getItem(i))) {
                filters.performItemClick(filters.getAdapter().getView(i, null, filters), i, i);
            }
        }
    }

    @Test
    public void filteredNoticesOpenTheirPages() throws Exception {
        assertEquals(3, rows());
        filter("会议");
        // "会议" keeps notices 2 and 3. Notice 3, at 12:00, is newer than notice 2 at 11:00, so it
        // comes first.
        assertEquals(2, rows());
        assertEquals(3, row(0).ID);
        // The title joins the application name and the notice description with " - ".
        assertEquals("会议 - 周例会", ((TextView) rowView(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.redNew).getVisibility());

        // Opening the leave notice starts the web page with its ExtData link, title type "CNLEAVE"
        // and the notice itself as "data", then sets SeeFlag to 1 so the red dot disappears.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://conf/leave?noticeid=78", page.getStringExtra("key_intowebviewpage"));
        assertEquals("CNLEAVE", page.getStringExtra("titleType"));
        assertEquals(3, ((AppMessage) page.getSerializableExtra("data")).ID);
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_appmessage where ID = 3"));
        assertEquals(View.GONE, rowView(0).findViewById(R.id.redNew).getVisibility());

        filter("新闻资讯");
        assertEquals(1, rows());
        // a tap within a second of the last one is dropped: this one comes later
        java.lang.reflect.Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The static field is moved two seconds into the past so this tap is not taken as too
        // quick.
        last.setLong(null, System.currentTimeMillis() - 2000);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(AuditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressRemovesOnlyOnceConfirmed() throws Exception {
        // Without a filter the order is 3, 2, 1, so row 1 is notice 2. Cancelling the dialog must
        // leave all three rows in place.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(1), list.getHeaderViewsCount() + 1, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        assertEquals(3, rows());

        list.getOnItemLongClickListener().onItemLongClick(list, rowView(1), list.getHeaderViewsCount() + 1, 0);
        // Confirming marks notice 2 Deleted in the database and drops it from the list, which
        // leaves 3 and then 1.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertEquals(2, rows());
        assertEquals(1, TestSupport.intValue("select Deleted from qihua_appmessage where ID = 2"));
        assertEquals(3, row(0).ID);
        assertEquals(1, row(1).ID);
    }
}
