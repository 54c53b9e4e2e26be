/*
 * Exercises the people chooser from each screen here that opens it: group settings, the phone
 * meeting list, the meeting confirmation screen, a common group's info screen and the meeting
 * notice form, plus the chooser's own review screen. Each test signs in with the shared directory
 * and adds employee 1004 to department 3. It then drives the chooser's organisation tree through
 * three helpers: row finds a visible department or person name, tap clicks that row, and check
 * returns the row's check box. Results travel back by reading the chooser's result intent and
 * handing it to the caller's shadow with receiveResult, so caller and chooser are built and
 * stepped one after another. Assertions cover the intents, toasts, dialogs and database rows each
 * path leaves behind.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.WANG;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.choose.ChoosePeopleManagerActivity;
import com.ixvivik.qihua.components.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.components.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.components.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.components.choose.activity.ConferenceCall;
import com.ixvivik.qihua.components.choose.activity.Message_Choose;
import com.ixvivik.qihua.contacts.commonGroup.GroupInfo;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.telmeeting.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.soft.telmeeting.MeetingofMoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The people chooser as its callers open it, and its limit and privacy rules. */
@RunWith(RobolectricTestRunner.class)
public class PeopleChooserTest {

    @Before
    public void setUp() {
        TestSupport.signInWithDirectory();
        // Department 3 is the one the tests open as the market department, so employee 1004 sits
        // beside WANG. The setting keys below refer to him by id 1004.
        TestSupport.addEmployee(1004, "13800000004", "赵六", "zhaoliu", "赵", "Z", 3, "专员");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Adds colleagues to an existing discussion group through the chat screen, group settings and
     * the chooser. It checks that a member with a hidden mobile is left out, so only WANG is
     * added.
     */
    @Test
    public void addsMembersFromGroupSettings() throws Exception {
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime)"
                + " values (7, 'g7', '项目讨论', '" + ACCOUNT + "', '', '2026-12-01 09:00:00')");
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '" + ACCOUNT + "', 1), (7, '"
                + LI + "', 0)");
        // 赵六 hides his mobile.
        sql("insert or replace into eng_setting (key, value) values ('phonevisible.1004.0', '0')");
        // The group is read through the app's own database helper, so the intent carries the group
        // as the app stores it.
        ChatGroup group = QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount("g7");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class).putExtra("ChatGroup", group);
        ChatMessageAcivity chat = Robolectric.buildActivity(ChatMessageAcivity.class, open).setup().get();
        chat.findViewById(R.id.imgMore).performClick();
        GroupSetting settings = Robolectric.buildActivity(GroupSetting.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        GridView grid = settings.findViewById(R.id.gridView1);
        // Four cells with two members seeded. The same count is checked again after the add and
        // must rise by one.
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 4));

        // The 添加 cell opens the chooser with the members already in.
        TestSupport.tap(settings, "添加");
        assertTrue(waitForAdvancing(() -> shadowOf(settings).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        // The request code and the type extra are those the settings screen sets; the result is
        // later handed back under the same intent.
        assertEquals(1001, started.requestCode);
        assertEquals(ChatGroup_choose.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("type", 0));

        // The market department holds 王五 and 赵六; 赵六's hidden mobile is asked about on confirm.
        ChatGroup_choose chooser = Robolectric.buildActivity(ChatGroup_choose.class, started.intent).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        // The tree is filled asynchronously, so the test waits until the company row is visible
        // before tapping it.
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");
        // Ticking the department's check box selects its people, WANG and employee 1004, without
        // opening the department.
        check(tree, "市场部").performClick();
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        // The dialog appears only on confirm, after the chooser has looked at who may join.
        assertTrue(waitForAdvancing(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("赵六的联系方式保密，不能加入讨论组，是否继续？",
                ((TextView) ask.findViewById(R.id.alertDialog_content)).getText().toString());
        ask.findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(chooser.isFinishing());
        // Choosing OK on the dialog finishes the chooser with RESULT_OK, keeping the colleague who
        // may join.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // Back in the settings the new member is added through the engine.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertTrue(waitForAdvancing(() -> intValue("select count(*) from qihua_ChatGroupMember where GroupId = 7") == 3));
        assertEquals(1, intValue("select count(*) from qihua_ChatGroupMember where GroupId = 7 and UserAccount = '"
                + WANG + "'"));
        // The grid goes from four to five cells for the one new member.
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 5));
    }

    /**
     * Starts a phone meeting from the meeting list. The signed-in user is pre-ticked and locked,
     * one colleague is added, and the confirmation screen receives both, in that order.
     */
    @Test
    public void phoneMeetingTakesChosenPeople() throws Exception {
        // Built without an intent, since the meeting list is a starting screen here.
        MeetingofMoreActivity meetings = Robolectric.buildActivity(MeetingofMoreActivity.class).setup().get();
        meetings.findViewById(R.id.meet_add).performClick();
        assertTrue(waitForAdvancing(() -> shadowOf(meetings).peekNextStartedActivity() != null));
        Intent next = shadowOf(meetings).getNextStartedActivity();
        assertEquals(ConferenceCall.class.getName(), next.getComponent().getClassName());

        ConferenceCall chooser = Robolectric.buildActivity(ConferenceCall.class, next).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");
        tap(tree, "研发部");
        // I am in already and cannot be unticked.
        assertFalse(check(tree, "张三").isEnabled());
        check(tree, "李四").performClick();
        chooser.findViewById(R.id.choose_BtnYes).performClick();

        assertTrue(waitForAdvancing(() -> shadowOf(chooser).peekNextStartedActivity() != null));
        Intent confirm = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ConfirmationMeetingInforAcitvity.class.getName(), confirm.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<SelectMeetingPerson> people = (ArrayList<SelectMeetingPerson>) confirm.getSerializableExtra("data");
        // Two people: the user first, then LI. Their moble fields are compared with the account
        // constants.
        assertEquals(2, people.size());
        assertEquals(ACCOUNT, people.get(0).moble);
        assertEquals(LI, people.get(1).moble);
        assertTrue(chooser.isFinishing());
    }

    /**
     * Checks two refusals in the phone meeting chooser: a department with more people than a call
     * allows, and a person whose number is hidden.
     */
    @Test
    public void phoneMeetingRefusesHiddenPhonesAndTooManyPeople() throws Exception {
        // Ids 1005 to 1012 add eight more employees to department 3. With WANG and employee 1004,
        // that department holds ten.
        for (int id = 1005; id < 1013; id++) {
            TestSupport.addEmployee(id, "1380000" + id, "员工" + id, "yuangong", "员", "Y", 3, "专员");
        }
        // Marks fields 0, 3 and 4 of employee 1003 hidden. With all three hidden, the chooser is
        // expected to refuse that person by name below.
        for (int field : new int[] {0, 3, 4}) {
            sql("insert or replace into eng_setting (key, value) values ('phonevisible.1003." + field + "', '0')");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceCall.class);
        ConferenceCall chooser = Robolectric.buildActivity(ConferenceCall.class, intent).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");

        // Ten people in the department are more than the eight a call takes.
        check(tree, "市场部").performClick();
        assertEquals("超过最大人数上限", ShadowToast.getTextOfLatestToast());
        assertFalse(check(tree, "市场部").isChecked());

        // 王五 shows no number, so he cannot be called.
        tap(tree, "市场部");
        check(tree, "王五").performClick();
        assertEquals("王五的联系方式保密，不能拨打。", ShadowToast.getTextOfLatestToast());
        assertFalse(check(tree, "王五").isChecked());
        // This test hides no field of employee 1004, so he can be ticked even though his
        // department could not be.
        check(tree, "赵六").performClick();
        assertTrue(check(tree, "赵六").isChecked());
    }

    /**
     * From the meeting confirmation screen, adds people from the personal contacts list and from a
     * common group. It checks that the returned list mixes colleagues and outside numbers.
     */
    @Test
    public void meetingAddsPeopleFromContactsAndCommonGroups() throws Exception {
        // A single personal contact. Together with the group's outside number, it makes two people
        // who must come back with isincompany 1.
        sql("insert into Qihua_LocalCall (id, litter, number, name) values ('1', 'Z', '13900009999', '周工')");
        sql("insert into qihua_commongroup (groupid, subject, friends, createtime) values (3, '值班', '', '2026-12-01 09:00:00')");
        // Type 0 is a colleague (WANG) and type 1 an outside number; the result check expects them
        // to come back as isincompany 0 and 1.
        sql("insert into qihua_commongroupmember (groupid, type, friendName, friendAcc) values (3, 0, '王五', '"
                + WANG + "'), (3, 1, '老周', '13700001111')");
        ArrayList<SelectMeetingPerson> chosen = new ArrayList<>();
        chosen.add(person(ACCOUNT, "张三"));
        chosen.add(person(LI, "李四"));
        ConfirmationMeetingInforAcitvity meeting = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class,
                new Intent().putExtra("data", chosen)).setup().get();
        ListView members = meeting.findViewById(R.id.listview_conmeet);
        // Taken before adding so the final check compares by difference rather than against a
        // fixed row count.
        int before = members.getAdapter().getCount();

        // "+" opens the chooser with the two already in.
        meeting.findViewById(R.id.iv_add).performClick();
        assertTrue(waitForAdvancing(() -> shadowOf(meeting).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(meeting).getNextStartedActivityForResult();
        // This request code is what the result is returned under when it goes back through
        // receiveResult.
        assertEquals(10090, started.requestCode);
        ConferenceCall chooser = Robolectric.buildActivity(ConferenceCall.class, started.intent).setup().get();

        // A personal contact, and a common group with a colleague and an outside number.
        ListView contacts = chooser.findViewById(R.id.country_lvcountry);
        assertTrue(waitForAdvancing(() -> contacts.getAdapter().getCount() == 1));
        ((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contacts_allCheck)).performClick();
        ListView groups = chooser.findViewById(R.id.listview_group_list);
        // The common group list is loaded separately, and its adapter can still be null at first.
        assertTrue(waitForAdvancing(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1));
        ((CheckBox) groups.getAdapter().getView(0, null, groups).findViewById(R.id.Check2)).performClick();
        // The group's colleague is ticked in the organisation tree as well.
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        tap(tree, "总部");
        tap(tree, "市场部");
        // Ticking the group also ticks its colleague in the tree, so WANG shows checked under the
        // market department.
        assertTrue(check(tree, "王五").isChecked());

        chooser.findViewById(R.id.choose_BtnYes).performClick();
        assertTrue(waitForAdvancing(chooser::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        @SuppressWarnings("unchecked")
        ArrayList<SelectMeetingPerson> back = (ArrayList<SelectMeetingPerson>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra("data");
        ArrayList<String> numbers = new ArrayList<>();
        for (SelectMeetingPerson p : back) {
            numbers.add(p.Account + "/" + p.isincompany);
        }
        // The user passed in stays first. The rest are checked as a set because their order is not
        // asserted.
        assertEquals(ACCOUNT + "/0", numbers.get(0));
        assertTrue(numbers.toString(), numbers.containsAll(Arrays.asList(
                LI + "/0", WANG + "/0", "13900009999/1", "13700001111/1")));
        // Five in all: the two passed in, WANG, the contact and the outside number, with no
        // duplicates.
        assertEquals(5, numbers.size());

        // The meeting screen lists the three new people.
        shadowOf(meeting).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Only three rows are added, since the two people passed in were already listed.
        assertEquals(before + 3, members.getAdapter().getCount());
    }

    /**
     * Adds a colleague to a common group from its info screen, then checks that the stored members
     * keep their types.
     */
    @Test
    public void commonGroupTakesMoreMembers() throws Exception {
        sql("insert into Qihua_LocalCall (id, litter, number, name) values ('1', 'Z', '13900009999', '周工')");
        sql("insert into qihua_commongroup (groupid, subject, friends, createtime) values (3, '值班', '', '2026-12-01 09:00:00')");
        sql("insert into qihua_commongroupmember (groupid, type, friendName, friendAcc) values (3, 0, '李四', '" + LI
                + "'), (3, 1, '周工', '13900009999')");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupInfo.class)
                .putExtra("ComGroup", QIhuaAPP.getInstance().getDatabaseHelper().getCommonGroup(3));
        GroupInfo info = Robolectric.buildActivity(GroupInfo.class, open).setup().get();
        GridView grid = info.findViewById(R.id.gridView_group_member);
        // The second-to-last cell's image is the one whose click must open the chooser; the next
        // assertions prove it did.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.groupinfo_hand_img)
                .performClick();
        assertTrue(waitForAdvancing(() -> shadowOf(info).peekNextStartedActivity() != null));
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ComGroup_Choose.class.getName(), next.getComponent().getClassName());
        // The extra is read with a default of 0, so 200 proves the info screen set it.
        assertEquals(200, next.getIntExtra("GROUP_TYPE", 0));

        // Both members are in already; 王五 joins them.
        ComGroup_Choose chooser = Robolectric.buildActivity(ComGroup_Choose.class, next).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");
        tap(tree, "研发部");
        tap(tree, "市场部");
        // The existing colleague member is pre-ticked in the tree once the departments are open.
        assertTrue(check(tree, "李四").isChecked());
        check(tree, "王五").performClick();
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        assertTrue(waitForAdvancing(chooser::isFinishing));
        assertEquals("联系人添加成功", ShadowToast.getTextOfLatestToast());
        // Each member is joined with its type and sorted by friendAcc. The string therefore checks
        // every row: both colleagues as 0, and the outside number still 1 and not duplicated.
        assertEquals(LI + "/0," + WANG + "/0,13900009999/1", TestSupport.strValue(
                "select group_concat(m) from (select friendAcc || '/' || type as m from qihua_commongroupmember"
                + " where groupid = 3 order by friendAcc)"));
    }

    /**
     * A hidden mobile blocks a reminder but not a notice. The loop builds one chooser per fromType
     * and expects WANG ticked only for the notice.
     */
    @Test
    public void hiddenMobileBlocksRemindersButNotNotices() throws Exception {
        sql("insert or replace into eng_setting (key, value) values ('phonevisible.1003.0', '0')");
        for (String from : new String[] {"remind", "notice"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Message_Choose.class).putExtra("fromType", from);
            Message_Choose chooser = Robolectric.buildActivity(Message_Choose.class, intent).setup().get();
            ListView tree = chooser.findViewById(R.id.choose_organize_listview);
            assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
            tap(tree, "总部");
            tap(tree, "市场部");
            check(tree, "王五").performClick();
            // The fromType value is the assertion message, so a failure names the case.
            assertEquals(from, "notice".equals(from), check(tree, "王五").isChecked());
            if ("remind".equals(from)) {
                // Only the reminder case must show a refusal toast.
                assertEquals("王五的联系方式保密，不能发提醒。", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Checks the review screen opened from the chosen-people label. Deleting a person there must
     * untick them in the chooser and lower the label's count.
     */
    @Test
    public void reviewScreenRemovesChosenPeople() throws Exception {
        sql("insert into Qihua_LocalCall (id, litter, number, name) values ('1', 'Z', '13900009999', '周工')");
        ConferenceCall chooser = Robolectric.buildActivity(ConferenceCall.class,
                new Intent(RuntimeEnvironment.getApplication(), ConferenceCall.class)).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");
        tap(tree, "研发部");
        check(tree, "李四").performClick();
        ListView contacts = chooser.findViewById(R.id.country_lvcountry);
        assertTrue(waitForAdvancing(() -> contacts.getAdapter().getCount() == 1));
        ((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contacts_allCheck)).performClick();
        TextView chosen = chooser.findViewById(R.id.choose_hlist);
        // I am on the call too.
        assertEquals("已选择： 3个同事", chosen.getText().toString());

        // "已选择" lists them; deleting them there unticks them in the chooser.
        chosen.performClick();
        Intent review = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChoosePeopleManagerActivity.class.getName(), review.getComponent().getClassName());
        ChoosePeopleManagerActivity manager = Robolectric.buildActivity(ChoosePeopleManagerActivity.class, review)
                .setup().get();
        ListView list = manager.findViewById(R.id.lv_all);
        assertTrue(waitForAdvancing(() -> reviewRow(list, "周工") != null && reviewRow(list, "李四") != null));
        // The chooser's check box is then read again from a newly bound row, so the assertion sees
        // the adapter's current state.
        reviewRow(list, "周工").findViewById(R.id.deleteDept).performClick();
        assertFalse(((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contacts_allCheck))
                .isChecked());
        assertEquals("已选择： 2个同事", chosen.getText().toString());
        reviewRow(list, "李四").findViewById(R.id.deleteDept).performClick();
        assertFalse(check(tree, "李四").isChecked());
        // With only the user left, the label shows the user's name instead of a count.
        assertEquals("已选择： 张三", chosen.getText().toString());
    }

    /** The review screen's row for this name, freshly bound, or null. */
    private static View reviewRow(ListView list, String name) {
        // A match needs a visible name text, so a row whose name view exists but is hidden is
        // skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView text = v.findViewById(R.id.txtNameDept);
            if (text != null && shown(text) && name.contentEquals(text.getText())) {
                return v;
            }
        }
        return null;
    }

    private static SelectMeetingPerson person(String account, String name) {
        SelectMeetingPerson p = new SelectMeetingPerson();
        p.Account = account;
        // Account and moble both hold the account, matching how the confirm screen's data is
        // compared with the account constants elsewhere in this class.
        p.moble = account;
        p.name = name;
        return p;
    }

    /**
     * The meeting notice form uses two pickers. The single-colleague picker returns one UserInfor
     * as the organizer, and the chooser returns the recipients.
     */
    @Test
    public void meetingNoticePicksOrganizerAndRecipients() throws Exception {
        AddMeetingNoticeActivity notice = Robolectric.buildActivity(AddMeetingNoticeActivity.class).setup().get();

        // The organizer comes from the single-colleague picker's tree.
        TestSupport.tap(notice, "负责人");
        ShadowActivity.IntentForResult single = shadowOf(notice).getNextStartedActivityForResult();
        assertEquals(ChooseSingleUserActivity.class.getName(), single.intent.getComponent().getClassName());
        ChooseSingleUserActivity picker = Robolectric.buildActivity(ChooseSingleUserActivity.class, single.intent)
                .setup().get();
        ListView contacts = picker.findViewById(R.id.contactListView);
        assertTrue(waitForAdvancing(() -> row(contacts, "总部") >= 0));
        tap(contacts, "总部");
        tap(contacts, "市场部");
        // In the single picker, tapping a person row picks that person, and the picker must
        // finish.
        tap(contacts, "王五");
        assertTrue(picker.isFinishing());
        assertEquals(WANG, ((UserInfor) shadowOf(picker).getResultIntent().getSerializableExtra("user")).Account);
        // The picker's own result code is passed on rather than assumed to be RESULT_OK.
        shadowOf(notice).receiveResult(single.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("王五", ((TextView) notice.findViewById(R.id.meeting_organizer)).getText().toString());

        // The recipients come from the chooser: the whole R&D department.
        TestSupport.tap(notice, "发送范围");
        assertTrue(waitForAdvancing(() -> shadowOf(notice).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult many = shadowOf(notice).getNextStartedActivityForResult();
        assertEquals(Message_Choose.class.getName(), many.intent.getComponent().getClassName());
        Message_Choose chooser = Robolectric.buildActivity(Message_Choose.class, many.intent).setup().get();
        ListView tree = chooser.findViewById(R.id.choose_organize_listview);
        assertTrue(waitForAdvancing(() -> row(tree, "总部") >= 0));
        tap(tree, "总部");
        // Ticking the department takes its two people, which the form shows as "2个同事".
        check(tree, "研发部").performClick();
        chooser.findViewById(R.id.choose_BtnYes).performClick();
        assertTrue(waitForAdvancing(chooser::isFinishing));
        shadowOf(notice).receiveResult(many.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("2个同事", ((TextView) notice.findViewById(R.id.alltv)).getText().toString());
    }

    /** Position of the tree row showing this department or person, or -1. */
    private static int row(ListView list, String name) {
        // Each bound row is checked in both name views, pName and cName. Only a visible one
        // counts, so a row's hidden name view cannot match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.pName, R.id.cName}) {
                TextView text = v.findViewById(id);
                if (shown(text) && name.contentEquals(text.getText())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Taps the row itself: a department opens or closes, a person in the single picker is taken. */
    private static void tap(ListView list, String name) {
        int position = row(list, name);
        // The name is the failure message, so a missing row is named in the failure.
        assertTrue(name, position >= 0);
        // Clicks the bound row view itself rather than the list item, so it depends on the row's
        // own click listener.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The check box of the row, freshly bound. */
    private static CheckBox check(ListView list, String name) {
        int position = row(list, name);
        assertTrue(name, position >= 0);
        View v = list.getAdapter().getView(position, null, list);
        CheckBox parent = v.findViewById(R.id.pCheck);
        // Returns pCheck when it is visible, otherwise the row's childCheck.
        return shown(parent) ? parent : (CheckBox) v.findViewById(R.id.childCheck);
    }

    /** Whether the view and all its parents up to the unattached row are visible. */
    private static boolean shown(View view) {
        // The row is bound without being attached, so the walk ends at the row's root. A view
        // counts as hidden if it or any ancestor is not VISIBLE.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
