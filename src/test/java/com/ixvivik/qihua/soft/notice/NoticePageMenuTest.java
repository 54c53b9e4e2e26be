/*
 * Checks that a notice's web page offers a collect action in its title-bar menu and that
 * collecting twice stores only one row. The test seeds notice 70 and loads it back through the
 * database helper, so the Intent carries a Notice read from the table. It then builds
 * WebViewActivity and calls onPageFinished itself, since no web content loads under the test. The
 * first pick of the popup row "收藏" inserts a qihua_collection row; the second shows "已收藏" and adds
 * nothing.
 */
package com.ixvivik.qihua.soft.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixvivik.qihua.QIhuaAPP;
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

/** The menu of a notice's web page collects the notice (once). */
@RunWith(RobolectricTestRunner.class)
public class NoticePageMenuTest {

    private static final String URL = "http://notice.example/notice/detail.do?id=70";

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL,"
                + " Senduser, sendname, recvusers, CreateTime, toptime, SendFlag, RecvFlag, SendStatus, SeeFlag)"
                + " values (70, 70, 2, 0, '停电通知', '周六停电', '', '" + URL + "', '13900001002', '李四', '1001',"
                + " '2026-12-15 10:00:00', '', 0, 1, 0, 1)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void collectFromTheMenu() throws Exception {
        Notice notice = QIhuaAPP.getInstance().getDatabaseHelper().getNotice(70);
        Intent intent = new Intent().putExtra("key_intowebviewpage", URL).putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // the page has loaded (no web content under the test)
        page.onPageFinished(null, URL);
        View menu = page.findViewById(R.id.title_layout_right_more);
        assertEquals(View.VISIBLE, menu.getVisibility());

        menu.performClick();
        TestSupport.tapPopupRow("收藏");
        assertTrue(TestSupport.waitFor(() -> "收藏成功".equals(TestSupport.toast())));
        // The stored collection has type 5, relationid 70, and the notice's sender name and
        // subject copied from the seeded row.
        assertEquals(1, TestSupport.count("select id from qihua_collection where type = 5 and relationid = 70"
                + " and peername = '李四' and subject = '停电通知'"));

        menu.performClick();
        TestSupport.tapPopupRow("收藏");
        assertTrue(TestSupport.waitFor(() -> "已收藏".equals(TestSupport.toast())));
        // Counts the whole collection table, so the second tap added no row of any kind.
        assertEquals(1, TestSupport.count("select id from qihua_collection"));
    }
}
