/*
 * Keeps saved passwords and a per-user flag in shared preferences through a lazily created
 * singleton. Every key is built from the mobile and the company id, so "m" in company 5 uses "m-5"
 * for the password and "loading-m-5" for the flag. It also counts which of nine known request ids
 * have finished since resetFinishList was last called.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class LoginUtil {
	private static LoginUtil sInstance;

	private SharedUtil sharedUtil;
	/**
	 * Ids of the startup requests that have finished; only the nine ids in isAllFinish are ever
	 * added.
	 */
	private ArrayList<Integer> list = new ArrayList<>();

	public static LoginUtil getInstance() {
		if (sInstance == null) {
			sInstance = new LoginUtil();
		}
		return sInstance;
	}

	private LoginUtil() {
		sharedUtil = new SharedUtil(QIhuaAPP.getInstance());
	}

	/**
	 * 保存账号在对应公司下的密码
	 */
	public void saveUserCompany(int compId, String mobile, String password) {
		sharedUtil.saveStringValue(mobile + "-" + compId, password);
	}

	/**
	 * 获取账号在对应公司下保存的登录信息
	 * @param compId
	 * @param mobile
	 * @return
	 */
	public UserInfor getUserCompany(int compId, String mobile) {
		UserInfor user = null;
		String password = sharedUtil.getStringValueByKey(mobile + "-" + compId);
		if (!TextUtils.isEmpty(password)) {
			user = new UserInfor();
			user.Mobile = mobile;
			user.CompID = compId;
			user.Password = password;
		}
		return user;
	}

	/**
	 * 清除对应的compid信息
	 * @param mobile
	 * @param compId
	 */
	public synchronized void deleteUserCompany(String mobile, int compId) {
		sharedUtil.removeSharePreferences(mobile + "-" + compId);
	}

	/**
	 * 获取是否有loadingmgs
	 * @return
	 */
	public boolean hasLoadingMsg() {
		// The key uses the mobile and company id currently saved, so the flag is read for the
		// logged-in account.
		String mobile = Save.getUserInforName(QIhuaAPP.getInstance());
		int compId = Save.getCompID(QIhuaAPP.getInstance(), mobile);
		return sharedUtil.getBooleanValueByKey("loading-" + mobile + "-" + compId);
	}

	/**
	 * 设置已有loadingmgs
	 */
	public void setHasLoadingMsg() {
		String mobile = Save.getUserInforName(QIhuaAPP.getInstance());
		int compId = Save.getCompID(QIhuaAPP.getInstance(), mobile);
		sharedUtil.saveBooleanValue("loading-" + mobile + "-" + compId, true);
	}

	/**
	 * Call this before a new round of requests, or ids from the last round still count.
	 */
	public void resetFinishList() {
		list.clear();
	}

	/**
	 * 记录已完成的请求，判断是否全部完成
	 */
	public boolean isAllFinish(int requestId) {
		switch (requestId) {
			case 200003:
			case 200004:
			case 200015:
			case 200023:
			case 200032:
			case 200307:
			case 200600:
			case 200620:
			case 200700:
				// Repeated ids are ignored and unknown ids are never added, so a size of 9 means
				// every listed request has finished.
				if (!list.contains(requestId)) {
					list.add(requestId);
				}
				break;
		}
		return list.size() >= 9;
	}
}
