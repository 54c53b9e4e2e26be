/*
 * Drives the schedule reminder flow end to end in Robolectric as signed-in user 1002. A schedule
 * saved from the add screen writes one row to Qihua_schremind, the messages tab lists one entry
 * that starts ScheduleRemindListActivity, and that list starts ScheduleDetailActivity for the
 * reminder. The steps must run in this order: opening the detail is what sets SeeFlag, and the
 * revoke is written straight to the database afterwards, so the list sees it only after the pause
 * and resume that reload it. Started intents are read from the shadow's queue rather than
 * launched, so each next screen is built by hand from the recorded intent.
 */
package com.ixvivik.qihua.soft.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRemindListActivity;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A schedule shared with me that starts now reminds me at once: the reminder shows on the messages
 * tab, in the reminders list (unread until opened), and a revoked schedule's reminder no longer
 * opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRemindListTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        // The exact counts asserted below (one reminder row, one messages entry) need every test
        // to begin without rows left by another.
        TestSupport.tearDown();
    }

    @Test
    public void reminderOfAScheduleStartingNowIsListedAndOpensIt() throws Exception {
        // A new schedule starts now and reminds when it starts (the editor's defaults).
        ScheduleAddActivity add = TestSupport.open(ScheduleAddActivity.class,
                new Intent().putExtra("date", LocalDate.now().toString()));
        ((EditText) add.findViewById(R.id.edit_name)).setText("站会");
        add.findViewById(R.id.title_layout_rightRel_send).performClick();
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(add::isFinishing));
        // Polled with waitFor instead of read once, so the test does not depend on the reminder
        // row being written before the page starts finishing.
        assertTrue(TestSupport.waitFor(() -> TestSupport.count("select ID from Qihua_schremind") == 1));

        // Messages tab: the schedule reminders row opens the list.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("loginFlag", true);
        InformationActivity main = TestSupport.open(InformationActivity.class, start);
        ListView messages = main.findViewById(R.id.listview);
        // Adapter counts include header and footer views, so they are subtracted; with one header
        // and no footer, a count of 2 means one data row.
        assertTrue(TestSupport.waitFor(() -> messages.getAdapter() != null
                && messages.getAdapter().getCount() - messages.getHeaderViewsCount() - messages.getFooterViewsCount() == 1));
        // The first data row sits after the headers, so its adapter position equals the header
        // count.
        int pos = messages.getHeaderViewsCount();
        messages.performItemClick(messages.getAdapter().getView(pos, null, messages), pos, 0);
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleRemindListActivity.class.getName(), toList.getComponent().getClassName());

        // The controller is kept so the same activity can later be paused and resumed to reload
        // its list.
        ActivityController<ScheduleRemindListActivity> controller = Robolectric.buildActivity(ScheduleRemindListActivity.class, toList).setup();
        ScheduleRemindListActivity reminders = controller.get();
        ListView list = reminders.findViewById(R.id.schedule_list);
        int first = list.getHeaderViewsCount();
        assertEquals(1, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("站会", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
        // Before the reminder is opened, its row shows the unread mark.
        assertEquals(View.VISIBLE, row.findViewById(R.id.flow_no_read).getVisibility());

        list.performItemClick(row, first, 0);
        Intent toDetail = shadowOf(reminders).getNextStartedActivity();
        assertEquals(ScheduleDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("站会", ((Schedule) toDetail.getSerializableExtra("schedule")).Subject);
        // Opening the detail sets SeeFlag to 1 on the single reminder row.
        assertEquals(1, TestSupport.intValue("select SeeFlag from Qihua_schremind"));

        // Revoked by its sender: marked in the list and no longer opened.
        TestSupport.sql("update Qihua_schedule set RevokeFlag = 1");
        // Pausing and resuming reloads the list so it reads the RevokeFlag written by the SQL
        // above; the row view is then rebuilt, because the old one still holds the earlier state.
        controller.pause().resume();
        row = list.getAdapter().getView(first, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.flow_no_read).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.schedule_state).getVisibility());
        list.performItemClick(row, first, 0);
        // Drains every intent the tap started; none of them may target the detail screen.
        for (Intent started; (started = shadowOf(reminders).getNextStartedActivity()) != null; ) {
            assertTrue(!ScheduleDetailActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        assertEquals("该日程已被删除，不可看", TestSupport.toast());
        controller.pause().stop().destroy();
    }
}
