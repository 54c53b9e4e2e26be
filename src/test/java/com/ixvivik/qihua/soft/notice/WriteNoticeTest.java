/*
 * Exercises the notice editor NewSendMessageActivity end to end. write() fills the subject and
 * content, answers the recipient chooser with user 1002 and returns the editor. Each test then
 * taps 发送 or 返回, confirms the dialog, and calls next() to wait for the screen the editor moves on
 * to. The title extra picks the kind: "通知" ends at MessageofMoreActivity with a Type 2 row, and
 * "公告" ends at NoticeActivity with a Type 0 row. Outcomes are read from the toast and from
 * qihua_noticeinfo.
 */
package com.ixvivik.qihua.soft.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.soft.announce.NoticeActivity;
import com.ixvivik.qihua.soft.notice.send.NewSendMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Write a notice: 发送 sends it (200016), leaving with changes saves it in 我编写的 as a
 * draft; an announcement is sent as a board (200018).
 */
@RunWith(RobolectricTestRunner.class)
public class WriteNoticeTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * The chooser's result is delivered with a null Intent, so the recipients reach the editor
     * only through the static ChooseSelection.selectedUsers. That list is filled before
     * receiveResult is called.
     */
    private NewSendMessageActivity write(String title) throws Exception {
        Intent intent = new Intent().putExtra("title", title);
        NewSendMessageActivity editor = Robolectric.buildActivity(NewSendMessageActivity.class, intent).setup().get();
        ((TextView) editor.findViewById(R.id.edit_tongzhi)).setText("停电通知");
        ((TextView) editor.findViewById(R.id.edit_content)).setText("周六全天停电");
        // Recipients come back from the chooser through ChooseSelection, request 12.
        TestSupport.tap(editor, "发送范围");
        // Tapping 发送范围 may start the chooser after a delay, hence the wait before the for-result
        // queue is read.
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null));
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        ChooseSelection.selectedUsers = new ArrayList<>();
        ChooseSelection.selectedUsers.add(editor.dbSevice.getUserById(1002));
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
        return editor;
    }

    /**
     * Polls the started-activity queue and discards, one per poll, any Intent whose class is not
     * the expected one, such as the chooser. The wait ends once the head of the queue matches.
     * That Intent is then taken and checked for fromValue 100, which every destination here
     * receives.
     */
    private Intent next(Activity screen, Class<?> expected) throws Exception {
        // (the recipient chooser started before is in the same list)
        assertTrue(TestSupport.waitFor(() -> {
            Intent i = shadowOf(screen).peekNextStartedActivity();
            if (i != null && !expected.getName().equals(i.getComponent().getClassName())) {
                shadowOf(screen).getNextStartedActivity();
                return false;
            }
            return i != null;
        }));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(100, next.getIntExtra("fromValue", 0));
        return next;
    }

    @Test
    public void sendSendsTheNotice() throws Exception {
        NewSendMessageActivity editor = write("通知");
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        next(editor, MessageofMoreActivity.class);
        assertEquals("发送成功", TestSupport.toast());
        // The sent row has SendFlag 1, draftflag 0 and recvusers '1002', the one user handed back
        // through the chooser.
        assertEquals(1, TestSupport.count("select ID from qihua_noticeinfo where Type = 2 and Subject = '停电通知'"
                + " and SendFlag = 1 and draftflag = 0 and recvusers = '1002'"));
    }

    @Test
    public void leavingWithChangesSavesADraft() throws Exception {
        NewSendMessageActivity editor = write("通知");
        // Leaving with unsaved edits raises a prompt, and confirming it stores the notice with
        // draftflag 1 instead of sending it.
        TestSupport.tap(editor, "返回");
        TestSupport.confirmDialog();

        next(editor, MessageofMoreActivity.class);
        assertEquals("保存成功", TestSupport.toast());
        assertEquals(1, TestSupport.count("select ID from qihua_noticeinfo where Type = 2 and Subject = '停电通知'"
                + " and draftflag = 1"));
    }

    @Test
    public void announcementIsSentAsABoard() throws Exception {
        // The "公告" title makes the same editor send a Type 0 row and move on to NoticeActivity.
        NewSendMessageActivity editor = write("公告");
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        next(editor, NoticeActivity.class);
        assertEquals("发送成功", TestSupport.toast());
        assertEquals(1, TestSupport.count("select ID from qihua_noticeinfo where Type = 0 and Subject = '停电通知'"
                + " and SendFlag = 1 and draftflag = 0"));
    }

    @Test
    public void removedAttachmentIsNotSent() throws Exception {
        // A 64-byte file in the app's files directory gives the attachment a real path.
        File plan = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.doc");
        try (FileOutputStream out = new FileOutputStream(plan)) {
            out.write(new byte[64]);
        }
        NewSendMessageActivity editor = write("通知");
        // attached from the file chooser (request 201), then removed with its row's close mark
        editor.findViewById(R.id.attachment).performClick();
        Intent files = shadowOf(editor).getNextStartedActivityForResult().intent;
        Document doc = new Document();
        doc.filePath = plan.getPath();
        // The file comes back with result code 10010, carrying a Document that holds the path
        // under the extra "file".
        shadowOf(editor).receiveResult(files, 10010, new Intent().putExtra("file", doc));
        ListView attachments = (ListView) editor.findViewById(R.id.lv_attachment_file);
        assertEquals(1, attachments.getAdapter().getCount());
        // The close mark on the single attachment row removes it before sending.
        attachments.getAdapter().getView(0, null, attachments).findViewById(R.id.attachment_close).performClick();

        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();
        next(editor, MessageofMoreActivity.class);
        assertEquals(1, TestSupport.count("select ID from qihua_noticeinfo where Subject = '停电通知' and SendFlag = 1"));
        // No stored notice references the removed file in localDocFile, while the notice itself
        // was still sent.
        assertEquals(0, TestSupport.count("select ID from qihua_noticeinfo where localDocFile like '%plan.doc%'"));
    }
}
