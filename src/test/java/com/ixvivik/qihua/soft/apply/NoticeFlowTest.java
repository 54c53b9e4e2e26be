/*
 * Drives the flow notice screens under Robolectric against a database that setUp refills for each
 * test through TestSupport. The seeded rows are one service message, one flow type name with its
 * instructions page, and two flows that differ in type, read state and handle state. The first
 * test follows the message row to the notice screen. The second test filters the list, opens the
 * car flow and its instructions page, then checks that only the finished flow can be deleted.
 * Results are read both from the views and, through SQL, from the tables.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flow notice list (办事通知): reached from its service row in the messages tab, it lists the
 * applications that concern this user, filters them by type, opens one (whose 审批说明 opens the
 * company's instructions page) and deletes only an ended one, once confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeFlowTest {

    @Before
    public void setUp() {
        // The seeded flows refer to both ids: flow 1 names 3003 as approver, and flow 2 names 3003
        // as executor and 2002 as approver.
        TestSupport.signIn(2002, "李四", 3003, "王五");
        // Clears the fast-click guard so the first taps of the test are not taken as repeats.
        TestSupport.resetFastClick();
        // Type 1, subtype 1 matches flow 1's flowtype and usecartype.
        TestSupport.sql("insert into qihua_flowtypetoname (type, subtype, name, crtime) values (1, 1, '商务车', '2026-01-01 00:00:00')");
        // The test later compares this URL with the extra that 审批说明 passes to the web page, so the
        // two must stay equal.
        TestSupport.sql("insert into qihua_flowdesc (type, url) values (1, 'http://127.0.0.1:8080/flow/car.html')");
        // One column list serves both flow inserts, so each values tuple must follow this order.
        String cols = "insert into qihua_yqflowinfo (id, ServID, flowtype, starttime, reason, approvalusers, exeuser, usecartype,"
                + " crtime, updatetime, sendflag, handleflag, seeflag, sendUser, sendname, handlestate) values ";
        // Flow 1: type 1 (car), unread (seeflag 0), handleflag 1, handlestate 1; its updatetime is
        // ten minutes earlier than flow 2's, so it is listed second.
        TestSupport.sql(cols + "(1, 801, 1, '2026-12-20 09:00:00', '接待用车', '3003', '1001', 1, '2026-12-15 09:00:00',"
                + " '2026-12-15 09:00:00', 0, 1, 0, 2002, '李四', 1)");
        // Flow 2: type 2, so the 车辆申请 filter hides it; it is already read and has handlestate 4,
        // which is the state the test can delete.
        TestSupport.sql(cols + "(2, 802, 2, '', '合同盖章', '2002', '3003', 0, '2026-12-15 09:10:00',"
                + " '2026-12-15 09:10:00', 1, 0, 1, 1001, '张三', 4)");
        // Service row with servicetype 12 and local "now" as its time; it is the only row the
        // messages tab is expected to list.
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('', 1, datetime('now','localtime'), 1, 12)");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * The adapter count includes header and footer views, so they are subtracted: for example 1
     * header + 2 flows + 1 footer = 4 gives 2.
     */
    private static int shown(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void openedFromTheMessagesTab() throws Exception {
        InformationActivity main = TestSupport.open(InformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("loginFlag", true));
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 0's fragment.
        ListView messages = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":0").getView().findViewById(R.id.listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) messages.getAdapter();
        // Messages load asynchronously, so the test polls the wrapped adapter, which excludes
        // header and footer rows, until it holds the single seeded message.
        assertTrue(TestSupport.waitForAdvancing(() -> adapter.getWrappedAdapter().getCount() == 1));
        assertEquals(12, ((Message) adapter.getWrappedAdapter().getItem(0)).servicetype);

        // The first data row sits just after the header views.
        messages.performItemClick(null, messages.getHeaderViewsCount(), 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeFlowActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void listsFiltersOpensAndDeletes() throws Exception {
        NoticeFlowActivity notices = TestSupport.open(NoticeFlowActivity.class, null);
        ListView list = (ListView) notices.findViewById(R.id.lv_flow_msg);
        assertEquals(2, shown(list));
        int first = list.getHeaderViewsCount();
        // Position first + 1 is used because the flow updated later (flow 2) fills the first row.
        View row = list.getAdapter().getView(first + 1, null, list); // 接待用车, updated first
        assertEquals("接待用车", ((TextView) row.findViewById(R.id.flow_content)).getText().toString());
        // The unread marker shows because flow 1 was seeded with seeflag 0.
        assertEquals(View.VISIBLE, row.findViewById(R.id.flow_no_read).getVisibility());

        // Filter position 1 keeps only type 1 flows, which leaves 2 − 1 = 1 row; choosing a filter
        // also hides the panel.
        notices.findViewById(R.id.iv_filter).performClick();
        ((ListView) notices.findViewById(R.id.flow_filter_list)).performItemClick(null, 1, 1); // 车辆申请
        assertEquals(1, shown(list));
        assertEquals(View.GONE, notices.findViewById(R.id.flow_filter).getVisibility());

        list.performItemClick(null, first, 0);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(ApplyCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Opening the flow writes seeflag = 1 before the detail screen runs.
        assertEquals(1, TestSupport.intValue("select seeflag from qihua_yqflowinfo where id = 1"));
        // The detail opens with the intent the list started, so it receives the list's extras
        // unchanged.
        ApplyCarDetailActivity car = TestSupport.open(ApplyCarDetailActivity.class, detail);
        assertEquals("[安排车辆, 无法办理, 留言]", barOf(car));
        TestSupport.tap(car, "审批说明");
        Intent page = shadowOf(car).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/flow/car.html", page.getStringExtra("key_intowebviewpage"));

        // a flow still to handle is not offered for deletion
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        assertEquals(1, shown(list));

        notices.findViewById(R.id.iv_filter).performClick();
        ((ListView) notices.findViewById(R.id.flow_filter_list)).performItemClick(null, 0, 0); // 全部
        assertEquals(2, shown(list));
        // With the 全部 filter, the ten-minute-later flow 2 is back in the first data row.
        assertEquals(2, ((YqflowInfo) list.getAdapter().getItem(first)).ID);
        list.getOnItemLongClickListener().onItemLongClick(list, null, first, first);
        // Confirming deletes only the row's flag: the row leaves the list but stays in the table
        // with deleted = 1.
        TestSupport.confirmDialog();
        assertEquals(1, shown(list));
        assertEquals(1, TestSupport.intValue("select deleted from qihua_yqflowinfo where id = 2"));
    }

    /**
     * Collects the text of the bar's TextView children in order; List.toString then gives the "[a,
     * b, c]" form the test compares.
     */
    private static String barOf(ApplyCarDetailActivity car) {
        android.view.ViewGroup bar = (android.view.ViewGroup) car.findViewById(R.id.flowBar);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) {
                titles.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        return titles.toString();
    }
}
