/*
 * Tests the apps tab grid of the main screen. openAppsTab opens the main screen, switches to the
 * apps tab and waits until the adapter holds 16 cells and more than two child views exist; the
 * drag test touches the first three children. iconOpensItsScreen clicks icons by name and checks
 * the started screens. draggedIconKeepsItsPlace drags the first icon onto the third with synthetic
 * touch events. It then checks the new order in the adapter and in MenuOrderManager, and finally
 * on a newly opened main screen.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.fragmentTab.menu.MenuItem2;
import com.ixvivik.qihua.fragmentTab.menu.MenuOrderManager;
import com.ixvivik.qihua.view.DragGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The apps tab: each icon opens its screen, and an icon dragged to another place stays there when
 * the tab is built again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

    @Before
    public void setUp() {
        // Signs in with TestSupport's defaults; no ids are needed here.
        TestSupport.signIn();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    private InformationActivity openAppsTab() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class);
        intent.putExtra("loginFlag", true);
        InformationActivity main = TestSupport.open(InformationActivity.class, intent);
        main.findViewById(R.id.tab_soft).performClick();
        final DragGridView grid = grid(main);
        // If the grid never gets ready, the failure message reports cell and child counts, size
        // and visibility to show which part was missing.
        boolean ready = TestSupport.waitFor(() -> grid.getAdapter().getCount() == 16 && grid.getChildCount() > 2);
        assertTrue("cells " + grid.getAdapter().getCount() + " children " + grid.getChildCount() + " size "
                + grid.getWidth() + "x" + grid.getHeight() + " shown " + grid.isShown(), ready);
        return main;
    }

    private static DragGridView grid(InformationActivity main) {
        return (DragGridView) main.findViewById(R.id.dragGridView);
    }

    /**
     * position is an adapter position, and the icon name is what the tests compare.
     */
    private static String iconAt(DragGridView grid, int position) {
        return ((MenuItem2) grid.getAdapter().getItem(position)).iconName;
    }

    @Test
    public void iconOpensItsScreen() throws Exception {
        InformationActivity main = openAppsTab();
        DragGridView grid = grid(main);
        // Each icon name is paired by index with the screen it must start.
        String[] icons = {"icon_banshishenqing", "icon_shenpishixiang", "icon_shoucang"};
        Class<?>[] screens = {ApplyForOffice.class, com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity.class,
                com.ixvivik.qihua.soft.collect.MyCollectActivity.class};
        for (int k = 0; k < icons.length; k++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (iconAt(grid, i).equals(icons[k])) {
                    grid.performItemClick(null, i, i);
                }
            }
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[k].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void draggedIconKeepsItsPlace() throws Exception {
        InformationActivity main = openAppsTab();
        DragGridView grid = grid(main);
        // The names are captured before the drag so the reordered adapter can be compared against
        // them.
        String first = iconAt(grid, 0);
        String second = iconAt(grid, 1);
        String third = iconAt(grid, 2);

        // long press on the first icon, move onto the third one, let go
        View from = grid.getChildAt(0);
        // The touch points are the centres of the first and third child views, taken from their
        // layout bounds.
        View to = grid.getChildAt(2);
        // All three events share the down time t; their event times are t, t+700 and t+800.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f, 0));
        // Advancing the main looper past the long-press timeout plus 50 ms lets the long press
        // register before the move, so the gesture becomes a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_MOVE,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP,
                to.getLeft() + to.getWidth() / 2f, to.getTop() + to.getHeight() / 2f, 0));
        // Running the main looper to idle handles whatever the up event posted before the order is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Dropping the first icon on the third shifts the two before it left: A, B, C becomes B,
        // C, A.
        assertEquals(second, iconAt(grid, 0));
        assertEquals(third, iconAt(grid, 1));
        assertEquals(first, iconAt(grid, 2));

        // the saved order is the one a new apps tab shows
        List<MenuItem2> saved = MenuOrderManager.getInstance().getOrderedItems();
        // MenuOrderManager holds the same new order, with the dragged icon at index 2.
        assertEquals(first, saved.get(2).iconName);
        // The first screen is finished, and a new apps tab must build its grid in the saved order.
        main.finish();
        InformationActivity again = openAppsTab();
        assertEquals(second, iconAt(grid(again), 0));
        assertEquals(first, iconAt(grid(again), 2));
    }
}
