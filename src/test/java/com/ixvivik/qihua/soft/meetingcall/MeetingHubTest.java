/*
 * Checks the meeting hub: unread counts come from rows inserted into the notice and minute tables,
 * and each button starts the matching screen or closes the hub. The two taps are read back in
 * order from the hub's shadow, and each read removes the intent it returns.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingManagerActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The meeting hub (apps tab "会议管理") leads to meeting notices and minutes. */
@RunWith(RobolectricTestRunner.class)
public class MeetingHubTest {

    @Before
    public void setUp() {
        // Signs in with the default account, since the seeded rows name no user.
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void hubShowsUnreadAndOpensNoticesAndMinutes() {
        // One unread received meeting notice and one unread received minute.
        TestSupport.sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, RecvFlag, SeeFlag)"
                + " values (1, 1, 2, 1, '周会', 1, 0)");
        // RecvFlag 1 with SeeFlag 0 marks the row as received and unread; Deleted 0 and draftflag
        // 0 keep it counted. Each table gives one unread row, so each badge reads "1".
        TestSupport.sql("insert into qihua_confnoticesummary (ID, ServID, subject, RecvFlag, SeeFlag, Deleted,"
                + " SendStatus, draftflag) values (1, 1, '周会纪要', 1, 0, 0, 0, 0)");

        MeetingManagerActivity hub = Robolectric.buildActivity(MeetingManagerActivity.class).setup().get();
        assertEquals("1", ((TextView) hub.findViewById(R.id.meeting_manager_notice_count)).getText().toString());
        assertEquals("1", ((TextView) hub.findViewById(R.id.meeting_manager_minutes_count)).getText().toString());

        TestSupport.tap(hub, "会议通知");
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MeetingNoticeActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.tap(hub, "会议纪要");
        // The notice intent was taken at the previous read, so this read returns the minutes
        // screen.
        next = shadowOf(hub).getNextStartedActivity();
        assertEquals(MeetingMinutesActivity.class.getName(), next.getComponent().getClassName());

        TestSupport.tap(hub, "返回");
        assertTrue(hub.isFinishing());
    }
}
