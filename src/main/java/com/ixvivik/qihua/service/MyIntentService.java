/*
 * Runs call bookkeeping on the IntentService worker thread, one intent at a time, chosen by the
 * intent action. The "data" extra is a phone number, and the user stored with that mobile is
 * looked up first. The first action copies the call's status from the system call history into the
 * stored call. The second writes a contact name when the matching setting is on. The third reports
 * the call through JNI and clears the stored outgoing call on success.
 */
package com.ixvivik.qihua.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ClassUtils;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class MyIntentService extends IntentService {
	private InsertPhone insertPhone = new InsertPhone();
	private ApprovalDao dbService;

	public MyIntentService() {
		super("com.ixvivik.qihua.service.MyIntentService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		Context mContext = QIhuaAPP.getInstance();
		dbService = QIhuaAPP.getInstance().getDatabaseHelper();
		// The intent is used without a null check, so every caller must pass a "data" extra.
		String number = intent.getStringExtra("data");
		UserInfor userInfor = dbService.getUserByMobile(number);
		if("com.ixvivik.qihua.service.MyIntentService1".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService1==");
			Call callObject = ClassUtils.getCallHistoryList(mContext, mContext.getContentResolver(), number);
			Call queriedCall = dbService.getCallByNumber(number);
			// The status is updated only when a stored call exists for this number.
			if (queriedCall != null) {
				dbService.updateCallStatus(queriedCall.ID, -1, callObject.status);
			}
		}


		if("com.ixvivik.qihua.service.MyIntentService2".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService2==");
			if (Save.GetNoReadContactState(QIhuaAPP.getInstance())){
				insertPhone.ContactNameByNumber(QIhuaAPP.getInstance(), number, userInfor);
			}
		}

		if("com.ixvivik.qihua.service.MyIntentService3".equals(intent.getAction())) {
			MLog.i("aaa", "MyIntentService3==");
			// Needs a known user with a non-empty account; otherwise nothing is reported.
			if(userInfor != null && !TextUtils.isEmpty(userInfor.Account) ) {
				String account=userInfor.Account;
				String name=userInfor.Name;
				// Only numbers shorter than 12 characters are reported, e.g. an 11-digit mobile
				// passes and a 12-digit one is skipped.
				if (number.length()<12) {
					int iret = QIhuaAPP.getInstance().getQihuaJni().WriteCall(account, name, number);
					// A return of 0 counts as success, and only then is the stored outgoing call
					// cleared, so a failed report leaves it in place.
					if (iret == 0) {
						dbService.clearLastOutgoingCall(number);
					}
				}
			}
		}


	}
}
