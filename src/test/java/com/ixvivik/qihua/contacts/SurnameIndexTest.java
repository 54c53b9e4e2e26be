/*
 * Exercises the surname page: colleagues listed by initial, the letter bar at its side and the box
 * of surnames the bar opens. setUp signs in, adds a fourth colleague with initial W so that one
 * letter holds two surnames, and opens page 1 of the contacts tab. The test first checks the
 * grouped order and the group headers. It then lays out the SideBar by hand so that a touch lands
 * on a known letter. Last, it picks a surname in the box and reads where the list moved. The row,
 * text and column helpers render adapter rows fresh on each read.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The surname page of the contacts tab: colleagues by initial, a letter bar and a surname box. */
@RunWith(RobolectricTestRunner.class)
public class SurnameIndexTest {

    private View page;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        // Gives W a second colleague alongside 王五, so the box for W lists two surnames.
        TestSupport.addEmployee(1004, "13800000004", "吴六", "wuliu", "吴", "W", 3, "专员");
        InformationActivity main = TestSupport.openContactsPage(1).get();
        page = TestSupport.page(main, 1).getView();
        list = page.findViewById(R.id.names_listview);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void listsByInitialAndJumpsBySurname() throws Exception {
        // Opening the page loads everyone, grouped by initial, with a header on each group's first row.
        assertTrue(waitForAdvancing(() -> list.getAdapter().getCount() == 4));
        // Names are grouped by initial: L, then the two W names, then Z.
        assertEquals(List.of("李四", "王五", "吴六", "张三"), column(R.id.names_item_name));
        // Row 1 opens the W group, so it shows the letter header.
        assertEquals("W", text(1, R.id.names_item_character));
        // Row 2 is the second row of the W group and hides its header.
        assertEquals(View.GONE, row(2).findViewById(R.id.names_item_character).getVisibility());

        // Touching "W" on the letter bar jumps there and shows that letter's surnames.
        SideBar bar = page.findViewById(R.id.names_sidebar);
        // Nothing lays the bar out here, so it is measured, laid out and drawn at 40 by 306 pixels
        // before being touched, and the touch's y is read against that height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(306, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 306);
        bar.draw(new Canvas(Bitmap.createBitmap(40, 306, Bitmap.Config.ARGB_8888)));
        // Event times come from uptimeMillis, the clock that MotionEvent uses.
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 150, 0)); // middle of L, W, Z
        View box = page.findViewById(R.id.names_box);
        ListView surnames = box.findViewById(R.id.sidebar_box_listview);
        // The box opens with the two surnames under W.
        assertTrue(waitForAdvancing(() -> box.getVisibility() == View.VISIBLE && surnames.getAdapter().getCount() == 2));
        assertEquals("W", ((TextView) box.findViewById(R.id.sidebar_box_title)).getText().toString());
        // Whichever of selection or first visible position the list reports, it must be row 1, the
        // first row of W.
        assertEquals(1, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());

        // Tapping a surname in the box jumps to its first colleague.
        int wu = -1;
        for (int i = 0; i < surnames.getAdapter().getCount(); i++) {
            View r = surnames.getAdapter().getView(i, null, surnames);
            if ("吴".equals(((TextView) r.findViewById(R.id.name_tv)).getText().toString())) {
                wu = i;
            }
        }
        // Clicks by position and id only, with no row view.
        surnames.performItemClick(null, wu, wu);
        // The condition is always true, so this only lets pending work run once, and its result is
        // not checked.
        waitForAdvancing(() -> true);
        // The jump lands on row 2, the first colleague with that surname.
        assertEquals(2, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
    }

    /**
     * Returns a newly rendered view for the position, not the one shown on screen.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Collects one text view from every row, in position order.
     */
    private List<String> column(int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(i, id));
        }
        return out;
    }
}
