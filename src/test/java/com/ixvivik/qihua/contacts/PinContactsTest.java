/*
 * Tests pinning and unpinning on the sort screen reached from the 组织 page's 排序 button, and checks
 * that a pin reorders both that screen and the tree on the page. setUp signs in, opens page 0,
 * taps 排序 and captures the started intent. It builds TopContactsActivity from that intent by hand
 * and expands 总部, so each test starts with its departments listed. row() finds a line by visible
 * name text, and each pin is checked both through row order and through the istop column in the
 * database. The first test also hands the screen's result back to the main activity and watches
 * the page reload.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.fragmentTab.InformationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.polidea.treeview.TreeViewList;

/** Pinning departments and colleagues from the contacts tab's 组织 page, whose tree shows them first. */
@RunWith(RobolectricTestRunner.class)
public class PinContactsTest {

    private InformationActivity main;
    /**
     * Kept so that a test can build the sort screen again from the same intent, and so that the
     * screen's result can be delivered against it.
     */
    private Intent sort;
    private TopContactsActivity screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        main = TestSupport.openContactsPage(0).get();
        TestSupport.tap(TestSupport.page(main, 0).getView(), "排序");
        // Under Robolectric a started activity is only recorded, so the intent is taken from the
        // shadow and the screen is built below.
        sort = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TopContactsActivity.class.getName(), sort.getComponent().getClassName());
        screen = Robolectric.buildActivity(TopContactsActivity.class, sort).setup().get();
        list = screen.findViewById(R.id.listview_top);
        // The rows load asynchronously; clicking 总部 once it has a row expands it to show its
        // departments.
        assertTrue(waitForAdvancing(() -> row("总部") >= 0));
        // The click goes to a freshly rendered row view, so it reaches the listener set on the row
        // itself and not the ListView's item click.
        list.getAdapter().getView(row("总部"), null, list).performClick();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void pinnedDepartmentAndColleagueLeadTheTree() throws Exception {
        // Before any pin 研发部 is listed first, which makes the reorder below visible.
        assertTrue(row("研发部") < row("市场部"));
        // ctop is the pin control inside a row. The database check that follows expects 市场部 to be
        // DeptID 3.
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.ctop).performClick();
        assertEquals(1, intValue("select istop from qihua_department where DeptID = 3"));
        assertTrue(row("市场部") < row("研发部"));

        // In 研发部, 李四 goes above me.
        list.getAdapter().getView(row("研发部"), null, list).performClick();
        assertTrue(row("张三") < row("李四"));
        list.getAdapter().getView(row("李四"), null, list).findViewById(R.id.ctop).performClick();
        // A person's pin is stored on the employee row for that department and user, not on the
        // user.
        assertEquals(1, intValue("select istop from qihua_employees where DeptID = 2 and UserID = 1002"));
        assertTrue(row("李四") < row("张三"));

        View page = TestSupport.page(main, 0).getView();
        TreeViewList tree = page.findViewById(R.id.listview_group);
        ListView users = page.findViewById(R.id.listview_group_user);
        // The current adapter is kept so that the wait below can tell a reload, which sets a new
        // adapter, from the old list.
        Object before = tree.getAdapter();
        // Leaving the sort screen sets its result, and receiveResult passes that result to the
        // main activity with the original request intent.
        TestSupport.tap(screen, "返回");
        shadowOf(main).receiveResult(sort, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // After the reload the tree is collapsed to a single root row.
        assertTrue(waitForAdvancing(() -> tree.getAdapter() != before && tree.getAdapter().getCount() == 1));
        // Opening the root gives three rows: the root and its two departments, with the pinned 市场部
        // at position 1.
        tree.performItemClick(tree.getAdapter().getView(0, null, tree), 0, 0);
        assertTrue(waitForAdvancing(() -> tree.getAdapter().getCount() == 3));
        assertEquals("市场部", ((Department) tree.getAdapter().getView(1, null, tree).getTag()).Deptname);
        // Opening 研发部 fills the separate user list, where the pinned colleague must be the first
        // of its two rows.
        tree.performItemClick(tree.getAdapter().getView(2, null, tree), 2, 2); // 研发部
        assertTrue(waitForAdvancing(() -> users.getAdapter().getCount() == 2 && "李四".contentEquals(
                ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.txtName)).getText())));
    }

    @Test
    public void unpinningRestoresTheOrder() {
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.ctop).performClick();
        // c_conceltoptext is the unpin control on a pinned row. The row is looked up again because
        // pinning moved it.
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.c_conceltoptext).performClick();
        assertEquals(0, intValue("select istop from qihua_department where DeptID = 3"));
        assertTrue(row("研发部") < row("市场部"));
    }

    @Test
    public void pinningAfterComingBackLeavesTheOtherDepartmentClosed() throws Exception {
        // The controller is kept so that the screen can be paused and resumed below.
        ActivityController<TopContactsActivity> controller = Robolectric.buildActivity(TopContactsActivity.class, sort).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.listview_top);
        assertTrue(waitForAdvancing(() -> row("总部") >= 0));
        list.getAdapter().getView(row("总部"), null, list).performClick();
        list.getAdapter().getView(row("研发部"), null, list).performClick();
        assertTrue(row("张三") >= 0);

        // Coming back to the screen loads the tree again, all closed.
        controller.pause().resume();
        // Waits until 研发部 has no visible row, which means the tree has loaded again collapsed.
        assertTrue(waitForAdvancing(() -> row("研发部") < 0));
        list.getAdapter().getView(row("总部"), null, list).performClick();
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.ctop).performClick();
        // Pinning must not reopen 研发部, so none of its people may be shown.
        assertEquals(-1, row("张三"));
        list.getAdapter().getView(row("研发部"), null, list).performClick();
        // The company, 总部, its two departments and 研发部's two people, each once.
        assertEquals(6, list.getAdapter().getCount());
    }

    /**
     * Renders each row fresh and checks two name views, one for departments and one for people. A
     * match counts only if that view and its parents are visible. Returns -1 when no row matches.
     */
    private int row(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.pName, R.id.cName}) {
                TextView text = v.findViewById(id);
                if (shown(text) && name.contentEquals(text.getText())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Walks up from the view through each parent that is a View, and any ancestor that is not
     * VISIBLE hides it. The walk ends at the first parent that is not a View.
     */
    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
