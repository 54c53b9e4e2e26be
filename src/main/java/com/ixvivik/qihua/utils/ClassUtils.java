/*
 * Finds the most recent call-log entry for a phone number and maps its number, type and duration
 * into a Call. The caller's name and ID come from the app's database when the number is stored
 * there.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Call;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassUtils {

	@SuppressLint("SimpleDateFormat")
	public static Call getCallHistoryList(Context context, ContentResolver cr, String number) {
		Call call = null;
		Cursor cursor = null;
		// Appending limit 1 to the sort order returns only the newest row that exactly matches the
		// number.
		cursor = cr.query(android.provider.CallLog.Calls.CONTENT_URI, null, "number=?", new String[] { number },
				"date desc limit 1");
		call = new Call();
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		String number_temp = null;
		int type = 0;
		int duration = 0;
		// With a null cursor or no rows, the empty Call created above is still returned, never
		// null.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					long dateInMillis = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
					f.format(new Date(dateInMillis));

					number_temp = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
					type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
					duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));

					call.callnumber =number_temp;
					call.status = type;
					call.duration = duration;
					Call callUser = QIhuaAPP.getInstance().getDatabaseHelper().getCallByNumber(number_temp);
					if(callUser!=null){
						// Falls back to the number when the stored entry has no name, and ID 0
						// marks a number not in the database.
						call.calluser = callUser.calluser!=null?callUser.calluser:number_temp;
						call.ID = callUser.ID;
					}else{
						call.calluser = number_temp;
						call.ID = 0;
					}

				}
			}
			cursor.close();
		}
		return call;
	}

}
