/*
 * Tests the member picker that GroupSetting opens to hand over a group's manager role. setUp
 * writes a group owned and managed by the signed-in account, plus 21 other members, straight into
 * the tables. It opens GroupSetting with that group, taps the transfer row and builds the picker
 * from the captured request. The tests page through the list with its load-more footer, search it,
 * and confirm a choice that is then delivered back to GroupSetting by hand. members() fails on any
 * duplicate name, so every wait on it also checks that no member is offered twice.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.strValue;
import static com.ixvivik.qihua.TestSupport.tap;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.UserInfor;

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

import java.util.HashSet;
import java.util.Set;

/** Handing a discussion group to another member from its settings: every other member is offered once, page by page. */
@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {

    private GroupSetting settings;
    /**
     * Kept so that the picker's result can be delivered back against the same request.
     */
    private ShadowActivity.IntentForResult request;
    private MoreGroupChatPersonActivity picker;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime)"
                + " values (7, 'g7', '大组', '" + ACCOUNT + "', '', '2026-12-01 09:00:00')");
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '" + ACCOUNT + "', 1)");
        // For i = 1 the account is 13900001001 and the user id 2001; the loop ends at 13900001021
        // and 2021, with names 同事1 to 同事21.
        for (int i = 1; i <= 21; i++) {
            String account = "1390000" + (1000 + i);
            sql("insert into qihua_userinfo (UserID, CompID, Account, Mobile, Name, Position) values (" + (2000 + i)
                    + ", 0, '" + account + "', '" + account + "', '同事" + i + "', '')");
            sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '" + account + "', 0)");
        }
        // The manager taps the transfer row of the group settings (request 154).
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupSetting.class)
                .putExtra("chatGroup", QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount("g7"));
        settings = Robolectric.buildActivity(GroupSetting.class, open).setup().get();
        tap(settings, "转让组管理权");
        request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(154, request.requestCode);
        picker = Robolectric.buildActivity(MoreGroupChatPersonActivity.class, request.intent).setup().get();
        list = picker.findViewById(R.id.more_geoupperson_lv);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void offersEveryOtherMemberOnceThenReturnsTheChoice() throws Exception {
        // The first page holds 19 of the 21 other members; load more brings the last two.
        assertTrue(waitForAdvancing(() -> members().size() == 19));
        // Taken after the first page, so that the footer is the adapter's last position.
        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // "load more" footer
        assertTrue(waitForAdvancing(() -> members().size() == 21));
        assertFalse(members().contains("张三"));
        // Once all 21 are shown, the footer is removed and a toast says everything is listed.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals("已显示全部内容", ShadowToast.getTextOfLatestToast());

        // Position 20 past the headers is the last of the 21 rows, as positions start at 0.
        list.performItemClick(null, list.getHeaderViewsCount() + 20, 0);
        // Confirming in the dialog finishes the picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        assertTrue(picker.isFinishing());
        // The test expects RESULT_CANCELED together with the chosen user in the "user" extra, and
        // passes that same code back to GroupSetting below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        UserInfor chosen = (UserInfor) shadowOf(picker).getResultIntent().getSerializableExtra("user");
        assertTrue(members().contains(chosen.Name));

        // Back on the settings the group changes hands and the manager's rows go away.
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // isShown also checks parents, so this holds whether the row itself or a container of it
        // is hidden.
        assertTrue(waitForAdvancing(() -> !settings.findViewById(R.id.rl_transfer).isShown()));
        // The group's UserAccount column now holds the chosen account.
        assertEquals(chosen.Account, strValue("select UserAccount from qihua_chatgroup where GroupID = 7"));
    }

    @Test
    public void loadMoreAfterASearchEndsQuietly() throws Exception {
        assertTrue(waitForAdvancing(() -> members().size() == 19));
        ((TextView) picker.findViewById(R.id.searchEdit)).setText("同事2");
        assertTrue(waitForAdvancing(() -> members().size() == 3));
        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // "load more" footer
        // Load more after a search must leave no dialog showing and add nothing to the three
        // results.
        assertTrue(waitForAdvancing(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(3, members().size());
    }

    @Test
    public void memberAddedToAFullListIsReachedByLoadMore() throws Exception {
        // Leaves 20 members, the signed-in one included. The members row label still reads 22
        // because the settings screen was built before this delete.
        sql("delete from qihua_ChatGroupMember where UserAccount in ('13900001020', '13900001021')");
        tap(settings, "讨论组成员(22)");
        // Opened from the members row with a plain start, not for result, and this picker lists
        // every member, 20 in all.
        picker = Robolectric.buildActivity(MoreGroupChatPersonActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        list = picker.findViewById(R.id.more_geoupperson_lv);
        // Twenty names fit on one page, so no footer is shown.
        assertTrue(waitForAdvancing(() -> members().size() == 20 && list.getFooterViewsCount() == 0));

        // The engine has added one more member and reports it.
        sql("insert into qihua_ChatGroupMember (GroupId, UserAccount, Manager) values (7, '13900001020', 0)");
        // After this report the list still shows 20 names but gets its footer back, and load more
        // then brings in the new member.
        QIhuaAPP.getInstance().getQihuaJni().HanderRecvMsg(200205, 0, 0, "", "", "");
        assertTrue(waitForAdvancing(() -> members().size() == 20 && list.getFooterViewsCount() == 1));
        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
        assertTrue(waitForAdvancing(() -> members().contains("同事20")));
    }

    /** Names on the rows shown; each appears once. */
    private Set<String> members() {
        // Counts only the rows between headers and footers. add returns false on a repeated name,
        // which fails the assert.
        Set<String> names = new HashSet<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.person_name);
            assertTrue(names.add(name.getText().toString()));
        }
        return names;
    }
}
