/*
 * Static helpers that share two private pieces. getExtension lower-cases the text after the last
 * dot of the file name and feeds both the MIME lookup in OpenFile and the choice in setFujianIcon.
 * queryDataColumn reads the MediaStore DATA column for getRealPathFromUri. Contact lookups use
 * PhoneLookup. The formatters depend only on their arguments, the clock and the default locale and
 * time zone.
 */
package com.ixvivik.qihua.utils;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 常用工具：存储目录、打开文件、尺寸/时间/大小格式化、网络状态、通讯录查询等。
 */
public class Utility {

	/** 两条聊天消息间隔超过这个时间才显示时间 */
	private static final long CHAT_TIME_INTERVAL = 5 * 60 * 1000;

	/**
	 * 创建并返回应用在存储卡上的文件目录（下载的文件都放在这里）。
	 */
	public static String CreatSdcard() {
		// BasePath is joined directly to the folder name, so a separator appears between them only
		// if BasePath ends with one.
		String path = Constent.BasePath + "downloder";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The path is returned even if mkdirs failed.
		return path;
	}

	/**
	 * 用系统中能处理该类型的应用打开文件。
	 */
	public static void OpenFile(String path, Context context) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			showToast(context, "文件不存在", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The read grant lets the receiving app open the file's data.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(path));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT);
		}
	}

	private static String getMimeType(String path) {
		String extension = getExtension(path);
		String type = null;
		if (!TextUtils.isEmpty(extension)) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type != null ? type : "*/*";
	}

	private static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		// Only the file name is examined, so dots in directory names are ignored. "Report.PDF"
		// gives "pdf", and a name without a dot gives an empty string.
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
	}

	/**
	 * 在文件名（扩展名之前）加上时间戳，例如 /a/b.pdf -> /a/b-1700000000000.pdf
	 */
	public static String addTimestampToPath(String path) {
		if (path == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// The dot must sit in the last path segment and not be its first character. So "/a/b.pdf"
		// splits around ".pdf", while "/a/.hidden" and "/a.b/c" simply get the stamp appended.
		if (dot > slash + 1) {
			return path.substring(0, dot) + "-" + now + path.substring(dot);
		}
		return path + "-" + now;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 聊天时间：与上一条消息相隔不到5分钟时返回null（不显示时间），否则返回时间文字。
	 */
	public static String formatChatTime(long prevTime, long time) {
		// A prevTime of zero or less means there is no earlier message, so the time is shown. The
		// gap is taken as an absolute value: 4 minutes apart gives null, and exactly 5 minutes
		// shows the time.
		if (prevTime > 0 && Math.abs(time - prevTime) < CHAT_TIME_INTERVAL) {
			return null;
		}
		return formatDate(time, "yyyy-MM-dd HH:mm");
	}

	public static String formatDate(long time, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 语音时长：不足一分钟为 8"，否则为 1'05"
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 0) {
			// Negative durations are shown as 0".
			seconds = 0;
		}
		if (seconds < 60) {
			return seconds + "\"";
		}
		// Minutes are not padded but seconds are, so 125 gives 2'05" and 600 gives 10'00".
		return (seconds / 60) + "'" + String.format(Locale.US, "%02d", seconds % 60) + "\"";
	}

	/** 文件大小 */
	public static String formatThemeSize(long size) {
		return StringUtils.formatFileSize(size);
	}

	/** 时间戳显示为“刚刚”“5分钟前”“昨天10:20”等 */
	public static String formatTimestampFormat(long timeStamp) {
		return ToolUtils.formatTimestampFormat(timeStamp);
	}

	/**
	 * 由选择文件返回的Uri取得文件路径，取不到时为null。
	 */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file URI already carries the path.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids here have the form "volume:relative" or "type:id".
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// Only the primary volume is mapped to a path; other volumes fall through to null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// The downloads id must be a plain number. Otherwise parseLong throws and the
					// method returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				Uri contentUri = null;
				// split always yields at least one element, so split[0] is safe to read, but the
				// id after the colon is checked separately.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null && split.length > 1) {
					return queryDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
				}
			}
			// An unrecognised document authority gives null instead of reaching the generic
			// content query below.
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Any other content URI is asked for its DATA column directly. A provider without that
			// column fails inside queryDataColumn, which returns null.
			return queryDataColumn(context, uri, null, null);
		}
		return null;
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// The projection is the single DATA column, which is why column 0 is read below. Only
			// the first row is used.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			MLog.i("Utility", "query path failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 时间是否有值（空串和"0000-00-00 00:00:00"都表示没有设置）
	 */
	public static boolean isDateAvailable(String time) {
		// Every value starting with "0000" counts as unset, whatever follows it.
		return !TextUtils.isEmpty(time) && !time.startsWith("0000");
	}

	/**
	 * 时间（yyyy-MM-dd HH:mm[:ss]）是否已经过去；无法解析的时间算作没有过去。
	 */
	public static boolean isEnd(String time) {
		if (TextUtils.isEmpty(time)) {
			return false;
		}
		Date date = parseTime(time.trim());
		return date != null && date.getTime() < System.currentTimeMillis();
	}

	private static Date parseTime(String time) {
		// The longest pattern is tried first because parse(String) accepts a matching prefix and
		// ignores the rest. "yyyy-MM-dd" first would drop the time of day. A string without
		// seconds fails the first pattern and matches the second.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over. Parsing uses the default time zone.
				format.setLenient(false);
				return format.parse(time);
			} catch (Exception e) {
				// 试下一个格式
			}
		}
		return null;
	}

	/**
	 * 网络状态：0 无网络，1 WIFI，2 移动网络（及其它）
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return 0;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any connected network that is not Wi-Fi, Ethernet included, is reported as 2.
		return 2;
	}

	/**
	 * 应用是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process named exactly after the package with foreground importance counts, so
			// other processes of the app are ignored.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 秒数转为时:分:秒，不足一小时为分:秒，例如 65 -> 01:05，3725 -> 01:02:05
	 */
	public static String secToTime(int seconds) {
		if (seconds <= 0) {
			// Zero and negative inputs both give "00:00".
			return "00:00";
		}
		int hour = seconds / 3600;
		int minute = (seconds % 3600) / 60;
		int second = seconds % 60;
		// Hours appear only when nonzero: 59 gives 00:59 and 3600 gives 01:00:00.
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/**
	 * 按扩展名设置附件图标
	 */
	public static void setFujianIcon(ImageView imageView, String path) {
		// The extension is already lower case, so "IMG.JPG" matches jpg. A missing or unlisted
		// extension takes the final fallback icon.
		String type = getExtension(path);
		int resId;
		if (type.equals("txt")) {
			resId = R.drawable.geshi04;
		} else if (type.equals("doc") || type.equals("docx")) {
			resId = R.drawable.geshi03;
		} else if (type.equals("gif")) {
			resId = R.drawable.geshi02;
		} else if (type.equals("psd")) {
			resId = R.drawable.geshi01;
		} else if (type.equals("jpg") || type.equals("jpeg")) {
			resId = R.drawable.geshi06;
		} else if (type.equals("png")) {
			resId = R.drawable.geshi07;
		} else if (type.equals("zip")) {
			resId = R.drawable.geshi09;
		} else if (type.equals("xls") || type.equals("xlsx")) {
			resId = R.drawable.geshi08;
		} else {
			resId = R.drawable.geshi05;
		}
		imageView.setImageResource(resId);
	}

	public static void showToast(Context context, String text, int duration) {
		// Toast needs a thread with a Looper, so this is normally called on the main thread.
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 在手机通讯录中按号码查联系人姓名，没有时为null。
	 */
	public static String queryContactName(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Uri.encode keeps characters such as '+' or '#' intact inside the path segment.
			// PhoneLookup then matches by phone-number rules rather than by exact text.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = context.getContentResolver().query(uri,
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// When several contacts match, the first row's name is returned.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			MLog.i("Utility", "query contact failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
