/*
 * Exercises the search box of the contacts tab, where one query lists colleagues, personal
 * contacts copied from the phone book and discussion groups together. setUp installs the test
 * contacts provider, clears the once-per-process copy flag, signs in, adds discussion group 7
 * whose name matches the query, opens the main screen and finds the contacts fragment and its
 * result list. The test then checks the order and content of the results, where taps lead, and
 * that clearing the box restores the pager.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.sql;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.CloudContactManager;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search box of the contacts tab: colleagues, personal contacts and discussion groups. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchTest {

    /**
     * The main screen hosting the tabs; it is also the activity whose started intents are
     * inspected after clicks.
     */
    private InformationActivity main;
    /**
     * Root view of the contacts fragment, from which the search box, the result list and the pager
     * are looked up.
     */
    private View tab;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        // The phone book (copied into the personal contacts when the main screen starts) and a
        // discussion group both have a match for "李".
        DeviceContactsProvider.install();
        // The copy is made once per process; each test stands for a fresh start of the app.
        CloudContactManager.getInstance().resetInitFlag();
        TestSupport.signInWithDirectory();
        // The group name contains the search text, so this group is the third expected result.
        sql("insert into qihua_chatgroup (GroupID, GroupAccount, Groupname, UserAccount, Bulletin, CreateTime)"
                + " values (7, 'g7', '李四的项目', '" + ACCOUNT + "', '', '2026-12-01 09:00:00')");
        main = TestSupport.openContactsPage(0).get();
        Fragment contacts = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":1");
        // The tag follows the FragmentPagerAdapter naming scheme, "android:switcher:" plus the
        // pager id plus the position, so this is the fragment on page 1 of information_pager.
        tab = contacts.getView();
        results = tab.findViewById(R.id.searchlistview);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void findsColleaguesContactsAndGroups() throws Exception {
        ((EditText) tab.findViewById(R.id.searchEdit)).setText("李");
        // Three hits are expected: one colleague from the directory, one phone-book contact and
        // the group.
        assertTrue(waitForAdvancing(() -> results.getAdapter().getCount() == 3));
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.pager).getVisibility());

        // Results are ordered colleagues first, then personal contacts, then groups.
        assertEquals(LI, ((UserInfor) results.getAdapter().getItem(0)).Account);
        UserInfor contact = (UserInfor) results.getAdapter().getItem(1);
        assertEquals("李娜", contact.Name);
        // The contact's two phone-book numbers are joined with a comma, and the dashes in the
        // second ("010-66667777") are gone in the stored form.
        assertEquals("13944445555,01066667777", contact.Phone1);
        assertEquals(1, contact.isInCompany);
        assertEquals("g7", ((ChatGroup) results.getAdapter().getItem(2)).GroupAccount);
        View first = results.getAdapter().getView(0, null, results);
        // The first row's header text marks the start of the colleague section.
        assertEquals("组织", ((TextView) first.findViewById(R.id.head_tv)).getText().toString());

        // A colleague opens the profile, a group opens its chat.
        first.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInforAcitvity.class.getName(), profile.getComponent().getClassName());
        results.getAdapter().getView(2, null, results).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessageAcivity.class.getName(), chat.getComponent().getClassName());

        // Clearing the box brings the pages back.
        ((EditText) tab.findViewById(R.id.searchEdit)).setText("");
        // Unlike the search itself, clearing is checked without waiting, so the list is expected
        // to empty as soon as the text changes.
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pager).getVisibility());
    }
}
