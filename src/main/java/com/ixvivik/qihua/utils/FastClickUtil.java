/*
 * Debounces taps with one shared timestamp. A call returns true if it comes within the window of
 * the last accepted call; otherwise it records the time and returns false.
 */
package com.ixvivik.qihua.utils;

public class FastClickUtil {
	private static final int duration = 1000;//1s

	private static long lastClickTime;
	public static synchronized boolean isFastClick() {
		boolean is = true;
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime < duration) {
		} else {
			lastClickTime = nowTime;
			is = false;
		}
		return is;
	}
	/**
	 * Shares lastClickTime with the no-argument version. For example, with n = 500, a call 300 ms
	 * after an accepted one returns true.
	 */
	public synchronized static boolean isFastClick(int n) {
		boolean is = true;
		long nowTime = System.currentTimeMillis();
		if (nowTime - lastClickTime < n) {
		} else {
			lastClickTime = nowTime;
			is = false;
		}
		return is;
	}

}
