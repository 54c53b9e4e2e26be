/*
 * Exercises the meeting notice editor. fill types the fields, answers the receiver chooser by
 * setting ChooseSelection before handing back an empty result, and drains the started intents. The
 * tests then send and check the started list screen, the toast and the stored row, or check that
 * an empty place is refused.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.select.ChooseSelection;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Write a meeting notice and send it; it then shows in "我编写的". */
@RunWith(RobolectricTestRunner.class)
public class MeetingNoticeTest {

    private AddMeetingNoticeActivity editor;

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
        // Opens the editor with a "title" extra and a noticeType of 300.
        Intent intent = new Intent().putExtra("title", "通知").putExtra("noticeType", 300);
        editor = Robolectric.buildActivity(AddMeetingNoticeActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private void fill(String place) throws Exception {
        // 86400000 ms is 24 hours, so both times fall a day after now and are formatted down to
        // the minute.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        ((TextView) editor.findViewById(R.id.edit_tongzhi)).setText("季度例会");
        ((TextView) editor.findViewById(R.id.edit_content)).setText("三楼会议室讨论季度计划");
        ((TextView) editor.findViewById(R.id.message_address)).setText(place);
        ((TextView) editor.findViewById(R.id.start_time)).setText(tomorrow);
        ((TextView) editor.findViewById(R.id.answer_time)).setText(tomorrow);
        // Recipients come back from the chooser through ChooseSelection, request 12.
        TestSupport.tap(editor, "发送范围");
        // The chooser starts after a delay; this wait is not asserted, and the read below takes
        // the pending result request.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        UserInfor li = editor.dbSevice.getUserById(1002);
        ChooseSelection.selectedUsers = new ArrayList<>();
        ChooseSelection.selectedUsers.add(li);
        // The result data is null; the editor picks up the receivers from the static list set just
        // above.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, null);
        // Empties the started-activity queue, so later reads, including the assertNull in
        // missingPlaceIsRefused, see only what sending starts.
        while (shadowOf(editor).getNextStartedActivity() != null) {
            // the chooser itself
        }
    }

    @Test
    public void sentNoticeShowsInWrittenList() throws Exception {
        fill("三楼");
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();

        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(MeetingNoticeActivity.class.getName(), next.getComponent().getClassName());
        // A fromValue of 100 marks the arrival on the list screen from a successful send.
        assertEquals(100, next.getIntExtra("fromValue", 0));
        assertEquals("发送成功", TestSupport.toast());
        // Sent, not a draft (the send and save actions were swapped).
        assertEquals(1, TestSupport.count("select ID from qihua_noticeinfo where Subject = '季度例会'"
                + " and subtype = 1 and SendFlag = 1 and draftflag = 0 and recvusers = '1002' and joinplace = '三楼'"));

        final MeetingNoticeActivity list = Robolectric.buildActivity(MeetingNoticeActivity.class, next).setup().get();
        // The list opened from that intent must show the new notice under the written tab.
        final ListView written = (ListView) list.findViewById(R.id.lv_message_right);
        assertTrue(TestSupport.waitFor(() -> written.getCount() - written.getHeaderViewsCount()
                - written.getFooterViewsCount() == 1));
    }

    @Test
    public void missingPlaceIsRefused() throws Exception {
        // The place is the only field left empty; the refusal shows a toast and leaves
        // qihua_noticeinfo with no rows.
        fill("");
        TestSupport.tap(editor, "发送");
        assertEquals("请输入地点", TestSupport.toast());
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, TestSupport.count("select ID from qihua_noticeinfo"));
    }
}
