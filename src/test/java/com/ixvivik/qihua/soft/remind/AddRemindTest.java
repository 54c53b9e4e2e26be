/*
 * Exercises the reminder editor AddRemindActivity as the user reaches it from the reminder list.
 * openEditor() builds RemindActivity, taps its add button and builds the editor from the Intent it
 * started. It keeps the list's controller in the reminders field so that send() can deliver the
 * editor's follow-up Intent to that same list instance. chooseReceivers() hands users back through
 * the static ChooseSelection.selectedUsers, and pick() chooses from the latest popup window.
 * send() taps, confirms and checks the toast. Results are checked in the editor's views, in
 * qihua_sendremind and qihua_reminddetail, and on the list's sent page.
 */
package com.ixvivik.qihua.soft.remind;

import static com.ixvivik.qihua.TestSupport.ME;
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
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Writing a reminder (text, receivers, times, voice) and sending it. */
@RunWith(RobolectricTestRunner.class)
public class AddRemindTest {

    @Before
    public void setUp() {
        // Shares RemindListTest's setup, which also registers the default voice's three-second
        // length with ShadowMediaPlayer for the playback check below.
        RemindListTest.setUpReminders();
    }

    @After
    public void tearDown() {
        RemindListTest.tearDownReminders();
    }

    /**
     * Set only by openEditor() and read by send(), so send() works only on an editor that
     * openEditor() produced.
     */
    private ActivityController<RemindActivity> reminders;

    /** The reminder list's add button opens the editor for a standalone reminder. */
    private AddRemindActivity openEditor() {
        reminders = Robolectric.buildActivity(RemindActivity.class).setup();
        RemindActivity list = reminders.get();
        list.findViewById(R.id.remind_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AddRemindActivity.class.getName(), intent.getComponent().getClassName());
        // The add button marks the editor with type 1; a sent standalone reminder is stored with
        // RemindType 1.
        assertEquals(1, intent.getIntExtra("type", 0));
        return Robolectric.buildActivity(AddRemindActivity.class, intent).setup().get();
    }

    /** Picks the receivers the way the chooser hands them back. */
    private void chooseReceivers(AddRemindActivity editor, int... ids) throws Exception {
        TestSupport.tap(editor, "发送范围");
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Message_Choose.class.getName(), chooser.getComponent().getClassName());
        assertEquals("remind", chooser.getStringExtra("fromType"));
        ArrayList<UserInfor> users = new ArrayList<>();
        for (int id : ids) {
            users.add(QIhuaAPP.getInstance().getDatabaseHelper().getUserById(id));
        }
        ChooseSelection.selectedUsers = users;
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent());
    }

    /** Taps an option in the drop-down list a spinner row opened. */
    static void pick(String option) {
        // Reads the latest popup window app-wide, so it must be called right after the click that
        // opened the spinner's list. Items are matched with String.equals, and the matching
        // position is clicked with a null view. An absent option throws AssertionError.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView().findViewById(R.id.spinner_list);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i))) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /**
     * Taps 发送, confirms the prompt and waits for the editor to start RemindActivity with fromValue
     * 100. It then checks the success toast and returns the list activity that received the new
     * Intent.
     */
    private RemindActivity send(AddRemindActivity editor) throws Exception {
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();
        assertTrue(TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(RemindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, next.getIntExtra("fromValue", 0));
        assertEquals("发送成功", TestSupport.toast());
        // RemindActivity is singleTask: the list under the editor gets the intent
        reminders.pause().newIntent(next).resume();
        return reminders.get();
    }

    @Test
    public void sentReminderShowsInSentList() throws Exception {
        AddRemindActivity editor = openEditor();
        // I am a receiver from the start
        assertEquals(" 张三", ((TextView) editor.findViewById(R.id.fsfw_name)).getText().toString());
        ((TextView) editor.findViewById(R.id.remind_description)).setText("下午三点交周报");
        chooseReceivers(editor, ME, 1002);
        // Two chosen ids give a count of "2人".
        assertEquals("2人", ((TextView) editor.findViewById(R.id.fsfw_person_count)).getText().toString());

        RemindActivity list = send(editor);
        // RecvUsers joins the chosen ids with a comma in pick order. As the phone/popup test below
        // shows, method 1 is the popup kind and RemintTime '0' means now. The editor's single
        // default row is therefore stored as a popup reminder sent at once.
        assertEquals(1, TestSupport.count("select ID from qihua_sendremind where Subject = '下午三点交周报'"
                + " and RecvUsers = '" + ME + ",1002' and RemindType = 1 and RemintTime = '0' and sendfail = 0"));
        assertEquals(1, TestSupport.count("select ID from qihua_reminddetail where method = 1"));

        // the sent page is shown
        assertTrue(list.findViewById(R.id.remind_sent).isSelected());
        // The sent page holds the one reminder just written.
        ListView sent = RemindListTest.page(list, 1);
        assertEquals(1, RemindListTest.rows(sent));
        Sendremind row = (Sendremind) RemindListTest.row(sent, 0);
        assertEquals("下午三点交周报", row.Subject);
    }

    @Test
    public void emptyTextIsRefused() {
        AddRemindActivity editor = openEditor();
        TestSupport.tap(editor, "发送");
        assertEquals("请输入内容", TestSupport.toast());
        // An empty text is refused before any screen is started or any row is written.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(0, TestSupport.count("select ID from qihua_sendremind"));
    }

    @Test
    public void phoneRowSendsTheVoiceAndCustomTimeRowItsTime() throws Exception {
        AddRemindActivity editor = openEditor();
        ((TextView) editor.findViewById(R.id.remind_description)).setText("九点视频会");
        // QihuaSpinner holds one child per reminder time row. In each row, qihua_spinner2 opens
        // the method options and qihua_spinner1 the time options.
        QihuaSpinner rows = (QihuaSpinner) editor.findViewById(R.id.qihua_spinner);
        // first row: phone call now; the default voice is taken
        rows.getChildAt(0).findViewById(R.id.qihua_spinner2).performClick();
        pick("电话提醒");
        assertEquals(View.VISIBLE, editor.findViewById(R.id.luyin_content).getVisibility());
        assertEquals("默认录音", ((TextView) editor.findViewById(R.id.tv_content)).getText().toString());
        // its play button plays it
        editor.findViewById(R.id.record_image_img).performClick();
        // Starting playback swaps the play image's drawable for an AnimationDrawable.
        assertTrue(((android.widget.ImageView) editor.findViewById(R.id.record_image_img)).getDrawable()
                instanceof android.graphics.drawable.AnimationDrawable);
        // second row: popup at a time picked in the calendar
        TestSupport.tap(editor, "添加提醒");
        rows.getChildAt(1).findViewById(R.id.qihua_spinner1).performClick();
        pick("自定义");
        // Choosing "自定义" opens a picker dialog. Its 确定 button writes the chosen time into the row
        // as yyyy-MM-dd HH:mm.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestSupport.find(picker.getWindow().getDecorView(), "确定").performClick();
        String picked = ((TextView) rows.getChildAt(1).findViewById(R.id.qihua_spinner_text1)).getText().toString();
        assertTrue(picked, picked.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

        send(editor);
        String voice = RemindAudioHelper.getDefaultAudioPath();
        // Each time row becomes its own qihua_sendremind row with the same subject. The phone row
        // is stored with time '0' and the default voice path as audiofile.
        assertEquals(1, TestSupport.count("select ID from qihua_sendremind where Subject = '九点视频会'"
                + " and RemintTime = '0' and audiofile = '" + voice + "'"));
        // The picked minute-precision time is stored with ":00" appended.
        assertEquals(1, TestSupport.count("select ID from qihua_sendremind where Subject = '九点视频会'"
                + " and RemintTime = '" + picked + ":00'"));
        // The detail rows carry the method per time: 2 for the phone row at '0' and 1 for the
        // popup row at the picked time.
        assertEquals(1, TestSupport.count("select ID from qihua_reminddetail where method = 2 and starttime = '0'"));
        assertEquals(1, TestSupport.count("select ID from qihua_reminddetail where method = 1 and starttime = '"
                + picked + ":00'"));
    }

    @Test
    public void noReceiversIsRefused() throws Exception {
        AddRemindActivity editor = openEditor();
        ((TextView) editor.findViewById(R.id.remind_description)).setText("下午三点交周报");
        // An empty receiver list is handed back, so sending stops at the 请选择发送范围 toast and nothing
        // is stored.
        chooseReceivers(editor);
        TestSupport.tap(editor, "发送");
        assertEquals("请选择发送范围", TestSupport.toast());
        assertEquals(0, TestSupport.count("select ID from qihua_sendremind"));
    }

    @Test
    public void atMostFiveTimes() {
        AddRemindActivity editor = openEditor();
        // The editor starts with one row, so four taps reach five rows and the fifth tap is
        // refused with the toast.
        for (int i = 0; i < 5; i++) {
            TestSupport.tap(editor, "添加提醒");
        }
        assertEquals(5, ((QihuaSpinner) editor.findViewById(R.id.qihua_spinner)).getItemCount());
        assertEquals("最多创建5条提醒", TestSupport.toast());
    }
}
