/*
 * Static typed get and put wrappers over one private SharedPreferences file, opened through the
 * application instance so callers pass no Context. Each put uses commit, which writes the file
 * synchronously on the calling thread before returning.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;

/**
 * 全局设置（SharedPreferences文件"qihua_preference"），通过应用实例取得Context。
 */
public class PreferenceHelper {

	private static final String FILE_NAME = "qihua_preference";

	private static SharedPreferences getPreferences() {
		// Looked up on every call. The framework keeps one SharedPreferences object per file name,
		// so repeated lookups share the same in-memory values.
		return QIhuaAPP.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
