/*
 * Walks from the apps tab's calendar to a schedule's detail, then to its shared-with list and to
 * editing it. calendarFromAppsTab opens the main screen, taps the soft tab, starts the
 * icon_richeng item, and returns the calendar screen once its view exists and the latest dialog
 * has closed. The detail and the editor are started for result, so the test hands results back
 * with receiveResult. This makes the detail and then the day list show the renamed schedule.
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
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.menu.MenuItem2;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleShareUserListActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.view.DragGridView;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the apps tab's calendar to a schedule's detail: the people it is shared with, and the
 * sender editing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDetailTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Each step waits on or asserts what the next one needs: grid items before the click, the
     * started splash intent, then a built calendar with its dialog no longer showing.
     */
    private static ScheduleSplashActivity calendarFromAppsTab() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("loginFlag", true);
        InformationActivity main = TestSupport.open(InformationActivity.class, start);
        main.findViewById(R.id.tab_soft).performClick();
        DragGridView grid = (DragGridView) main.findViewById(R.id.dragGridView);
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are matched by iconName. If none match, nothing starts and the next assertion
            // fails.
            if (((MenuItem2) grid.getAdapter().getItem(i)).iconName.equals("icon_richeng")) {
                grid.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleSplashActivity.class.getName(), next.getComponent().getClassName());
        ScheduleSplashActivity splash = TestSupport.open(ScheduleSplashActivity.class, next);
        CalendarViewPager pager = splash.findViewById(R.id.viewpager_schedule_calendar);
        assertTrue(TestSupport.waitFor(() -> pager.getCalendarView() != null
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        return splash;
    }

    private static int rows(ListView list) {
        // Counts data rows only: an adapter count of 4 with one header and one footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list row with this name and returns the screen it starts. */
    private static Intent tapUser(ScheduleShareUserListActivity page, ListView list, String name) {
        // Only data rows are checked, from the first position after the headers up to the footers.
        // Because getText returns a CharSequence, the name is compared with contentEquals.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.txtNameDept)).getText())) {
                list.performItemClick(row, i, i);
                return shadowOf(page).getNextStartedActivity();
            }
        }
        // Reaching this line means no row showed the name, so the test fails with the name in the
        // message.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void sharedWithListAndEditFromDetail() throws Exception {
        // The schedule runs 23:00 to 23:30 today, so it appears in today's day list when the
        // calendar opens.
        LocalDate today = LocalDate.now();
        TestSupport.sql("insert into Qihua_schedule (ServID, Subject, Content, RecvUser, SendUserID, SendName, StartTime,"
                + " StopTime, CreateTime, RepeatType, RepeatText, RemindType, RemindText, EndText, SendFlag, RecvFlag)"
                + " values (77, '评审', '带电脑', '1001,1002', " + TestSupport.ME + ", '张三', '" + today + " 23:00:00', '"
                + today + " 23:30:00', '" + today + " 08:00:00', 0, '', 0, '', '', 1, 1)");

        ScheduleSplashActivity splash = calendarFromAppsTab();
        ListView day = splash.findViewById(R.id.listview_schedule_data);
        assertEquals(1, day.getAdapter().getCount());
        // The click listener is called directly with a null view at position 0, the only row.
        day.getOnItemClickListener().onItemClick(day, null, 0, 0);
        // The detail is started for result, which lets the splash get a result later and refresh
        // its day list.
        ShadowActivity.IntentForResult toDetail = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ScheduleDetailActivity.class.getName(), toDetail.intent.getComponent().getClassName());

        ScheduleDetailActivity detail = TestSupport.open(ScheduleDetailActivity.class, toDetail.intent);
        assertEquals("评审", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        // The two IDs in RecvUser '1001,1002' give 2人 and two grid cells.
        assertEquals("2人", ((TextView) detail.findViewById(R.id.share_person)).getText().toString());
        assertEquals(2, ((android.widget.GridView) detail.findViewById(R.id.gridView_schedule)).getAdapter().getCount());

        // Shared with: both users; each opens their own card.
        detail.findViewById(R.id.share_parent).performClick();
        Intent toShared = shadowOf(detail).getNextStartedActivity();
        // The shared-with screen receives RecvUser as it is stored, not a parsed list.
        assertEquals("1001,1002", toShared.getStringExtra("userIds"));
        ScheduleShareUserListActivity shared = TestSupport.open(ScheduleShareUserListActivity.class, toShared);
        ListView users = shared.findViewById(R.id.lv_all);
        assertEquals(2, rows(users));
        Intent other = tapUser(shared, users, "李四");
        // 李四 opens the other-user card, which carries 1002's account; 张三, the sender
        // TestSupport.ME, opens the personal info screen.
        assertEquals(UserInforAcitvity.class.getName(), other.getComponent().getClassName());
        assertEquals("13900001002", ((UserInfor) other.getSerializableExtra("User")).Account);
        Intent self = tapUser(shared, users, "张三");
        assertEquals(PersonalInfoActivity.class.getName(), self.getComponent().getClassName());

        // Edit: the sender renames it; the detail and the calendar's day list show the new name.
        detail.findViewById(R.id.iv_more).performClick();
        TestSupport.tapPopupRow("编辑");
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ScheduleAddActivity.class.getName(), toEdit.intent.getComponent().getClassName());
        ScheduleAddActivity edit = TestSupport.open(ScheduleAddActivity.class, toEdit.intent);
        assertEquals("编辑日程", ((TextView) edit.findViewById(R.id.title_layout_title)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("评审会");
        edit.findViewById(R.id.title_layout_rightRel_send).performClick();
        TestSupport.confirmDialog();
        // Saving asks for confirmation, then the editor finishes with result code 0 once the row
        // holds the new subject and keeps content and recipients.
        assertTrue(TestSupport.waitFor(edit::isFinishing));
        assertEquals(0, shadowOf(edit).getResultCode());
        assertEquals(1, TestSupport.count("select ID from Qihua_schedule where ServID = 77 and Subject = '评审会'"
                + " and Content = '带电脑' and RecvUser = '1001,1002'"));

        // The results are delivered in order, editor to detail and then detail to splash, and each
        // screen reloads the renamed subject.
        shadowOf(detail).receiveResult(toEdit.intent, 0, null);
        assertEquals("评审会", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        shadowOf(splash).receiveResult(toDetail.intent, 0, null);
        View row = day.getAdapter().getView(0, null, day);
        assertEquals("评审会", ((TextView) row.findViewById(R.id.textview_schedule_item_title)).getText().toString());
    }
}
