package com.ixvivik.qihua;

import com.bumptech.glide.request.target.ViewTarget;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app's Application for tests: each test builds a new one in the same JVM, while Glide lets
 * its view tag be set once per process, so the tag is released before QIhuaAPP sets it again.
 * The engine bridge, the popup manager, the screen stack, the player state and the last click
 * time are process-wide too: a device starts the app with them empty, so screens, clips, clicks
 * and unread items of an earlier test must not reach this one.
 */
public class TestQIhuaAPP extends QIhuaAPP {

    @Override
    public void onCreate() {
        setStatic(ViewTarget.class, "tagId", null);
        QihuaJni.getInstance(null).callbackMap.clear();
        // Constent fixes its storage folders once per JVM, under the first test's storage root,
        // which Robolectric removes after that test; a device keeps them (the login screen makes
        // the log, database and image folders on the first start).
        new File(Constent.LogPath).mkdirs();
        new File(Constent.DbPath).mkdirs();
        new File(Constent.ImagePath).mkdirs();
        new File(Constent.AUDIO_PATH).mkdirs();
        new File(Constent.DEFAULT_REMIND_AUDIO).mkdirs();
        new File(Constent.VIDEO_COVER_PATH).mkdirs();
        new File(Constent.FLOW_ATTACHMENT_PATH).mkdirs();
        // Activities of earlier tests were never destroyed: logging out would finish them, and
        // lookups by class would find them.
        setStatic(ScreenManager.class, "instance", null);
        // A clip an earlier test left playing: the next tap on a voice would stop instead of play.
        new AudioRecorder2Mp3Util().setState(AudioRecorder2Mp3Util.IDLE_STATE);
        // A tap of an earlier test within the last second (on the test clock) would drop this test's first tap.
        setStatic(FastClickUtil.class, "lastClickTime", -10_000_000L);
        // Set by an earlier test's screens: no gesture check owed, collections not fetched yet.
        GestureLockManager.needAuth = false;
        QIhuaAPP.loginDisabled = false;
        super.onCreate();
        ScreenPopupManager.getInstance().release();
    }

    private static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
