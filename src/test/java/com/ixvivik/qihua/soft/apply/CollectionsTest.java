/*
 * Seeds two text collections, ids 7 and 8, with the later createtime on 8, and opens my
 * collections with loginDisabled false. The list must show 8 first. Long-clicking that row opens a
 * popup whose delete view removes collection 8 from both the list and the table.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My collections: the list the server keeps for the user is fetched and shown, newest first, and a
 * collection removed from it is gone from the list and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Before
    public void setUp() {
        TestSupport.signIn(2002, "李四");
        // Set false here, unlike CollectionDetailTest, which sets it true.
        QIhuaAPP.loginDisabled = false;
        TestSupport.sql("insert into qihua_collection (id, type, peeruser, peername, relationacc, relationid, subject,"
                + " content, createtime) values (7, 0, '13900002002', '李四', '', 0, '', '周五的会改到三楼', '2026-12-14 09:00:00')");
        TestSupport.sql("insert into qihua_collection (id, type, peeruser, peername, relationacc, relationid, subject,"
                + " content, createtime) values (8, 0, '13900002002', '李四', '', 0, '', '报销单已交', '2026-12-15 09:00:00')");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void collectionsAreListedAndRemoved() throws Exception {
        MyCollectActivity screen = TestSupport.open(MyCollectActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.collect_list);
        // The count is awaited rather than read once, because the list may fill after the screen
        // opens.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals(8, ((CollectInfo) list.getAdapter().getItem(0)).id);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("报销单已交", ((TextView) row.findViewById(R.id.subject)).getText().toString());
        assertEquals("李四", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

        // The long-click listener is called directly with the row view and position 0, and the
        // popup it shows is found as the application's latest popup window.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.delete).performClick();

        // Only collection 7 remains in the list, and no row with id 8 is left in the table.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(7, ((CollectInfo) list.getAdapter().getItem(0)).id);
        assertEquals(0, TestSupport.count("select * from qihua_collection where id = 8"));
    }
}
