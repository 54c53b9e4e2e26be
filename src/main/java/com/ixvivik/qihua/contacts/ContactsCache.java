/*
 * Reads the device address book once into a process-wide list of SortModel entries, one for each
 * contact that has at least one phone number. loadContacts queries the contacts provider ordered
 * by the primary sort key and hands the cursor to fillContacts. fillContacts looks up each
 * contact's numbers, strips dashes and spaces, and assigns an index letter from the pinyin of the
 * name. Callers read the shared list through getInstance().getContacts(); it stays empty until
 * loadContacts has filled it.
 */
package com.ixvivik.qihua.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.CharacterParser;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人缓存
 */
public class ContactsCache {

	private static ContactsCache instance;
	/**
	 * Static and shared by every caller; getContacts returns this list itself, so callers see
	 * entries as they are appended.
	 */
	private static final List<SortModel> contacts = new ArrayList<>();
	private final CharacterParser characterParser = CharacterParser.getInstance();
	/**
	 * Set before the query so that repeated calls do nothing; it is cleared only when the query
	 * step throws, which lets a later call retry.
	 */
	private boolean loaded = false;

	public static ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	public List<SortModel> getContacts() {
		return contacts;
	}

	/**
	 * Synchronized so that concurrent calls on the instance cannot both pass the loaded check and
	 * fill the list twice.
	 */
	public synchronized void loadContacts() {
		if(!loaded) {
			loaded = true;
			try {
				ContentResolver resolver = QIhuaAPP.getInstance().getContentResolver();
				String[] projection = new String[] {
						ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.HAS_PHONE_NUMBER,
						ContactsContract.Contacts.SORT_KEY_PRIMARY,
				};

				String sortKey = ContactsContract.Contacts.SORT_KEY_PRIMARY;

				// 按照首字母的顺序排列
				String sortOrder = sortKey + " COLLATE LOCALIZED asc";

				// The provider's localized collation on the primary sort key decides the list
				// order; fillContacts appends in cursor order and does no sorting of its own.
				Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, sortOrder);

				fillContacts(QIhuaAPP.getInstance(), cursor);
			} catch (Exception e) {
				// Errors inside fillContacts are caught there, so only failures before it, such as
				// in the query, reach this handler and clear loaded.
				e.printStackTrace();
				loaded = false;
			}

		}
	}

	/**
	 * Walks the contact cursor, builds a SortModel for each contact with phone numbers and appends
	 * it to contacts; the finally block closes the given cursor on every path.
	 */
	private void fillContacts(final Context context, final Cursor cursor) {

		try {
			// A null or empty cursor adds nothing; the finally block still runs.
			if (cursor == null || cursor.getCount() <= 0) {
				return;
			}
			cursor.moveToFirst();

			// 游标从顶向下的遍历姓名
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {

				SortModel sortModel = new SortModel();
				cursor.moveToPosition(i);
				int hasPhoneNumberColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
				int hasPhoneNumber = cursor.getInt(hasPhoneNumberColumn);

				// 获得联系人的ID索引值
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

				// 获得联系人姓名
				String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// A contact reporting no phone number is skipped and never reaches the list.
				if (hasPhoneNumber > 0) {
					// 拥有联系号码
					Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
					// If the phone query returns null, that contact is dropped as well.
					if (phones != null) {
						if (phones.moveToFirst()) {
							do {
								String instartnum = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								if (null != instartnum) {
									// Strips separators, so "555-12 34" is stored as "5551234"; a
									// null number is still added as a null entry.
									instartnum = instartnum.replaceAll("-", "");

									instartnum = instartnum.replaceAll(" ", "");
								}
								sortModel.numberList.add(new PhoneNumber(instartnum, false));

							} while (phones.moveToNext());
						}
						phones.close();

						sortModel.contacts_id = contactId;
						sortModel.name = displayName;

						if (!TextUtils.isEmpty(displayName)) {
							String pinyin = characterParser.getSelling("" + displayName);
							// 正则表达式，判断首字母是否是英文字母

							String sortString = "";
							if (!TextUtils.isEmpty(pinyin)) {
								// The index letter is the first character of the pinyin,
								// upper-cased: pinyin starting with "z" gives "Z", and an empty
								// pinyin leaves sortString empty, which falls through to "#".
								sortString = pinyin.substring(0, 1).toUpperCase();
							}

							// Anything other than A–Z after upper-casing, such as a digit or
							// symbol, is grouped under "#".
							if (!TextUtils.isEmpty(sortString) && sortString.matches("[A-Z]")) {
								sortModel.sortLetters = sortString.toUpperCase();
							} else {
								sortModel.sortLetters = "#";
							}
						} else {
							sortModel.sortLetters = "#";
						}
						
						contacts.add(sortModel);
					}
				}

			}
		} catch (Exception e) {
			MLog.i("LocalCall", "Exception = " + e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
