package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.contacts.Stick.TopContactsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pinning departments and colleagues. Nothing in the app opens this screen, so it is started
 * directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PinContactsTest {

    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithDirectory();
        TopContactsActivity screen = Robolectric.buildActivity(TopContactsActivity.class).setup().get();
        list = screen.findViewById(R.id.listview_top);
        assertTrue(waitForAdvancing(() -> row("总部") >= 0));
        list.getAdapter().getView(row("总部"), null, list).performClick();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void pinsDepartmentAndColleague() throws Exception {
        assertTrue(row("研发部") < row("市场部"));
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.ctop).performClick();
        assertEquals(1, intValue("select istop from qihua_department where DeptID = 3"));
        assertTrue(row("市场部") < row("研发部"));

        // In 研发部, 李四 goes above me.
        list.getAdapter().getView(row("研发部"), null, list).performClick();
        assertTrue(row("张三") < row("李四"));
        list.getAdapter().getView(row("李四"), null, list).findViewById(R.id.ctop).performClick();
        assertEquals(1, intValue("select istop from qihua_employees where DeptID = 2 and UserID = 1002"));
        assertTrue(row("李四") < row("张三"));

        // Unpinning puts 市场部 back after 研发部.
        list.getAdapter().getView(row("市场部"), null, list).findViewById(R.id.c_conceltoptext).performClick();
        assertEquals(0, intValue("select istop from qihua_department where DeptID = 3"));
        assertTrue(row("研发部") < row("市场部"));
    }

    private int row(String name) {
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

    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }
}
