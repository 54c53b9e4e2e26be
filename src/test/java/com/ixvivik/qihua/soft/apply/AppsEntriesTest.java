/*
 * Checks how the main screen opens several features. The main screen is opened with loginFlag
 * true. On the apps tab, four icons found by iconName in the grid adapter must each start a given
 * screen. On the messages tab, three service rows seeded into qihua_messagenew must start theirs
 * in list order. Icons and rows are paired with their expected screens by index in parallel
 * arrays.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.menu.MenuItem2;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.appmsg.AppMessageActivity;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;
import com.ixvivik.qihua.soft.survey.SurveyofMoreActivity;
import com.ixvivik.qihua.view.DragGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where the app opens notifications, approvals, allies, surveys and the file cabinet: their icons
 * on the apps tab and their service rows on the messages tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsEntriesTest {

    @Before
    public void setUp() {
        // Each test signs in once; the messages test inserts its rows before opening the main
        // screen so the first load sees them.
        TestSupport.signIn(2002, "李四");
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Both tests open the main screen the same way, with the loginFlag extra set to true.
     */
    private static InformationActivity mainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("loginFlag", true);
        return TestSupport.open(InformationActivity.class, intent);
    }

    @Test
    public void appsTabIconsOpenTheirScreens() throws Exception {
        InformationActivity main = mainScreen();
        main.findViewById(R.id.tab_soft).performClick();
        final DragGridView grid = (DragGridView) main.findViewById(R.id.dragGridView);
        // The grid is searched only after its adapter reports at least one item.
        assertTrue(TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0));
        String[] icons = {"icon_appmsg", "icon_mengyou", "icon_diaocha", "icon_wenjianguimengyou"};
        Class<?>[] screens = {AppMessageActivity.class, AllyActivity.class, SurveyofMoreActivity.class, CompanyFileCabinet.class};
        for (int k = 0; k < icons.length; k++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Every cell whose iconName matches is clicked; if none matches, no activity
                // starts and the next assertion fails.
                if (((MenuItem2) grid.getAdapter().getItem(i)).iconName.equals(icons[k])) {
                    grid.performItemClick(null, i, i);
                }
            }
            // Robolectric's getNextStartedActivity removes the intent it returns, so each loop
            // pass sees only what its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void messagesTabServiceRowsOpenTheirScreens() throws Exception {
        // The message row gives the 'approve' service row something to point at: its msgid 1 is
        // this ID.
        TestSupport.sql("insert into qihua_approvemsg (ID, LocalID, ServID, fromuser, fromname, msgdesc, servtype, ExtData,"
                + " msgtime, localtime, Deleted, SeeFlag, State, Reason, Revoke) values (1, 0, 800, 2002, '李四', '李四请假',"
                + " 2, 'http://conf/leave?noticeid=77', '2026-12-15 08:00:00', '2026-12-15 08:00:00', 0, 0, 0, '', 0)");
        // The crtime values of the three service rows descend in the same order as the screens
        // array below, and the test expects the list in that order.
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('approve', 1, '2026-12-15 08:00:00', 1, 13)");
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('appmsg', 0, '2026-12-15 07:00:00', 1, 9)");
        TestSupport.sql("insert into qihua_messagenew (account, msgid, crtime, isservice, servicetype)"
                + " values ('survey', 0, '2026-12-15 06:00:00', 1, 1)");
        InformationActivity main = mainScreen();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // The adapter may still be null when polling starts, so it is checked before counting.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
        Class<?>[] screens = {ApprovalMsgActivity.class, AppMessageActivity.class, SurveyofMoreActivity.class};
        for (int k = 0; k < screens.length; k++) {
            int pos = list.getHeaderViewsCount() + k;
            // Position k among data rows is paired with screens[k], offset past the header views.
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
        }
    }
}
