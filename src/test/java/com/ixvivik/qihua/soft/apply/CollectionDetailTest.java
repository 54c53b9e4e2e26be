/*
 * Tests the collection detail screen for the types used here: 0 text, 1 image, 2 file, 3 voice and
 * 4 video, each seeded into qihua_collection by collect. setUp signs in, sets
 * QIhuaAPP.loginDisabled, and writes a file under the app's files dir. Its absolute path is used
 * as a collection's content, and the fetched copy must hold its bytes. openOnlyCollection goes
 * through my collections to the detail screen. openedFile waits for the ACTION_VIEW intent the
 * detail starts once a fetch completes.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.collect.CollectDetailActivity;
import com.ixvivik.qihua.soft.collect.MyCollectActivity;
import com.ixvivik.qihua.utils.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The detail of a collection, opened from my collections: a text shows its words and an image its
 * picture; a file and a video are fetched from the file server into the collect folder and opened
 * (a file keeps where it was saved), a fetch that fails leaves the file to be fetched again; a
 * voice plays with its remaining seconds counting down.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionDetailTest {

    /**
     * The application context gives the files dir and, through its shadow, the activities started
     * outside a single screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The file written in setUp, which fileIsFetchedKeptAndOpened collects.
     */
    private File served;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(2002, "李四");
        // loginDisabled is true for these tests, whereas CollectionsTest sets it false.
        QIhuaAPP.loginDisabled = true;
        // what the file server keeps (the stand-in's server path is a local path)
        served = new File(app.getFilesDir(), "server/季度报告.txt");
        // The server folder is created first, since it does not exist in a fresh files dir.
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write("报告正文".getBytes(StandardCharsets.UTF_8));
        }
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Values are concatenated into the SQL, so none may contain a single quote; filepath starts
     * empty and filesize is 8, and createtime is built from id so each id gets its own time.
     */
    private static void collect(int id, int type, String subject, String content, String duration) {
        TestSupport.sql("insert into qihua_collection (id, type, peeruser, peername, relationacc, relationid, subject,"
                + " content, picturefile, filepath, filesize, duration, createtime) values (" + id + ", " + type
                + ", '13900002002', '李四', '', 0, '" + subject + "', '" + content + "', '', '', 8, '" + duration
                + "', '2026-12-1" + id + " 09:00:00')");
    }

    /** Taps the only collection in my collections and opens the detail it starts. */
    private CollectDetailActivity openOnlyCollection() {
        // Asserts exactly one row, so callers must have inserted a single collection before
        // calling.
        MyCollectActivity mine = TestSupport.open(MyCollectActivity.class, null);
        ListView list = (ListView) mine.findViewById(R.id.collect_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(CollectDetailActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.open(CollectDetailActivity.class, next);
    }

    /**
     * A one-element array lets the lambda keep the intent it polls for; each poll consumes one
     * started activity from the application.
     */
    private Intent openedFile() throws Exception {
        final Intent[] opened = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        return opened[0];
    }

    @Test
    public void textAndImageAreShown() {
        // Type 0 shows its content as the message text, together with the peer's name.
        collect(1, 0, "", "周五的会改到三楼", "");
        CollectDetailActivity text = openOnlyCollection();
        assertEquals(View.VISIBLE, text.findViewById(R.id.collect_msg).getVisibility());
        assertEquals("周五的会改到三楼", ((TextView) text.findViewById(R.id.collect_msg)).getText().toString());
        assertEquals("李四", ((TextView) text.findViewById(R.id.user_name)).getText().toString());

        // The text row is deleted and the image detail is opened directly with a CollectInfo read
        // from the table, skipping the list.
        TestSupport.sql("delete from qihua_collection");
        collect(2, 1, "", "/pic/board.png", "");
        CollectDetailActivity image = TestSupport.open(CollectDetailActivity.class,
                new Intent(app, CollectDetailActivity.class).putExtra("collect", info(2)));
        assertEquals(View.VISIBLE, image.findViewById(R.id.collect_image).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.collect_msg).getVisibility());
    }

    /**
     * Reads the row back through the app's database helper, so tests can see what filepath was
     * stored.
     */
    private static CollectInfo info(int id) {
        return QIhuaAPP.getInstance().getDatabaseHelper().getCollection(id);
    }

    @Test
    public void fileIsFetchedKeptAndOpened() throws Exception {
        // The content is the served file's absolute path, and the subject is the name shown on the
        // file row.
        collect(3, 2, "季度报告.txt", served.getAbsolutePath(), "");
        CollectDetailActivity detail = openOnlyCollection();
        assertEquals("季度报告.txt", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
        detail.findViewById(R.id.file_check).performClick();

        // The opened intent's data path is the local copy: it must sit in the collect folder under
        // Utility.CreatSdcard(), hold the served bytes, and be stored as the row's filepath.
        File local = new File(openedFile().getData().getPath());
        assertEquals(new File(Utility.CreatSdcard(), "collect").getCanonicalPath(), local.getParentFile().getCanonicalPath());
        assertEquals("报告正文", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        assertEquals(local.getPath(), info(3).filepath);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_check).getVisibility());
    }

    @Test
    public void failedFetchLeavesTheFileToFetchAgain() throws Exception {
        // This path under the server folder is never written, so the fetch fails.
        collect(4, 2, "旧合同.pdf", new File(app.getFilesDir(), "server/旧合同.pdf").getAbsolutePath(), "");
        CollectDetailActivity detail = openOnlyCollection();
        detail.findViewById(R.id.file_check).performClick();
        // The download view shows while fetching; after the "已取消" toast it is hidden, the check
        // button stays visible, and filepath stays empty.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.collect_file_download).getVisibility());
        assertTrue(TestSupport.waitFor(() -> "已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, detail.findViewById(R.id.collect_file_download).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_check).getVisibility());
        assertEquals("", info(4).filepath);
    }

    @Test
    public void videoIsFetchedAndOpened() throws Exception {
        File video = new File(app.getFilesDir(), "server/clip.mp4");
        // Sixty-four zero bytes, so the local copy can be checked by its name and length.
        Files.write(video.toPath(), new byte[64]);
        collect(5, 4, "", video.getAbsolutePath(), "");
        CollectDetailActivity detail = openOnlyCollection();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.collect_video).getVisibility());
        detail.findViewById(R.id.collect_video).performClick();
        File local = new File(openedFile().getData().getPath());
        assertEquals("clip.mp4", local.getName());
        assertEquals(64, local.length());
    }

    @Test
    public void voicePlaysCountingDown() throws Exception {
        collect(6, 3, "", "/voice/note.amr", "8");
        // the voice was fetched before: it is in the image loader's disk cache
        String url = "http://" + QihuaJni.getInstance(null).GetFileServer("") + "/voice/note.amr";
        ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(new byte[256]), null);
        File cached = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        // Registering 8000 ms for the cached file's path lets ShadowMediaPlayer prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(8000, 0));

        CollectDetailActivity detail = openOnlyCollection();
        final TextView seconds = (TextView) detail.findViewById(R.id.audio_duration);
        // The duration column '8' is shown as 8".
        assertEquals("8\"", seconds.getText().toString());
        detail.findViewById(R.id.sound_image).performClick();
        final ProgressBar bar = (ProgressBar) detail.findViewById(R.id.audio_progress);
        // Each poll advances the main looper 100 ms until the progress bar starts moving.
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return bar.getProgress() > 0;
        }));
        // Two more seconds of looper time bring the remaining count from 8" down to 6".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("6\"", seconds.getText().toString());
    }
}
