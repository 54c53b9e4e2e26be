/*
 * Instance-based typed accessors over the "qihua_share" preferences file. Every call opens it
 * again, through the application context when there is one. Writes use commit, and missing keys
 * read as null, false or 0.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的简单键值存储（SharedPreferences文件"qihua_share"）。
 * 构造时只保存Context，首次读写时才打开存储，所以可以在Activity的字段初始化中创建。
 */
public class SharedUtil {

	private static final String FILE_NAME = "qihua_share";

	private final Context context;

	public SharedUtil(Context context) {
		this.context = context;
	}

	private SharedPreferences getPreferences() {
		Context appContext = context.getApplicationContext();
		// The given context is used only when getApplicationContext returns null. Both contexts
		// reach the same per-app file.
		return (appContext != null ? appContext : context).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public void saveStringValue(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public String getStringValueByKey(String key) {
		return getPreferences().getString(key, null);
	}

	/**
	 * Removing a key makes later reads return the defaults above.
	 */
	public void removeSharePreferences(String key) {
		getPreferences().edit().remove(key).commit();
	}

	public boolean getBooleanValueByKey(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void saveBooleanValue(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public int getIntValueByKey(String key) {
		return getPreferences().getInt(key, 0);
	}

	public void saveIntValue(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}
}
