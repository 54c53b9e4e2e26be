/*
 * Drives the contacts tab's groups page in Robolectric against a database seeded with one
 * discussion group of three members and one common group of one member. Each test first waits for
 * the page's header counts to show the seeded data. It then clicks through the page and the
 * choosers it opens, and checks the started intents and the rows written to the database. Nothing
 * is launched for real: each intent the page starts is read from its shadow and handed to a newly
 * built activity, so every step runs after the one before it.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.WANG;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.contacts.commonGroup.GroupInfo;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The groups page of the contacts tab: discussion and common groups, and creating each kind. */
@RunWith(RobolectricTestRunner.class)
public class GroupsPageTest {

    /**
     * Kept, and not just its activity, so a test can pause and resume the tab and make the page
     * load its groups again.
     */
    private ActivityController<InformationActivity> controller;
    private InformationActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        // Must run before the inserts, which name the signed-in account as the discussion group's
        // owner and one of its members.
        TestSupport.signInWithDirectory();
        // One discussion group and one common group, as the server has delivered them.
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime)"
                + " values (7, 'g7', '项目讨论', '" + ACCOUNT + "', '', '2026-12-01 09:00:00')");
        // Manager is 1 only for the signed-in account. createsDiscussionGroup expects the engine
        // to write the same pattern for a group it creates.
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '" + ACCOUNT + "', 1), (7, '"
                + LI + "', 0), (7, '" + WANG + "', 0)");
        // The friends column is left empty, so the group's only member is the row in the member
        // table, with type 0.
        sql("insert into qihua_commongroup (groupid, subject, friends, createtime) values (3, '值班', '', '2026-12-01 09:00:00')");
        sql("insert into qihua_commongroupmember (groupid, type, friendName, friendAcc) values (3, 0, '李四', '" + LI + "')");
        // Opened after the inserts so that the page's first load already sees both groups. Index 4
        // is the same page index read two lines below.
        controller = TestSupport.openContactsPage(4);
        main = controller.get();
        page = TestSupport.page(main, 4).getView();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Checks that each list shows its seeded group. It also checks that tapping a row opens the
     * matching screen with that group passed as a serializable extra.
     */
    @Test
    public void listsGroupsAndOpensThem() throws Exception {
        // The header counts are filled in asynchronously, so the test waits for the discussion
        // count before reading anything else. By then the common count is expected to be there
        // too.
        assertTrue(waitForAdvancing(() -> "讨论组(1)".equals(text(R.id.tv_tlz))));
        assertEquals("常用组(1)", text(R.id.tv_cyz));
        ListView chats = page.findViewById(R.id.listview);
        ListView commons = page.findViewById(R.id.lv_common);
        assertEquals("项目讨论", rowName(chats, 0));
        // The common row appends its member count in the form "( n )", here one member.
        assertEquals("值班( 1 )", rowName(commons, 0));

        // ListView positions count header views first, so the first data row sits at
        // getHeaderViewsCount() and not at zero.
        chats.performItemClick(chats.getAdapter().getView(0, null, chats), chats.getHeaderViewsCount(), 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g7", ((ChatGroup) chat.getSerializableExtra("ChatGroup")).GroupAccount);

        // The common-group row reacts to a click on its own view rather than through the list's
        // item click, so calling performClick on a newly bound row opens the group.
        commons.getAdapter().getView(0, null, commons).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupInfo.class.getName(), info.getComponent().getClassName());
        assertEquals("值班", ((ComGroup) info.getSerializableExtra("ComGroup")).Groupname);
    }

    /**
     * Creates a common group with the page's add button. It checks the stored rows, with both
     * chosen colleagues as type 0 members, and the page's count going from one to two.
     */
    @Test
    public void createsCommonGroup() throws Exception {
        assertTrue(waitForAdvancing(() -> "常用组(1)".equals(text(R.id.tv_cyz))));

        // "+" asks for the name, then opens the people chooser with it.
        page.findViewById(R.id.add_cyz).performClick();
        // The latest dialog is the name prompt that the click just opened.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.chatgroup_dialog_item_edit)).setText("周末加班");
        nameDialog.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ComGroup_Choose.class.getName(), next.getComponent().getClassName());
        assertEquals("周末加班", next.getStringExtra("GROUP_NAME"));

        // Pick 李四 and 王五 through the search box, and confirm.
        ComGroup_Choose chooser = Robolectric.buildActivity(ComGroup_Choose.class, next).setup().get();
        // Search is used only after the tree has loaded, so the test waits for the tree adapter to
        // have rows.
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> tree.getAdapter().getCount() > 0));
        tick(chooser, "李四");
        tick(chooser, "王五");
        chooser.findViewById(R.id.choose_BtnYes).performClick();

        // The engine stores the group and answers 200401; the chooser closes.
        assertTrue(waitForAdvancing(chooser::isFinishing));
        // The new id is looked up by subject because the engine chooses it.
        int id = intValue("select groupid from qihua_commongroup where subject = '周末加班'");
        assertTrue(id > 0);
        // group_concat over a subquery ordered by friendAcc makes the result independent of insert
        // order. Exactly LI and WANG must be present, joined by a comma, and both as type 0.
        assertEquals(LI + "," + WANG, strValue("select group_concat(friendAcc) from (select friendAcc from"
                + " qihua_commongroupmember where groupid = " + id + " and type = 0 order by friendAcc)"));

        // Back on the groups page the new group is listed.
        controller.pause().resume();
        assertTrue(waitForAdvancing(() -> "常用组(2)".equals(text(R.id.tv_cyz))));
        ListView commons = page.findViewById(R.id.lv_common);
        // The new group follows the seeded one, at position 1, and shows its two members.
        assertEquals("周末加班( 2 )", rowName(commons, 1));
    }

    /**
     * Creates a discussion group without naming it. It checks that the chooser opens the new
     * group's chat, with the signed-in user as owner and manager among three members.
     */
    @Test
    public void createsDiscussionGroup() throws Exception {
        assertTrue(waitForAdvancing(() -> "讨论组(1)".equals(text(R.id.tv_tlz))));

        // "+" opens the people chooser with the signed-in user already in.
        page.findViewById(R.id.add_tlz).performClick();
        // The chooser is started after asynchronous work, so the test waits for the intent before
        // taking it.
        assertTrue(waitForAdvancing(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatGroup_choose.class.getName(), next.getComponent().getClassName());

        // With 李四 and 王五 added, confirming creates the group and opens its chat.
        ChatGroup_choose chooser = Robolectric.buildActivity(ChatGroup_choose.class, next).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> tree.getAdapter().getCount() > 0));
        tick(chooser, "李四");
        tick(chooser, "王五");
        chooser.findViewById(R.id.choose_BtnYes).performClick();

        // After confirm, the chat is started from the chooser, not from the main activity.
        assertTrue(waitForAdvancing(() -> shadowOf(chooser).peekNextStartedActivity() != null));
        Intent chat = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());
        ChatGroup group = (ChatGroup) chat.getSerializableExtra("ChatGroup");
        // Unnamed, so the engine names it after the members, creator first.
        assertTrue(group.Groupname, group.Groupname.matches("张三、(李四、王五|王五、李四)"));
        assertEquals(ACCOUNT, group.UserAccount);
        // Three rows: the creator and the two ticked colleagues. The next check requires the
        // creator's row to have Manager 1.
        assertEquals(3, intValue("select count(*) from qihua_ChatGroupMember where GroupId = " + group.GroupID));
        assertEquals(1, intValue("select Manager from qihua_ChatGroupMember where GroupId = " + group.GroupID
                + " and UserAccount = '" + ACCOUNT + "'"));
        assertTrue(chooser.isFinishing());
    }

    /**
     * Ticks one person through the chooser's search. It types the name, waits for exactly one hit,
     * checks that the hit has that name, clicks its check box, then empties the box so the next
     * call starts from a blank query. A name matching more than one row never satisfies the wait,
     * so the assertion fails.
     */
    private static void tick(ChoosePeopleActivity chooser, String name) throws Exception {
        ((EditText) chooser.findViewById(R.id.search_choose)).setText(name);
        ListView results = chooser.findViewById(R.id.searchlistview);
        assertTrue(waitForAdvancing(() -> results.getAdapter().getCount() == 1));
        View row = results.getAdapter().getView(0, null, results);
        assertEquals(name, ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        ((CheckBox) row.findViewById(R.id.Check1)).performClick();
        ((EditText) chooser.findViewById(R.id.search_choose)).setText("");
    }

    /**
     * Reads a label on the groups page, such as the "(n)" headers.
     */
    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Binds a new row with a null convertView, so the text reflects the adapter's current data
     * rather than a recycled view.
     */
    private static String rowName(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtName)).getText().toString();
    }
}
