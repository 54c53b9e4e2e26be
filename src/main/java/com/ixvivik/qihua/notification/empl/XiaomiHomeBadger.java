package com.ixvivik.qihua.notification.empl;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Launcher badge for the MIUI home screen: MIUI reads the count from the notification's
 * extraNotification object. On any other system that field is absent and nothing happens.
 */
public class XiaomiHomeBadger {

    public static void xiaoMiBadge(Notification notification, int count) {
        if (notification == null) {
            return;
        }
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            // not MIUI
        }
    }
}
