package com.umeng.common;

/**
 * Stand-in for the analytics SDK's log helper (analytics library that can't be had): hands on to
 * android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}
}
