/*
 * Drives the chat screen's gallery path under Robolectric. setUp writes six copies of a small PNG
 * into the app's files directory, registers a stub media-store provider that returns their paths,
 * and opens a chat with the colleague LI. Two tests click the photo button and the first popup
 * row, run the started ImageSelectorActivity themselves, and feed its result back into the chat
 * with receiveResult before checking the message list and qihua_message rows. The other two tests
 * start ImageChooserActivity directly with an Intent. The static paths list is shared between
 * setUp, the provider and the assertions, so setUp clears it before refilling it.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.ACCOUNT;
import static com.ixvivik.qihua.TestSupport.LI;
import static com.ixvivik.qihua.TestSupport.intValue;
import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;
import com.ixvivik.qihua.message.chat.ChatMessageAcivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Pictures from the phone's gallery: the picker (at most 5, "原图") and sending them in the chat. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    /** The phone's media store, holding the six pictures of the test. */
    public static class Pictures extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test code read the same
         * list. query returns one row per entry in list order, including null entries such as the
         * one the last test inserts.
         */
        static final ArrayList<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores uri, projection, selection and sort order, so every media query sees the whole
         * list in insertion order. The picker grids therefore show the pictures in the same order
         * as the indexes of paths.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A red 4x3 PNG. */
    private static final byte[] PNG_4X3 = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 4, 0, 0, 0, 3, 8, 2, 0, 0, 0, 59, -106, 57, -111, 0, 0, 0, 16, 73, 68, 65, 84, 120, -100, 99, 56, 33, 39, 7, 71, 12, 56, 57, 0, -11, -57, 12, 49, 7, -21, -83, -103, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    private ActivityController<ChatMessageAcivity> controller;
    private ChatMessageAcivity chat;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInWithColleague();
        // The list is static and survives between tests; without clearing it, the second test
        // would see twelve rows.
        Pictures.paths.clear();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        // Six files, one more than the picker accepts in pickerStopsAtFive.
        for (int i = 1; i <= 6; i++) {
            File picture = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(PNG_4X3);
            }
            Pictures.paths.add(picture.getAbsolutePath());
        }
        // Registering under MediaStore.AUTHORITY routes content-resolver queries for media images
        // to Pictures.query.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class);
        // The chat takes its partner from the "User" extra. LI must already be stored in the
        // database, which signInWithColleague is expected to provide.
        intent.putExtra("User", QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(LI));
        controller = Robolectric.buildActivity(ChatMessageAcivity.class, intent).setup();
        chat = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestSupport.tearDown();
    }

    /**
     * Returns the intent the chat started for the picker without launching it. Callers build
     * ImageSelectorActivity from it, and chosenPicturesAreSentAsOriginals also hands it back to
     * receiveResult so that the result is paired with this request.
     */
    private Intent openPicker() {
        chat.findViewById(R.id.btnPhoto).performClick();
        // The popup's content view wraps the menu, so the rows are children of its first child.
        // Row 0 is the album entry.
        ViewGroup menu = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        menu.getChildAt(0).performClick(); // 相册
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }

    @Test
    public void chosenPicturesAreSentAsOriginals() throws Exception {
        Intent pickerIntent = openPicker();
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, pickerIntent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_image);
        // The grid fills from the provider asynchronously, so the test waits until all six rows
        // are present.
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 6));
        // With nothing chosen, the confirm button must still be disabled.
        assertFalse(picker.findViewById(R.id.tv_confirm).isEnabled());
        // Grid order follows paths order, so positions 0 and 2 pick p1.png and p3.png.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        // Checking the original box is what makes the result carry yuantu 1 instead of the 0 seen
        // in pickerStopsAtFive.
        picker.findViewById(R.id.cb_original).performClick();
        picker.findViewById(R.id.tv_confirm).performClick();

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // select_result carries absolute paths: p1 first, then p3.
        assertEquals(Pictures.paths.get(0), result.getStringArrayListExtra("select_result").get(0));
        assertEquals(Pictures.paths.get(2), result.getStringArrayListExtra("select_result").get(1));
        assertEquals(1, result.getIntExtra("yuantu", 0));

        // Delivers the picker's result to the chat as the system would.
        shadowOf(chat).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        ListView list = (ListView) chat.findViewById(R.id.listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The list's adapter is the header wrapper, so the count is read from the wrapped adapter.
        // Two rows means one row per picture sent.
        assertTrue(waitForAdvancing(() -> rows.getWrappedAdapter().getCount() == 2));
        // Both stored messages must go from the signed-in ACCOUNT to LI with msgtype 6 and
        // unzipflag 1.
        assertEquals(2, intValue("select count(*) from qihua_message where fromuser = '" + ACCOUNT + "' and touser = '"
                + LI + "' and msgtype = 6 and unzipflag = 1"));
        // filepath holds only the file name, not the absolute path that select_result carried.
        assertEquals(1, intValue("select count(*) from qihua_message where msgtype = 6 and filepath = 'p3.png'"));
    }

    @Test
    public void pickerStopsAtFive() throws Exception {
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, openPicker()).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_image);
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 6));
        // Clicks all six pictures. The sixth click is refused with a toast, so five stay selected.
        for (int i = 0; i < 6; i++) {
            grid.performItemClick(null, i, i);
        }

        assertEquals("最多只能选5张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals(5, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").size());
        // The default of -1 tells a missing extra apart from the explicit 0 written when the
        // original box stays unchecked.
        assertEquals(0, shadowOf(picker).getResultIntent().getIntExtra("yuantu", -1));
    }

    @Test
    public void attachmentChooserReturnsThePickedPictures() throws Exception {
        // The chooser runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the news and notice editors open it with the pictures attached so far and no camera cell
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChooserActivity.class)
                .putStringArrayListExtra("imgpaths", new ArrayList<>(Collections.singletonList(Pictures.paths.get(0))))
                .putExtra("bool", 99);
        ImageChooserActivity chooser = TestSupport.open(ImageChooserActivity.class, intent);
        GridView grid = (GridView) chooser.findViewById(R.id.child_grid);
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 6));
        // p1 arrives preselected through imgpaths. Clicking the view for position 2 adds p3, so
        // the counter reads two.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals("已选择2张", ((TextView) chooser.findViewById(R.id.tv_select_num)).getText().toString());
        TestSupport.tap(chooser, "确定");

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // "data" lists the preselected path first, then the newly picked one.
        assertEquals(Arrays.asList(Pictures.paths.get(0), Pictures.paths.get(2)),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra("data"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void attachmentChooserSkipsAGalleryRowWithoutPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Inserting null at index 2 gives the provider seven rows, one of which has no path.
        Pictures.paths.add(2, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChooserActivity.class).putExtra("bool", 99);
        ImageChooserActivity chooser = TestSupport.open(ImageChooserActivity.class, intent);
        GridView grid = (GridView) chooser.findViewById(R.id.child_grid);
        // The grid still shows six pictures, so the row without a path is dropped rather than
        // shown or counted.
        assertTrue(waitForAdvancing(() -> grid.getAdapter().getCount() == 6));
        // The directory list must still come out with two entries even though one gallery row has
        // no path.
        assertEquals(2, ((ListView) chooser.findViewById(R.id.lv_directory)).getAdapter().getCount());
    }
}
