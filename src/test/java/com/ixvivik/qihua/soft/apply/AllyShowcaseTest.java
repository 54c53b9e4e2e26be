/*
 * Drives the ally showcase screen under Robolectric against rows written straight into
 * qihua_usershow. setUp signs in and stores two allies, and the one test then checks the whole
 * screen in order: the first load, a reload triggered through the engine, the grid order and
 * cells, opening an ally page, searching, clearing the search and leaving. Each step relies on the
 * state the previous one left.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.AllyMeni.AllyInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The ally showcase (盟友风采): the grid shows the allies kept locally and those the server's answer
 * (event 200041) brings, the most prominent first; typing searches by name, company or industry
 * and a match opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AllyShowcaseTest {

    /**
     * Stores 赵六 with sortindex 5 and 钱七 with sortindex 9, so the higher index, 钱七, is expected
     * first in the grid.
     */
    @Before
    public void setUp() {
        TestSupport.signIn();
        ally(1, "华联物流", "赵六", "总经理", "13700000001", "物流、仓储", 5);
        ally(2, "东方建材", "钱七", "董事长", "13700000002", "建材", 9);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static void ally(int id, String company, String name, String duty, String mobile, String industry, int sort) {
        TestSupport.sql("insert into qihua_usershow (id, compname, username, duty, jointime, pictrue, bigpicurue, mobile1,"
                + " industry, industryname, sortindex, url, createtime) values (" + id + ", '" + company + "', '" + name + "', '"
                + duty + "', '2026-01-01', '/pic/" + id + ".png', '', '" + mobile + "', '', '" + industry + "', " + sort
                + ", 'http://ally/" + id + "', '2026-01-01 00:00:00')");
    }

    @Test
    public void gridFillsFromTheServerAndSearchOpensAMatch() throws Exception {
        AllyActivity screen = TestSupport.open(AllyActivity.class, null);
        final GridView grid = (GridView) screen.findViewById(R.id.gv_ally);
        // the loading dialog stays until the answer to GetUserShow (200041)
        assertTrue(TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && grid.getAdapter().getCount() == 2));
        // a later answer brings an ally more: the grid is read again
        ally(3, "南方电子", "孙八", "经理", "13700000003", "电子", 7);
        // Asks the engine for the showcase again, so the screen rereads the table and picks up row
        // 3.
        QihuaJni.getInstance(null).GetUserShow();
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3));
        // Order follows sortindex from high to low: 9 (钱七), 7 (孙八), 5 (赵六), so position 0 is 钱七
        // and position 1 is 孙八.
        assertEquals("钱七", ((AllyInfo) grid.getAdapter().getItem(0)).userName);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("孙八", ((TextView) cell.findViewById(R.id.ally_name)).getText().toString());
        assertEquals("南方电子", ((TextView) cell.findViewById(R.id.ally_company)).getText().toString());

        grid.performItemClick(null, 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://ally/2", page.getStringExtra("key_intowebviewpage"));
        assertEquals("mengyou", page.getStringExtra("titleType"));

        ((EditText) screen.findViewById(R.id.search_ally)).setText("仓储");
        // Any non-empty search text swaps the grid for the result list, and this happens at once,
        // before the results arrive.
        final ListView found = (ListView) screen.findViewById(R.id.lv_ally);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(TestSupport.waitFor(() -> found.getAdapter().getCount() == 1));
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("赵六", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // Only 赵六's industry "物流、仓储" contains "仓储". The label shows that industry with the
        // enumeration comma turned into a space.
        assertEquals("物流 仓储", ((TextView) row.findViewById(R.id.label)).getText().toString());
        found.performItemClick(row, 0, 0);
        assertEquals("http://ally/1", shadowOf(screen).getNextStartedActivity().getStringExtra("key_intowebviewpage"));

        ((EditText) screen.findViewById(R.id.search_ally)).setText("");
        // Emptying the search restores the grid and hides the result list again.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, found.getVisibility());
        TestSupport.tap(screen, "返回");
        assertTrue(screen.isFinishing());
    }
}
