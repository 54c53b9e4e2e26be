/*
 * Drives the common-group page under Robolectric against seeded database rows. setUp signs in,
 * inserts group 3 with two colleagues (type 0) and one phone number (type 1), reads the group back
 * through the database helper and launches GroupInfo with it as the "ComGroup" extra. The single
 * test renames the group through its dialog and then deletes it, checking the screen and the
 * tables after each step. TestSupport handles sign-in, SQL access and cleanup.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.WANG;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.tap;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.contacts.commonGroup.GroupInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A common group's page (from the groups page): its members, renaming it, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class CommonGroupInfoTest {

    /**
     * Rebuilt for each test in setUp, so the rename and the delete run on a fresh copy of group 3.
     */
    private GroupInfo info;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        // The friends column is left empty; membership comes only from the qihua_commongroupmember
        // rows inserted next.
        sql("insert into qihua_commongroup (groupid, subject, friends, createtime) values (3, '值班', '', '2026-12-01 09:00:00')");
        sql("insert into qihua_commongroupmember (groupid, type, friendName, friendAcc) values (3, 0, '李四', '" + LI
                + "'), (3, 0, '王五', '" + WANG + "'), (3, 1, '李娜', '13944445555')");
        // The extra is loaded through getCommonGroup rather than built by hand, so the activity
        // receives the same object the app's own lookup produces.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupInfo.class)
                .putExtra("ComGroup", QIhuaAPP.getInstance().getDatabaseHelper().getCommonGroup(3));
        // setup() takes the activity through create, start and resume, so its views exist before
        // any assertion.
        info = Robolectric.buildActivity(GroupInfo.class, open).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void renamesAndDeletes() throws Exception {
        GridView members = info.findViewById(R.id.gridView_group_member);
        // The check is at least three rather than exactly three, so the grid may hold more cells
        // than the seeded members.
        assertTrue(members.getAdapter().getCount() >= 3);
        assertEquals("值班", ((TextView) info.findViewById(R.id.groupInfo_group_name)).getText().toString());

        // Tapping the group-name row opens an edit dialog, which the next line picks up as the
        // most recently shown dialog.
        tap(info, "组名称");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chatgroup_dialog_item_edit)).setText("夜班");
        tap(dialog, "确认");
        // The new title is awaited rather than read at once, so it may appear some time after the
        // confirm tap returns.
        assertTrue(waitForAdvancing(() -> "夜班".equals(((TextView) info.findViewById(R.id.groupInfo_group_name)).getText().toString())));
        // The rename must also reach the stored subject, not just the label on screen.
        assertEquals("夜班", strValue("select subject from qihua_commongroup where groupid = 3"));

        tap(info, "删除常用组");
        // Deleting the group finishes the page.
        assertTrue(waitForAdvancing(info::isFinishing));
        assertEquals(0, intValue("select count(*) from qihua_commongroup where groupid = 3"));
        // Deleting the group also removes its member rows; a leftover row here would fail the
        // test.
        assertEquals(0, intValue("select count(*) from qihua_commongroupmember where groupid = 3"));
    }
}
