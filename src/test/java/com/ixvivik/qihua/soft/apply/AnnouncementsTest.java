/*
 * Checks the announcements screen, which has two pages in a ViewPager: received announcements on
 * page 0 and those this user wrote on page 1. setUp stores one announcement of each kind directly
 * in qihua_noticeinfo. One test opens the received one and checks it is then marked seen. The
 * other opens the screen with fromValue 100 and expects it to start on the written page.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.announce.NoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Announcements (公告): received ones are listed on the first page and open marked read; after
 * sending, the editor's "fromValue" 100 opens the page of written ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四");
        // Announcement 5 comes from 李四 with RecvFlag 1 and SeeFlag 0, so it is received and
        // unread.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser,"
                + " sendname, CreateTime, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag)"
                + " values (5, 5, 0, 0, '年终总结会', '周五下午', '', 'http://notice/5', '13900002002', '李四',"
                + " '2026-12-15 10:00:00', 0, 1, 0, 0, 0, 0, 0)");
        // Announcement 6 is sent from the signed-in account with SendFlag 1, so it belongs only on
        // the written page.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser,"
                + " sendname, CreateTime, SendFlag, RecvFlag, SendStatus, SeeFlag, Deleted, Revoke, draftflag)"
                + " values (6, 6, 0, 0, '春节放假安排', '放假七天', '', 'http://notice/6', '" + TestSupport.ACCOUNT + "', '张三',"
                + " '2026-12-15 11:00:00', 1, 0, 0, 1, 0, 0, 0)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * List positions include header rows, so the index is shifted past them to reach the i-th
     * announcement.
     */
    private static Notice row(ListView list, int i) {
        return (Notice) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /**
     * Counts only announcement rows, leaving out header and footer rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void receivedAnnouncementOpensAndIsRead() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class);
        NoticeActivity screen = TestSupport.open(NoticeActivity.class, intent);
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        final ListView received = (ListView) screen.findViewById(R.id.lv_announcement_left);
        assertTrue(TestSupport.waitFor(() -> rows(received) == 1));
        assertEquals("年终总结会", row(received, 0).Subject);

        // The click position is the first row after the headers, which is announcement 5.
        received.performItemClick(null, received.getHeaderViewsCount(), 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://notice/5", page.getStringExtra("key_intowebviewpage"));
        assertEquals("gonggao", page.getStringExtra("titleType"));
        // Opening the announcement turns SeeFlag from 0 to 1 in the database.
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_noticeinfo where ID = 5"));
    }

    @Test
    public void afterSendingTheWrittenPageIsShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("fromValue", 100);
        NoticeActivity screen = TestSupport.open(NoticeActivity.class, intent);
        // fromValue 100 makes the screen start on page 1, the written page, instead of page 0.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        final ListView written = (ListView) screen.findViewById(R.id.lv_announcement_right);
        assertTrue(TestSupport.waitFor(() -> rows(written) == 1));
        assertEquals("春节放假安排", row(written, 0).Subject);
    }
}
