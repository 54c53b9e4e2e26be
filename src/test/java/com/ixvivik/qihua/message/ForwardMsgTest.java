/*
 * Forwards a received text from the forward screen to three kinds of target. Each test checks that
 * a copy from the signed-in account is stored with the target's account and totype, 0 for a person
 * and 1 for a group. setUp signs in with the directory and creates group g5 with both users as
 * members. It also stores a group message with its qihua_messagenew entry so the group is among
 * the recent chats, then receives the text to forward. Each test opens ForwardMsgActivity with
 * that message, chooses a target and confirms. For the two pickers, the child's result code is
 * handed back by hand, after which the forward screen finishes.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.receiveText;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.tap;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.ForwardChoseContactActivity;
import com.ixvivik.qihua.message.chat.ForwardChoseGroupActivity;
import com.ixvivik.qihua.message.chat.ForwardMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Forwarding a message after confirming: to a recent chat, to a colleague of the organisation tree, to a discussion group. */
@RunWith(RobolectricTestRunner.class)
public class ForwardMsgTest {

    /**
     * The text received in setUp, loaded by its ID and passed to the forward screen under the
     * extra "message".
     */
    private Message original;

    @Before
    public void setUp() {
        TestSupport.signInWithDirectory();
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, CreateTime)"
                + " values (5, 'g5', '项目组', '" + ACCOUNT + "', '2026-01-01 10:00:00')");
        // The signed-in account is the group's manager (1) and the colleague a plain member (0).
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (5, '" + ACCOUNT + "', 1), (5, '" + LI + "', 0)");
        sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime, seeflag)"
                + " values (901, '" + LI + "', 'g5', 1, 0, '周报', '2026-01-01 10:00:00', 1)");
        // The entry points at the group message just inserted, read as max(ID), which lists g5
        // among recent chats.
        sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('g5', " + intValue("select max(ID) from qihua_message") + ", '2026-01-01 10:00:00', 0, 0)");
        // Receiving this text from the colleague gives the recent list its second entry.
        original = QIhuaAPP.getInstance().getDatabaseHelper().getMessageById(receiveText("下午三点开会"));
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void forwardsTextToRecentGroup() throws Exception {
        ForwardMsgActivity forward = openForward();
        ListView recent = (ListView) forward.findViewById(R.id.contactListView);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) recent.getAdapter();
        assertEquals(2, rows.getWrappedAdapter().getCount());
        // The order of the two entries is not fixed, so the group is found by totype 1.
        int group = ((Message) rows.getWrappedAdapter().getItem(0)).totype == 1 ? 0 : 1;

        // List positions count header views, so their number is added to the adapter index.
        recent.performItemClick(null, recent.getHeaderViewsCount() + group, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation shows the text being forwarded.
        assertEquals("下午三点开会", ((TextView) confirm.getWindow().findViewById(R.id.alertDialog_content)).getText().toString());
        confirm.getWindow().findViewById(R.id.alertDialog_ok).performClick();

        assertTrue(waitForAdvancing(forward::isFinishing));
        assertEquals(1, intValue("select count(*) from qihua_message where fromuser = '" + ACCOUNT
                + "' and touser = 'g5' and totype = 1 and content = '下午三点开会'"));
    }

    @Test
    public void forwardsToColleagueFromTheTree() throws Exception {
        ForwardMsgActivity forward = openForward();
        tap(forward, "选择联系人");
        ShadowActivity.IntentForResult pick = shadowOf(forward).getNextStartedActivityForResult();
        ForwardChoseContactActivity tree = Robolectric.buildActivity(ForwardChoseContactActivity.class, pick.intent).setup().get();
        // The tree loads asynchronously; the root department must appear before it can be tapped.
        assertTrue(waitForAdvancing(() -> TestSupport.find(tree.getWindow().getDecorView(), "总部") != null));
        // Opens the root department, then the sub-department, then picks the colleague.
        tap(tree, "总部");
        tap(tree, "研发部");
        tap(tree, "李四");
        TestSupport.confirmDialog();
        assertTrue(waitForAdvancing(tree::isFinishing));
        // Only the result code is passed back; the forward screen finishes on receiving it.
        shadowOf(forward).receiveResult(pick.intent, shadowOf(tree).getResultCode(), null);
        assertTrue(forward.isFinishing());
        assertEquals(1, intValue("select count(*) from qihua_message where fromuser = '" + ACCOUNT
                + "' and touser = '" + LI + "' and totype = 0 and content = '下午三点开会'"));
    }

    @Test
    public void forwardsToAGroupFromTheGroupList() throws Exception {
        ForwardMsgActivity forward = openForward();
        tap(forward, "选择讨论组");
        ShadowActivity.IntentForResult pick = shadowOf(forward).getNextStartedActivityForResult();
        ForwardChoseGroupActivity groups = Robolectric.buildActivity(ForwardChoseGroupActivity.class, pick.intent).setup().get();
        ListView list = groups.findViewById(R.id.listview);
        // Waits until the group list has loaded the group, then clicks the position of its row.
        assertTrue(waitForAdvancing(() -> TestSupport.find(list, "项目组") != null));
        list.performItemClick(null, list.getPositionForView(TestSupport.find(list, "项目组")), 0);
        TestSupport.confirmDialog();
        assertTrue(waitForAdvancing(groups::isFinishing));
        shadowOf(forward).receiveResult(pick.intent, shadowOf(groups).getResultCode(), null);
        assertTrue(forward.isFinishing());
        assertEquals(1, intValue("select count(*) from qihua_message where fromuser = '" + ACCOUNT
                + "' and touser = 'g5' and totype = 1 and content = '下午三点开会'"));
    }

    private ForwardMsgActivity openForward() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardMsgActivity.class);
        intent.putExtra("message", original);
        return Robolectric.buildActivity(ForwardMsgActivity.class, intent).setup().get();
    }
}
