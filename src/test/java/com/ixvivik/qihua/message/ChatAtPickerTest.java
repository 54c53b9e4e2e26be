/*
 * Covers the member picker used for mentions in a group chat. setUp signs in with a colleague and
 * writes group 5 with the signed-in account as manager plus one other member. It then opens
 * ChatMessageAcivity on that group through a controller kept for tearDown. The first test types @
 * to start the picker, checks one box, confirms and feeds the result back to the chat by hand. The
 * second opens the picker directly and checks that its search narrows the list and then restores
 * it.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.message.chat.ChatChooseUserActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** "@" in a group chat: the member picker opens, returns the chosen names, and they land in the text. */
@RunWith(RobolectricTestRunner.class)
public class ChatAtPickerTest {

    private ActivityController<ChatMessageAcivity> controller;
    private ChatMessageAcivity chat;

    @Before
    public void setUp() {
        TestSupport.signInWithColleague();
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, CreateTime)"
                + " values (5, 'g5', '项目组', '" + ACCOUNT + "', '2026-01-01 10:00:00')");
        // Both members go in with one insert; only the signed-in account has the manager flag set
        // to 1.
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (5, '" + ACCOUNT + "', 1), (5, '" + LI + "', 0)");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class);
        intent.putExtra("ChatGroup", QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount("g5"));
        controller = Robolectric.buildActivity(ChatMessageAcivity.class, intent).setup();
        chat = controller.get();
    }

    @After
    public void tearDown() {
        // The chat goes through pause, stop and destroy before the shared state is cleared.
        controller.pause().stop().destroy();
        TestSupport.tearDown();
    }

    @Test
    public void pickedMemberIsInsertedAfterAt() throws Exception {
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        // Typing @ with the cursor after it is what starts the picker; setSelection(1) puts the
        // cursor at the end of the one character.
        edit.setText("@");
        edit.setSelection(1);
        Intent pickerIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatChooseUserActivity.class.getName(), pickerIntent.getComponent().getClassName());

        ChatChooseUserActivity picker = Robolectric.buildActivity(ChatChooseUserActivity.class, pickerIntent).setup().get();
        ListView members = (ListView) picker.findViewById(R.id.searchlistview);
        assertTrue(waitForAdvancing(() -> members.getAdapter().getCount() == 3)); // 全体成员, 张三, 李四
        // The confirm button stays disabled until a member is checked.
        assertFalse(picker.findViewById(R.id.choose_BtnYes).isEnabled());
        View peerRow = null;
        // Starts at 1 to skip the all-members row at 0. The loop has no bound, so the other member
        // must be in the list.
        for (int i = 1; peerRow == null; i++) {
            View row = members.getAdapter().getView(i, null, members);
            if ("李四".equals(((TextView) row.findViewById(R.id.txtName)).getText().toString())) peerRow = row;
        }
        // Checking the box in that row is what enables the confirm button.
        peerRow.findViewById(R.id.Check1).performClick();
        assertTrue(picker.findViewById(R.id.choose_BtnYes).isEnabled());
        TestSupport.tap(picker, "确定");

        // The picker ends with result code 1000, and selectedUser holds the chosen name followed
        // by a space.
        assertEquals(1000, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("李四 ", result.getStringExtra("selectedUser"));
        // Delivered against the same intent; the chat puts the returned names after the typed @.
        shadowOf(chat).receiveResult(pickerIntent, 1000, result);
        assertEquals("@李四 ", edit.getText().toString());
    }

    @Test
    public void clearedSearchOffersAllMembersAgain() throws Exception {
        // Opened directly with the group under the "chatGroup" key, without going through the chat
        // screen.
        Intent pickerIntent = new Intent(RuntimeEnvironment.getApplication(), ChatChooseUserActivity.class)
                .putExtra("chatGroup", QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount("g5"));
        ChatChooseUserActivity picker = Robolectric.buildActivity(ChatChooseUserActivity.class, pickerIntent).setup().get();
        ListView members = (ListView) picker.findViewById(R.id.searchlistview);
        assertTrue(waitForAdvancing(() -> members.getAdapter().getCount() == 3));

        EditText search = (EditText) picker.findViewById(R.id.search_choose);
        search.setText("李");
        // Read right after setText with no wait, so filtering applies at once; while searching,
        // the all-members row is not listed.
        assertEquals(1, members.getAdapter().getCount());
        search.setText("");
        assertEquals(3, members.getAdapter().getCount());
        // With the text cleared, row 0 is the all-members row again and its view is visible.
        assertEquals(View.VISIBLE, members.getAdapter().getView(0, null, members).findViewById(R.id.all).getVisibility());
    }
}
