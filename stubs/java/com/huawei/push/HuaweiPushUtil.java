package com.huawei.push;

import android.content.Context;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * Stand-in for the vendor push wrapper (push service that can't be had): no push connection is
 * made and no token is handed to the engine.
 */
public class HuaweiPushUtil {

	private static HuaweiPushUtil instance;

	private HuaweiPushUtil() {
	}

	public static synchronized HuaweiPushUtil getInstance() {
		if (instance == null) {
			instance = new HuaweiPushUtil();
		}
		return instance;
	}

	public void init(Context context) {
	}

	public void setTags(QIhuaAPP app, QihuaJni qihuaJni) {
	}
}
