package com.ixvivik.qihua;

import com.bumptech.glide.request.target.ViewTarget;
import com.ixvivik.qihua.jni.QihuaJni;

import java.lang.reflect.Field;

/**
 * The app's Application for tests: each test builds a new one in the same JVM, while Glide lets
 * its view tag be set once per process, so the tag is released before QIhuaAPP sets it again.
 * The engine bridge is a process-wide singleton too: screens of an earlier test must not answer
 * this test's events.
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
        super.onCreate();
    }
}
