package com.ixvivik.qihua.message;

import static com.ixvivik.qihua.message.MessageTestSupport.*;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.message.chat.*;
import com.ixvivik.qihua.components.imageselector.ImageSelectorActivity;
import com.ixvivik.qihua.components.ffmpeg.FFmpegRecorderActivity;
import com.ixvivik.qihua.components.filechoose.*;
import com.ixvivik.qihua.components.photo.ImageChooserActivity;
import com.ixvivik.qihua.components.photobrowser.*;
import com.ixvivik.qihua.components.webview.WebViewActivity;
import com.ixvivik.qihua.components.update.MyDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Before public void setUp() { signIn(); receiveText("在吗"); }
    @After public void tearDown() { MessageTestSupport.tearDown(); }

    private void start(Class<? extends Activity> c, Intent i) throws Exception {
        i.setClass(RuntimeEnvironment.getApplication(), c);
        try {
            Robolectric.buildActivity(c, i).setup();
            waitFor(() -> false == true);
            System.out.println("SMOKE OK " + c.getSimpleName());
        } catch (Throwable t) {
            System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test public void all() throws Exception {
        Message m = QIhuaAPP.getInstance().getDatabaseHelper().getMessageById(intValue("select max(ID) from qihua_message"));
        start(ForwardMsgActivity.class, new Intent().putExtra("message", m));
        start(ForwardChoseContactActivity.class, new Intent().putExtra("message", m));
        start(ForwardChoseGroupActivity.class, new Intent().putExtra("message", m));
        start(ClientLoginSettingActivity.class, new Intent());
        start(ImageSelectorActivity.class, new Intent());
        start(FFmpegRecorderActivity.class, new Intent());
        start(FileChooserManageActivity.class, new Intent());
        start(FileListActivity.class, new Intent());
        start(ImageChooserActivity.class, new Intent().putExtra("bool", 99));
        ArrayList<String> l = new ArrayList<>(); l.add("/sdcard/a.jpg");
        start(SendViewPagerActivity.class, new Intent().putStringArrayListExtra("imgpathlist", l).putExtra("TAG", 1));
        start(browPhotoAcitivity.class, new Intent().putExtra("Url", "a.jpg"));
        start(WebViewActivity.class, new Intent().putExtra("key_intowebviewpage", "x").putExtra("data", "x"));
        start(MyDialogActivity.class, new Intent().putExtra("type", 1).putExtra("description", "d").putExtra("mustupdate", "0").putExtra("url", "http://x/a.apk"));
        ArrayList<Message> ms = new ArrayList<>(); ms.add(m);
        start(ChatMessageGalleryActivity.class, new Intent().putExtra("imgPathList", ms).putExtra("selectedIndex", 0));
    }
}
