/*
 * Works with the phone's contacts provider through Utility.queryContactName. One method maps a
 * number to a display name, falling back to the number itself. The other adds a colleague as a new
 * contact only when the number has no match. That insert is a single batch of three operations, so
 * the name and phone rows join the raw contact created first.
 */
package com.ixvivik.qihua.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

/**
 * 手机通讯录：按号码查姓名；来电号码是同事而通讯录中没有时，把同事的姓名和号码写入通讯录。
 */
public class InsertPhone {

	public InsertPhone() {
	}

	/**
	 * 来电号码在手机通讯录中没有时，以同事的姓名新建联系人。
	 */
	public void ContactNameByNumber(Context context, String number, UserInfor user) {
		// A missing user, number or name means nothing is written.
		if (user == null || TextUtils.isEmpty(number) || TextUtils.isEmpty(user.Name)) {
			return;
		}
		// Any existing match for the number stops the insert, so calling this for every incoming
		// call does not pile up duplicate contacts.
		if (!TextUtils.isEmpty(Utility.queryContactName(context, number))) {
			return;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Null account type and name create a device-local raw contact that belongs to no sync
		// account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		// The back reference takes RAW_CONTACT_ID from the result of operation 0, the raw contact
		// insert above. That insert must stay first in the list.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, user.Name)
				.build());
		// The number is stored as a work phone under the same raw contact.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.build());
		try {
			// Any failure, including a missing contacts permission, is logged and otherwise
			// ignored.
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			MLog.i("InsertPhone", "insert contact failed: " + e);
		}
	}

	/**
	 * 号码在手机通讯录中的姓名；没有时返回号码本身。
	 */
	public String getContactNameByPhoneNumber(Context context, String number) {
		String name = Utility.queryContactName(context, number);
		return TextUtils.isEmpty(name) ? number : name;
	}
}
