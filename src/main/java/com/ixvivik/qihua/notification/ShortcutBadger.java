package com.ixvivik.qihua.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count shown on the app's launcher icon, through the badge broadcast that
 * launchers supporting badges listen for.
 */
public class ShortcutBadger {

    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    private static final String INTENT_EXTRA_BADGE_COUNT = "badge_count";
    private static final String INTENT_EXTRA_PACKAGENAME = "badge_count_package_name";
    private static final String INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name";

    /**
     * Returns false when the app has no launcher activity or the broadcast could not be sent.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                return false;
            }
            ComponentName component = launchIntent.getComponent();
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra(INTENT_EXTRA_BADGE_COUNT, Math.max(badgeCount, 0));
            intent.putExtra(INTENT_EXTRA_PACKAGENAME, component.getPackageName());
            intent.putExtra(INTENT_EXTRA_ACTIVITY_NAME, component.getClassName());
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
