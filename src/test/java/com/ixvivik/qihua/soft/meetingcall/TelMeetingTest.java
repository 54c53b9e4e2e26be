/*
 * Walks a phone conference from the confirm screen into MeettingStarting and then the history
 * list. QihuaJni events play the members, and the grid's status texts are read by position. The
 * caller is placed first, so 李四 sits at grid position 1 and the add tile follows the members. One
 * long test covers member states, hang-up and call-again, adding a member, ending the conference
 * and reopening it from history. A short test checks that back closes the confirm screen.
 */
package com.ixvivik.qihua.soft.meetingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;
import com.ixvivik.qihua.soft.telmeeting.MeettingStarting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A phone conference is confirmed (CreateConf, 200301), run (member states 100420, hang
 * up, call again) and ended (CloseConf, 100408); the history then offers to call it again.
 */
@RunWith(RobolectricTestRunner.class)
public class TelMeetingTest {

    private static final String LI = "13900001002";
    private QihuaJni jni;

    @Before
    public void setUp() {
        // Signs in with two extra users, 1002 and 1003, whose numbers are used as members below.
        jni = TestSupport.signIn(1002, "李四", 1003, "王五");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * The account and the mobile number are set to the same value, so either one identifies the
     * member.
     */
    private static SelectMeetingPerson person(String account, String name) {
        SelectMeetingPerson p = new SelectMeetingPerson();
        p.Account = account;
        p.moble = account;
        p.name = name;
        return p;
    }

    /**
     * Builds the cell through the adapter, like the other row helpers here, and returns its status
     * text.
     */
    private static String state(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.meeting_start_adapter_stateTv)).getText().toString();
    }

    @Test
    public void conferenceIsStartedRunAndEnded() throws Exception {
        ArrayList<SelectMeetingPerson> chosen = new ArrayList<>();
        chosen.add(person(LI, "李四"));
        // The caller is passed second, yet the confirm screen must list it first.
        chosen.add(person(TestSupport.ACCOUNT, "张三"));
        ConfirmationMeetingInforAcitvity confirm = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class,
                new Intent().putExtra("data", chosen)).setup().get();
        // The caller comes first; the theme defaults to "<name>召集的会议".
        assertEquals(TestSupport.ACCOUNT, confirm.members.get(0).Account);
        assertEquals("张三召集的会议", ((EditText) confirm.findViewById(R.id.EditContent)).getText().toString());

        TestSupport.tap(confirm, "召开会议");
        assertTrue(TestSupport.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Intent started = shadowOf(confirm).getNextStartedActivity();
        assertEquals(MeettingStarting.class.getName(), started.getComponent().getClassName());
        assertEquals("张三召集的会议", started.getStringExtra("meetTheme"));

        MeettingStarting meeting = Robolectric.buildActivity(MeettingStarting.class, started).setup().get();
        final GridView grid = (GridView) meeting.findViewById(R.id.gridView);
        // Nobody answers the stand-in's calls; then the far end joins.
        assertTrue(TestSupport.waitFor(() -> "未接通".equals(state(grid, 1))));
        jni.HanderRecvMsg(100420, 0, 1, LI, "enterconf", "");
        // After "enterconf" the member's status text is empty.
        assertTrue(TestSupport.waitFor(() -> "".equals(state(grid, 1))));
        // With two members, the add tile is at position 2.
        assertEquals("添加成员", ((TextView) grid.getAdapter().getView(2, null, grid)
                .findViewById(R.id.meeting_start_adapter_txtName)).getText().toString());

        // Hang the member up, then call again.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        TestSupport.tap(meeting, "挂断");
        assertTrue(TestSupport.waitFor(() -> "未接通".equals(state(grid, 1))));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The engine answers the new call (not connected) from a worker thread; the far end's
        // "calling" is played only after that answer, as the server would send it.
        final int[] answers = {0};
        CommonCallBack engineAnswer = (id, status, dialog, a1, a2, a3) -> {
            if (id == 100420 && "notconnected".equals(a2)) {
                answers[0]++;
            }
        };
        jni.addCallback(engineAnswer);
        TestSupport.tap(meeting, "重新呼叫");
        assertTrue(TestSupport.waitFor(() -> answers[0] > 0));
        // Removed so that the "calling" event played below is not counted.
        jni.removeCallBack(engineAnswer);
        jni.HanderRecvMsg(100420, 0, 1, LI, "calling", "");
        assertTrue(TestSupport.waitFor(() -> "呼叫中".equals(state(grid, 1))));

        // The add tile's picker returns 王五, who is invited (InviteToConf) and shown.
        ArrayList<SelectMeetingPerson> added = new ArrayList<>();
        added.add(person("13900001003", "王五"));
        // Position 2 is still the add tile, so this click opens the member picker.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // The picker opens once a worker thread has checked the members; until then the newest start
        // recorded is the meeting screen's own.
        assertTrue(TestSupport.waitFor(() -> shadowOf(meeting).peekNextStartedActivityForResult() != null
                && ConferenceCall.class.getName().equals(
                        shadowOf(meeting).peekNextStartedActivityForResult().intent.getComponent().getClassName())));
        Intent picker = shadowOf(meeting).getNextStartedActivityForResult().intent;
        shadowOf(meeting).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("data", added));
        // Four cells hold the caller, 李四, 王五 at position 2 and the add tile; 王五 starts as not
        // connected.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() == 4 && "未接通".equals(state(grid, 2))));
        // The history row's Accounts now includes the added number.
        assertEquals(1, TestSupport.count("select ID from qihua_confhistory where Accounts like '%13900001003%'"));

        TestSupport.tap(meeting, "结束会议");
        assertTrue(meeting.isFinishing());
        // Ending marks the history row with EndFlag = 1 under the default theme.
        assertEquals(1, TestSupport.count("select ID from qihua_confhistory where EndFlag = 1"
                + " and Subject = '张三召集的会议'"));

        // The ended conference shows in the history; a tap offers to call it again.
        MeetingofMoreActivity history = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        final ListView list = (ListView) history.findViewById(R.id.meeting_fragment_listview);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(ConfirmationMeetingInforAcitvity.class.getName(), again.getComponent().getClassName());
        // Three members come back for the new call: the caller, 李四 and 王五.
        assertEquals(3, ((ArrayList<?>) again.getSerializableExtra("data")).size());
        TestSupport.tap(history, "返回");
        assertTrue(history.isFinishing());
    }

    @Test
    public void backLeavesTheConfirmScreen() throws Exception {
        ArrayList<SelectMeetingPerson> chosen = new ArrayList<>();
        chosen.add(person(LI, "李四"));
        ConfirmationMeetingInforAcitvity confirm = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class,
                new Intent().putExtra("data", chosen)).setup().get();
        // Back only finishes the screen; nothing is started.
        TestSupport.tap(confirm, "返回");
        assertTrue(confirm.isFinishing());
    }
}
