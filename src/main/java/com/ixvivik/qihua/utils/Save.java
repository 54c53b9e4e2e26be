/*
 * Static getters and setters over several private SharedPreferences files, one file per setting
 * group. The "login" file holds the signed-in user's name, password, head image URL, account, uid
 * and isLogin flag, plus per-account head URLs. The "cid" file maps an account to its company ID.
 * Each setter commits synchronously. Each getter falls back to "", 0 or false when nothing is
 * stored, and callers treat those values as "unset".
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;

public class Save {
	public static void putServerip(Context ctx, String value) {
		Editor editor = ctx.getSharedPreferences("ServerIp",
				Context.MODE_PRIVATE).edit();
		editor.putString("ServerIp", value);
		editor.commit();
	}

	public static String getServerip(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerIp",
				Context.MODE_PRIVATE);
		return pref.getString("ServerIp", "");
	}

	public static String getServerVersion(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ServerVersion",
				Context.MODE_PRIVATE);
		return pref.getString("ServerVersion", "");
	}

	public static void putServerVersion(Context ctx, String value) {
		Editor editor = ctx.getSharedPreferences("ServerVersion",
				Context.MODE_PRIVATE).edit();
		editor.putString("ServerVersion", value);
		editor.commit();
	}

	/**
	 * False until putUpdatestate stores true.
	 */
	public static boolean getUpdatestate(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("updatestates",
				Context.MODE_PRIVATE);
		return pref.getBoolean("update", false);
	}

	public static void putUpdatestate(Context ctx, boolean value) {
		Editor editor = ctx.getSharedPreferences("updatestates",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("update", value);
		editor.commit();
	}

	public static boolean getIsUpdateDailodShow(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("IsUpdateDailodShow",
				Context.MODE_PRIVATE);
		return pref.getBoolean("UpdateDailodShow", false);
	}

	public static void putIsUpdateDailodShow(Context ctx, boolean value) {
		Editor editor = ctx.getSharedPreferences("IsUpdateDailodShow",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("UpdateDailodShow", value);
		editor.commit();
	}

	public static String getUserInforName(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("name", "");
	}

	public static void PutUserName(Context ctx, String value) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putString("name", value);
		editor.commit();
	}

	/**
	 * Stays false until PutCheckFirst runs; that method can only set it to true.
	 */
	public static boolean getCheckFirst(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("checkFirst",
				Context.MODE_PRIVATE);
		return pref.getBoolean("first", false);
	}

	public static void PutCheckFirst(Context ctx) {
		Editor editor = ctx.getSharedPreferences("checkFirst",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("first", true);
		editor.commit();
	}

	public static String getUserInforPw(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("pw", "");
	}

	public static String getUserInforAccount(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("account", "");
	}

	public static int getUserInforUid(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getInt("uid", 0);
	}

	public static void putUserInforPw(Context ctx, String pw) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putString("pw", pw);
		editor.commit();
	}

	public static String getUserInforHeadUrl(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getString("url", "");
	}

	public static void putUserInforHeadUrl(Context ctx, String url) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putString("url", url);
		editor.commit();
	}

	/**
	 * Reads a head URL kept per account and company, e.g. account "u1" and compID 12 use key
	 * "u1-12-url"; an empty account or a compID of 0 returns "" without reading.
	 */
	public static String getUserInforHeadUrl(Context ctx, String account,
			int compID) {
		String url = "";

		if (!TextUtils.isEmpty(account) && compID != 0) {
			SharedPreferences pref = ctx.getSharedPreferences("login",
					Context.MODE_PRIVATE);
			url = pref.getString(account + "-" + compID + "-url", "");
		}

		return url;
	}

	/**
	 * Always overwrites the shared "url" key; the per-account copy is written only when both url
	 * and account are non-empty and a non-zero company ID is stored for the account.
	 */
	public static void putUserInforHeadUrl(Context ctx, String account,
			String url) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putString("url", url);

		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(account)) {
			// The company ID comes from the "cid" file through the application context, not
			// through ctx.
			int compID = getCompID(QIhuaAPP.getInstance(), account);
			if (compID != 0) {
				editor.putString(account + "-" + compID + "-url", url);
			}
		}
		editor.commit();
	}

	/**
	 * Writes the whole login record in one commit and sets isLogin to true.
	 */
	public static void PutUserInfor(Context ctx, String name, String pw,
			String url, int uid, String account) {

		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("isLogin", true);
		editor.putString("name", name);
		editor.putString("pw", pw);
		editor.putString("url", url);
		editor.putString("account", account);
		editor.putInt("uid", uid);
		editor.commit();
	}

	public static void PutDbName(Context ctx, String name) {

		Editor editor = ctx.getSharedPreferences("db", Context.MODE_PRIVATE)
				.edit();

		// Stores the name with a "qihua" prefix, so getDBName returns e.g. "qihuaX" for "X".
		editor.putString("dbname", "qihua" + name);
		editor.commit();

	}

	public static String getDBName(Context ctx) {
		return ctx.getSharedPreferences("db", Context.MODE_PRIVATE).getString(
				"dbname", "");
	}

	/**
	 * Blanks each field to "" or 0 rather than removing it, so getters return the same values as
	 * when nothing was ever saved; isLogin is removed, so isLogged returns false.
	 */
	public static void deleteUserInfor(Context ctx) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		// Per-account head URL keys are left in place.
		editor.remove("isLogin");
		editor.putString("name", "");
		editor.putString("pw", "");
		editor.putString("url", "");
		editor.putInt("uid", 0);
		editor.putString("account", "");
		editor.commit();
	}

	/**
	 * True only after PutUserInfor or setLoginState(true), and until a logout clears it.
	 */
	public static boolean isLogged(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("login",
				Context.MODE_PRIVATE);
		return pref.getBoolean("isLogin", false);
	}

	public static void setLoginState(Context ctx, boolean state) {
		Editor editor = ctx.getSharedPreferences("login", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("isLogin", state);
		editor.commit();
	}

	public static boolean isChatting(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("chatActivity",
				Context.MODE_PRIVATE);
		return pref.getBoolean("ischat", false);
	}

	/**
	 * The chat-open flag lives in its own "chatActivity" file, apart from the login data.
	 */
	public static void setChatState(Context ctx, boolean state) {
		Editor editor = ctx.getSharedPreferences("chatActivity",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("ischat", state);
		editor.commit();
	}

	/**
	 * Shares the "configure" file with the corporate name, under a different key.
	 */
	public static void setImageUrlPre(Context ctx, String urlPre) {
		// 存入sp
		Editor editor = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE).edit();
		editor.putString("imageurlpre", urlPre);
		editor.commit(); // 提交数据

	}

	public static String getImageUrlPre(Context ctx) {
		// 从sp 获取
		SharedPreferences pref = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		return pref.getString("imageurlpre", "");

	}

	public static void setCorporateName(Context ctx, String name) {
		Editor editor = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE).edit();
		editor.putString("corporateName", name);
		editor.commit(); // 提交数据

	}

	public static String getCorporateName(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("configure",
				Context.MODE_PRIVATE);
		return pref.getString("corporateName", "");

	}

	/**
	 * Stores the company ID under the account string itself as the key.
	 */
	public static void PutCompID(Context ctx, String account, int cid) {
		Editor editor = ctx.getSharedPreferences("cid", Context.MODE_PRIVATE)
				.edit();
		editor.putInt(account, cid);
		editor.commit();

	}

	/**
	 * Returns 0 when no ID is stored; getUserInforHeadUrl and putUserInforHeadUrl treat 0 as
	 * missing.
	 */
	public static int getCompID(Context ctx, String account) {
		return ctx.getSharedPreferences("cid", Context.MODE_PRIVATE).getInt(
				account, 0);
	}

	public static void removeCompID(Context ctx) {
		// The key removed is the stored login name ("name" in "login"); nothing is done if it is
		// empty.
		String account = getUserInforName(ctx);
		if (!TextUtils.isEmpty(account)) {
			Editor editor = ctx
					.getSharedPreferences("cid", Context.MODE_PRIVATE).edit();
			editor.remove(account);
			editor.commit();
		}
	}

	/**
	 * The Boolean is unboxed when it is stored.
	 */
	public static void PutClientState(Context ctx, Boolean isConnect) {
		Editor editor = ctx.getSharedPreferences("ClientState",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("ClientState", isConnect);
		editor.commit();

	}

	public static boolean getClientState(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("ClientState",
				Context.MODE_PRIVATE);
		return pref.getBoolean("ClientState", false);
	}

	/**
	 * Unread state is a single flag, not a count per contact.
	 */
	public static void PutNoReadContactState(Context ctx, Boolean isNoRead) {
		Editor editor = ctx.getSharedPreferences("NoRead", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("NoRead", isNoRead);
		editor.commit();

	}

	public static boolean GetNoReadContactState(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("NoRead",
				Context.MODE_PRIVATE);
		return pref.getBoolean("NoRead", false);
	}
}
