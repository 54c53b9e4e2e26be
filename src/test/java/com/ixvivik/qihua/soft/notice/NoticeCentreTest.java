/*
 * Drives the notice centre screen under Robolectric against a seeded notice table. setUp signs in
 * as user 1002 and inserts four rows: two received by that user and two written by the signed-in
 * account. Each test builds MessageofMoreActivity, then finds the list in the left (received) or
 * right (written) fragment and acts on rows through its adapter. Outcomes are checked in the list
 * and by querying qihua_noticeinfo. Each list must hold exactly the two seeded notices before a
 * test starts.
 */
package com.ixvivik.qihua.soft.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Notice centre: a received notice opened is marked seen, a read one is deleted; a
 * written notice that failed is sent again, a sent one is revoked.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

    /**
     * Set by each test before list() runs, because list() walks this activity's fragments.
     */
    private MessageofMoreActivity centre;

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // received from 李四: 70 unread, 71 read
        notice(70, "'13900001002'", "'李四'", 0, 1, 0, 0, "09");
        notice(71, "'13900001002'", "'李四'", 0, 1, 1, 0, "08");
        // written by this user: 80 failed to send, 81 sent
        notice(80, "'" + TestSupport.ACCOUNT + "'", "'张三'", 1, 0, 1, 1, "07");
        notice(81, "'" + TestSupport.ACCOUNT + "'", "'张三'", 1, 0, 1, 0, "06");
    }

    /**
     * Inserts one row with ID and ServID both equal to id, Type 2, a URL ending in the id and a
     * creation minute taken from the last argument. sender and name are spliced in raw, so callers
     * pass them already quoted as SQL literals. The parameters take seen before status, but the
     * columns are SendStatus then SeeFlag. For example, notice(80, ..., 1, 0, 1, 1, "07") gives
     * SendFlag 1, RecvFlag 0, SeeFlag 1 and SendStatus 1.
     */
    private static void notice(int id, String sender, String name, int sendFlag, int recvFlag, int seen, int status,
                               String minute) {
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL,"
                + " Senduser, sendname, recvusers, CreateTime, toptime, SendFlag, RecvFlag, SendStatus, SeeFlag)"
                + " values (" + id + ", " + id + ", 2, 0, '通知" + id + "', '摘要', '内容', 'http://notice.example/" + id
                + "', " + sender + ", " + name + ", '1002', '2026-12-15 10:" + minute + ":00', '', " + sendFlag + ", "
                + recvFlag + ", " + status + ", " + seen + ")");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Returns the list view inside the fragment of the given class. It waits until the adapter
     * holds the headers, exactly two notice rows and the footers, so a page with another number of
     * seeded notices makes the wait fail. With no matching fragment, found stays null and getView
     * throws.
     */
    private ListView list(Class<? extends Fragment> page, int listId) throws Exception {
        Fragment found = null;
        // The loop does not stop at the first match, so the last matching fragment in the
        // manager's list wins.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                found = f;
            }
        }
        final ListView list = (ListView) found.getView().findViewById(listId);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount()
                == list.getHeaderViewsCount() + 2 + list.getFooterViewsCount()));
        return list;
    }

    /**
     * Header and footer items are not Notice objects and are skipped, but they still count as
     * positions. The returned index can therefore go straight to performItemClick or the
     * long-click listener.
     */
    private static int position(ListView list, int id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Notice && ((Notice) item).ID == id) {
                return i;
            }
        }
        throw new AssertionError("no notice " + id);
    }

    @Test
    public void receivedNoticeIsMarkedSeenAndReadOneDeleted() throws Exception {
        centre = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        ListView list = list(MessageLayoutLeft.class, R.id.lv_message_left);

        int p = position(list, 70);
        // performItemClick needs a row view, so one is built from the adapter at the same
        // position.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, 0);
        // Opening a notice goes through startActivityForResult, so the Intent is read from the
        // for-result queue.
        Intent open = shadowOf(centre).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://notice.example/70", open.getStringExtra("key_intowebviewpage"));
        assertEquals("tongzhi", open.getStringExtra("titleType"));
        // Opening the unread notice 70 writes SeeFlag 1 to the database.
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_noticeinfo where ID = 70"));

        p = position(list, 71);
        // The long-click listener is called directly with a null view; only the position matters
        // to it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, p, 0);
        TestSupport.confirmDialog();
        assertEquals(1, TestSupport.intValue("select Deleted from qihua_noticeinfo where ID = 71"));
        // After the delete, the list drops from two notice rows to one.
        assertEquals(list.getHeaderViewsCount() + 1 + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    /**
     * The delete prompt is opened for 71, and the list reloads with a third row before the user
     * confirms. The pending confirmation must act on the row chosen at long-press time, not on
     * whatever row now sits at that position, so the new notice 72 must stay undeleted.
     */
    @Test
    public void noticeArrivingWhileADeleteIsConfirmedIsKept() throws Exception {
        centre = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        ListView list = list(MessageLayoutLeft.class, R.id.lv_message_left);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, 71), 0);

        // a newer read notice arrives before the user confirms, and the list reloads
        notice(72, "'13900001002'", "'李四'", 0, 1, 1, 0, "10");
        // HanderRecvMsg with code 100004 is how the test makes the left fragment reload; the
        // remaining arguments are zero or empty.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageLayoutLeft) {
                ((MessageLayoutLeft) f).HanderRecvMsg(100004, 0, 0, "", "", "");
            }
        }
        // Waits for the reload to finish (three notice rows) before confirming, so the dialog is
        // confirmed against the refreshed list.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount()
                == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount()));
        TestSupport.confirmDialog();
        assertEquals(0, TestSupport.intValue("select Deleted from qihua_noticeinfo where ID = 72"));
    }

    @Test
    public void unreadNoticeIsNotDeleted() throws Exception {
        centre = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        ListView list = list(MessageLayoutLeft.class, R.id.lv_message_left);
        // Long-pressing the unread notice 70 shows the refusal toast and leaves Deleted at 0. No
        // dialog is confirmed here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, 70), 0);
        assertEquals("此条未读，禁止删除", TestSupport.toast());
        assertEquals(0, TestSupport.intValue("select Deleted from qihua_noticeinfo where ID = 70"));
    }

    @Test
    public void writtenNoticeIsResentAndRevoked() throws Exception {
        // With fromValue 100 in the Intent, the test reads the right-hand list of written notices.
        Intent intent = new Intent().putExtra("fromValue", 100);
        centre = Robolectric.buildActivity(MessageofMoreActivity.class, intent).setup().get();
        final ListView list = list(MessageLayoutRight.class, R.id.lv_message_right);

        // failed: the row's icon sends it again
        list.getAdapter().getView(position(list, 80), null, list).findViewById(R.id.image_color).performClick();
        // SendStatus on Notice is a string. The wait checks that the adapter's row for 80 has
        // changed to "0", then the database is checked for the same value.
        assertTrue(TestSupport.waitFor(() -> "0".equals(((Notice) list.getAdapter().getItem(position(list, 80))).SendStatus)));
        assertEquals(0, TestSupport.intValue("select SendStatus from qihua_noticeinfo where ID = 80"));

        // sent: the row's icon revokes it after confirming
        list.getAdapter().getView(position(list, 81), null, list).findViewById(R.id.image_color).performClick();
        TestSupport.confirmDialog();
        // Revoking the sent notice 81 sets Revoke to "1" in the adapter's row and to 1 in the
        // table.
        assertTrue(TestSupport.waitFor(() -> "1".equals(((Notice) list.getAdapter().getItem(position(list, 81))).Revoke)));
        assertEquals(1, TestSupport.intValue("select Revoke from qihua_noticeinfo where ID = 81"));
    }
}
