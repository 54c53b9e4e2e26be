/*
 * Drives the chat screen's media actions under Robolectric: a held voice note, a camera photo, a
 * document picked through the file chooser, a recorded video, paging back through older messages,
 * and the emoji panel. setUp only signs in. Each test sets up what it needs (files, database rows,
 * a content provider, microphone input) before openChat, because the chat reads its data when
 * created. Results of started activities are handed back with receiveResult, each child's result
 * code and intent passed to its parent. Outcomes are checked on the last adapter row and in
 * qihua_message; tearDown destroys the chat if one was opened and clears the audio source.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.ffmpeg.FFmpegRecorderActivity;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.filechoose.FileListActivity;
import com.ixvivik.qihua.dao.FileDbHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/** Sending media in a one-to-one chat: a voice note, a document, a video; paging and the emoji panel. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendMediaTest {

    /**
     * Null until openChat runs; tearDown checks for that before destroying.
     */
    private ActivityController<ChatMessageAcivity> controller;
    private ChatMessageAcivity chat;
    private ListView list;
    private HeaderViewListAdapter rows;

    @Before
    public void setUp() {
        TestSupport.signInWithColleague();
    }

    /**
     * Opens the chat with the colleague's user record under the extra "User"; setup() runs create,
     * start and resume, so the list and its header-wrapping adapter exist afterwards.
     */
    private void openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class);
        intent.putExtra("User", QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(LI));
        controller = Robolectric.buildActivity(ChatMessageAcivity.class, intent).setup();
        chat = controller.get();
        list = (ListView) chat.findViewById(R.id.listview);
        rows = (HeaderViewListAdapter) list.getAdapter();
    }

    @After
    public void tearDown() {
        // Tests that fail before openChat leave controller null, hence the check.
        if (controller != null) controller.pause().stop().destroy();
        // Removes the microphone input installed by microphoneHearsATone, so no audio source
        // reaches later tests.
        ShadowAudioRecord.clearSource();
        TestSupport.tearDown();
    }

    /**
     * Returns null on an empty list, so wait conditions can test for null before reading fields.
     */
    private Message last() {
        int n = rows.getWrappedAdapter().getCount();
        return n == 0 ? null : (Message) rows.getWrappedAdapter().getItem(n - 1);
    }

    /**
     * Matches by identity, so the argument must be the object the adapter holds; a fresh view
     * shows the message's current state.
     */
    private View rowOf(Message message) {
        int position = 0;
        while (rows.getWrappedAdapter().getItem(position) != message) position++;
        return rows.getWrappedAdapter().getView(position, null, list);
    }

    /**
     * Writes size zero bytes to a file under the app's files folder, creating its folders first,
     * and returns it.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    @Test
    public void heldVoiceIsEncodedToMp3SentAndPlays() throws Exception {
        // The tone must be installed before the chat opens, because recording reads from this
        // source.
        TestSupport.microphoneHearsATone();
        openChat();
        // The voice button swaps the text box for the hold-to-talk area.
        chat.findViewById(R.id.voice).performClick();
        View talk = chat.findViewById(R.id.chat_bottom_Play);
        assertEquals(View.VISIBLE, talk.getVisibility());

        TestSupport.touch(talk, MotionEvent.ACTION_DOWN);
        // Pressing shows the recording indicator.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_press_on).getVisibility());
        // The real sleep gives the recorder time to take in audio. Advancing the looper by 1.1 s
        // moves the on-screen timer past one second, which becomes the stored duration "1".
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // one second on the timer
        TestSupport.touch(talk, MotionEvent.ACTION_UP);

        // stopping and encoding run on a worker; the clock stays put, as the timer would count on
        assertTrue(TestSupport.waitFor(() -> {
            // A real sleep, not a looper advance, since the worker thread is what must make
            // progress.
            Thread.sleep(100);
            return last() != null && last().msgtype == 7;
        }));
        Message voice = last();
        assertEquals("1", voice.duration);
        assertTrue(voice.localpath.endsWith(".mp3"));
        // The first two bytes must carry the 11 set bits of an MPEG audio frame sync: all 8 of the
        // first byte, equal to 0xFF, and the top 3 of the second, masked with 0xE0.
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(voice.localpath)) {
            assertEquals(2, in.read(head));
        }
        assertEquals(0xFF, head[0] & 0xFF); // an MPEG audio frame
        assertEquals(0xE0, head[1] & 0xE0);
        assertEquals(1, intValue("select count(*) from qihua_message where ID = " + voice.ID
                + " and msgtype = 7 and duration = '1' and touser = '" + LI + "'"));

        // tapping the sent note plays it: the row shows its playing state
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.localpath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        rowOf(voice).findViewById(R.id.layoutRightContent).performClick();
        // A fresh row view is read so it reflects the playing state set by the click.
        assertEquals(View.VISIBLE, rowOf(voice).findViewById(R.id.Rightsoundprogress).getVisibility());
    }

    /**
     * The device's media provider, as far as starting the camera needs it: an app aiming below
     * Android 11 hands the camera a file, which is scanned first; the stand-in gives the file's
     * own address back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any method with a Bundle holding the file URI of arg under EXTRA_STREAM; method
         * and extras are not read.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The remaining operations do nothing: null for query, type and insert, 0 for delete and
         * update.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void photoTakenWithTheCameraIsSent() throws Exception {
        // External storage is reported mounted before the chat asks the camera for an output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the media store authority so calls made while starting the
        // camera reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        openChat();
        chat.findViewById(R.id.btnPhoto).performClick();
        // Picks the take-photo row in the popup opened by the photo button.
        TestSupport.tapPopupRow("拍照");
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The chat must ask with request code 10086; receiveResult below reuses the recorded
        // intent and its code.
        assertEquals(10086, capture.requestCode);
        // the camera writes the photo where it was asked to
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40x30 JPEG at quality 90 stands for the captured photo.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the chat must find the photo at the path it chose.
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(waitForAdvancing(() -> last() != null && last().msgtype == 6));
        // filepath stores only the file's name, and unzipflag is 1.
        assertEquals(1, intValue("select count(*) from qihua_message where ID = " + last().ID + " and msgtype = 6"
                + " and filepath = '" + photo.getName() + "' and unzipflag = 1 and touser = '" + LI + "'"));
    }

    @Test
    public void documentFromTheFileListsIsSent() throws Exception {
        File doc = file("docs/方案.docx", 2048);
        // The document is entered in the file index, which the DOC list reads; that is why exactly
        // one row is expected there.
        Document indexed = new Document();
        indexed.fileName = "方案.docx";
        indexed.filePath = doc.getAbsolutePath();
        indexed.fileType = "docx";
        indexed.fileSize = doc.length();
        indexed.lastmodified = doc.lastModified();
        new FileDbHelper(RuntimeEnvironment.getApplication()).insertAll(Collections.singletonList(indexed));
        openChat();

        // The open-file button starts the chooser hub for a result.
        chat.findViewById(R.id.BtnOpenFilefoler_0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FileChooserManageActivity.class.getName(), pick.intent.getComponent().getClassName());
        FileChooserManageActivity hub = Robolectric.buildActivity(FileChooserManageActivity.class, pick.intent).setup().get();
        // Tapping the DOC category starts the document list for a result.
        TestSupport.tap(hub, "DOC文档");
        ShadowActivity.IntentForResult lists = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(FileListActivity.class.getName(), lists.intent.getComponent().getClassName());
        FileListActivity docs = Robolectric.buildActivity(FileListActivity.class, lists.intent).setup().get();
        // Runs pending main-looper work so the list fragment has loaded its rows.
        shadowOf(Looper.getMainLooper()).idle();
        ListView docList = (ListView) docs.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.lv_listview);
        assertEquals(1, docList.getAdapter().getCount());
        // Picking the only row must finish the list with a result.
        docList.performItemClick(null, 0, 0);

        assertTrue(docs.isFinishing());
        // Results travel back up by hand: list to hub, which then finishes, and hub to chat.
        shadowOf(hub).receiveResult(lists.intent, shadowOf(docs).getResultCode(), shadowOf(docs).getResultIntent());
        assertTrue(hub.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());

        // Waits until the file message is the last row and its sendfail is 0.
        assertTrue(waitForAdvancing(() -> last() != null && last().msgtype == 5 && Integer.valueOf(0).equals(last().sendfail)));
        // localpath is the picked file itself, while filepath stores only its name.
        assertEquals(doc.getAbsolutePath(), last().localpath);
        assertEquals("方案.docx", strValue("select filepath from qihua_message where ID = " + last().ID
                + " and msgtype = 5 and fromuser = '" + ACCOUNT + "'"));
    }

    @Test
    public void recordedVideoIsSent() throws Exception {
        File clip = file("video/clip.mp4", 4096);
        openChat();

        chat.findViewById(R.id.BtnVideo).performClick();
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FFmpegRecorderActivity.class.getName(), record.intent.getComponent().getClassName());
        // The recorder is started with request code 10096, reused by receiveResult below.
        assertEquals(10096, record.requestCode);
        // what the recorder hands back
        Intent recorded = new Intent().setData(Uri.fromFile(clip)).putExtra("path", clip.getAbsolutePath());
        shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, recorded);

        assertTrue(waitForAdvancing(() -> last() != null && last().msgtype == 8));
        // The stored filepath is the clip's file name alone.
        assertEquals(1, intValue("select count(*) from qihua_message where ID = " + last().ID
                + " and msgtype = 8 and filepath = 'clip.mp4' and touser = '" + LI + "'"));
    }

    /**
     * Stores 20 read texts from the peer, numbered 1 to 20, with minutes 11 to 30 (i=1 gives
     * 10:11, i=20 gives 10:30), so sendtime order matches their numbers. The chat is opened
     * afterwards so its first load sees them.
     */
    private void openChatWithTwentyReceivedMessages() throws Exception {
        for (int i = 1; i <= 20; i++) {
            sql("insert into qihua_message (msgid, fromuser, touser, totype, msgtype, content, sendtime, seeflag, sendfail)"
                    + " values (" + (1000 + i) + ", '" + LI + "', '" + ACCOUNT + "', 0, 0, '第" + i + "条',"
                    + " '2026-01-01 10:" + (10 + i) + ":00', 1, 0)");
        }
        openChat();
    }

    @Test
    public void olderMessagesLoadWhenScrolledToTheTop() throws Exception {
        openChatWithTwentyReceivedMessages();
        // The first load lists the newest 15: texts 6 to 20, with text 6 at the top.
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 15));
        assertEquals("第6条", ((Message) rows.getWrappedAdapter().getItem(0)).content);

        // Scrolls to the top, then delivers the idle scroll state straight to the chat, which must
        // load the older page.
        list.setSelection(0);
        assertTrue(waitForAdvancing(() -> list.getFirstVisiblePosition() == 0));
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        // All 20 are listed, oldest first and newest last.
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 20));
        assertEquals("第1条", ((Message) rows.getWrappedAdapter().getItem(0)).content);
        assertEquals("第20条", last().content);
    }

    @Test
    public void olderPageAfterASentMessageShowsNoRowTwice() throws Exception {
        openChatWithTwentyReceivedMessages();
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 15));
        ((EditText) chat.findViewById(R.id.MsgEdit)).setText("收到");
        chat.findViewById(R.id.txtSend).performClick();
        // The sent message is added to the list at once, giving 16 rows.
        assertEquals(16, rows.getWrappedAdapter().getCount());

        // the new message shifts the pages by one, so the older page starts with 第6条 again
        list.setSelection(0);
        assertTrue(waitForAdvancing(() -> list.getFirstVisiblePosition() == 0));
        chat.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() > 16));
        // 21 is 20 received plus 1 sent; texts 5, 6 and 7 at positions 4 to 6 show that text 6,
        // fetched again with the older page, is listed once.
        assertEquals(21, rows.getWrappedAdapter().getCount());
        assertEquals("第5条", ((Message) rows.getWrappedAdapter().getItem(4)).content);
        assertEquals("第6条", ((Message) rows.getWrappedAdapter().getItem(5)).content);
        assertEquals("第7条", ((Message) rows.getWrappedAdapter().getItem(6)).content);
    }

    @Test
    public void emojiPanelTypesIntoTheMessage() {
        openChat();
        View panel = chat.findViewById(R.id.emojiconsLayout);
        // The emoji button toggles the panel; the second press at the end hides it.
        chat.findViewById(R.id.biaoqing).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // In the emoji keyboard fragment's view, child 0 is the grid of emoji and child 1 is the
        // backspace key.
        ViewGroup keyboard = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView();
        GridView grid = (GridView) keyboard.getChildAt(0);
        // Each pick appends one emoji written as a surrogate pair of two chars.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        EditText edit = (EditText) chat.findViewById(R.id.MsgEdit);
        assertEquals("\uD83D\uDE00\uD83D\uDE01", edit.getText().toString());
        // Text in the box brings up the send button.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.txtSend).getVisibility());

        keyboard.getChildAt(1).performClick(); // backspace
        // One backspace removes the whole last emoji, both chars of its pair.
        assertEquals("\uD83D\uDE00", edit.getText().toString());

        chat.findViewById(R.id.biaoqing).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }
}
