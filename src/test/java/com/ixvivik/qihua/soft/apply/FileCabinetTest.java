/*
 * Drives the company file cabinet screen under Robolectric against a seeded folder table and file
 * table. setUp writes a small UTF-8 file and seeds two folders: folder 1 sits at the root and
 * folder 2 lies inside it. It also seeds one file at the root and one in folder 1, then opens the
 * cabinet. openRules checks the root listing and enters folder 1, and both tests call it. The
 * network helper changes the connection the screen sees before each tap, so a download is tried
 * with Wi-Fi, with no network and with mobile data.
 */
package com.ixvivik.qihua.soft.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.enty.CompanyFile;
import com.ixvivik.qihua.enty.FileRecord;
import com.ixvivik.qihua.soft.filecabinet.CompanyFileCabinet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The company file cabinet (文件柜): once the server's answer (event 200027) is in, the root shows
 * its folders and files; a folder opens with its sub-folders and files, and a file is downloaded
 * into a folder of that name and opened. Without a network nothing is fetched; on a paid network
 * the user is asked first.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCabinetTest {

    /**
     * The Robolectric application. Its files directory holds the file to be downloaded, and its
     * shadow records the activities the cabinet starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CompanyFileCabinet cabinet;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.signIn(2002, "李四");
        // the file as the file server keeps it (the stand-in's server path is a local path)
        File served = new File(app.getFilesDir(), "server/handbook.txt");
        // FileOutputStream does not create missing directories, so the server folder must exist
        // before the write.
        served.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(served)) {
            out.write("员工手册".getBytes(StandardCharsets.UTF_8));
        }
        // A parentid of 0 puts this folder at the root. The second folder's parentid of 1 nests it
        // under this row's id, which is why 财务 shows up inside 制度文件.
        TestSupport.sql("insert into qihua_fileclass (id, fileclass, subject, createtime, parentid)"
                + " values (1, 5, '制度文件', '2026-12-01 09:00:00', 0)");
        TestSupport.sql("insert into qihua_fileclass (id, fileclass, subject, createtime, parentid)"
                + " values (2, 6, '财务', '2026-12-01 09:00:00', 1)");
        // A folder value of 0 lists this file at the root beside folder 1. The tests never tap it,
        // so its path is never fetched.
        file(1, 0, "welcome.doc", "/none/welcome.doc");
        // A folder value of 5 matches the fileclass of folder row 1, not its id, so openRules
        // finds handbook.txt inside 制度文件.
        file(2, 5, "handbook.txt", served.getAbsolutePath());
        cabinet = TestSupport.open(CompanyFileCabinet.class, null);
        // The same ListView shows the root and each opened folder in turn, so every later
        // assertion reads whatever it shows now.
        list = (ListView) cabinet.findViewById(R.id.my_cabinet_list);
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    /**
     * Builds the SQL by concatenation, so names must contain no single quote. An empty localpath
     * marks the file as not yet downloaded, which the second test checks is still empty
     * afterwards.
     */
    private static void file(int id, int folder, String name, String path) {
        TestSupport.sql("insert into qihua_companyfile (id, fileclass, subject, summary, filename, filesize, filepath,"
                + " localpath, senduser, sendname, createtime) values (" + id + ", " + folder + ", '" + name + "', '', '"
                + name + "', '8', 'http://127.0.0.1:8080" + path + "', '', '13900002002', '李四', '2026-12-02 10:00:00')");
    }

    /**
     * A negative type clears the active network, so the screen sees none. Any other value installs
     * a connected network of that ConnectivityManager type; for example, -1 gives null and
     * TYPE_MOBILE gives a connected mobile network.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds a fresh row view and clicks it, so the cabinet's click handling must sit on the row
     * view from getView and not on the list's item listener.
     */
    private void tap(int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /**
     * The root puts folders before files: index 0 is a FileRecord (a folder) and index 1 is a
     * CompanyFile. Tapping the folder sets the title to its subject and relists the same two-kind
     * order for its contents.
     */
    private void openRules() throws Exception {
        // The root listing fills in after the screen opens, so the test waits for two rows before
        // reading them.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(list.getAdapter().getItem(0) instanceof FileRecord);
        assertEquals("welcome.doc", ((CompanyFile) list.getAdapter().getItem(1)).fileName);
        tap(0);
        assertEquals("制度文件", ((TextView) cabinet.findViewById(R.id.title_layout_title)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("财务", ((FileRecord) list.getAdapter().getItem(0)).fileName);
        assertEquals("handbook.txt", ((CompanyFile) list.getAdapter().getItem(1)).fileName);
    }

    @Test
    public void fileOfAFolderIsDownloadedAndOpened() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openRules();
        // The row's user field shows the file's sendname column.
        assertEquals("李四", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.file_user)).getText().toString());

        tap(1);
        // A one-slot array lets the lambda store the intent. getNextStartedActivity removes what
        // it returns, so the intent has to be kept on the first hit.
        final Intent[] opened = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        File local = new File(opened[0].getData().getPath());
        // The download goes into a directory named after the folder's subject, not after the
        // server path.
        assertEquals("制度文件", local.getParentFile().getName());
        assertEquals("员工手册", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
        // Once downloaded, the row's localpath holds the exact local path the viewer was given.
        assertEquals(1, TestSupport.count("select * from qihua_companyfile where id = 2 and localpath = '"
                + local.getPath() + "'"));

        // back goes up to the root, and from the root closes the cabinet
        TestSupport.tap(cabinet, "返回");
        // The root and folder 1 both show two rows, so only welcome.doc at index 1 proves the list
        // is back at the root.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2
                && list.getAdapter().getItem(1) instanceof CompanyFile
                && ((CompanyFile) list.getAdapter().getItem(1)).fileName.equals("welcome.doc")));
        TestSupport.tap(cabinet, "返回");
        // A back press at the root finishes the cabinet instead of reloading it.
        assertTrue(cabinet.isFinishing());
    }

    @Test
    public void withoutWifiNothingIsFetchedUnlessTheUserAgrees() throws Exception {
        // With no active network the tap only shows the toast below; no download starts.
        network(-1);
        openRules();
        tap(1);
        assertEquals("网络无法连接", ShadowToast.getTextOfLatestToast());

        // On mobile data the tap asks first. Cancelling must leave the file undownloaded.
        network(ConnectivityManager.TYPE_MOBILE);
        tap(1);
        TextView question = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_content);
        assertEquals("您正在使用非wifi网络,继续下载吗?", question.getText().toString());
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alertDialog_cancel).performClick();
        // Called for its side effect, with its result ignored, before the test checks that no
        // viewer was started.
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
        // localpath is still empty, so cancelling stored nothing.
        assertEquals(1, TestSupport.count("select * from qihua_companyfile where id = 2 and localpath = ''"));
    }
}
