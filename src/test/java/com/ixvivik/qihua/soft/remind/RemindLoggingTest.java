/*
 * Robolectric tests of the 提醒 menu on a notice's web page. For a notice with no reminders, the
 * menu opens AddRemindActivity, and sending writes a qihua_sendremind row. Once reminders exist,
 * the menu opens RemindLoggingActivity, which lists them, links to the people reminded and to
 * adding another, and allows at most five. A meeting notice (subtype 1) first needs the page's
 * onJsPrompt answer before it opens a meeting-type editor. Every test builds on RemindListTest's
 * setup and cleanup plus notice row ID 7 / ServID 70, and reaches the menu through
 * remindFromNoticePage.
 */
package com.ixvivik.qihua.soft.remind;

import static com.ixvivik.qihua.TestSupport.count;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * 提醒 on a notice's page writes the first reminder of that notice, and afterwards
 * shows the notice's reminder log.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindLoggingTest {

    /**
     * The same URL is stored in the notice row, passed as key_intowebviewpage and handed to
     * onPageFinished, so all three must stay equal.
     */
    private static final String URL = "http://notice.example/notice/detail.do?id=70";

    @Before
    public void setUp() {
        // RemindListTest's fixture runs before the notice row is added, and its matching cleanup
        // runs in tearDown.
        RemindListTest.setUpReminders();
        // a notice I sent to 李四
        sql("insert into qihua_noticeinfo (ID, ServID, Type, subtype, Subject, Summary, content, URL, Senduser, sendname,"
                + " recvusers, CreateTime, toptime, SendFlag, RecvFlag, SendStatus, SeeFlag) values (7, 70, 2, 0, '停电通知',"
                + " '周六停电', '', '" + URL + "', '" + TestSupport.ACCOUNT + "', '张三', '1002',"
                + " '2026-12-15 10:00:00', '', 1, 0, 0, 1)");
    }

    @After
    public void tearDown() {
        RemindListTest.tearDownReminders();
    }

    /** The notice's page, menu 提醒; returns the screen it opens. */
    private Intent remindFromNoticePage() {
        // The lookup uses local ID 7, not ServID 70; the loaded Notice travels as the "data"
        // extra.
        Notice notice = QIhuaAPP.getInstance().getDatabaseHelper().getNotice(7);
        Intent intent = new Intent().putExtra("key_intowebviewpage", URL).putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // onPageFinished is called directly, so the page behaves as if the URL had loaded before
        // its menu is used.
        page.onPageFinished(null, URL);
        page.findViewById(R.id.title_layout_right_more).performClick();
        TestSupport.tapPopupRow("提醒");
        // This takes the activity the menu started, or null if none was started.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * Inserts one reminder for notice ServID 70 (NotifyId), with ID and ServID both equal to id,
     * plus one detail row for member 1002 with membercount 1. The hour is built as "0" + id, so id
     * must be 1 to 9: id 2 gives '2026-12-16 02:00:00'. An endflag of 1 shows as 已提醒 in the log
     * and 0 as 未提醒.
     */
    private void sentReminder(int id, int endflag) {
        sql("insert into qihua_sendremind (ID, ServID, Subject, RecvUsers, SendUser, SendName, CreateTime, RemindType,"
                + " NotifyId, NotifyWho, RemintTime, StopTime, sendfail) values (" + id + ", " + id + ", '', '', '"
                + TestSupport.ACCOUNT + "', '张三', '2026-12-15 11:00:00', 2, 70, 2, '2026-12-16 0" + id + ":00:00', '', 0)");
        sql("insert into qihua_reminddetail (ID, ServID, starttime, sendtime, method, endflag, member, membercount)"
                + " values (" + id + ", " + id + ", '2026-12-16 0" + id + ":00:00', '', 1, " + endflag + ", '1002', 1)");
    }

    @Test
    public void firstReminderOfANoticeIsWritten() throws Exception {
        Intent next = remindFromNoticePage();
        // With no reminders yet for this notice, the menu goes straight to the editor, and type 2
        // marks it as a notice reminder.
        assertEquals(AddRemindActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, next).setup().get();
        assertEquals("通知提醒", ((TextView) editor.findViewById(R.id.title_layout_title)).getText().toString());
        // The editor hides set_txfw for this notice reminder.
        assertEquals(View.GONE, editor.findViewById(R.id.set_txfw).getVisibility());

        // nobody chosen to remind
        TestSupport.tap(editor, "发送");
        // Sending with neither scope box checked stops at this toast.
        assertEquals("请选择发送范围", TestSupport.toast());

        ((CheckBox) editor.findViewById(R.id.txfw_check2)).setChecked(true);
        ((TextView) editor.findViewById(R.id.remind_description)).setText("请周五前确认");
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();
        // Sending ends by starting RemindActivity; the wait allows that start to arrive after the
        // tap and confirm.
        assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        assertEquals(RemindActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The typed description is stored as Subject. With only txfw_check2 checked, NotifyWho is
        // 2.
        assertEquals(1, count("select ID from qihua_sendremind where Subject = '请周五前确认' and RemindType = 2"
                + " and NotifyId = 70 and NotifyWho = 2"));
    }

    @Test
    public void logListsTheNoticesReminders() throws Exception {
        // Reminder 1 is finished and reminder 2 is pending; because reminders exist, the menu now
        // opens the log instead of the editor.
        sentReminder(1, 1);
        sentReminder(2, 0);
        Intent next = remindFromNoticePage();
        assertEquals(RemindLoggingActivity.class.getName(), next.getComponent().getClassName());
        RemindLoggingActivity log = Robolectric.buildActivity(RemindLoggingActivity.class, next).setup().get();
        ListView list = (ListView) log.findViewById(R.id.logging_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // newest time first
        View later = list.getAdapter().getView(0, null, list);
        assertEquals("未提醒", ((TextView) later.findViewById(R.id.prompt)).getText().toString());
        assertEquals("2026-12-16 02:00:00", ((TextView) later.findViewById(R.id.time)).getText().toString());
        assertEquals("弹窗提醒", ((TextView) later.findViewById(R.id.type)).getText().toString());
        View done = list.getAdapter().getView(1, null, list);
        assertEquals("已提醒", ((TextView) done.findViewById(R.id.prompt)).getText().toString());
        // Only the finished row adds the member count to the method label (1 member gives 1人); the
        // pending row shows 弹窗提醒 alone.
        assertEquals("弹窗提醒1人", ((TextView) done.findViewById(R.id.type)).getText().toString());

        // the people reminded
        list.performItemClick(done, 1, 1);
        Intent people = shadowOf(log).getNextStartedActivity();
        assertEquals(SendScopePeopleListActivity.class.getName(), people.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<UserInfor> users = (ArrayList<UserInfor>) people.getSerializableExtra("data");
        assertEquals("李四", users.get(0).Name);

        // one more reminder: the editor allows the rows left
        TestSupport.tap(log, "添加");
        Intent add = shadowOf(log).getNextStartedActivity();
        assertEquals(AddRemindActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("type", 0));
        // noticeId carries the notice's local ID 7, not ServID 70.
        assertEquals(7, add.getIntExtra("noticeId", 0));
        assertEquals(2, add.getIntExtra("spinner", 0));
        // The log finishes itself after opening the editor.
        assertTrue(log.isFinishing());
    }

    @Test
    public void atMostFiveReminders() throws Exception {
        // IDs 1 to 5 give hours 01 to 05, filling the five-reminder limit.
        for (int i = 1; i <= 5; i++) {
            sentReminder(i, 0);
        }
        RemindLoggingActivity log = Robolectric.buildActivity(RemindLoggingActivity.class, remindFromNoticePage())
                .setup().get();
        ListView list = (ListView) log.findViewById(R.id.logging_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 5));
        TestSupport.tap(log, "添加");
        assertEquals("最多创建5条提醒", TestSupport.toast());
        // A sixth reminder is refused with the toast and nothing is started.
        assertEquals(null, shadowOf(log).getNextStartedActivity());
    }

    @Test
    public void meetingReminderCountsBackFromTheStart() throws Exception {
        sql("update qihua_noticeinfo set subtype = 1, starttime = '2030-05-06 09:00:00' where ID = 7");
        // The Notice is read after the update, so the extra carries subtype 1 and the start time.
        Notice notice = QIhuaAPP.getInstance().getDatabaseHelper().getNotice(7);
        Intent intent = new Intent().putExtra("key_intowebviewpage", URL).putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        page.onPageFinished(null, URL);
        page.findViewById(R.id.title_layout_right_more).performClick();
        TestSupport.tapPopupRow("提醒");
        // the page is asked whether I confirmed; it answers yes
        page.onJsPrompt(null, URL, "1", "100", null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("type", 0));

        AddRemindActivity editor = Robolectric.buildActivity(AddRemindActivity.class, next).setup().get();
        assertEquals("会议提醒", ((TextView) editor.findViewById(R.id.title_layout_title)).getText().toString());
        // answer_time shows the meeting's start time taken from the notice.
        assertEquals("2030-05-06 09:00:00", ((TextView) editor.findViewById(R.id.answer_time)).getText().toString());
        QihuaSpinner rows = (QihuaSpinner) editor.findViewById(R.id.qihua_spinner);
        rows.getChildAt(0).findViewById(R.id.qihua_spinner1).performClick();
        // Picks 提前2小时 in the first spinner row.
        AddRemindTest.pick("提前2小时");
        ((CheckBox) editor.findViewById(R.id.txfw_check1)).setChecked(true);
        ((CheckBox) editor.findViewById(R.id.txfw_check2)).setChecked(true);
        TestSupport.tap(editor, "发送");
        TestSupport.confirmDialog();
        assertTrue(waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null));
        // no text given: the meeting's own; both sides reminded two hours before the start
        assertEquals(1, count("select ID from qihua_sendremind where Subject = '会议将于2030-05-06 09:00:00开始。'"
                + " and RemindType = 3 and NotifyId = 70 and NotifyWho = 3 and StopTime = '2030-05-06 09:00:00'"
                + " and RemintTime = '2030-05-06 07:00:00'"));
    }
}
