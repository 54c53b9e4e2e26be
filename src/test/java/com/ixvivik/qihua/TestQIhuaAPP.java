package com.ixvivik.qihua;

import com.bumptech.glide.request.target.ViewTarget;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app's Application for tests: each test builds a new one in the same JVM, while Glide lets
 * its view tag be set once per process, so the tag is released before QIhuaAPP sets it again.
 * The engine bridge and the popup manager are process-wide singletons too: screens and unread
 * items of an earlier test must not reach this one.
 */
public class TestQIhuaAPP extends QIhuaAPP {

    @Override
    public void onCreate() {
        try {
            Field tagId = ViewTarget.class.getDeclaredField("tagId");
            tagId.setAccessible(true);
            tagId.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        QihuaJni.getInstance(null).callbackMap.clear();
        // Constent fixes its storage folders once per JVM, under the first test's storage root,
        // which Robolectric removes after that test; a device keeps them.
        new File(Constent.AUDIO_PATH).mkdirs();
        new File(Constent.DEFAULT_REMIND_AUDIO).mkdirs();
        new File(Constent.VIDEO_COVER_PATH).mkdirs();
        new File(Constent.FLOW_ATTACHMENT_PATH).mkdirs();
        try { Field st = com.ixvivik.qihua.utils.AudioRecorder2Mp3Util.class.getDeclaredField("mState"); st.setAccessible(true); System.out.println("DBGSTATE mState=" + st.get(null)); } catch (Exception e) { System.out.println("DBGSTATE " + e); }
        super.onCreate();
        ScreenPopupManager.getInstance().release();
    }
}
