/*
 * Checks the contacts tab's organisation page. It first lists the signed-in user's department,
 * with each person's job. It then shows a department tree that expands when tapped and swaps the
 * people list for the tapped department's members. Rows are always read by binding them anew from
 * each adapter, and a tree row's view tag carries the Department it shows.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.polidea.treeview.TreeViewList;

/** The organisation page of the contacts tab: departments and their people come from the directory. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

    private InformationActivity main;
    private TreeViewList tree;
    private ListView users;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        // Page index 0 holds both the department tree and the people list.
        main = TestSupport.openContactsPage(0).get();
        View page = TestSupport.page(main, 0).getView();
        tree = page.findViewById(R.id.listview_group);
        users = page.findViewById(R.id.listview_group_user);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void showsOwnDepartmentThenTappedOne() throws Exception {
        // The signed-in user's department is shown first, with each colleague's job there.
        assertTrue(waitForAdvancing(() -> users.getAdapter() != null && names().equals(List.of("张三", "李四"))));
        // Row 1 is the second person in the own-department list; its second text is that person's
        // job.
        View row = users.getAdapter().getView(1, null, users);
        assertEquals("架构师", ((TextView) row.findViewById(R.id.txtContet)).getText().toString());
        assertTrue(waitForAdvancing(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0));
        assertEquals("总部", dept(0).Deptname);

        // Tapping the company expands it; tapping 市场部 lists its people.
        tap(0);
        // Expanding the company inserts its two departments after it, giving three rows: the
        // company at 0 and the departments at 1 and 2.
        assertTrue(waitForAdvancing(() -> tree.getAdapter().getCount() == 3));
        assertEquals("研发部", dept(1).Deptname);
        assertEquals("市场部", dept(2).Deptname);
        tap(2);
        assertTrue(waitForAdvancing(() -> names().equals(List.of("王五"))));

        // A colleague's row opens the profile.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInforAcitvity.class.getName(), profile.getComponent().getClassName());
        assertEquals(TestSupport.WANG, ((UserInfor) profile.getSerializableExtra("User")).Account);
    }

    private Department dept(int position) {
        View row = tree.getAdapter().getView(position, null, tree);
        // The cast relies on every tree row carrying its Department as its tag.
        return (Department) row.getTag();
    }

    private void tap(int position) {
        View row = tree.getAdapter().getView(position, null, tree);
        // Passes the position as both the position and the id of the item click.
        tree.performItemClick(row, position, position);
    }

    /**
     * Collects the shown names in list order, so comparing with a List also checks the order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            View row = users.getAdapter().getView(i, null, users);
            names.add(((TextView) row.findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }
}
