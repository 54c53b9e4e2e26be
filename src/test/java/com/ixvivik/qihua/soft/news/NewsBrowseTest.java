/*
 * Checks the news browsing screen. NewsofMoreActivity pages through 最新, 最热 and one page per
 * company news bar, and each page shows its items in listView3. setUp adds bar 5 and two approved
 * items: 40 in bar 5 and 41 of Type 6, which has no bar. newsPage finds a page by its "newsBarID"
 * argument. Opening an item must start WebViewActivity with its URL and mark the item seen, while
 * the banner header row opens nothing.
 */
package com.ixvivik.qihua.soft.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.NewsVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Browse the news of a channel and open one. */
@RunWith(RobolectricTestRunner.class)
public class NewsBrowseTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // Bar 5 with SortIndex 1 becomes the third page, after the two fixed ones.
        TestSupport.sql("insert into qihua_companynewsbar (NewsBarID, NewsBarName, SortIndex) values (5, '公司动态', 1)");
        TestSupport.sql("insert into qihua_newsinfo (ID, ServID, Type, Subject, Summary, Senduser, sendname, URL,"
                + " SendFlag, SendStatus, ApproveFlag, AppvoreTime, CreateTime, SeeFlag, toptime, PictureFile)"
                + " values (40, 40, 5, '年会安排', '周五年会', '13900001002', '李四', 'http://news.example/40', 1, 0, 1,"
                + " '2026-12-15 09:00:00', '2026-12-15 08:00:00', 0, '', '')");
        // Type 6 has no bar, so this item must not show on bar 5's page.
        TestSupport.sql("insert into qihua_newsinfo (ID, ServID, Type, Subject, Summary, Senduser, sendname, URL,"
                + " SendFlag, SendStatus, ApproveFlag, AppvoreTime, CreateTime, SeeFlag, toptime, PictureFile)"
                + " values (41, 41, 6, '别的栏目', '', '13900001002', '李四', 'http://news.example/41', 1, 0, 1,"
                + " '2026-12-15 09:00:00', '2026-12-15 08:00:00', 0, '', '')");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void channelShowsItsNewsAndOpensOne() throws Exception {
        NewsofMoreActivity screen = Robolectric.buildActivity(NewsofMoreActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        // 最新, 最热, then the company's channels
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("公司动态", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);

        Fragment page = newsPage(screen, 5);
        final ListView list = (ListView) page.getView().findViewById(R.id.listView3);
        // Exactly one data row on bar 5's page: getCount equals headers + 1 + footers, which
        // leaves item 41 out.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount()
                == list.getHeaderViewsCount() + 1 + list.getFooterViewsCount()));
        int first = list.getHeaderViewsCount();
        assertEquals(40, ((NewsVo) list.getAdapter().getItem(first)).ID);

        list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://news.example/40", open.getStringExtra("key_intowebviewpage"));
        // Opening the item must also raise SeeFlag from 0 to 1 in the table, besides passing its
        // URL under key_intowebviewpage.
        assertEquals(1, TestSupport.intValue("select SeeFlag from qihua_newsinfo where ID = 40"));
    }

    @Test
    public void tappingTheBannerRowOpensNoNews() throws Exception {
        NewsofMoreActivity screen = Robolectric.buildActivity(NewsofMoreActivity.class).setup().get();
        // Looks up the page with newsBarID 10086, which this test treats as the 最新 list.
        Fragment page = newsPage(screen, 10086);
        final ListView list = (ListView) page.getView().findViewById(R.id.listView3);
        // Waits until the adapter holds two rows beyond the headers, so loading is done before the
        // banner row is clicked.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2));
        // The banner is the last header row of the 最新 list.
        int banner = list.getHeaderViewsCount() - 1;
        list.performItemClick(list.getAdapter().getView(banner, null, list), banner, 0);
        // No activity may start from the banner row.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The page of the given news bar, or null when the screen has none. */
    private static Fragment newsPage(NewsofMoreActivity screen, int barId) {
        // Keeps the last matching fragment rather than the first, skips fragments without
        // arguments, and yields null when none matches.
        Fragment page = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("newsBarID") == barId) {
                page = f;
            }
        }
        return page;
    }
}
