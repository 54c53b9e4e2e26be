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

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Message;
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

import java.io.File;
import java.io.FileOutputStream;

/** Bubble actions of a one-to-one chat: resend a failed text, collect, open a picture in the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleActionsTest {

    private QihuaJni jni;
    private ActivityController<ChatMessageAcivity> controller;
    private ChatMessageAcivity chat;
    private ListView list;
    private HeaderViewListAdapter rows;

    @Before
    public void setUp() throws Exception {
        jni = TestSupport.signInWithColleague();
        receiveText("在吗");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class);
        intent.putExtra("User", QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(LI));
        controller = Robolectric.buildActivity(ChatMessageAcivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.listview);
        rows = (HeaderViewListAdapter) list.getAdapter();
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 1));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestSupport.tearDown();
    }

    private Message last() {
        return (Message) rows.getWrappedAdapter().getItem(rows.getWrappedAdapter().getCount() - 1);
    }

    private View rowOf(Message message) {
        int position = 0;
        while (rows.getWrappedAdapter().getItem(position) != message) position++;
        return rows.getWrappedAdapter().getView(position, null, list);
    }

    @Test
    public void failedTextIsResentFromTheErrorIcon() throws Exception {
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("报告已发");
        chat.findViewById(R.id.txtSend).performClick();
        Message sent = last();
        assertTrue(waitForAdvancing(() -> Integer.valueOf(0).equals(sent.sendfail)));
        // the server reports the delivery failed
        jni.HanderRecvMsg(100201, 0, sent.ID, LI, "", "");
        assertTrue(waitForAdvancing(() -> Integer.valueOf(1).equals(sent.sendfail)));
        View error = rowOf(sent).findViewById(R.id.ErrorRight1);
        assertEquals(View.VISIBLE, error.getVisibility());

        error.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.pnlRestLayout).getVisibility());
        menu.getContentView().findViewById(R.id.btnRest).performClick();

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
        jni.HanderRecvMsg(100203, 0, intValue("select max(ID) from qihua_message"), LI, "", "");
        assertTrue(waitForAdvancing(() -> "周五聚餐".equals(last().content)));
        Message received = last();
        for (String expected : new String[]{"收藏成功", "已收藏"}) {
            rowOf(received).findViewById(R.id.txtLeftMsg).performLongClick();
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.getContentView().findViewById(R.id.btnCollect).performClick();
            assertTrue(waitForAdvancing(() -> expected.equals(TestSupport.toast())));
        }
        assertEquals("周五聚餐", strValue("select content from qihua_collection where type = 0 and peeruser = '" + LI + "'"));
    }

    @Test
    public void pictureOpensInGalleryWhichLoadsTheOriginal() throws Exception {
        File original = new File(RuntimeEnvironment.getApplication().getFilesDir(), "served/原图.png");
        original.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(original)) {
            out.write(new byte[600 * 1024]);
        }
        TestSupport.sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, filepath, filesize,"
                + " font, unzipflag, unzipurl, sendtime, seeflag, sendfail) values (903, '" + LI + "', '" + ACCOUNT
                + "', 0, 6, '/served/small.png', 'small.png', " + original.length() + ", '40x30', 1, '"
                + original.getAbsolutePath() + "', datetime('now','localtime'), 0, 0)");
        int id = intValue("select max(ID) from qihua_message");
        jni.HanderRecvMsg(100203, 0, id, LI, "", "");
        assertTrue(waitForAdvancing(() -> Integer.valueOf(6).equals(last().msgtype)));

        rowOf(last()).findViewById(R.id.layoutLeftContent).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatMessageGalleryActivity.class.getName(), open.getComponent().getClassName());
        ChatMessageGalleryActivity gallery = Robolectric.buildActivity(ChatMessageGalleryActivity.class, open).setup().get();
        Button look = (Button) gallery.findViewById(R.id.btn_look);
        assertEquals(View.VISIBLE, look.getVisibility());
        assertTrue(look.getText().toString().startsWith("查看原图("));

        look.performClick();
        assertTrue(waitForAdvancing(() -> look.getVisibility() == View.GONE));
        String local = strValue("select localpath from qihua_message where ID = " + id);
        assertTrue(local.endsWith("/qihua/gallery/云信通/原图.png"));
        assertEquals(original.length(), new File(local).length());
    }
}
