package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.netcall.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;

import org.webrtc.voiceengine.WebRtcAudioRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Call chooser for one person: a network call (when the service is open and the mobile number
 * may be seen) and one row per phone number that may be seen (mobile, office 1-3). A colleague's
 * numbers follow PhoneVisible (channels 0, 2, 3, 4); a personal contact shows all its numbers.
 * Dialling writes the call record (WriteCall, off the UI thread) and starts the phone call.
 */
public class MakeCallPopupWindow {

	private final Context context;
	private final QihuaJni qihuaJni;

	public MakeCallPopupWindow(Context context, QihuaJni qihuaJni) {
		this.context = context;
		this.qihuaJni = qihuaJni;
	}

	public void showMakeCallPopup(View anchor, final UserInfor user) {
		if (user == null) {
			return;
		}
		boolean colleague = user.isInCompany == 0;
		final List<String> items = new ArrayList<String>();
		// The number dialled by each row; null for the network call.
		final List<String> numbers = new ArrayList<String>();

		boolean mobileVisible = !TextUtils.isEmpty(user.Mobile)
				&& (!colleague || qihuaJni.PhoneVisible(user.UserID, 0) == 1);
		if (colleague && mobileVisible && qihuaJni.SupportService(6) != 0) {
			items.add("网络电话");
			numbers.add(null);
		}
		addNumbers(items, numbers, user.Mobile, mobileVisible);
		addNumbers(items, numbers, user.Phone1, !colleague || qihuaJni.PhoneVisible(user.UserID, 2) == 1);
		addNumbers(items, numbers, user.Phone2, !colleague || qihuaJni.PhoneVisible(user.UserID, 3) == 1);
		addNumbers(items, numbers, user.Phone3, !colleague || qihuaJni.PhoneVisible(user.UserID, 4) == 1);

		if (items.isEmpty()) {
			Toast.makeText(context, user.Name + "的联系方式保密，不能拨打。", Toast.LENGTH_SHORT).show();
			return;
		}
		new ListPopup(context).show(anchor, items, new ListPopup.ClickItemListener() {
			@Override
			public void onClick(int position) {
				String number = numbers.get(position);
				if (number == null) {
					networkCall(user);
				} else {
					phoneCall(user, number);
				}
			}
		});
	}

	/** A phone-book entry may hold several numbers separated by commas. */
	private void addNumbers(List<String> items, List<String> numbers, String value, boolean visible) {
		if (TextUtils.isEmpty(value) || !visible) {
			return;
		}
		for (String number : value.split(",")) {
			number = number.trim();
			if (number.length() > 0 && !numbers.contains(number)) {
				items.add("手机拨打 " + number);
				numbers.add(number);
			}
		}
	}

	private void networkCall(UserInfor user) {
		if (qihuaJni.AuthServiceCreate(6) == 0) {
			Toast.makeText(context, "没有拨打权限", Toast.LENGTH_SHORT).show();
			return;
		}
		if (user.Account != null && user.Account.equals(qihuaJni.GetUserAccount())) {
			ConUtil.showToast(context, "自己不能给自己拨电话");
			return;
		}
		if (ConUtil.isShowDialog(context, user.Mobile)) {
			// A network call needs the microphone.
			if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
				ConUtil.showToast(context, "请确认录音权限是否已经打开");
				return;
			}
			Intent intent = new Intent(context, TongHuaActivity.class);
			intent.putExtra("user", user);
			startActivity(intent);
		}
	}

	private void phoneCall(final UserInfor user, final String number) {
		// A personal contact may have no account; its number stands in for it, as in the phone book.
		final String account = TextUtils.isEmpty(user.Account) ? number : user.Account;
		new Thread() {
			@Override
			public void run() {
				qihuaJni.WriteCall(account, user.Name, number);
			}
		}.start();
		try {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		} catch (Exception e) {
			// No call permission: open the dialler with the number instead.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
		}
	}

	private void startActivity(Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
