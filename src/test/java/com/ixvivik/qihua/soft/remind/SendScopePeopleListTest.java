/*
 * Tests the reminder scope screen with two kinds of people. One is user 1002, loaded from the
 * database after setUp gives it department 财务部 and position 会计. The other is a hand-built contact
 * with isInCompany 1 and two comma-separated phone numbers. The colleague row shows department and
 * post. The contact row shows its first phone number in the department field and hides the post.
 */
package com.ixvivik.qihua.soft.remind;

import static com.ixvivik.qihua.TestSupport.sql;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The people a reminder went to: colleagues with department and post, others with their number. */
@RunWith(RobolectricTestRunner.class)
public class SendScopePeopleListTest {

    @Before
    public void setUp() {
        RemindListTest.setUpReminders();
        sql("insert into qihua_department (DeptID, Deptname) values (3, '财务部')");
        // Links 1002 to department 3, so its row can show 财务部 as the department.
        sql("insert into qihua_employees (UserID, DeptID, SeeFlag, FirstDept, Deleted, SortOrder) values (1002, 3, 1, 1, 0, 0)");
        sql("update qihua_userinfo set Position = '会计' where UserID = 1002");
    }

    @After
    public void tearDown() {
        RemindListTest.tearDownReminders();
    }

    @Test
    public void showsColleaguesAndPhoneContacts() {
        ArrayList<UserInfor> people = new ArrayList<>();
        people.add(QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002));
        UserInfor contact = new UserInfor();
        // With isInCompany at 1, the row is drawn as a phone contact rather than a colleague.
        contact.isInCompany = 1;
        contact.Name = "王五";
        contact.Phone1 = "13700000003,13700000004";
        people.add(contact);

        SendScopePeopleListActivity screen = Robolectric.buildActivity(SendScopePeopleListActivity.class,
                new Intent().putExtra("data", people)).setup().get();
        assertEquals("发送范围", ((TextView) screen.findViewById(R.id.title_layout_title)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.people_list);
        assertEquals(2, list.getAdapter().getCount());

        View colleague = list.getAdapter().getView(0, null, list);
        assertEquals("李四", ((TextView) colleague.findViewById(R.id.txtName)).getText().toString());
        assertEquals("财务部", ((TextView) colleague.findViewById(R.id.txtDepartment)).getText().toString());
        assertEquals("会计", ((TextView) colleague.findViewById(R.id.txtpost)).getText().toString());

        View other = list.getAdapter().getView(1, null, list);
        assertEquals("王五", ((TextView) other.findViewById(R.id.txtName)).getText().toString());
        // Only the part before the first comma of Phone1 is shown: "13700000003,13700000004" shows
        // 13700000003.
        assertEquals("13700000003", ((TextView) other.findViewById(R.id.txtDepartment)).getText().toString());
        assertEquals(View.GONE, other.findViewById(R.id.txtpost).getVisibility());
    }
}
