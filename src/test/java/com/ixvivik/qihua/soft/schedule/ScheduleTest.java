/*
 * Tests the schedule calendar, add and detail screens under Robolectric as user 1002, mostly by
 * seeding Qihua_schedule with raw SQL through schedule() and then reading the drawn calendar. The
 * helpers walk the calendar's view tree, treating a day cell as a LinearLayout that directly holds
 * a tvDayView. daysMarked collects cells by the drawable resource their background was built from,
 * and cell() finds one clickable cell by its day number. Each test opens the calendar through
 * openCalendar(), which waits for its dialog to have been dismissed before anything is read.
 */
package com.ixvivik.qihua.soft.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleDetailActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleSplashActivity;
import com.ixvivik.qihua.soft.schedule.calendar.CollapseCalendarView;
import com.ixvivik.qihua.soft.schedule.calendar.improve.CalendarViewPager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.widget.DayView;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedule: the calendar marks the days that have schedules, a new schedule is sent and then
 * shows on its day, and the sender deletes one from its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Before
    public void setUp() {
        TestSupport.signIn(1002, "李四");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private static ScheduleSplashActivity openCalendar() throws Exception {
        // Waits until the pager has a calendar view and a dialog has been shown and then closed
        // again.
        ScheduleSplashActivity splash = Robolectric.buildActivity(ScheduleSplashActivity.class).setup().get();
        CalendarViewPager pager = splash.findViewById(R.id.viewpager_schedule_calendar);
        assertTrue(TestSupport.waitFor(() -> pager.getCalendarView() != null
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        return splash;
    }

    /** Day cells of the shown page whose background was made from this drawable. */
    private static List<String> daysMarked(ScheduleSplashActivity splash, int drawable) {
        CalendarViewPager pager = splash.findViewById(R.id.viewpager_schedule_calendar);
        List<String> days = new ArrayList<>();
        collect(pager.getCalendarView(), drawable, days);
        return days;
    }

    private static void collect(View view, int drawable, List<String> days) {
        // findViewById also matches inside descendants, so the parent check keeps only the view
        // that holds tvDayView directly, not an ancestor row or page; other ViewGroups are
        // searched child by child, and plain views end the walk.
        View dayText = view.findViewById(R.id.tvDayView);
        if (view instanceof LinearLayout && dayText != null && dayText.getParent() == view) {
            Drawable bg = view.getBackground();
            // Backgrounds are compared by the resource id Robolectric records for the drawable, so
            // a cell counts only if its background was created from exactly this drawable; the
            // days come out in layout order.
            if (bg != null && shadowOf(bg).getCreatedFromResId() == drawable) {
                days.add(((DayView) dayText).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), drawable, days);
            }
        }
    }

    /** The day cell of the shown page for this day of the month (not a greyed other-month day). */
    private static View cell(ScheduleSplashActivity splash, int dayOfMonth) {
        CalendarViewPager pager = splash.findViewById(R.id.viewpager_schedule_calendar);
        List<View> cells = new ArrayList<>();
        // A month page can also show days of the neighbouring months, so one day number can match
        // more than one cell.
        findCells(pager.getCalendarView(), String.valueOf(dayOfMonth), cells);
        for (View c : cells) {
            // A cell is taken if its day text has the normal colour or it has any background,
            // which also admits a selected or marked day whose colour may differ; the first such
            // cell in layout order is returned.
            if (((DayView) c.findViewById(R.id.tvDayView)).getCurrentTextColor()
                    == splash.getResources().getColor(R.color.cal_text_normal)
                    || c.getBackground() != null) {
                return c;
            }
        }
        throw new AssertionError("no cell " + dayOfMonth);
    }

    private static void findCells(View view, String text, List<View> cells) {
        View dayText = view.findViewById(R.id.tvDayView);
        if (view instanceof LinearLayout && dayText != null && dayText.getParent() == view) {
            if (text.contentEquals(((DayView) dayText).getText())) {
                cells.add(view);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findCells(((ViewGroup) view).getChildAt(i), text, cells);
            }
        }
    }

    /**
     * Inserts a row directly, with a random ServID from 1 to 100000, RepeatType 0 and RecvFlag 1;
     * SendFlag is 1 only when the sender is TestSupport.ME. Values are spliced into the SQL, so
     * subjects and user lists must not contain quotes.
     */
    private static void schedule(String subject, int sender, String recv, String start, String stop) {
        TestSupport.sql("insert into Qihua_schedule (ServID, Subject, Content, RecvUser, SendUserID, SendName,"
                + " StartTime, StopTime, RepeatType, RepeatText, SendFlag, RecvFlag, SendStatus, RevokeFlag, Deleted, DeleteMe, RemindType, RemindText)"
                + " values (" + (int) (Math.random() * 100000 + 1) + ", '" + subject + "', '', '" + recv + "', " + sender
                + ", 'x', '" + start + "', '" + stop + "', 0, '', " + (sender == TestSupport.ME ? 1 : 0)
                + ", 1, 0, 0, 0, 0, 0, '')");
    }

    @Test
    public void calendarMarksOwnAndOthersSchedules() throws Exception {
        LocalDate today = LocalDate.now();
        // Keeps each seeded day off today, whose cell carries the selected background instead of a
        // mark. Run on the 3rd, the own schedule goes to the 4th; on any other day it goes to the
        // 3rd. The other schedule likewise uses the 20th or the 21st.
        LocalDate own = today.getDayOfMonth() == 3 ? today.withDayOfMonth(4) : today.withDayOfMonth(3);
        LocalDate other = today.getDayOfMonth() == 20 ? today.withDayOfMonth(21) : today.withDayOfMonth(20);
        schedule("自己的", TestSupport.ME, "1001", own + " 09:00:00", own + " 10:00:00");
        schedule("别人的", 1002, "1001,1002", other + " 09:00:00", other + " 10:00:00");
        // Sent by 1002 to 1002 alone, on the own schedule's day; the orange list must still hold
        // only the other day.
        schedule("不给我的", 1002, "1002", own + " 11:00:00", own + " 12:00:00");

        ScheduleSplashActivity splash = openCalendar();
        // An own schedule marks its day blue, and one received from another user marks its day
        // orange.
        assertEquals(List.of(String.valueOf(own.getDayOfMonth())), daysMarked(splash, R.drawable.schedule_day_blue));
        assertEquals(List.of(String.valueOf(other.getDayOfMonth())), daysMarked(splash, R.drawable.schedule_day_orange));
    }

    @Test
    public void weeklyScheduleIsMarkedOnItsWeekdaysFromItsStart() throws Exception {
        LocalDate today = LocalDate.now();
        schedule("例会", TestSupport.ME, "1001", today + " 09:00:00", today + " 10:00:00");
        // Weekly on weekdays 1 and 3, which are Joda's numbers for Monday and Wednesday.
        TestSupport.sql("update Qihua_schedule set RepeatType = 1, RepeatText = '1,3' where Subject = '例会'");

        ScheduleSplashActivity splash = openCalendar();
        List<String> expected = new ArrayList<>();
        // Expected days run from tomorrow to the end of this month; today is left out because its
        // cell is selected, and earlier days are not marked. Example: today being Monday the 10th
        // of a 30-day month gives 12, 17, 19, 24 and 26; on the month's last day the list is
        // empty.
        for (LocalDate d = today.plusDays(1); d.getMonthOfYear() == today.getMonthOfYear(); d = d.plusDays(1)) {
            if (d.getDayOfWeek() == 1 || d.getDayOfWeek() == 3) {
                expected.add(String.valueOf(d.getDayOfMonth()));
            }
        }
        assertEquals(expected, daysMarked(splash, R.drawable.schedule_day_blue));
    }

    @Test
    public void dragUpShowsOneWeekAndBackToMonthRestoresTheMonth() throws Exception {
        ScheduleSplashActivity splash = openCalendar();
        CalendarViewPager pager = splash.findViewById(R.id.viewpager_schedule_calendar);
        CollapseCalendarView calendar = pager.getCalendarView();
        View back = splash.findViewById(R.id.schedule_back_month_parent);
        assertEquals(View.GONE, back.getVisibility());

        // Simulates an upward drag starting 5 px above the calendar's bottom edge: a down, then
        // moves 20, 60 and 120 px up, 16 ms apart, then the release at 80 ms.
        long t = SystemClock.uptimeMillis();
        float x = calendar.getWidth() / 2f, y = calendar.getHeight() - 5;
        float[] path = {y, y - 20, y - 60, y - 120};
        for (int i = 0; i < path.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, path[i], 0);
            calendar.dispatchTouchEvent(e);
            e.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y - 120, 0);
        calendar.dispatchTouchEvent(up);
        up.recycle();
        // The condition is always true and the result is not asserted; the call is made only for
        // what waitFor does before returning.
        TestSupport.waitFor(() -> true);

        // In week mode the back-to-month control appears, and today stays the only selected cell.
        assertEquals(CalendarManager.State.WEEK, pager.getCalendarView().getManager().getState());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(List.of(String.valueOf(LocalDate.now().getDayOfMonth())),
                daysMarked(splash, R.drawable.schedule_day_selected));

        splash.findViewById(R.id.textview_schedule_back_month).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(CalendarManager.State.MONTH, pager.getCalendarView().getManager().getState());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void newScheduleIsSentAndShowsOnItsDay() throws Exception {
        ScheduleSplashActivity splash = openCalendar();
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        assertEquals(List.of(today), daysMarked(splash, R.drawable.schedule_day_selected));

        // The title button starts the add screen for a result, with today's date as the "date"
        // extra.
        splash.findViewById(R.id.title_layout_rightRel).performClick();
        ShadowActivity.IntentForResult add = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(ScheduleAddActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(LocalDate.now().toString(), add.intent.getStringExtra("date"));

        ScheduleAddActivity page = Robolectric.buildActivity(ScheduleAddActivity.class, add.intent).setup().get();
        page.findViewById(R.id.title_layout_rightRel_send).performClick();
        // Sending without a name saves nothing.
        assertEquals(0, TestSupport.count("select ID from Qihua_schedule"));

        ((EditText) page.findViewById(R.id.edit_name)).setText("周会");
        ((EditText) page.findViewById(R.id.edit_content)).setText("三楼会议室");
        page.findViewById(R.id.title_layout_rightRel_send).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(TestSupport.waitFor(page::isFinishing));
        // The page finishes with result code 0, which is RESULT_CANCELED.
        assertEquals(0, shadowOf(page).getResultCode());
        // Fields not set on the page show their defaults in the saved row: receiver "1001",
        // RemindType 1 and a start time on today's date.
        assertEquals(1, TestSupport.count("select ID from Qihua_schedule where Subject = '周会'"
                + " and Content = '三楼会议室' and RecvUser = '1001' and SendFlag = 1 and RemindType = 1"
                + " and StartTime like '" + LocalDate.now() + " %'"));

        // Passing the add result back makes the splash list the day's schedules, which now hold
        // the new one.
        shadowOf(splash).receiveResult(add.intent, 0, null);
        ListView list = splash.findViewById(R.id.listview_schedule_data);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("周会", ((TextView) row.findViewById(R.id.textview_schedule_item_title)).getText().toString());

        // Tapping another day of the month lists that day; today keeps its mark.
        LocalDate now = LocalDate.now();
        // Any day other than today: the 1st, or the 2nd when today is the 1st.
        int other = now.getDayOfMonth() == 1 ? 2 : 1;
        cell(splash, other).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(0, list.getAdapter().getCount());
        // The tapped day takes the selected background, and today falls back to the today mark.
        assertEquals(List.of(String.valueOf(other)), daysMarked(splash, R.drawable.schedule_day_selected));
        assertEquals(List.of(today), daysMarked(splash, R.drawable.schedule_day_today_blue));
    }

    @Test
    public void senderDeletesScheduleFromItsDetail() throws Exception {
        LocalDate day = LocalDate.now().plusDays(1);
        schedule("评审", TestSupport.ME, "1001,1002", day + " 14:00:00", day + " 15:00:00");
        // Read back through the DAO, so the intent carries a Schedule whose ID is the inserted
        // row's, which the checks below query.
        Schedule row = ScheduleDao.getInstance().getSentList().get(0);
        Intent intent = new Intent().putExtra("schedule", row);
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, intent).setup().get();

        // The more button opens a popup window; its "删除" item is looked up in the application's
        // latest popup.
        detail.findViewById(R.id.iv_more).performClick();
        View delete = TestSupport.find(
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        assertNotNull(delete);
        delete.performClick();
        // Deleting asks for confirmation first.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();

        assertTrue(TestSupport.waitFor(detail::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        // Deletion by the sender keeps the row and sets both Deleted and RevokeFlag, so both are
        // read from the same ID.
        assertEquals(1, TestSupport.intValue("select Deleted from Qihua_schedule where ID = " + row.ID));
        assertEquals(1, TestSupport.intValue("select RevokeFlag from Qihua_schedule where ID = " + row.ID));
    }
}
