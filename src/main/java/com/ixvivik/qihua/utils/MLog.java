/*
 * Writes info-level logcat lines. String.valueOf makes a null message log as the text "null".
 */
package com.ixvivik.qihua.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class MLog {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
