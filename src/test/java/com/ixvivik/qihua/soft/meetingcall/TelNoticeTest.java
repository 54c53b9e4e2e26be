/*
 * Covers the phone-notice list, the notice editor and a receiver's join answer through
 * Robolectric, working on qihua_telnotify rows that are either written directly or produced by the
 * screens. list picks a TelNoticeFragment by its "type" argument, and rows counts only data rows
 * so header and footer views don't skew the checks. Sending, whether from a draft or a new notice,
 * is checked three ways: the started TelNoticeActivity intent, the 发送成功 toast and the stored row.
 * tearDown clears the shadow microphone source as well as the sign-in.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.soft.telNotice.AddTelNoticeActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.soft.telNotice.TelNoticeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** Phone notices (the server phones the receivers and plays a recording). */
@RunWith(RobolectricTestRunner.class)
public class TelNoticeTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        // Clears any source set on Robolectric's ShadowAudioRecord so recorded input from one test
        // cannot reach the next.
        ShadowAudioRecord.clearSource();
        TestSupport.tearDown();
    }

    /** The list of the page showing notices of this type (0 received, 1 sent). */
    private static ListView list(TelNoticeActivity activity, int type) {
        // Scans every attached fragment and throws AssertionError when no TelNoticeFragment has
        // that type, instead of returning null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Assumes each TelNoticeFragment has arguments; one without them would throw
            // NullPointerException here.
            if (f instanceof TelNoticeFragment && f.getArguments().getInt("type") == type) {
                return (ListView) f.getView().findViewById(R.id.tel_notice_list);
            }
        }
        throw new AssertionError("no page of type " + type);
    }

    private static int rows(ListView list) {
        // getCount includes header and footer views, so both are subtracted. With one header, two
        // notices and no footer, getCount is 3 and this returns 2.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void receivedNoticesListSearchAndOpen() throws Exception {
        // Two received notices (RecvFlag 1) from the same sender that differ only in subject and
        // time, so the search below has one to keep and one to drop.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, SendUser, SendName, CreateTime, RecvFlag)"
                + " values (1, 1, '消防演练', '13900001002', '李四', '2030-01-01 09:00:00', 1)");
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, SendUser, SendName, CreateTime, RecvFlag)"
                + " values (2, 2, '年会通知', '13900001002', '李四', '2030-01-02 09:00:00', 1)");
        TelNoticeActivity activity = Robolectric.buildActivity(TelNoticeActivity.class).setup().get();
        final ListView received = list(activity, 0);
        assertTrue(TestSupport.waitFor(() -> rows(received) == 2));

        ((TextView) activity.findViewById(R.id.phone_notice_search)).setText("年会");
        assertTrue(TestSupport.waitFor(() -> rows(received) == 1));

        // The first data row sits right after the header views; clicking it must start the detail
        // page with that notice serialized under "TelNotice".
        int pos = received.getHeaderViewsCount();
        received.performItemClick(received.getAdapter().getView(pos, null, received), pos, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TelNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("年会通知", ((TelNotice) next.getSerializableExtra("TelNotice")).Subject);
    }

    @Test
    public void draftIsSentAndShowsInSentList() throws Exception {
        File audio = File.createTempFile("tel", ".mp3");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[2048]);
        }
        // Draft row with draftflag and sendflag both 1 and a recall every 300 seconds, once. Its
        // recording is a 2048-byte temp file with a duration of 3.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, RecvUsers, CreateTime, audiofile,"
                + " audioduration, RepeatInteval, RepeatTimes, draftflag, sendflag) values (9, 9, '停电通知', '13900001002',"
                + " '2030-01-01 09:00:00', '" + audio.getAbsolutePath() + "', 3, 300, 1, 1, 1)");
        TelNotice draft = TestSupport.telNotice(9);
        final AddTelNoticeActivity editor = Robolectric.buildActivity(AddTelNoticeActivity.class,
                new Intent().putExtra("TelNotice", draft)).setup().get();
        final TextView receivers = (TextView) editor.findViewById(R.id.fsfw_name);
        // Waits until the editor has turned RecvUsers 13900001002 into a name containing 李四 before
        // sending.
        assertTrue(TestSupport.waitFor(() -> receivers.getText().toString().contains("李四")));

        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        // peek leaves the intent queued, so getNextStartedActivity can still take it on the next
        // line.
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(TelNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("发送成功", TestSupport.toast());
        // The edited draft is replaced by the sent notice.
        assertEquals(1, TestSupport.intValue("select Deleted from qihua_telnotify where ID = 9"));
        assertEquals(1, TestSupport.count("select ID from qihua_telnotify where Subject = '停电通知'"
                + " and sendflag = 1 and draftflag = 0 and Deleted = 0 and RecvUsers = '13900001002'"
                + " and RepeatInteval = 300 and RepeatTimes = 1"));

        // The sent page of the list built from that intent must show the one sent notice.
        TelNoticeActivity activity = Robolectric.buildActivity(TelNoticeActivity.class, next).setup().get();
        final ListView sent = list(activity, 1);
        assertTrue(TestSupport.waitFor(() -> rows(sent) == 1));
    }

    /** A new notice with its recall settings left as shown (every 5 minutes, twice) is sent. */
    @Test
    public void newNoticeIsSentWithTheShownRecall() throws Exception {
        TestSupport.microphoneHearsATone();
        TelNoticeActivity list = Robolectric.buildActivity(TelNoticeActivity.class).setup().get();
        list.findViewById(R.id.phone_notice_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        final AddTelNoticeActivity editor = Robolectric.buildActivity(AddTelNoticeActivity.class, add).setup().get();
        ((TextView) editor.findViewById(R.id.phone_notice_title)).setText("停电通知");

        // 发送范围 must start Message_Choose; the test waits until that start is queued before reading
        // it.
        TestSupport.tap(editor, "发送范围");
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Message_Choose.class.getName(), chooser.getComponent().getClassName());
        // The result intent is empty, so the chosen user reaches the editor only through the
        // static ChooseSelection.selectedUsers, which has to be set before the result is
        // delivered.
        ChooseSelection.selectedUsers = new ArrayList<>(Collections.singletonList(
                QIhuaAPP.getInstance().getDatabaseHelper().getUserById(1002)));
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent());

        // held for a second, then let go: the recording is kept
        View hold = editor.findViewById(R.id.btn_luyin);
        // The real 600 ms sleep and the 1100 ms looper advance keep the button down past a second;
        // the further 600 ms after release lets the release be handled.
        TestSupport.touch(hold, MotionEvent.ACTION_DOWN);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestSupport.touch(hold, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final TextView tip = (TextView) editor.findViewById(R.id.tv_luyintishi);
        // The tip reading 重录 shows that the recording was kept.
        assertTrue(TestSupport.waitFor(() -> "重录".equals(tip.getText().toString())));

        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        assertEquals("发送成功", TestSupport.toast());
        // The recall left as shown, every 5 minutes, is stored as 5 × 60 = 300 in RepeatInteval,
        // and twice is stored as RepeatTimes 2.
        assertEquals(1, TestSupport.count("select ID from qihua_telnotify where Subject = '停电通知' and sendflag = 1"
                + " and RecvUsers = '13900001002' and RepeatInteval = 300 and RepeatTimes = 2"));
    }

    @Test
    public void noticeWithoutReceiversIsRefused() {
        // With no receivers chosen, sending must stop at the 请选择发送范围 toast, start no page and
        // write no row.
        AddTelNoticeActivity editor = Robolectric.buildActivity(AddTelNoticeActivity.class).setup().get();
        ((TextView) editor.findViewById(R.id.phone_notice_title)).setText("停电通知");
        TestSupport.tap(editor, "发送");
        assertEquals("请选择发送范围", TestSupport.toast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, TestSupport.count("select ID from qihua_telnotify"));
    }

    @Test
    public void receiverAnswersJoin() throws Exception {
        // Same pending-answer row as in the detail test: the receiver's number is in NotReceive
        // and NotDecide, and NeedAnswer is 1.
        TestSupport.sql("insert into qihua_telnotify (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime,"
                + " RecvFlag, NeedAnswer, StopTime, NotReceive, NotDecide) values (3, 3, '年会', '13800000001', '13900001002',"
                + " '李四', '2030-01-01 09:00:00', 1, 1, '2099-01-01 00:00:00', '13800000001', '13800000001')");
        TelNoticeDetailActivity detail = Robolectric.buildActivity(TelNoticeDetailActivity.class,
                new Intent().putExtra("TelNotice", TestSupport.telNotice(3))).setup().get();
        // The condition never holds, so the full wait lets the page finish loading before 参加 is
        // tapped.
        TestSupport.waitFor(() -> false);
        TestSupport.tap(detail, "参加");
        final TextView choice = (TextView) detail.findViewById(R.id.mychoice);
        assertTrue(TestSupport.waitFor(() -> "参加".equals(choice.getText().toString())));
        // Joining sets mychoide to 1, moves the number into Joined and empties NotDecide.
        assertEquals(1, TestSupport.count("select ID from qihua_telnotify where ID = 3 and mychoide = 1"
                + " and Joined = '13800000001' and ifnull(NotDecide, '') = ''"));
    }
}
