/*
 * Tests the minute editor and the minute list, working on a sent notice seeded with local ID 5 and
 * server ID 77. With the "noticeId" extra set to 77, the editor fills its fields from that notice
 * and sends. The result is checked in three places: the started list screen, the toast and a row
 * in qihua_confnoticesummary. A blank editor instead gets its notice from AssociateNoticeActivity
 * by result and its receivers from the static ChooseSelection list. The last test checks that a
 * delete confirmed after a list reload does not hit the row that has newly arrived.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.AssociateNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Write the minutes of a meeting notice (from the notice's page, extra noticeId) and
 * send them (CreateConfNoticeSummary ... SendConfNoticeSummary, event 200033).
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingMinutesTest {

    /**
     * Editor opened on notice 77 in setUp; the blank-editor test builds its own instead.
     */
    private AddMinuteActivity editor;

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // A sent meeting notice (server id 77) to 李四.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, SendFlag, SendStatus,"
                + " recvusers, starttime, joinplace, CreateTime) values (5, 77, 2, 1, '季度例会', 1, 0, '1002',"
                + " '2030-01-02 09:30:00', '三楼', '2029-12-30 10:00:00')");
        Intent intent = new Intent().putExtra("noticeId", 77);
        editor = Robolectric.buildActivity(AddMinuteActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void minuteOfANoticeIsSent() throws Exception {
        // Subject, time, place and receivers come from the notice.
        assertEquals("季度例会", ((TextView) editor.findViewById(R.id.minute_title)).getText().toString());
        // The notice's starttime is shown to the minute: '2030-01-02 09:30:00' becomes "2030-01-02
        // 09:30".
        assertEquals("2030-01-02 09:30", ((TextView) editor.findViewById(R.id.minute_start)).getText().toString());
        assertEquals("季度例会", ((TextView) editor.findViewById(R.id.relative_notice_name)).getText().toString());
        // The receiver names are shown with a leading space, so one receiver reads " 李四".
        assertEquals(" 李四", ((TextView) editor.findViewById(R.id.fsfw_name)).getText().toString());

        ((TextView) editor.findViewById(R.id.minute_join_content)).setText("张三、李四");
        ((TextView) editor.findViewById(R.id.minute_edit_content)).setText("确定了季度计划");
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        // Sending finishes later than the tap, so the test waits for the next started screen
        // before taking it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MeetingMinutesActivity.class.getName(), next.getComponent().getClassName());
        // fromValue 100 is the same marker the notice editor sends after a successful send.
        assertEquals(100, next.getIntExtra("fromValue", 0));
        assertEquals("发送成功", TestSupport.toast());
        // The stored row mixes typed values, the content and the attendees, with values taken from
        // the notice: its place 三楼, its receivers 1002 and server ID 77.
        assertEquals(1, TestSupport.count("select ID from qihua_confnoticesummary where noticeid = 77"
                + " and subject = '季度例会' and content = '确定了季度计划' and JoinUser = '张三、李四'"
                + " and joinPlace = '三楼' and recvusers = '1002' and SendFlag = 1 and draftflag = 0"));

        // The written list shows it.
        MeetingMinutesActivity list = Robolectric.buildActivity(MeetingMinutesActivity.class, next).setup().get();
        final ListView written = (ListView) list.findViewById(R.id.lv_message_right);
        // Counts only the adapter rows, without headers and footers: exactly the one minute just
        // sent.
        assertTrue(TestSupport.waitFor(() -> written.getCount() - written.getHeaderViewsCount()
                - written.getFooterViewsCount() == 1));
    }

    @Test
    public void minuteWithoutContentIsRefused() {
        // Nothing has been typed, so the send is refused with a toast, no screen starts and no row
        // is written.
        TestSupport.tap(editor, "发送");
        assertEquals("请输入内容", TestSupport.toast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, TestSupport.count("select ID from qihua_confnoticesummary"));
    }

    @Test
    public void newMinuteTakesTheChosenNotice() throws Exception {
        // Built with no "noticeId" extra, so every field must come from the chooser.
        final AddMinuteActivity blank = Robolectric.buildActivity(AddMinuteActivity.class).setup().get();
        TestSupport.tap(blank, "关联通知");
        Intent request = shadowOf(blank).getNextStartedActivityForResult().intent;
        assertEquals(AssociateNoticeActivity.class.getName(), request.getComponent().getClassName());

        // The chooser lists sent meeting notices that have no minute yet.
        AssociateNoticeActivity chooser = Robolectric.buildActivity(AssociateNoticeActivity.class, request).setup().get();
        final ListView notices = (ListView) chooser.findViewById(R.id.associate_list);
        assertTrue(TestSupport.waitFor(() -> notices.getCount() - notices.getHeaderViewsCount()
                - notices.getFooterViewsCount() == 1));
        // Adapter positions include the header views, so the first data row is at
        // getHeaderViewsCount().
        View row = notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices);
        row.findViewById(R.id.checkBox).performClick();
        chooser.findViewById(R.id.title_layout_rightRel).performClick();
        // The chooser answers with the notice's local ID 5, not its server ID 77.
        assertEquals(5, shadowOf(chooser).getResultIntent().getIntExtra("associateId", 0));

        shadowOf(blank).receiveResult(request, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("季度例会", ((TextView) blank.findViewById(R.id.relative_notice_name)).getText().toString());
        assertEquals("季度例会", ((TextView) blank.findViewById(R.id.minute_title)).getText().toString());
        assertEquals("三楼", ((TextView) blank.findViewById(R.id.minute_address)).getText().toString());

        // The scope comes back from the chooser through ChooseSelection, request 12.
        TestSupport.tap(blank, "发送范围");
        assertTrue(TestSupport.waitFor(() -> shadowOf(blank).peekNextStartedActivityForResult() != null));
        Intent scope = shadowOf(blank).getNextStartedActivityForResult().intent;
        assertEquals(Message_Choose.class.getName(), scope.getComponent().getClassName());
        // The scope screen's result carries no data (null below); the editor reads the static
        // ChooseSelection.selectedUsers instead, so that list is set before receiveResult.
        ChooseSelection.selectedUsers = new ArrayList<>();
        ChooseSelection.selectedUsers.add(blank.dbSevice.getUserById(1002));
        shadowOf(blank).receiveResult(scope, Activity.RESULT_OK, null);
        assertEquals(" 李四", ((TextView) blank.findViewById(R.id.fsfw_name)).getText().toString());
    }

    @Test
    public void deleteConfirmedAfterAReloadSparesTheNewMinute() throws Exception {
        // A read minute received for the notice.
        TestSupport.sql("insert into qihua_confnoticesummary (ID, ServID, noticeid, subject, RecvFlag, SeeFlag, curtime)"
                + " values (11, 11, 77, '季度例会纪要', 1, 1, '2029-12-31 10:00:00')");
        MeetingMinutesActivity screen = Robolectric.buildActivity(MeetingMinutesActivity.class).setup().get();
        final ListView received = (ListView) screen.findViewById(R.id.lv_message_left);
        assertTrue(TestSupport.waitFor(() -> received.getCount() - received.getHeaderViewsCount() == 1));
        int first = received.getHeaderViewsCount();
        // The long-click listener is called directly with the first data position, which opens the
        // delete confirmation.
        received.getOnItemLongClickListener().onItemLongClick(received, null, first, first);

        // A newer minute comes in while the dialog is open; the list reloads with it on top.
        TestSupport.sql("insert into qihua_confnoticesummary (ID, ServID, noticeid, subject, RecvFlag, SeeFlag, curtime)"
                + " values (12, 12, 77, '年度总结纪要', 1, 1, '2030-01-05 10:00:00')");
        // Event 100004 makes the list reload; the wait below proves it by the count rising to 2.
        QIhuaAPP.getInstance().getQihuaJni().HanderRecvMsg(100004, 0, 0, "", "", "");
        assertTrue(TestSupport.waitFor(() -> received.getCount() - received.getHeaderViewsCount() == 2));
        TestSupport.confirmDialog();
        // The confirmed delete must leave row 12, now at the pressed position, with Deleted = 0.
        assertEquals(0, TestSupport.intValue("select Deleted from qihua_confnoticesummary where ID = 12"));
    }
}
