/*
 * Covers the discussion-group settings screen the way a user reaches it from the group's chat.
 * setUp seeds group 7 with the signed-in account as manager and two other members, opens
 * ChatMessageAcivity with that group, taps the more button and builds GroupSetting from the intent
 * the chat tried to start, so the settings receive the same extras the app passes. Each test
 * drives one feature, then checks the on-screen text together with the database tables, the
 * activity result or the notification setting held by QihuaJni.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.WANG;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.tap;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The discussion group settings opened from its chat: rename, member rules, leaving, dismissing, notify choice, clearing history. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingTest {

    /**
     * The settings activity under test, built fresh in setUp for every test.
     */
    private GroupSetting settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        // The bulletin is seeded so the rename test can show it survives a name change.
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime)"
                + " values (7, 'g7', '项目讨论', '" + ACCOUNT + "', '周五交付', '2026-12-01 09:00:00')");
        // Manager = 1 makes the signed-in account the group's manager, which the rename, rule and
        // member-removal tests act as.
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '" + ACCOUNT + "', 1), (7, '"
                + LI + "', 0), (7, '" + WANG + "', 0)");
        ChatGroup group = QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount("g7");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class).putExtra("ChatGroup", group);
        ChatMessageAcivity chat = Robolectric.buildActivity(ChatMessageAcivity.class, open).setup().get();
        chat.findViewById(R.id.imgMore).performClick();
        // The chat only records this intent; the settings activity is built from it by hand on the
        // next line.
        Intent next = shadowOf(chat).getNextStartedActivity();
        settings = Robolectric.buildActivity(GroupSetting.class, next).setup().get();
        waitForAdvancing(() -> true);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void managerRenamesAndSetsRules() throws Exception {
        tap(settings, "讨论组名称");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.chatgroup_dialog_item_edit)).setText("交付");
        tap(dialog, "确定");
        // The new name is shown in the update_arrow view of the name row.
        assertTrue(waitForAdvancing(() -> "交付".equals(((TextView) settings.findViewById(R.id.update_arrow)).getText().toString())));
        assertEquals("交付", strValue("select Groupname from qihua_chatgroup where GroupID = 7"));
        assertEquals("周五交付", strValue("select Bulletin from qihua_chatgroup where GroupID = 7"));

        // Whitelist mode on: members may add people and rename; leaving becomes forbidden.
        ((CompoundButton) settings.findViewById(R.id.mode)).setChecked(true);
        assertTrue(waitForAdvancing(() -> intValue("select mode from qihua_chatgroup where GroupID = 7") == 1));
        // Turning whitelist mode on also sets forbidexit to 1 at the same time.
        assertEquals(1, intValue("select forbidexit from qihua_chatgroup where GroupID = 7"));
        ((CompoundButton) settings.findViewById(R.id.exit)).setChecked(true);
        // Checking the exit switch sets forbidexit back to 0, so a checked switch means leaving is
        // allowed, while mode stays 1.
        assertTrue(waitForAdvancing(() -> intValue("select forbidexit from qihua_chatgroup where GroupID = 7") == 0));
        assertEquals(1, intValue("select mode from qihua_chatgroup where GroupID = 7"));
    }

    @Test
    public void managerRemovesMemberFromGrid() throws Exception {
        GridView grid = settings.findViewById(R.id.gridView1);
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 5)); // 3 members, 添加, 删除
        // Tapping the delete cell switches the grid into removal mode; the member tapped next is
        // the one offered for removal.
        tap(settings, "删除");
        tap(settings, "李四");
        assertEquals("确定要删除李四吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_content))
                .getText().toString());
        TestSupport.confirmDialog();
        // The member row is gone as soon as the dialog is confirmed, without waiting, and the grid
        // drops from five cells to four.
        assertEquals(0, intValue("select count(*) from qihua_ChatGroupMember where GroupId = 7 and UserAccount = '"
                + LI + "'"));
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void leavingClosesWithResult() throws Exception {
        tap(settings, "退出讨论组");
        // The OK button is clicked directly on the latest dialog rather than through
        // TestSupport.confirmDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(waitForAdvancing(settings::isFinishing));
        // The screen must close with result code 1022 for the caller to read.
        assertEquals(1022, shadowOf(settings).getResultCode());
        // Leaving also deletes the local row for the group.
        assertEquals(0, intValue("select count(*) from qihua_chatgroup where GroupID = 7"));
    }

    @Test
    public void dismissingClosesTheSettings() throws Exception {
        tap(settings, "解散讨论组");
        TestSupport.confirmDialog();
        assertTrue(waitForAdvancing(settings::isFinishing));
        assertEquals(0, intValue("select count(*) from qihua_chatgroup where GroupID = 7"));
    }

    @Test
    public void mutesThenClearsHistory() throws Exception {
        tap(settings, "消息免打扰");
        // Choosing an option in the notify dialog updates the row's label and the group's show
        // type held by QihuaJni, which both assertions read.
        tap(ShadowDialog.getLatestDialog(), "接收不提醒");
        assertEquals("接收不提醒", ((TextView) settings.findViewById(R.id.TXTnotifi)).getText().toString());
        assertEquals(1, QihuaJni.getInstance(null).GetGroupMsgShowType("g7"));

        // A message to g7 (totype 1) that is marked seen and not deleted, so there is one visible
        // message for the clear to remove.
        sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime, seeflag, Deleted)"
                + " values (901, '" + LI + "', 'g7', 1, 0, '周报', '2026-12-01 10:00:00', 1, 0)");
        tap(settings, "清空聊天记录");
        tap(ShadowDialog.getLatestDialog(), "确定");
        // Checked at once rather than awaited, so clearing finishes the screen synchronously with
        // result code 100099.
        assertTrue(settings.isFinishing());
        assertEquals(100099, shadowOf(settings).getResultCode());
        // Only rows with Deleted = 0 are counted, so the clear may either delete the row or just
        // flag it as deleted.
        assertEquals(0, intValue("select count(*) from qihua_message where touser = 'g7' and Deleted = 0"));
    }
}
