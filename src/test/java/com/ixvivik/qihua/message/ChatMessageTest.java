/*
 * Drives the one-to-one chat screen under Robolectric and checks both the list rows and the
 * qihua_message table. setUp stores one received text, opens the chat with the colleague's user
 * record and waits until that text is the only row; tearDown closes the activity before the shared
 * reset. Engine events are pushed through the engine's HanderRecvMsg with a message ID. The tests
 * poll with waitForAdvancing because rows and message fields change only after those events are
 * handled. The helpers last, rowOf, send and longPress read and act on rows through the wrapped
 * adapter.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.receiveText;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.message.chat.ChatMessageGalleryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * A one-to-one chat: sending a text, receiving one, and the bubble actions (copy, delete, withdraw,
 * resend a failed text, collect, open a picture in the gallery).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {

    /**
     * Engine handed back by the sign-in helper; tests call its HanderRecvMsg to push events such
     * as a new message or a delivery failure into the open chat.
     */
    private QihuaJni jni;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<ChatMessageAcivity> controller;
    private ChatMessageAcivity chat;
    private ListView list;
    /**
     * The list's adapter wraps the message adapter together with header views, so positions are
     * read through getWrappedAdapter, where index 0 is the first message and not a header.
     */
    private HeaderViewListAdapter rows;

    @Before
    public void setUp() throws Exception {
        jni = TestSupport.signInWithColleague();
        // The text is stored before the chat opens, so the chat must list it when it first loads;
        // the one-row wait below depends on this.
        receiveText("在吗");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class);
        // The chat takes the peer as a user record under the extra "User", read from the database
        // the sign-in helper seeded.
        intent.putExtra("User", QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(LI));
        // setup() runs create, start and resume, so the views looked up below already exist.
        controller = Robolectric.buildActivity(ChatMessageAcivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.listview);
        rows = (HeaderViewListAdapter) list.getAdapter();
        // From here every test can treat the seeded text as the only row and the last one.
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 1));
    }

    @After
    public void tearDown() {
        // a chat left open would keep receiving the next test's engine events
        controller.pause().stop().destroy();
        TestSupport.tearDown();
    }

    /**
     * Returns the newest row and assumes at least one row is listed.
     */
    private Message last() {
        return (Message) rows.getWrappedAdapter().getItem(rows.getWrappedAdapter().getCount() - 1);
    }

    /**
     * Matches by identity, not equals, so the argument must be the very Message object the adapter
     * holds, and it must be listed. A fresh view is built with a null convertView, so it shows the
     * message's current fields.
     */
    private View rowOf(Message message) {
        int position = 0;
        while (rows.getWrappedAdapter().getItem(position) != message) position++;
        return rows.getWrappedAdapter().getView(position, null, list);
    }

    /**
     * Types the text into the input box and clicks send; returns the text so a caller can compare
     * against it.
     */
    private String send(String text) throws Exception {
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText(text);
        chat.findViewById(R.id.txtSend).performClick();
        return text;
    }

    @Test
    public void sendsTextAndShowsSentRow() throws Exception {
        send("你好，收到");

        Message sent = last();
        assertEquals("你好，收到", sent.content);
        assertEquals(ACCOUNT, sent.fromuser);
        // Sending must also empty the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.MsgEdit)).getText().toString());
        // Exactly one stored row with this sender, peer, text and the listed message's ID ties the
        // row on screen to its database record.
        assertEquals(1, intValue("select count(*) from qihua_message where fromuser = '" + ACCOUNT
                + "' and touser = '" + LI + "' and content = '你好，收到' and ID = " + sent.ID));
        // the engine reports it sent (100208): the spinner state 3 turns to 0
        assertTrue(waitForAdvancing(() -> Integer.valueOf(0).equals(sent.sendfail)));
        // Built after the status change, so the view shows the sent state; own messages use the
        // right-hand layout.
        View row = rowOf(sent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.LayoutRight).getVisibility());
        assertEquals("你好，收到", ((TextView) row.findViewById(R.id.txtRightMsg)).getText().toString());
    }

    @Test
    public void unsentTextIsKeptAsDraftInMessagesTab() throws Exception {
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("明天再说");
        // Leaving with text in the box and nothing sent must keep that text as a draft.
        chat.findViewById(R.id.back).performClick();
        assertTrue(chat.isFinishing());

        // loginFlag true opens the main tabs as after a sign-in. The conversation list is the
        // pager's first page, found by the tag a FragmentPagerAdapter gives its pages:
        // android:switcher, the pager id, then position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        ActivityController<InformationActivity> tab = Robolectric.buildActivity(InformationActivity.class, intent).setup();
        InformationActivity main = tab.get();
        ListView conversations = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":0")
                .getView().findViewById(R.id.listview);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) conversations.getAdapter();
        // The one conversation must be flagged isDraft, and its row shows the draft prefix before
        // the text and the colleague's name.
        assertTrue(waitForAdvancing(() -> adapter.getWrappedAdapter().getCount() == 1
                && ((Message) adapter.getWrappedAdapter().getItem(0)).isDraft));
        View row = adapter.getWrappedAdapter().getView(0, null, conversations);
        assertEquals("[草稿] 明天再说", ((TextView) row.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("李四", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // Closes the tab activity the same way tearDown closes the chat.
        tab.pause().stop().destroy();
    }

    @Test
    public void incomingMessageAppearsAndIsMarkedRead() throws Exception {
        // receiveText stores a second incoming text and returns its ID; the callback carries that
        // ID to the open chat.
        int id = receiveText("三点开会");
        jni.HanderRecvMsg(100203, 0, id, LI, "", "");

        assertTrue(waitForAdvancing(() -> "三点开会".equals(last().content)));
        View row = rowOf(last());
        // Messages from the peer use the left-hand layout.
        assertEquals(View.VISIBLE, row.findViewById(R.id.LayoutLeft).getVisibility());
        assertEquals("三点开会", ((TextView) row.findViewById(R.id.txtLeftMsg)).getText().toString());
        // Showing it in the open chat marks it seen: seeflag 1 in the table.
        assertEquals(1, intValue("select seeflag from qihua_message where ID = " + id));
    }

    @Test
    public void receivedFileDownloadsAfterMobileNetworkConfirmationAndOpens() throws Exception {
        // The served file lives under the app's files folder; its absolute path goes in content
        // and the display name in filepath.
        File served = new File(RuntimeEnvironment.getApplication().getFilesDir(), "served/周报.txt");
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write("本周完成三项".getBytes("UTF-8"));
        }
        // msgtype 5 is the file message, seeflag 0 leaves it unread, and filesize is the real
        // length so a finished download can be compared.
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, filepath,"
                + " filesize, sendtime, seeflag) values (902, '" + LI + "', '" + ACCOUNT + "', 0, 5, '"
                + served.getAbsolutePath() + "', '周报.txt', " + served.length() + ", datetime('now','localtime'), 0)");
        int id = intValue("select max(ID) from qihua_message");
        jni.HanderRecvMsg(100203, 0, id, LI, "", "");
        assertTrue(waitForAdvancing(() -> Integer.valueOf(5).equals(last().msgtype)));
        Message file = last();
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active mobile connection, not Wi-Fi, makes the download tap ask for confirmation
        // first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        View row = rowOf(file);
        // Before the tap the left status line reads "not downloaded".
        assertEquals("未下载", ((TextView) row.findViewById(R.id.tv_filestatus_left)).getText().toString());
        row.findViewById(R.id.layoutLeftContent).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您正在使用非wifi网络,继续下载吗?",
                ((TextView) confirm.getWindow().findViewById(R.id.alertDialog_content)).getText().toString());
        // Confirming starts the download; the wait below lasts until an activity is started.
        confirm.getWindow().findViewById(R.id.alertDialog_ok).performClick();

        // After the download the chat opens the file with ACTION_VIEW on its local path. The copy
        // must hold the served bytes, and sendProgressType is back to 0.
        assertTrue(waitForAdvancing(() -> shadowOf(chat).peekNextStartedActivity() != null));
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(file.localpath, open.getData().getPath());
        assertEquals("本周完成三项", new String(Files.readAllBytes(new File(file.localpath).toPath()), "UTF-8"));
        assertEquals(0, (int) file.sendProgressType);
    }

    /**
     * Long-presses the bubble on the sender's side, right for ACCOUNT and left otherwise, and
     * returns the popup menu Robolectric recorded last.
     */
    private PopupWindow longPress(Message message) {
        View row = rowOf(message);
        row.findViewById(message.fromuser.equals(ACCOUNT) ? R.id.txtRightMsg : R.id.txtLeftMsg).performLongClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void copyPutsTextOnClipboard() throws Exception {
        // Copies the text seeded in setUp.
        PopupWindow menu = longPress(last());
        menu.getContentView().findViewById(R.id.btnCopy).performClick();

        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在吗", clipboard.getText().toString());
    }

    @Test
    public void deleteRemovesRowAndRecord() throws Exception {
        Message received = last();
        longPress(received).getContentView().findViewById(R.id.btnDelete).performClick();

        // The list empties at once, without waiting.
        assertEquals(0, rows.getWrappedAdapter().getCount());
        // The record stays in the table with Deleted set to 1 rather than being removed.
        assertEquals(1, intValue("select Deleted from qihua_message where ID = " + received.ID));
    }

    @Test
    public void withdrawRemovesOwnMessage() throws Exception {
        send("发错了");
        Message sent = last();
        // Waits for the sent state first, since the withdraw panel is checked on a message already
        // sent.
        assertTrue(waitForAdvancing(() -> Integer.valueOf(0).equals(sent.sendfail)));

        PopupWindow menu = longPress(sent);
        // Withdraw is offered on the user's own message.
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.pnlWithdrawLayout).getVisibility());
        menu.getContentView().findViewById(R.id.btnWithdraw).performClick();

        // 100211 with status 0 takes the row away
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 1));
        // Only the seeded text remains, and the withdrawn record is flagged Deleted.
        assertEquals("在吗", last().content);
        assertEquals(1, intValue("select Deleted from qihua_message where ID = " + sent.ID));
    }

    @Test
    public void failedTextIsResentFromTheErrorIcon() throws Exception {
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("报告已发");
        chat.findViewById(R.id.txtSend).performClick();
        // The Message object is kept so its sendfail field can be watched as events change it.
        Message sent = last();
        assertTrue(waitForAdvancing(() -> Integer.valueOf(0).equals(sent.sendfail)));
        // the server reports the delivery failed
        jni.HanderRecvMsg(100201, 0, sent.ID, LI, "", "");
        // sendfail 1 marks the failure, and the right-hand error icon shows on a fresh row view.
        assertTrue(waitForAdvancing(() -> Integer.valueOf(1).equals(sent.sendfail)));
        View error = rowOf(sent).findViewById(R.id.ErrorRight1);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Tapping the icon opens the popup menu with the resend panel visible.
        error.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.pnlRestLayout).getVisibility());
        menu.getContentView().findViewById(R.id.btnRest).performClick();

        // Resending brings sendfail back to 0 in memory and in the table, and the error icon
        // hides.
        assertTrue(waitForAdvancing(() -> Integer.valueOf(0).equals(sent.sendfail)));
        assertEquals(View.GONE, rowOf(sent).findViewById(R.id.ErrorRight1).getVisibility());
        assertEquals(0, intValue("select sendfail from qihua_message where ID = " + sent.ID));
    }

    @Test
    public void receivedTextIsCollectedOnce() throws Exception {
        // a text as the engine stores it (no length: duration 0)
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, duration, sendtime,"
                + " seeflag, sendfail) values (904, '" + LI + "', '" + ACCOUNT + "', 0, 0, '周五聚餐', '0',"
                + " datetime('now','localtime'), 0, 0)");
        // The callback carries the ID of the row just inserted, read as max(ID).
        jni.HanderRecvMsg(100203, 0, intValue("select max(ID) from qihua_message"), LI, "", "");
        assertTrue(waitForAdvancing(() -> "周五聚餐".equals(last().content)));
        Message received = last();
        // Two rounds on the same message: the first toast must read collected successfully and the
        // second already collected. The table then holds the text under type 0 for this peer.
        for (String expected : new String[]{"收藏成功", "已收藏"}) {
            // Each round builds a fresh row view and opens the menu again by long-pressing the
            // bubble.
            rowOf(received).findViewById(R.id.txtLeftMsg).performLongClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.btnCollect).performClick();
            assertTrue(waitForAdvancing(() -> expected.equals(TestSupport.toast())));
        }
        assertEquals("周五聚餐", strValue("select content from qihua_collection where type = 0 and peeruser = '" + LI + "'"));
    }

    @Test
    public void pictureOpensInGalleryWhichLoadsTheOriginal() throws Exception {
        // A 600 KB original stands behind a small preview.
        File original = new File(RuntimeEnvironment.getApplication().getFilesDir(), "served/原图.png");
        original.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(original)) {
            out.write(new byte[600 * 1024]);
        }
        // msgtype 6 is the picture. content holds the preview path, filesize the original's
        // length, unzipflag 1, and unzipurl the original's absolute path, which the gallery later
        // downloads.
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, filepath, filesize,"
                + " font, unzipflag, unzipurl, sendtime, seeflag, sendfail) values (903, '" + LI + "', '" + ACCOUNT
                + "', 0, 6, '/served/small.png', 'small.png', " + original.length() + ", '40x30', 1, '"
                + original.getAbsolutePath() + "', datetime('now','localtime'), 0, 0)");
        int id = intValue("select max(ID) from qihua_message");
        jni.HanderRecvMsg(100203, 0, id, LI, "", "");
        assertTrue(waitForAdvancing(() -> Integer.valueOf(6).equals(last().msgtype)));

        // Tapping the picture must start the gallery activity, which is then built from the very
        // intent the chat sent.
        rowOf(last()).findViewById(R.id.layoutLeftContent).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMessageGalleryActivity.class.getName(), open.getComponent().getClassName());
        ChatMessageGalleryActivity gallery = Robolectric.buildActivity(ChatMessageGalleryActivity.class, open).setup().get();
        Button look = (Button) gallery.findViewById(R.id.btn_look);
        assertEquals(View.VISIBLE, look.getVisibility());
        // The button offers the original and its label begins with the view-original prefix and an
        // opening bracket.
        assertTrue(look.getText().toString().startsWith("查看原图("));

        // Tapping downloads the original; the button hides once it is done.
        TestSupport.tap(gallery, look.getText().toString());
        assertTrue(waitForAdvancing(() -> look.getVisibility() == View.GONE));
        // The stored localpath points into a gallery folder under qihua, and the copy has the
        // original's size.
        String local = strValue("select localpath from qihua_message where ID = " + id);
        assertTrue(local.endsWith("/qihua/gallery/云信通/原图.png"));
        assertEquals(original.length(), new File(local).length());
    }
}
