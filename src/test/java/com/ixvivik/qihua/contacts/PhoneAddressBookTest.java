/*
 * Drives the phone address book page under Robolectric. setUp installs a fake device contacts
 * provider, signs in with a directory, opens page index 2 of the contacts tab and keeps the page's
 * list and filter box in fields. The test waits for the asynchronous load, then checks the order,
 * the section letter and the numbers of each contact. It then types into the filter and reads the
 * adapter back through names() after each change.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.view.SortModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The phone address book page of the contacts tab: the device's contacts, sorted by pinyin, with a filter box. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAddressBookTest {

    private ListView list;
    private EditText filter;

    @Before
    public void setUp() throws Exception {
        // Installed before the contacts page is opened, so that the page's load sees these device
        // contacts.
        DeviceContactsProvider.install();
        TestSupport.signInWithDirectory();
        // Index 2 selects the phone address book among the contacts tab's pages; get() yields the
        // InformationActivity that hosts them.
        InformationActivity main = TestSupport.openContactsPage(2).get();
        View page = TestSupport.page(main, 2).getView();
        list = page.findViewById(R.id.country_lvcountry);
        filter = page.findViewById(R.id.filter_edit);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void listsDeviceContactsAndFilters() throws Exception {
        // Contacts with a number, in pinyin order, each with its first number without spaces or dashes.
        assertTrue(waitForAdvancing(() -> list.getAdapter().getCount() == 3));
        // Order follows the pinyin of the names, so L comes first. The two Z names are then
        // compared further along their spelling, zhang before zhao.
        assertEquals(List.of("李娜", "张伟", "赵敏"), names());
        SortModel li = (SortModel) list.getAdapter().getItem(0);
        assertEquals("L", li.sortLetters);
        // The first contact keeps all its numbers in numberList, in the order checked here, and
        // each is compared with separators removed.
        assertEquals("13944445555", li.numberList.get(0).number);
        assertEquals("01066667777", li.numberList.get(1).number);
        // Index 1 is the second contact in sorted order; only its first number is checked.
        assertEquals("13922223333", ((SortModel) list.getAdapter().getItem(1)).numberList.get(0).number);

        // The filter matches names and the initial's pinyin, and widens again when text is deleted.
        filter.setText("z");
        // A single letter keeps the two names whose initial is Z.
        assertEquals(List.of("张伟", "赵敏"), names());
        filter.setText("zh");
        // The test expects no rows for "zh", although both Z names spell with zh, so the filter is
        // taken to match the initial letter only and not a longer pinyin prefix.
        assertEquals(List.of(), names());
        filter.setText("z");
        assertEquals(List.of("张伟", "赵敏"), names());
        // A Chinese character is matched against the name itself.
        filter.setText("娜");
        assertEquals(List.of("李娜"), names());
        // Empty text restores all three contacts in their sorted order.
        filter.setText("");
        assertEquals(List.of("李娜", "张伟", "赵敏"), names());
    }

    /**
     * Reads the name of every row the adapter holds right now, in position order, so each assert
     * sees the current filtered result.
     */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((SortModel) list.getAdapter().getItem(i)).name);
        }
        return out;
    }
}
