/*
 * Sets the launcher icon badge to zero by broadcasting the badge-count update action. The
 * broadcast names the app's launch activity as the target, and nothing is sent when the package
 * has no launch intent or component.
 */
package com.ixvivik.qihua.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数
 */
public class AppIconNumUtils {

	/**
	 * 清除桌面图标上的未读数（通过启动器的角标广播）。
	 */
	public static void hineNum(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launch != null ? launch.getComponent() : null;
		if (component == null) {
			return;
		}
		// The extras carry the count of zero plus the package and class name of the launcher
		// activity found above.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
