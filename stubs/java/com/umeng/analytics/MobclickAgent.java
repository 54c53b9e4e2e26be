package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's agent (analytics service that can't be had): every call is a
 * no-op.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
