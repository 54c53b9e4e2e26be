/*
 * Exercises screens shared by the message area. Each test signs in with a colleague and builds its
 * own activities with Robolectric. The desktop-login test pushes server events through the
 * QihuaJni handle from setUp and follows the hint row into ClientLoginSettingActivity and back.
 * The attachment test seeds a size setting and a document row, then walks
 * FileChooserManageActivity into FileListActivity. The last two tests drive SendViewPagerActivity
 * directly or reach it from a link in WebViewActivity. State passes between screens through the
 * app's database and saved settings, which tests write with TestSupport.sql before acting.
 */
package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.TestSupport.waitForAdvancing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestSupport;
import com.ixvivik.qihua.components.filechoose.FileChooserManageActivity;
import com.ixvivik.qihua.components.filechoose.FileListActivity;
import com.ixvivik.qihua.components.photobrowser.SendViewPagerActivity;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.dao.FileDbHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ADWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The shared screens of this area: desktop-login setting, file lists, picture preview, web page links. */
@RunWith(RobolectricTestRunner.class)
public class MessageComponentsTest {

    /**
     * Kept from setUp so that tests can push server events with HanderRecvMsg.
     */
    private QihuaJni jni;

    @Before
    public void setUp() {
        jni = TestSupport.signInWithColleague();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    @Test
    public void desktopLoginHintOpensTheNotificationSetting() throws Exception {
        TestSupport.receiveText("在吗"); // the hint heads the list of conversations
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("loginFlag", true);
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, start).setup();
        InformationActivity main = controller.get();
        // The first pager page is found by the tag a fragment pager adapter gives it:
        // "android:switcher:" plus the pager id plus position 0.
        ListView conversations = (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.information_pager + ":0").getView().findViewById(R.id.listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) conversations.getAdapter();
        View hint = null;
        // Walks the header and rows until one contains client_login_root. The loop has no upper
        // bound, so it throws once positions run out if no row has the view.
        for (int i = 0; hint == null; i++) hint = rows.getView(i, null, conversations).findViewById(R.id.client_login_root);
        // Before devicelogin is set, the hint is hidden.
        assertEquals(View.GONE, hint.getVisibility());

        // the server reports the desktop client of this account logged in
        TestSupport.sql("replace into eng_setting (key, value) values ('devicelogin', '1')");
        // The event is raised only after devicelogin has been stored as 1. The hint must then
        // become visible.
        jni.HanderRecvMsg(100024, 0, 0, "", "", "");
        // Copied into an effectively final local so that the lambda can capture it, because hint
        // itself is reassigned inside the loop above.
        View shown = hint;
        assertTrue(waitForAdvancing(() -> shown.getVisibility() == View.VISIBLE));

        TestSupport.tap(main, "Window云信通已登录");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientLoginSettingActivity.class.getName(), next.getComponent().getClassName());
        ClientLoginSettingActivity setting = Robolectric.buildActivity(ClientLoginSettingActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.pc_login_notice).getVisibility());
        TestSupport.tap(setting, "手机静音");
        // The mute tap must store the client state as true and hide the PC notice.
        assertTrue(Save.getClientState(setting));
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.pc_login_notice).getVisibility());

        // The hint text is checked only after a pause and resume, which gives the list a chance to
        // rebind the hint with the muted wording.
        controller.pause().resume();
        assertEquals("Window云信通已登录，手机消息通知已关闭",
                ((TextView) hint.findViewById(R.id.client_login_hint_text)).getText().toString());

        // a chat message is still kept for the notice list, but the phone does not notify it
        Robolectric.buildService(MyService.class).create();
        int id = TestSupport.receiveText("桌面端已读");
        // Reports the stored message id as newly received from LI.
        jni.HanderRecvMsg(100203, 0, id, TestSupport.LI, "", "");
        // Polls until exactly one notice row holds the message text.
        assertTrue(TestSupport.waitFor(() -> TestSupport.count("select * from Qihua_LocalNotication where subject like '%桌面端已读%'") == 1));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(null, shadowOf(nm).getNotification(12580)); // the chat notification
        controller.pause().stop().destroy();
    }

    @Test
    public void attachmentListRefusesDocumentsOverTheCompanyLimit() throws Exception {
        // maxfilesize 1 is checked against a file of 2 * 1024 * 1024 = 2097152 bytes, so the file
        // is over the limit shown as "1 M".
        TestSupport.sql("replace into eng_setting (key, value) values ('maxfilesize', '1')");
        File big = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs/年报.pdf");
        big.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[2 * 1024 * 1024]);
        }
        Document doc = new Document();
        doc.fileName = "年报.pdf";
        doc.filePath = big.getAbsolutePath();
        doc.fileType = "pdf";
        doc.fileSize = big.length();
        // Registers the document in the file table. The PDF tab below must list exactly this one
        // row.
        new FileDbHelper(RuntimeEnvironment.getApplication()).insertAll(Collections.singletonList(doc));

        Intent attach = new Intent(RuntimeEnvironment.getApplication(), FileChooserManageActivity.class).putExtra("type", "attachment");
        FileChooserManageActivity hub = Robolectric.buildActivity(FileChooserManageActivity.class, attach).setup().get();
        TestSupport.tap(hub, "手机存储");
        // The limit from maxfilesize reaches the storage screen as the maxSize extra.
        assertEquals(1, shadowOf(hub).getNextStartedActivityForResult().intent.getIntExtra("maxSize", -1));
        TestSupport.tap(hub, "PDF文档");
        ShadowActivity.IntentForResult lists = shadowOf(hub).getNextStartedActivityForResult();
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, lists.intent).setup().get();
        // Idling the main looper lets the list activity attach its fragments before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pdfTab = null;
        for (Fragment f : files.getSupportFragmentManager().getFragments()) {
            // The fragment whose arguments hold type 4 is taken. If none matches, pdfTab stays
            // null and the next line throws.
            if (f.getArguments() != null && f.getArguments().getInt("type") == 4) pdfTab = f;
        }
        ListView list = (ListView) pdfTab.getView().findViewById(R.id.lv_listview);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        // The oversized file only raises the toast and leaves the list open; 返回 is what finishes
        // it.
        assertEquals("文件不能大于1 M", TestSupport.toast());
        assertFalse(files.isFinishing());
        TestSupport.tap(files, "返回");
        assertTrue(files.isFinishing());
    }

    @Test
    public void previewRemovesTheChosenPicture() {
        // The paths are never opened as files here, only passed through the extras and the result.
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendViewPagerActivity.class)
                .putStringArrayListExtra("imgpathlist", pictures).putExtra("chooseimgitem", "/sdcard/DCIM/b.jpg")
                .putExtra("currentIndex", 1).putExtra("TAG", 1);
        SendViewPagerActivity preview = Robolectric.buildActivity(SendViewPagerActivity.class, intent).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.save_to_gallery).getVisibility());

        // Deleting the current picture (index 1, b.jpg) returns the one remaining path as the
        // result and finishes the preview.
        preview.findViewById(R.id.delimg).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(Collections.singletonList("/sdcard/DCIM/a.jpg"),
                shadowOf(preview).getResultIntent().getStringArrayListExtra("imagePaths"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void webPageLoadsAndPictureLinksOpenThePreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("key_intowebviewpage", "http://oa.example/news/7");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ADWebView web = (ADWebView) page.findViewById(R.id.webview_layout_webViewRel);
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals("http://oa.example/news/7", shadow.getLastLoadedUrl());

        // The link parameter is Base64 of comma-separated picture paths, then "#" and the index to
        // open. Here "#1" must become currentIndex 1, and the two paths become two URLs. NO_WRAP
        // keeps the encoding free of line breaks inside the URL.
        String pictures = Base64.encodeToString("/pic/a.jpg,/pic/b.jpg#1".getBytes("UTF-8"), Base64.NO_WRAP);
        // A true return means the web view does not load this link itself; the activity starts the
        // preview instead.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://oa.example/toshow.do?p=" + pictures));
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(SendViewPagerActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(10086, preview.getIntExtra("TAG", 0));
        assertEquals(1, preview.getIntExtra("currentIndex", 0));
        ArrayList<String> urls = preview.getStringArrayListExtra("imgpathlist");
        assertEquals(2, urls.size());
        // Paths relative to the site come back as http URLs ending in the original path.
        assertTrue(urls.get(1).startsWith("http://") && urls.get(1).endsWith("/pic/b.jpg"));
        SendViewPagerActivity viewer = Robolectric.buildActivity(SendViewPagerActivity.class, preview).setup().get();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.save_to_gallery).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delimg).getVisibility());

        // any other link opens in the page itself
        shadow.getWebViewClient().shouldOverrideUrlLoading(web.webView, "http://oa.example/news/8");
        // Only the loaded URL is checked for this link; the return value is ignored.
        assertEquals("http://oa.example/news/8", shadow.getLastLoadedUrl());
    }
}
