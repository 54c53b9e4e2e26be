/*
 * Drives the phone-notice detail page end to end under Robolectric, against rows written straight
 * into the local tables. Each test inserts a qihua_telnotify row, opens the detail page through
 * open with that notice, taps buttons, and then checks both the text on screen and the database.
 * setUp signs in with users 1002 and 1003 and returns the engine handle that the recording test
 * uses to listen for file events. The sender test follows each page the detail starts (recipients,
 * replies, answer status) by building it from the intent the detail queued.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.soft.telNotice.FsfwActivity;
import com.ixvivik.qihua.soft.telNotice.JoinStatusActivity;
import com.ixvivik.qihua.soft.telNotice.ReplyActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.utils.Constent;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone-notice page: the receiver's answer (not attend with a reason, undecided),
 * the recording (download, play, cancel), and the sender's recipients, replies, answer-status tabs
 * and re-notify.
 */
@RunWith(RobolectricTestRunner.class)
public class TelNoticeDetailTest {

    /**
     * Engine handle from signIn, kept so the recording test can add its file-event callback and
     * remove it again at the end.
     */
    private QihuaJni jni;

    @Before
    public void setUp() {
        jni = TestSupport.signIn(1002, "李四", 1003, "王五");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Builds the detail page with the notice read from row id and passed under the extra
     * "TelNotice", then waits before handing the page back.
     */
    private static TelNoticeDetailActivity open(int id) throws Exception {
        TelNoticeDetailActivity detail = Robolectric.buildActivity(TelNoticeDetailActivity.class,
                new Intent().putExtra("TelNotice", TestSupport.telNotice(id))).setup().get();
        // The condition never holds, so this returns only once waitFor gives up; its result is
        // dropped, and the pause just gives the page's startup work time to run before the test
        // touches it.
        TestSupport.waitFor(() -> false);
        return detail;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void receiverDeclinesWithAReasonThenChangesToUndecided() throws Exception {
        // The receiver 13800000001, the number the answer checks below look for, sits in both
        // NotReceive and NotDecide, with NeedAnswer 1 and a StopTime far ahead, so the answer
        // buttons the test taps are live.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime,"
                + " RecvFlag, NeedAnswer, StopTime, NotReceive, NotDecide) values (3, 3, '年会', '13800000001', '13900001002',"
                + " '李四', '2030-01-01 09:00:00', 1, 1, '2099-01-01 00:00:00', '13800000001', '13800000001')");
        final TelNoticeDetailActivity detail = open(3);

        TestSupport.tap(detail, "不参加");
        // Declining opens a dialog whose content field takes the reason; 发布 submits it.
        AlertDialog reject = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reject.getWindow().findViewById(R.id.content)).setText("出差");
        TestSupport.tap(reject, "发布");
        // Both the mychoice label and a reply row of MsgType 1 holding the reason must appear, so
        // the decline is both shown and stored.
        assertTrue(TestSupport.waitFor(() -> "不参加".equals(text(detail, R.id.mychoice))));
        assertEquals(1, TestSupport.count("select ID from qihua_telnotifyreply where MsgID = 3 and MsgType = 1"
                + " and SendContent = '出差'"));

        // After 修改选择 and 待定, the row must hold mychoide 3, keep the number in NotDecide and have
        // NotJoin empty, so the earlier decline is undone rather than kept alongside the new
        // choice.
        TestSupport.tap(detail, "修改选择");
        TestSupport.tap(detail, "待定");
        assertTrue(TestSupport.waitFor(() -> "待定".equals(text(detail, R.id.mychoice))));
        assertEquals(1, TestSupport.count("select ID from qihua_telnotify where ID = 3 and mychoide = 3"
                + " and NotDecide = '13800000001' and ifnull(NotJoin, '') = ''"));
    }

    @Test
    public void recordingIsDownloadedPlayedAndCancelled() throws Exception {
        // The server's copy of the recording; the engine fetches it into the audio folder.
        File served = File.createTempFile("served", ".mp3");
        // Writes 1024 zero bytes so the served file exists and has content for the engine to
        // fetch.
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write(new byte[1024]);
        }
        // The path the page is expected to play from: the audio folder followed by the served
        // file's name.
        File cached = new File(Constent.AUDIO_PATH + served.getName());
        // Gives Robolectric's shadow player a 3000 ms duration and no preparation delay for that
        // path, so playing the cached copy has a length to progress through.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // StopTime is empty and audioduration is 3, matching the 3000 ms registered above.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, SendUser, SendName, CreateTime, RecvFlag,"
                + " StopTime, audiofile, audioduration) values (5, 5, '停水', '13900001002', '李四', '2030-01-01 09:00:00', 1,"
                + " '', '" + served.getAbsolutePath() + "', 3)");
        final List<int[]> fileEvents = new ArrayList<>();
        // Records the status and dialog of each event whose id is 100204; every other callback is
        // ignored.
        CommonCallBack files = (id, status, dialog, a1, a2, a3) -> {
            if (id == 100204) {
                fileEvents.add(new int[] {status, dialog});
            }
        };
        // Registered before the page opens so that no file event from the first tap is missed.
        jni.addCallback(files);
        TelNoticeDetailActivity detail = open(5);
        final ProgressBar bar = (ProgressBar) detail.findViewById(R.id.audio_progress);

        // Tapped: the engine fetches the file into the audio folder, reports it complete, and it plays.
        detail.findViewById(R.id.audio_image).performClick();
        // A status-0 event with a non-zero id marks the finished fetch. The 1500 ms of main-looper
        // time that follows is half of the 3000 ms clip, so the progress bar must have moved.
        assertTrue(TestSupport.waitFor(() -> fileId(fileEvents, 0) != 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue("progress " + bar.getProgress(), bar.getProgress() > 0);
        // Tapping again while the clip plays must bring the bar back to 0.
        detail.findViewById(R.id.audio_image).performClick();
        assertEquals(0, bar.getProgress());

        // The server's file is gone: the download does not complete; a second tap cancels that
        // download (not file 0).
        assertTrue(cached.delete() && served.delete());
        // Cleared so the status lookups below see only events from the new download.
        fileEvents.clear();
        detail.findViewById(R.id.audio_image).performClick();
        assertTrue(TestSupport.waitFor(() -> fileId(fileEvents, 1) != 0));
        // Id of the pending download, taken from its first status-1 event with a non-zero id.
        final int download = fileId(fileEvents, 1);
        detail.findViewById(R.id.audio_image).performClick();
        // Passes only when two status-1 events carry that same id: the one already seen and the
        // one after the cancelling tap. A cancel reported for id 0 would never meet this
        // condition.
        assertTrue(TestSupport.waitFor(
                () -> fileEvents.stream().filter(e -> e[0] == 1 && e[1] == download).count() == 2));
        jni.removeCallBack(files);
    }

    /** Id of the first file event with this status and a non-zero id, 0 when none. */
    private static int fileId(List<int[]> events, int status) {
        // Scans a copy because the callback can add to events while this loop runs; the first
        // match wins, and the 0 returned when nothing matches is what the waitFor loops keep
        // polling past.
        for (int[] e : new ArrayList<>(events)) {
            if (e[0] == status && e[1] != 0) {
                return e[1];
            }
        }
        return 0;
    }

    @Test
    public void senderSeesRecipientsRepliesAndAnswerStatusAndNotifiesAgain() throws Exception {
        // Sender row: the two RecvUsers are split, one in Received and one in NotReceive, and one
        // reply of MsgType 0 already exists.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime,"
                + " sendflag, RecvFlag, NeedAnswer, StopTime, Received, NotReceive) values (4, 4, '停电', '13900001002,13900001003',"
                + " '13800000001', '张三', '2030-01-01 09:00:00', 1, 0, 0, '', '13900001002', '13900001003')");
        TestSupport.sql("insert into qihua_telnotifyreply (MsgID, MsgType, account, SendContent, CreateTime)"
                + " values (4, 0, '13900001002', '收到', '2030-01-01 10:00:00')");
        TelNoticeDetailActivity detail = open(4);
        // One of two receivers reached gives 接通(1/2), and the single reply gives 回复 1.
        assertEquals("接通(1/2)", text(detail, R.id.join_count));
        assertEquals("回复 1", text(detail, R.id.reply_count));

        detail.findViewById(R.id.fsfw).performClick();
        // Builds the recipients page from the intent the detail queued; once loading finishes, its
        // list must show both RecvUsers, with header and footer rows not counted.
        FsfwActivity fsfw = Robolectric.buildActivity(FsfwActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        final ListView recipients = (ListView) fsfw.findViewById(R.id.fsfw_list);
        assertTrue(TestSupport.waitFor(() -> recipients.getAdapter().getCount()
                - recipients.getHeaderViewsCount() - recipients.getFooterViewsCount() == 2));

        detail.findViewById(R.id.reply_parent).performClick();
        ReplyActivity replies = Robolectric.buildActivity(ReplyActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        final ListView replyList = (ListView) replies.findViewById(R.id.reply_list);
        assertTrue(TestSupport.waitFor(() -> replyList.getAdapter().getCount()
                - replyList.getHeaderViewsCount() - replyList.getFooterViewsCount() == 1));
        ((EditText) replies.findViewById(R.id.reply_content)).setText("好的");
        // Sending 好的 must add a second row to the list and a second MsgType 0 reply to the table.
        TestSupport.tap(replies, "发送");
        assertTrue(TestSupport.waitFor(() -> replyList.getAdapter().getCount()
                - replyList.getHeaderViewsCount() - replyList.getFooterViewsCount() == 2));
        assertEquals(2, TestSupport.count("select ID from qihua_telnotifyreply where MsgID = 4 and MsgType = 0"));

        detail.findViewById(R.id.join_parent).performClick();
        // The status page is started for a result, so its intent is taken from the for-result
        // queue.
        Intent statusIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        JoinStatusActivity status = Robolectric.buildActivity(JoinStatusActivity.class, statusIntent).setup().get();
        TabPageIndicator tabs = (TabPageIndicator) status.findViewById(R.id.indicator);
        // The tab counts follow the data: one number in NotReceive and one in Received.
        assertTrue(TestSupport.find(tabs, "未接通(1)") != null);
        assertTrue(TestSupport.find(tabs, "已接通(1)") != null);
        // Re-notify asks for confirmation, and the 已发送 toast is awaited only after the
        // confirmation is accepted.
        TestSupport.tap(status, "再次通知");
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> "已发送".equals(TestSupport.toast())));
    }
}
