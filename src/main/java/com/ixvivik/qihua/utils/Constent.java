/*
 * Holds the app's shared constants and two pieces of mutable global state, the ISDEBUG switch and
 * the meeting flag. init copies the package's debuggable flag into ISDEBUG, and getIp and getPort
 * then choose the debug or release server from it. getIp first prefers any server address saved
 * through Save. The storage paths are built once when the class loads, all under a qihua folder on
 * external storage.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixvivik.qihua.QIhuaAPP;

public class Constent {
	/**
	 * Public and mutable: init sets it from the package flags, and DebugUtils.setServerIP can
	 * overwrite it later. getIp and getPort read it on every call, so a change takes effect on the
	 * next lookup.
	 */
	public static boolean ISDEBUG = false;

	/**
	 * Used by getIp and getPort when ISDEBUG is true. DebugUtils.setServerIP also compares an
	 * incoming address against DEBUG_IP and IP to decide which mode to switch to.
	 */
	public static final String DEBUG_IP = "203.0.113.10";
	public static final int DEBUG_PORT = 9080;

	public static final String IP = "server.example";
	public static final int PORT = 9080;
	public static final String TELPREFIX = "0";



	public static final String KEY_USERINFOR = "user";
	public static final String KEY_CALLING = "calling";
	public static final String KEY_CALLUSER = "calluser";
	public static final String KEY_COMPYTITLE = "key_compytitle";
	public static final String KEY_INTOWEBVIEWPAGE = "key_intowebviewpage";
	public static final String KEY_WEBVIEWPAGETITLE = "key_webviewpagetitle";
	public static final String KEY_PERSONALINFO = "KEY_PERSONALINFO";
	public static boolean isMeettingStart = false;

	public static final String KEY_VIEDEO_FLAG = "video";// 视频标志

	public static final String KEY_RESULTARG1 = "arg1";
	public static final String KEY_RESULTARG2 = "arg2";
	public static final String KEY_RESULTARG3 = "arg3";


	public static final String KEY_DIALOG_ID = "dialog_id";

	/**
	 * Each custom action string carries the package-name prefix. ACTION_BOOT alone is the
	 * platform's boot-completed action.
	 */
	public static final String ACTION_CAMARESET_DAILOG = "com.ixvivik.qihua.action.ACTION_CAMARESET_DAILOG";
	public static final String ACTION_MEDIASET_DAILOG = "com.ixvivik.qihua.action.ACTION_MEDIASET_DAILOG";
	public static final String ACTION_CONTACTSET_DAILOG = "com.ixvivik.qihua.action.ACTION_CONTACTSET_DAILOG";

	public static final String ACTION_SCREENNOTICE_NEWMESSAGE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE";
	public static final String ACTION_SCREENNOTICE_DELETE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE";

	/**
	 * The value says UPDATE while the constant's name says REFRESH, so senders and receivers must
	 * match on this string value, not on the name.
	 */
	public static final String ACTION_REFRESH_CONTACT_LIST = "com.ixvivik.qihua.action.ACTION_UPDATE_CONTACT_LIST";

	public static final String ACTION_COUNT_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM";
	public static final String ACTION_SHOW_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM";

	public static final String ACTION_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_KEEPALIVE";

	// 重置消息列表
	public static final String ACTION_REFRUSH_MESSAGELIST = "com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST";

	// 重置聊天标题
	public static final String ACTION_REFRUSH_CHATTITLE = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE";

	// 重置聊天activity界面
	public static final String ACTION_REFRUSH_CHATACTIVITY = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY";

	// 守护进程
	public static final String ACTION_DAEMON_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE";

	// 通知开机启动
	public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	// 应用更新
	public static final String ACTION_APP_UPDATE = "com.ixvivik.qihua.action.ACTION_APP_UPDATE";
	public static final String ACTION_APP_START_DOWNLOAD = "com.ixvivik.qihua.action.ACTION_APP_START_DOWNLOAD";

	// 同步通讯录完成
	public static final String ACTION_SYNC_CONTACT_COMPLETE = "com.ixvivik.qihua.action.ACTION_SYNC_CONTACT_COMPLETE";

	/**
	 * Static initialisers run in textual order at class load, so ExternalStorageRootPath is
	 * resolved before BasePath and every path below it. Each directory path ends with a slash, so
	 * a file name can be appended directly.
	 */
	public static final String ExternalStorageRootPath = EnvironmentStateUtils.getExternalStorageDirectory().getPath();
	public static final String BasePath = ExternalStorageRootPath + "/qihua/";
	public static final String LogPath = BasePath + "log/";
	public static final String DbPath = BasePath + "db/";
	public static final String ImagePath = BasePath + "image/";
	public static final String AUDIO_PATH = BasePath + "downloder/audio/";

	public static final String DEFAULT_REMIND_AUDIO = BasePath + "remind/";

	public static final String VIDEO_COVER_PATH = BasePath + "downloder/cover/";

	public static final String FLOW_ATTACHMENT_PATH = BasePath + "/attachment/";

	/**
	 * Must run before ISDEBUG is relied on. It returns the value it stores, so a caller can branch
	 * on it.
	 */
	public static boolean init(Context context) {

		Constent.ISDEBUG = isApkDebugable(context);

		return Constent.ISDEBUG;
	}

	// 判断应用是否处于debug模式
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			// A nonzero AND with FLAG_DEBUGGABLE means the package was built debuggable. Any
			// exception while reading the info falls through to false, which means release mode.
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	public static String getIp() {
		// A saved address wins over both constants when it is non-null and non-empty. For example,
		// once setServerIP stores an address, that address is returned here whatever ISDEBUG is.
		if (Save.getServerip(QIhuaAPP.getInstance()) != null && Save.getServerip(QIhuaAPP.getInstance()).length() > 0) {
			return Save.getServerip(QIhuaAPP.getInstance());
		}

		return ISDEBUG ? Constent.DEBUG_IP : Constent.IP;
	}

	/**
	 * Unlike getIp there is no saved override here, so a saved address is paired with DEBUG_PORT
	 * or PORT according to ISDEBUG. Both ports are 9080 here.
	 */
	public static int getPort() {
		return ISDEBUG ? Constent.DEBUG_PORT : Constent.PORT;
	}

}
