/*
 * Static Android helpers for storage and network checks, saving a JPEG and loading a sampled
 * bitmap, screen size, MD5 hex digests, a contacts version string, and relative-time and distance
 * text. formatMyOrderTime parses a date string and passes its timestamp to formatTimestampFormat,
 * and formatDistance uses Rounding for distances under one kilometre. The other methods stand
 * alone, and several return a default instead of throwing on failure.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("UseValueOf") public class ToolUtils {
	private static final String S_MTK = "mounted";

	public static boolean checkSDCardAvailable() {
		// True only when the external storage state equals "mounted".
		return Environment.getExternalStorageState().equals(S_MTK) ? true : false;
	}

	/**
	 * Writes bmp as a JPEG at quality 100, replacing the file; failures are printed, not thrown,
	 * so callers get no signal that the write failed.
	 */
	public static void saveImage(File file, Bitmap bmp) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
				os.flush();
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * bitmapSize is the sample size, so 2 decodes at about half width and height. Any failure,
	 * such as a missing file, returns null.
	 */
	public static Bitmap getImageFromFile(File file, int bitmapSize) {
		FileInputStream fis = null;
		Bitmap res = null;
		try {
			fis = new FileInputStream(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = bitmapSize;
			res = BitmapFactory.decodeStream(fis, null, opts);
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		// A null context or missing metrics give 0.
		int screen_width = 0;
		if (context != null) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = context.getResources().getDisplayMetrics();
			if (dm != null) {
				screen_width = dm.widthPixels;
			}
		}
		return screen_width;

	}

	public static int getScreenHeight(Context context) {
		int screen_height = 0;
		if (context != null) {
			DisplayMetrics dm = new DisplayMetrics();
			dm = context.getResources().getDisplayMetrics();
			if (dm != null) {
				screen_height = dm.heightPixels;
			}
		}
		return screen_height;
	}

	public static String stringToMd5(String str) {
		String re_md5 = null;
		// Bytes come from the platform default charset. A null str throws before the try, and null
		// is returned only if MD5 is unavailable.
		byte[] bytes = str.getBytes();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(bytes);
			byte[] bytes2 = md5.digest();
			StringBuilder sb = new StringBuilder();
			// Each byte is written as two hex digits, so 0x0a becomes "0a" and the result is
			// always 32 characters.
			for (byte b : bytes2) {
				sb.append(String.format("%02x", 0x000000FF & b));
			}
			re_md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return re_md5;
	}

	public static String getContactsVersion(Context context) {
		StringBuffer sb = new StringBuffer();
		try {
			// Concatenates the VERSION of every raw contact row, so the result changes when any
			// contact is edited. An exception, such as a null cursor, returns whatever was
			// appended so far, possibly an empty string.
			Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
			while (cursor.moveToNext()) {
				String version = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
				sb.append(version);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Shared by formatMyOrderTime and formatTimestampFormat; they parse and format in the default
	 * time zone.
	 */
	public static SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	public static SimpleDateFormat md = new SimpleDateFormat("MM-dd HH:mm");

	public static String formatTimestampFormat(long timeStamp) {
		String text = "";

		// 消息时间
		Long historyTime = timeStamp;
		// 当前时间
		Long currentTime = System.currentTimeMillis();
		// 时间差
		Long time = currentTime - historyTime > 0 ? currentTime - historyTime : 0;
		// 准备转换的时间
		Date newDate = new Date();

		// time不超过1min显示刚刚
		if (time / (60 * 1000) <= 1) {
			text = "刚刚";
			// time不超过59min显示分钟
		} else if (time / (60 * 1000) <= 59) {
			long minute = time / (60 * 1000);
			text = minute + "分钟前";
			// time大于1小时，小于当天的24：00显示小时
		} else if ((time / (60 * 1000)) >= 60
				&& (time / (60 * 1000)) < (newDate.getHours() * 60 + newDate
						.getMinutes())) {
			long hour = (time / (60 * 1000) / 60);
			text = hour + "小时前";
			// time大于当天的24：00，小于当天的48：00：00显示昨天
		} else if ((time / (60 * 1000)) >= (newDate.getHours() * 60 + newDate
				.getMinutes())
				&& (time / (60 * 1000)) < ((newDate.getHours() + 24) * 60 + newDate
						.getMinutes())) {
			text = "昨天";
			text += hm.format(new Date(timeStamp));
			// 否则显示
		} else {
			text = "";
			text += md.format(new Date(timeStamp));
		}
		return text;
	}

	public static String formatMyOrderTime(String mydate) {
		String time = "";

		try {
			// Input must match yyyy-MM-dd HH:mm:ss; on a parse failure the original string is
			// returned unchanged.
			Date d = ymdhms.parse(mydate);
			long stamp = d.getTime();
			time = formatTimestampFormat(stamp);
		} catch (ParseException e) {
			e.printStackTrace();
			time += mydate;
		}
		return time;
	}

	public static boolean checkNet(Context ctx) {
		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {

					// Needs both isConnected and the CONNECTED state; any exception also yields
					// false.
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {

		}
		return false;
	}

	@SuppressLint("UseValueOf")
	public static int Rounding(String distance) {
		// Rounds to the nearest ten with a floor of 10: "237" gives 240, and "3" gives 0, so 10 is
		// returned. Non-integer text throws NumberFormatException.
		Integer d = new Integer(distance);
		Integer b = new Integer(5);
		Integer f = (d + b) / 10 * 10;
		if (f >= 10) {
			return f;
		} else {
			return 10;
		}
	}

	public static String formatDistance(String distanceSpan) {
		String fm = "";
		try {
			double distance = Double.parseDouble(distanceSpan);

			DecimalFormat format = new DecimalFormat("#.0");
			// Below 1000 the meters are truncated and passed to Rounding, so 237.9 gives "240m".
			// Up to 100 km the result is km with one decimal, so 1234 gives "1.2km"; from 100 km
			// it is ">100km". Unparseable input returns an empty string.
			if ((distance / 1000) < 1) {
				fm = Rounding("" + (int) distance) + "m";
			} else if ((distance / 1000) >= 1 && (distance / 1000) < 10) {
				fm = format.format(distance / 1000) + "km";
			} else if ((distance / 1000) >= 10 && (distance / 1000) < 100) {
				fm = format.format(distance / 1000) + "km";
			} else if ((distance / 1000) >= 100) {
				fm = ">100km";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fm;
	}
}
