/*
 * Covers the add screen's repeat and reminder pickers, each a separate activity started for a
 * result. Every sub-screen is built by Robolectric from the intent the shadow recorded, and its
 * result intent is handed back with receiveResult, so the chain page → repeat setting → repeat
 * finish → page is wired by hand in that order. The first test also reopens the repeat picker to
 * check that the earlier end condition travels in the intent, then saves and checks every chosen
 * field in Qihua_schedule. The second test does the same for a custom reminder time.
 */
package com.ixvivik.qihua.soft.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.soft.schedule.activities.RemindViewActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleAddActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatFinishActivity;
import com.ixvivik.qihua.soft.schedule.activities.ScheduleRepeatSettingActivity;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A weekly repeat with an end condition and a reminder chosen on their own screens, sent with the
 * new schedule; choosing the repeat again starts from the end condition chosen before.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRepeatRemindTest {

    @Before
    public void setUp() {
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /** Ticks the check box of the row with this text, the way a tap on it does. */
    private static void tick(Adapter adapter, ListView parent, String text) {
        // Rows are built fresh with getView and a null convert view, and the click goes to the
        // row's checkbox, so it reaches whatever listener getView attached there; the first row
        // whose textview_repeat_name matches wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            if (text.contentEquals(((TextView) row.findViewById(R.id.textview_repeat_name)).getText())) {
                row.findViewById(R.id.checkbox_repeat).performClick();
                return;
            }
        }
        // Fails with the missing label, so a renamed option shows up as this error rather than as
        // a later mismatch.
        throw new AssertionError("no row " + text);
    }

    private static ListView weekList(ScheduleRepeatSettingActivity repeat) {
        // The weekday list is the first child of ll_repeat_container; it is looked up again on
        // each call and only after "每周重复" is ticked, which is when the test expects it to be
        // there.
        return (ListView) ((android.view.ViewGroup) repeat.findViewById(R.id.ll_repeat_container)).getChildAt(0);
    }

    @Test
    public void weeklyRepeatAndReminderAreSentWithTheSchedule() throws Exception {
        Intent open = new Intent().putExtra("date", LocalDate.now().toString());
        ScheduleAddActivity page = Robolectric.buildActivity(ScheduleAddActivity.class, open).setup().get();
        // Before any change, the reminder shows the default label.
        assertEquals("事件发生时提醒", ((TextView) page.findViewById(R.id.tv_remind)).getText().toString());

        // Repeat: weekly on Monday and Wednesday, ending after 3 times.
        page.findViewById(R.id.repetition_parent).performClick();
        ShadowActivity.IntentForResult toRepeat = shadowOf(page).getNextStartedActivityForResult();
        ScheduleRepeatSettingActivity repeat = Robolectric.buildActivity(ScheduleRepeatSettingActivity.class, toRepeat.intent).setup().get();
        ListView kinds = repeat.findViewById(R.id.listview_schedule_repeat);
        tick(kinds.getAdapter(), kinds, "每周重复");
        tick(weekList(repeat).getAdapter(), weekList(repeat), "周一");
        tick(weekList(repeat).getAdapter(), weekList(repeat), "周三");
        assertEquals("每周一、周三重复", ((TextView) repeat.findViewById(R.id.textview_repeat_info)).getText().toString());
        TestSupport.tap(repeat, "确定");

        ShadowActivity.IntentForResult toEnd = shadowOf(repeat).getNextStartedActivityForResult();
        assertEquals(ScheduleRepeatFinishActivity.class.getName(), toEnd.intent.getComponent().getClassName());
        ScheduleRepeatFinishActivity end = Robolectric.buildActivity(ScheduleRepeatFinishActivity.class, toEnd.intent).setup().get();
        // Choosing the count ending and confirming while the count field is still empty leaves the
        // screen open; only after "3" is entered does the next confirm finish it.
        TestSupport.tap(end, "按次数结束");
        TestSupport.tap(end, "确定");
        assertTrue(!end.isFinishing());
        ((EditText) end.findViewById(R.id.repeat_finish_count_edt)).setText("3");
        TestSupport.tap(end, "确定");
        assertTrue(end.isFinishing());
        // The result code 0 passed here and below is RESULT_CANCELED, so these steps pass only
        // while the receiving screens read the result intent without checking for RESULT_OK.
        shadowOf(repeat).receiveResult(toEnd.intent, 0, shadowOf(end).getResultIntent());
        // Receiving the end result makes the repeat screen finish with its own result.
        assertTrue(repeat.isFinishing());
        Intent repeatResult = shadowOf(repeat).getResultIntent();
        // Monday and Wednesday are stored as weekday numbers, giving "1,3"; the same text is
        // checked in the saved row below.
        assertEquals("1,3", repeatResult.getStringExtra("repeatText"));
        shadowOf(page).receiveResult(toRepeat.intent, 0, repeatResult);
        assertEquals("每周一、周三重复", ((TextView) page.findViewById(R.id.tv_repetition)).getText().toString());
        assertEquals("3次", ((TextView) page.findViewById(R.id.tv_finish_repetition)).getText().toString());

        // Reminder: 30 minutes before.
        page.findViewById(R.id.remind_parent).performClick();
        ShadowActivity.IntentForResult toRemind = shadowOf(page).getNextStartedActivityForResult();
        RemindViewActivity remind = Robolectric.buildActivity(RemindViewActivity.class, toRemind.intent).setup().get();
        ListView choices = remind.findViewById(R.id.remind_list);
        // Row index 3 is the option whose result is RemindType 2 with text "30", shown on the page
        // as "30分钟前".
        choices.getAdapter().getView(3, null, choices).performClick();
        // The title bar's right button sets the result that is read next.
        remind.findViewById(R.id.title_layout_rightRel).performClick();
        Intent remindResult = shadowOf(remind).getResultIntent();
        assertEquals(2, remindResult.getIntExtra("RemindType", -1));
        assertEquals("30", remindResult.getStringExtra("RemindText"));
        shadowOf(page).receiveResult(toRemind.intent, 0, remindResult);
        assertEquals("30分钟前", ((TextView) page.findViewById(R.id.tv_remind)).getText().toString());

        // Choosing the repeat again opens the end screen on "3 times".
        page.findViewById(R.id.repetition_parent).performClick();
        Intent again = shadowOf(page).getNextStartedActivityForResult().intent;
        ScheduleRepeatSettingActivity repeat2 = Robolectric.buildActivity(ScheduleRepeatSettingActivity.class, again).setup().get();
        // Confirming without changing the kind goes straight to the end screen, whose intent
        // already carries EndType 1 and EndText "3" from the first round.
        TestSupport.tap(repeat2, "确定");
        Intent end2 = shadowOf(repeat2).getNextStartedActivityForResult().intent;
        assertEquals(1, end2.getIntExtra("EndType", 0));
        assertEquals("3", end2.getStringExtra("EndText"));
        // Finished without a result, so the page keeps the values it already has.
        repeat2.finish();

        ((EditText) page.findViewById(R.id.edit_name)).setText("站会");
        page.findViewById(R.id.title_layout_rightRel_send).performClick();
        // Sending asks for confirmation; its OK button is found in the latest dialog's window.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(TestSupport.waitFor(page::isFinishing));
        // SendFlag 1 together with each chosen value shows that the repeat, end and reminder
        // choices all reached the stored row.
        assertEquals(1, TestSupport.count("select ID from Qihua_schedule where Subject = '站会'"
                + " and RepeatType = 1 and RepeatText = '1,3' and EndType = 1 and EndText = '3'"
                + " and RemindType = 2 and RemindText = '30' and SendFlag = 1"));
    }

    @Test
    public void customReminderTimeIsPickedAndShownAgain() throws Exception {
        ScheduleAddActivity page = Robolectric.buildActivity(ScheduleAddActivity.class,
                new Intent().putExtra("date", LocalDate.now().toString())).setup().get();
        page.findViewById(R.id.remind_parent).performClick();
        ShadowActivity.IntentForResult toRemind = shadowOf(page).getNextStartedActivityForResult();
        RemindViewActivity remind = Robolectric.buildActivity(RemindViewActivity.class, toRemind.intent).setup().get();
        ListView choices = remind.findViewById(R.id.remind_list);
        // Row index 8 is the custom time option; tapping it opens a dialog whose "确定" accepts the
        // preset time.
        View custom = choices.getAdapter().getView(8, null, choices);
        custom.performClick();
        TestSupport.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        String time = ((TextView) custom.findViewById(R.id.tvtime)).getText().toString();
        // The time depends on the clock, so only its yyyy-MM-dd HH:mm shape is checked; the value
        // itself is the failure message.
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        remind.findViewById(R.id.title_layout_rightRel).performClick();
        Intent result = shadowOf(remind).getResultIntent();
        // A custom reminder is RemindType 3, and its RemindText is the picked time as shown.
        assertEquals(3, result.getIntExtra("RemindType", -1));
        assertEquals(time, result.getStringExtra("RemindText"));
        shadowOf(page).receiveResult(toRemind.intent, 0, result);
        assertEquals(time, ((TextView) page.findViewById(R.id.tv_remind)).getText().toString());

        // Opened again, the custom row is the chosen one and shows the time.
        page.findViewById(R.id.remind_parent).performClick();
        Intent again = shadowOf(page).getNextStartedActivityForResult().intent;
        RemindViewActivity remind2 = Robolectric.buildActivity(RemindViewActivity.class, again).setup().get();
        ListView choices2 = remind2.findViewById(R.id.remind_list);
        View custom2 = choices2.getAdapter().getView(8, null, choices2);
        // Reopened with the page's current choice, the picker checks the custom row again and
        // shows the same time.
        assertTrue(((android.widget.CheckBox) custom2.findViewById(R.id.Check1)).isChecked());
        assertEquals(time, ((TextView) custom2.findViewById(R.id.tvtime)).getText().toString());
        remind2.finish();

        ((EditText) page.findViewById(R.id.edit_name)).setText("复盘");
        page.findViewById(R.id.title_layout_rightRel_send).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(TestSupport.waitFor(page::isFinishing));
        // The time is put straight into the SQL; the regex above has already ruled out quotes in
        // it.
        assertEquals(1, TestSupport.count("select ID from Qihua_schedule where Subject = '复盘'"
                + " and RemindType = 3 and RemindText = '" + time + "'"));
    }
}
