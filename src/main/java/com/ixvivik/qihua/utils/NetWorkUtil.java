/*
 * Classifies the active connection from ConnectivityManager's NetworkInfo, with the application
 * instance as the Context. Wi-Fi is recognised by network type and mobile generations by
 * TelephonyManager subtype, and every other case reads as 未知.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixvivik.qihua.QIhuaAPP;

/**
 * 当前网络类型："WiFi"、"4G"、"3G"、"2G"，无网络或无法判断时为"未知"。
 */
public class NetWorkUtil {

	public NetWorkUtil() {
	}

	public String getCurrentNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) QIhuaAPP.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// No active network, or one that is not yet connected, counts as unknown.
		if (info == null || !info.isConnected()) {
			return "未知";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WiFi";
		}
		// Connection types other than Wi-Fi and mobile, such as Ethernet, also read as unknown.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return "未知";
		}
		// The subtype picks the generation label. HSPAP counts as 3G, and NR is reported under the
		// same "4G" label as LTE.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "4G";
		// Any subtype not listed above, including unknown ones, falls through to 未知.
		default:
			return "未知";
		}
	}
}
