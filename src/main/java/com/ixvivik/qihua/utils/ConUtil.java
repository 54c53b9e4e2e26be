/*
 * Static helpers for an Android app: connectivity checks with a dialog that offers a phone call,
 * parsing and reformatting date strings and filling TextViews, decoding, cropping, masking and
 * saving bitmaps, sharing files and screenshots through intents, reading device and package
 * details, and opening system or vendor settings screens. The class keeps no fields, so each
 * method works only on its arguments and on system services taken from the Context it is given.
 * Several methods call each other: isShowDialog uses isConn and showDialog, shareActivitySnapshot
 * uses getActivitySnapshot, requestScanFile and sendImgTo, getWallPaperBitmap uses
 * drawableToBitmap, and analysis uses getIntValue and isNumeric. Methods that show dialogs or set
 * TextView text touch views, so they must run on the main thread.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConUtil {

	/**
	 *
	 * @param context
	 * @return true 为后台，否则为前台
	 */
	public static boolean isBackground(Context context) {
		// Only the first process whose name equals the package name decides the result; if no
		// process matches, the method falls through and reports foreground (false).
		final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses =
				activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {

				// 该变量标识了该进程当前的重要性。返回值可以是以下值之一：
				// IMPORTANCE_FOREGROUND(100) : 前台进程
				// IMPORTANCE_VISIBLE(200) : 可见进程
				// IMPORTANCE_SERVICE(300) : 服务进程
				// IMPORTANCE_BACKGROUND(400) : 后台进程
				// IMPORTANCE_EMPTY(500) : 空进程
				MLog.i("mmm","此appimportace ="
						+appProcess.importance
						+",context.getClass().getName()="
						+context.getClass().getName() );

				// Any importance other than FOREGROUND counts as background, so a VISIBLE (200) or
				// SERVICE (300) process also returns true.
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

					MLog.i("mmm","处于后台"
							+ appProcess.processName);

					return true;
				}else{

					MLog.i("mmm","处于前台"
							+ appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	public static boolean isShowDialog(Context mContext,String phone){
		// Returns true with no UI when a network is available; otherwise it shows the call dialog
		// as a side effect and returns false, so callers should simply abort their network action
		// on false.
		if (isConn(mContext)){
			return true;
		}else{
			showDialog(mContext,phone);
			return false;
		}
	}

	private static void showDialog(final Context mContext,final String phone) {
		// The dialog is shown before its window is sized and given content, because an AlertDialog
		// builds its own layout when it is first shown and would replace a view set earlier.
		final AlertDialog network_dialog = new AlertDialog.Builder(mContext)
				.create();
		network_dialog.setCancelable(true);
		network_dialog.show();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.network_dialog_item, null, false);
		Window window = network_dialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout interact with the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(layout);
		Button cancleBtn=(Button) layout.findViewById(R.id.network_dialog_item_cancleBtn);
		Button sureBtn=(Button) layout.findViewById(R.id.network_dialog_item_sureBtn);
		cancleBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				network_dialog.cancel();
			}
		});
		// The confirm button dials the given number directly with ACTION_CALL, which needs the
		// CALL_PHONE permission; without it startActivity throws a SecurityException.
		sureBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String lowVision = phone;
				// The number is put after "tel:" unchanged, so it should already be a dialable
				// string.
				Uri callUri = Uri.parse("tel:" + lowVision);
				Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
				mContext.startActivity(callIntent);
				network_dialog.cancel();
			}
		});
	}

	public static boolean isContainsChinese(String str) {
		// The character class covers the CJK Unified Ideographs block from U+4E00 to U+9FA5; a
		// single such character anywhere in the string is enough for find() to succeed.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

    public static void intoNetWork(final Context context) {
        try {

            Intent intent2 = null;

            // On API levels above 10 the public wireless-settings action is used; older levels
            // address the settings component by explicit class name.
            if (android.os.Build.VERSION.SDK_INT > 10) {

                intent2 = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);

            } else {

                intent2 = new Intent();

                intent2.setComponent(new ComponentName("com.android.settings",

                        "com.android.settings.WirelessSettings"));

                intent2.setAction("android.intent.action.VIEW");

            }

            context.startActivity(intent2);

        } catch (Exception e) {

            // Any failure of the first launch falls back to the main settings screen; if that also
            // fails the exception is swallowed and nothing opens.
            try {

                Intent intent2 = new Intent();

                intent2.setComponent(new ComponentName("com.android.settings",

                        "com.android.settings.Settings"));

                intent2.setAction("android.intent.action.VIEW");

                context.startActivity(intent2);
            } catch (Exception e1) {

            }

        }

    }

	public static boolean isConn(Context context) {

		boolean bisConnFlag = false;
		// A null context, or no active network, leaves the flag false.
		if (context != null) {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conManager.getActiveNetworkInfo() != null) {
				// getActiveNetworkInfo is called a second time here; the result reflects whatever
				// network is active at that moment.
				bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
			}
		}
		return bisConnFlag;
	}
	public static String getNetworkTypeName(Context context) {
		// Wi-Fi maps to "WIFI" and mobile networks to a name from their subtype; every other case,
		// including other network types and a null context or manager, ends with the "UNKNOWN"
		// label.
		if (context != null) {
			ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(conManager!=null) {
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				if (activeNetwork != null) {
					switch (activeNetwork.getType()) {
						case ConnectivityManager.TYPE_WIFI:
							return "WIFI";
						case ConnectivityManager.TYPE_MOBILE:
							int subType = activeNetwork.getSubtype();
							return getNetworkTypeName(subType);
					}
				}
			}
		}
		// NETWORK_TYPE_UNKNOWN is not among the cases of the int overload, so this always yields
		// "UNKNOWN" through its default branch.
		return getNetworkTypeName(TelephonyManager.NETWORK_TYPE_UNKNOWN);
	}
	public static String getNetworkTypeName(int networkType) {
		// Maps a TelephonyManager subtype constant to a readable label, for example
		// NETWORK_TYPE_HSPAP gives "HSPA+"; any value not listed, such as NETWORK_TYPE_UNKNOWN,
		// gives "UNKNOWN".
		String strNetworkType = "";

		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				strNetworkType = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				strNetworkType = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				strNetworkType = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				strNetworkType = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				strNetworkType = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				strNetworkType = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				strNetworkType = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				strNetworkType = "CDMA - EvDo rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				strNetworkType = "CDMA - EvDo rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				strNetworkType = "CDMA - EvDo rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				strNetworkType = "CDMA - 1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				strNetworkType = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				strNetworkType = "CDMA - eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				strNetworkType = "iDEN";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				strNetworkType = "HSPA+";
				break;
			default:
				strNetworkType = "UNKNOWN";
				break;
		}
		return strNetworkType;
	}
	/**
	 * 隐藏键盘
	 */

	public static void hideKeyBoard(Context mContext, View target) {
		// The target view must be attached to a window, since its window token tells the input
		// method which window to hide the keyboard for.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 */
	public static void showKeyBoard(Context mContext, View target) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is explicitly hidden, for example through
		// hideKeyBoard.
		imm.showSoftInput(target,
				InputMethodManager.SHOW_FORCED);
	}


	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " returns true the same as null or "".
		if (str == null || str.length()==0 || str.trim().length()==0) {
			return true;
		} else {
			return false;
		}
	}
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		// Crops the largest centred square and masks it to a circle rather than rounding corners;
		// for a 400x300 bitmap the side is 300 and src becomes (50,0,350,300).
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cornterWidth = width < height ? width : height;
		Rect src = null;
		if(width>height){
			src=new Rect((width-cornterWidth)/2,0,width-(width-cornterWidth)/2,cornterWidth);
		}else{
			src=new Rect(0,(height-cornterWidth)/2,cornterWidth,height-(height-cornterWidth)/2);
		}
		Bitmap output = Bitmap.createBitmap(cornterWidth, cornterWidth,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, cornterWidth, cornterWidth);
		paint.setAntiAlias(true);
		// The output starts fully transparent so that pixels outside the circle stay transparent
		// after the SRC_IN draw.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The circle colour only serves as the mask; any opaque colour gives the same result.
		canvas.drawCircle(cornterWidth / 2, cornterWidth / 2, cornterWidth / 2, paint);
		// SRC_IN keeps source pixels only where the destination (the circle) is already drawn,
		// which clips the bitmap to the disk.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, rect, paint);
		return output;
	}

    /**
     * 获取目录文件大小
     *
     * @param dir
     * @return
     */
    public static long getFolderSize(File dir) {
        // Sums file lengths recursively through subdirectories.
        long size = 0;
        try {
            // listFiles returns null for a non-directory or unreadable path; the resulting
            // exception is caught and the size gathered so far is returned.
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static void cleanExternalCache(Context context) {
        //判断SD是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Only the app's external cache directory is cleared, and only when external storage
            // is mounted.
            deleteFilesByDirectory(context.getExternalCacheDir());
        }
    }
    private static void deleteFilesByDirectory(File directory) {
        //目录判空
        if (directory!=null&&directory.exists()&&directory.isDirectory()){
            // Deletes only the direct children; File.delete fails on non-empty subdirectories, so
            // those and their contents remain.
            File[] files = directory.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

	/**
	 *
	 * @param mContext
	 * @return IMEI
	 */
	public static String getIMEI(Context mContext){
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId is called twice; when it returns null a time-plus-random string takes its
		// place, so the result is not stable across calls in that case.
		if(tm.getDeviceId() != null){
			return tm.getDeviceId();
		}else{
			return getRandomStr(mContext);
		}

	}
	public static String getRandomStr(Context mContext){
		// The value is the current millisecond count followed by a random number from 0 to 998
		// with no padding, so millis 123456 and random 7 give "1234567" and the length varies.
		String devID = ""+System.currentTimeMillis();
		Random random = new Random();
		int nextInt = random.nextInt(999);
		return devID+nextInt;
	}

	public static String getPhoneId(final Context mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Builds a multi-line "Name = value" report of telephony fields; any null value is written
		// as the text "null" by string concatenation.
		String str = "";
		str += "DeviceId(IMEI) = " + tm.getDeviceId() +  "\n";
		str += "DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()+ "\n";
		str += "Line1Number = " + tm.getLine1Number()+ "\n";
		str += "NetworkCountryIso = " + tm.getNetworkCountryIso()+ "\n";
		str += "NetworkOperator = " + tm.getNetworkOperator()+ "\n";
		str += "NetworkOperatorName = " + tm.getNetworkOperatorName()+ "\n";
		str += "NetworkType = " + tm.getNetworkType()+ "\n";
		str += "PhoneType = " + tm.getPhoneType()+ "\n";
		str += "SimCountryIso = " + tm.getSimCountryIso()+ "\n";
		str += "SimOperator = " + tm.getSimOperator()+ "\n";
		str += "SimOperatorName = " + tm.getSimOperatorName()+ "\n";
		str += "SimSerialNumber = " + tm.getSimSerialNumber()+ "\n";
		str += "SimState = " + tm.getSimState()+ "\n";
		str += "SubscriberId(IMSI) = " + tm.getSubscriberId()+ "\n";
		str += "VoiceMailNumber = " + tm.getVoiceMailNumber()+ "\n";
		return str;

	}

	public static void setTextTypeface(Context context,TextView title) {
		// Loads the font asset "new.ttc" from assets on every call; a missing asset makes
		// createFromAsset throw.
		Typeface typeFace =Typeface.createFromAsset(context.getAssets(), "new.ttc");
		title.setTypeface(typeFace);
	}

	public static String timeFormatting(long timeStamp) {
		String startTime = "";
		// Formats the epoch milliseconds as year-month-day in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		startTime = sdf.format(new Date(timeStamp));
		return startTime;
	}

	public static String timeFormat(long timeStamp) {
		String timestr = "";
		// Same as timeFormatting but with dots between year, month and day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		timestr = sdf.format(new Date(timeStamp));
		return timestr;
	}
	@SuppressLint("SimpleDateFormat")
	public static String timeFormat(String time) {
		String timestr = "";
		// Turns "yyyy-MM-dd HH:mm:ss" input into "MM-dd HH:mm", dropping year and seconds;
		// unparseable input is returned unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
		Date datebegin=null;
		try {
			// parse reads from the start of the string and ignores any trailing text after the
			// matched pattern.
			datebegin = sdf.parse(time);
			timestr += sdf1.format(datebegin);
		} catch (ParseException e) {
			e.printStackTrace();
			timestr += time;
		}

		return timestr;
	}
	@SuppressLint("SimpleDateFormat")
	public static String timeFormatlong(String time) {
		String timestr = "";
		// Extracts only the four-digit year from a "yyyy-MM-dd HH:mm:ss" string, or returns the
		// input unchanged if it cannot be parsed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
		Date datebegin=null;
		try {
			datebegin = sdf.parse(time);
			timestr += sdf1.format(datebegin);
			MLog.i("day", "timeFormatlong="+timestr);
		} catch (ParseException e) {
			e.printStackTrace();
			timestr += time;
			MLog.i("day", "timeFormatime="+timestr);
		}

		return timestr;
	}
	@SuppressLint("SimpleDateFormat")
	public static String timeFormatEnd(String time) {
		String timestr = "";
		// Parses and reformats with the same pattern, which normalises the text: the default
		// lenient parser rolls out-of-range fields over, so month 13 becomes January of the next
		// year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date datebegin=null;
		try {
			datebegin = sdf.parse(time);
			timestr += sdf.format(datebegin);
		} catch (ParseException e) {
			e.printStackTrace();
			timestr += time;
		}

		return timestr;
	}
	@SuppressLint("SimpleDateFormat")
	public static String timeFormatHHmm(String time) {
		String timestr = "";
		// Returns only the hour and minute, "HH:mm", of a "yyyy-MM-dd HH:mm:ss" string, or the
		// input unchanged on a parse error.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
		Date datebegin=null;
		try {
			datebegin = sdf.parse(time);
			timestr += sdf1.format(datebegin);
		} catch (ParseException e) {
			e.printStackTrace();
			timestr += time;
		}

		return timestr;
	}

	public static void timeFormat(String time,TextView txt1,TextView txt2,TextView txt3) {

		// Expects a "yyyy-MM-dd" string and writes year and month (with the 年 and 月 suffixes) to
		// txt1, the two-digit day to txt2 and the English weekday name to txt3; on a parse error
		// none of the views change.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd EEEE");
		try {
			Date date = sdf1.parse(time);
			sdf2.format(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String dayString = "" + day;
			// Pads single-digit days, so day 7 is shown as "07".
			if (day < 10)
				dayString = "0" + day;
			txt2.setText(dayString);
			// Calendar.MONTH is zero-based
			txt1.setText(calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月");
			String shortWeekDay = null;
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is why case 1
			// maps to "Sunday".
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					shortWeekDay = "Sunday";
					break;
				case 2:
					shortWeekDay = "Monday";
					break;
				case 3:
					shortWeekDay = "Tuesday";
					break;
				case 4:
					shortWeekDay = "Wednesday";
					break;
				case 5:
					shortWeekDay = "Thursday";
					break;
				case 6:
					shortWeekDay = "Friday";
					break;
				case 7:
					shortWeekDay = "Saturday";
					break;
			}
			txt3.setText(shortWeekDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public static int getWeekDayIndex() {
		Calendar mCalendar=Calendar.getInstance();
		// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives 0 for Sunday through 6 for Saturday.
		mCalendar.setTime(new Date(System.currentTimeMillis()));
		int mWay = mCalendar.get(Calendar.DAY_OF_WEEK);
		return mWay-1;
	}

	public static void mainTimeFormat(String time,TextView txt1,TextView txt2,TextView txt3) {

		// Same parsing as timeFormat with three views, but txt1 shows only the month followed by
		// "/", for example "3/", and txt2 the padded day.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd EEEE");

		try {
			Date date = sdf1.parse(time);
			sdf2.format(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String dayString = "" + day;
			if (day < 10)
				dayString = "0" + day;
			int year =calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based
			txt1.setText((calendar.get(Calendar.MONTH) + 1) + "/");
			txt2.setText(""+dayString);
			String shortWeekDay = null;
			switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case 1:
					shortWeekDay = "Sunday";
					break;
				case 2:
					shortWeekDay = "Monday";
					break;
				case 3:
					shortWeekDay = "Tuesday";
					break;
				case 4:
					shortWeekDay = "Wednesday";
					break;
				case 5:
					shortWeekDay = "Thursday";
					break;
				case 6:
					shortWeekDay = "Friday";
					break;
				case 7:
					shortWeekDay = "Saturday";
					break;
			}
			txt3.setText(shortWeekDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public static Typeface getTypeFace(Context context, String fontPath) {
		Typeface type = null;
		try {
			// Returns null instead of throwing when the asset cannot be loaded, so callers must
			// check for null before use.
			type = Typeface.createFromAsset(context.getAssets(), fontPath);
		} catch (Exception e) {
			return null;
		}

		return type;
	}

	public static RectF strToRect(String rectstr) {
		// Expects four underscore-separated numbers given as percentages and divides each by 100,
		// so "10_20_30_40" becomes left 0.1, top 0.2, right 0.3, bottom 0.4.
		if (rectstr != null) {
			String[] split = rectstr.split("_");
			// Any other number of parts, or a part that is not a float, yields null.
			if (split.length == 4) {
				try {
					RectF r = new RectF();
					float F;
					F = Float.parseFloat(split[0]) / 100;
					r.left = F;
					F = Float.parseFloat(split[1]) / 100;
					r.top = F;
					F = Float.parseFloat(split[2]) / 100;
					r.right = F;
					F = Float.parseFloat(split[3]) / 100;
					r.bottom = F;
					return r;
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	public static String analysis(String str) {
		// Walks the string one char at a time: digits are kept and every other char becomes a
		// random digit, so "x1y" gives something like "516" with the middle digit always 1.
		String backString = "";
		for (int i = 0; i < str.length(); i++) {
			String intValue = getIntValue(str.substring(i, i + 1));
			backString += intValue;
		}
		return backString;
	}

	static public String getIntValue(String value) {
		if (!isNumeric(value)) {
			// (int)(Math.random() * 9) yields 0 through 8, never 9.
			value = "" + (int) (Math.random() * 9);
		}
		return value;
	}

	static public boolean isNumeric(String value) {
		// Scans from the last char backwards; an empty string never enters the loop and so counts
		// as numeric.
		int len = value.length();
		while (--len >= 0) {
			// Character.isDigit also accepts digits from non-Latin scripts, not only '0' to '9'.
			if (!Character.isDigit(value.charAt(len))) {

				return false;
			}
		}
		return true;
	}

	public static void showToast(Context cxt, String words) {
		// A null context silently skips the toast instead of throwing.
		if (cxt != null) {
			Toast.makeText(cxt, words, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showErrerToast(Context cxt, String words) {
		if (cxt != null) {
			// Prefixes the message with an error label and a line break.
			Toast.makeText(cxt, "错误提示：\n" + words, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showLongToast(Context cxt, String words) {
		if (cxt != null) {
			Toast.makeText(cxt, words, Toast.LENGTH_LONG).show();
		}
	}

	public static PackageInfo getPackageInfo(Context cxt) {
		// 获取packagemanager的实例
		String packageName = cxt.getPackageName();

		PackageManager packageManager = cxt.getPackageManager();
		PackageInfo packInfo = null;

		try {
			// GET_PERMISSIONS fills in the permissions the app requests; a NameNotFoundException
			// leaves the result null.
			packInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo;
	}

	/**
	 * 获取APP的名称字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getApplicationName(Context context) {
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		String appName;

		try {
			// Looks up this app's own package, so the not-found branch leaves appName null only if
			// the package manager cannot find the caller itself.
			applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			appName = null;
		}
		return appName;
	}

	public static void reduceImage(String imgname, String serurl, String tarurl) throws FileNotFoundException {
		File f = new File(tarurl);
		// The target directory is created if absent; the result of mkdirs is not checked here, so
		// a failure surfaces later when the output stream is opened.
		if (!f.exists()) {
			f.mkdirs();
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;// 防止读取到内存中
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(serurl + "/" + imgname, opt);
		// 关闭opt时防止，在bitmap中计算了宽、高后，没有释放空间，但是已知了宽、高的像素值
		opt.inJustDecodeBounds = false;

		// The sample size is the longer side divided by 600, plus 1; a 3000x2000 image gives
		// 3000/600+1 = 6 and a 500x400 image gives 1.
		int width = (opt.outWidth > opt.outHeight ? opt.outWidth / 600 + 1 : opt.outHeight / 600 + 1);// 压缩值
		opt.inSampleSize = width;
		Bitmap bm = BitmapFactory.decodeFile(serurl + "/" + imgname, opt);

		// A null bitmap means the file could not be decoded, and nothing is written.
		if (bm != null) {
			FileOutputStream fos = new FileOutputStream(tarurl + "/" + imgname);
			try {
				// Written as JPEG at quality 80 under the same file name in the target directory,
				// whatever the source format was.
				bm.compress(CompressFormat.JPEG, 80, fos);
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled only after it has been written, since it cannot be used once
			// recycled.
			bm.recycle();
		}
	}

	/**
	 * 防止出现内存不足的情况
	 *
	 * @param path
	 * @return
	 */
	public static Bitmap getSuitableBitmap(String path) {
		Options options = new Options();
		// inPurgeable lets the system drop the decoded pixel memory when under pressure and decode
		// again when needed.
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按最长边与width的比例缩小解码图片
	 *
	 * @param path
	 * @param width
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Bitmap centralDecoder(String path, int width) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		options.inPreferQualityOverSpeed = true;
		BitmapFactory.decodeFile(path, options);
		Bitmap bitmap = null;
		// An outWidth or outHeight of -1 means the bounds decode failed, for example for a missing
		// or non-image file.
		if (options.outWidth == -1 || options.outHeight == -1)
			return null;
		int tempWidth = Math.max(options.outHeight, options.outWidth);
		// The sample is the integer ratio of the longest side to the requested width; a 4000x3000
		// image with width 1000 gives 4, and when the image is smaller than width the ratio is 0,
		// which the decoder treats as no subsampling.
		int sample = tempWidth / width;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap;
	}

	/**
	 * 保存bitmap 默认保存到Pictures/BeautyIndex文件夹内
	 *
	 * @param bmp
	 * @throws IOException
	 */
	public static String saveBitmap(Bitmap bmp) throws IOException {
		String path = null;
		if (bmp == null) {
			return path;
		}
		// Saves under the public Pictures directory in a "BeautyIndex" subfolder.
		path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES)
				+ File.separator + "BeautyIndex";
		File file = new File(path);
		if (!file.exists())
			if (!file.mkdirs())
				return null;
		// The file is named after the current millisecond count and has no extension, even though
		// the contents are JPEG.
		String fileString = System.currentTimeMillis() + "";
		FileOutputStream fileOutputStream = new FileOutputStream(file + "/"
				+ fileString);
		boolean isSuccess = bmp.compress(CompressFormat.JPEG, 75,
				fileOutputStream);
		fileOutputStream.close();
		// Returns the full path only when compression succeeded, otherwise null.
		if (isSuccess) {
			return path + "/" + fileString;
		}
		return null;
	}

	/**
	 * 保存bitmap
	 *
	 * @param bitmap
	 * @param path
	 * @throws IOException
	 */
	public static String saveBitmap(Bitmap bitmap, String path, String filename)
			throws IOException {
		// A null bitmap or null path returns null without touching the file system.
		if (bitmap == null || path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();
		// The directory is checked again after mkdirs because mkdirs can fail silently.
		if (!file.exists() || !file.canWrite()) {
			return null;
		}
		path = file + "/" + filename;

		FileOutputStream fileOutputStream = new FileOutputStream(path);
		boolean isSuccess = bitmap.compress(CompressFormat.JPEG, 80,
				fileOutputStream);
		fileOutputStream.close();
		// Returns the joined "path/filename" on success, or null when compress reports failure.
		return isSuccess ? path : null;
	}

	/**
	 * 方法描述：反转bitmap
	 *
	 * @param bmp
	 * @param replaceColor
	 */
	static public void reverseBitmap(Bitmap bmp, int replaceColor) {
		// 读取Bitmap每行的所有像素值
		if (bmp != null && bmp.isMutable()) {

			// Acts only on mutable bitmaps; an immutable or null bitmap is left unchanged without
			// error.
			int colorRGB;

			// Mask的高度和宽度

			int bmpWidth = bmp.getWidth();

			int bmpHeight = bmp.getHeight();

			// 生成行矩阵

			int[] pixArray = new int[bmpWidth * bmpHeight];
			int numSum = pixArray.length;

			// 获取所有像素值
			bmp.getPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

			// 将透明点反转

			for (int i = 0; i < numSum; i++) {

				// Only the alpha byte is tested: any pixel with non-zero alpha becomes fully
				// transparent and every fully transparent pixel takes replaceColor, which inverts
				// the mask.
				colorRGB = pixArray[i] & 0xff000000;
				if (colorRGB != 0)

					pixArray[i] = 0x0;
				else
					pixArray[i] = replaceColor;

			}

			// 将像素值赋回给Mask
			bmp.setPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
		}
	}

	/**
	 * 方法描述：反转bitmap
	 *
	 * @param bmp
	 * @param addColor
	 * @param exception
	 *            [+1]例外
	 */
	static public void reverseBitmap(Bitmap bmp, int addColor, int exception) {
		// 读取Bitmap每行的所有像素值

		if (bmp != null && bmp.isMutable()) {

			// Like the two-argument reverseBitmap, this works only on mutable bitmaps and changes
			// nothing otherwise.
			int colorRGB;

			// Mask的高度和宽度

			int bmpWidth = bmp.getWidth();

			int bmpHeight = bmp.getHeight();

			// 生成行矩阵

			int[] pixArray = new int[bmpWidth * bmpHeight];
			int numSum = pixArray.length;

			// 获取所有像素值

			bmp.getPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

			// 将透明点反转

			for (int i = 0; i < numSum; i++) {

				// Fully transparent pixels take addColor; a visible pixel equal to exception
				// becomes transparent; all other visible pixels are left as they were.
				colorRGB = pixArray[i] & 0xff000000;
				if (colorRGB == 0) {
					pixArray[i] = addColor;
				} else if (pixArray[i] == exception) {
					pixArray[i] = 0x0;
				}

			}

			// 将像素值赋回给Mask
			bmp.setPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
		}

	}

	/**
	 * 方法描述：反转bitmap
	 *
	 * @param bmp
	 */
	static public void reverse(Bitmap bmp) {
		// 读取Bitmap每行的所有像素值
		if (bmp != null && bmp.isMutable()) {

			// Forces full opacity on every partly or fully opaque pixel and leaves fully
			// transparent pixels alone.
			int colorRGB;

			// Mask的高度和宽度

			int bmpWidth = bmp.getWidth();

			int bmpHeight = bmp.getHeight();

			// 生成行矩阵

			int[] pixArray = new int[bmpWidth * bmpHeight];
			int numSum = pixArray.length;

			// 获取所有像素值
			bmp.getPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

			// 将非透明点设为完全不透明

			for (int i = 0; i < numSum; i++) {

				colorRGB = pixArray[i] & 0xff000000;
				if (colorRGB != 0) {
					// ORing in 0xff000000 sets alpha to 255 and keeps RGB, so 0x80FF0000 becomes
					// 0xFFFF0000.
					pixArray[i] |= 0xff000000;
				}
			}

			// 将像素值赋回给Mask
			bmp.setPixels(pixArray, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

		}
	}

	/**
	 * 是否支持Bitmap.isMutable()
	 * 
	 * @return
	 */
	static public boolean enableMutable() {
		int version = android.os.Build.VERSION.SDK_INT;
		// Reports support for API levels above 10 only.
		return version > 10;
	}

	public static boolean isMIUI() {
		// Brand, fingerprint and manufacturer are joined and lower-cased, so the vendor substring
		// matches in any of them regardless of case.
		String str = android.os.Build.BRAND + android.os.Build.FINGERPRINT
				+ android.os.Build.MANUFACTURER;
		str = str.toLowerCase();
		if (str.contains("xiaomi"))
			return true;
		return false;
	}

	public static boolean isFlyme() {
		// Matches on the exact device code, so any other model code returns false.
		if (android.os.Build.DEVICE.equals("mx")
				|| android.os.Build.DEVICE.equals("m9")) {
			return true;
		}
		return false;
	}

	/**
	 *
	 * @param maxTime
	 *            显示上限
	 * @param num
	 *            增量
	 * @param time
	 *            原值
	 * @return 截取后的值
	 */
	public static String trimTimeTo(int maxTime, int num, int time) {
		// Negative values are treated as 0 before the comparison.
		if (time < 0)
			time = 0;
		// The check adds the increment, but the plain value is what is returned below it; with
		// maxTime 99 and num 1, time 99 gives "99+" while time 50 gives "50".
		if (time + num > maxTime)
			return maxTime + "+";
		return Integer.toString(time);
	}

	/**
	 * 文字转bitmap
	 *
	 * @param txt
	 * @return
	 */
	public static Bitmap txt2Bitmap(String txt) {
		// Draws red text at 60px into a fixed 200x200 transparent bitmap; text wider than the
		// bitmap is clipped at its edges.
		int size = 200;
		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		TextPaint paint = new TextPaint();
		paint.setTextSize(60f);// 字体大小
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);// 去掉锯齿
		paint.setColor(Color.RED);
		FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so the y used below works out to 100 + (-ascent - descent) / 2,
		// which places the middle of the text box on the vertical centre.
		float baseLine = (fm.descent - fm.ascent) / 2;
		canvas.drawText(txt, size / 2, size / 2 - fm.descent + baseLine,
				paint);// 文案水平竖直居中
		return bitmap;
	}
/**
 * 分享 文件
 *
 */


	public static void sendFileTo(Context cxt, String filepath, String title) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));

		cxt.startActivity(Intent.createChooser(intent, title));
	}
	
	public static void sendFileToByBlooth(Context cxt, String filepath) {
		// These package names are tried in order before falling back to any other Bluetooth
		// handler.
		String[] BLOOTH = new String[]{"com.android.bluetooth","com.mediatek.bluetooth"};
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
		PackageManager pm = cxt.getPackageManager();
        // Lists activities that can handle the send intent and keeps those whose process name
        // contains "bluetooth"; a later entry with the same process name replaces an earlier one.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        Map<String, ActivityInfo> blooths = new HashMap<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            ActivityInfo info = resolveInfo.activityInfo;
            String processName = info.applicationInfo.processName;
            if (processName.contains("bluetooth")) {
                blooths.put(processName, info);
            }
        }

        ActivityInfo bloothInfo = null;
        for (String blooth : BLOOTH) {
            bloothInfo = blooths.get(blooth);
            if (bloothInfo != null) {
                break;
            }
        }

        if (bloothInfo == null && blooths.size() > 0) {
            // With no preferred package found, any collected handler is used; HashMap iteration
            // order is unspecified, so which one is picked is not fixed.
            bloothInfo = (ActivityInfo) blooths.values().toArray()[0];
        }

        if (bloothInfo == null) {
            Toast.makeText(cxt,"没有发现合适的蓝牙程序",Toast.LENGTH_SHORT).show();
            return ;
        }
        // Restricting the intent to one package sends the file straight to that app with no
        // chooser.
        intent.setPackage(bloothInfo.packageName);

		cxt.startActivity(intent);
	}
	public static void sendImgTo(Context cxt, String filepath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filepath)));
		cxt.startActivity(Intent.createChooser(intent, "分享至"));
	}

	/**
	 * 截取页面Android
	 *
	 * @param a
	 * @return
	 */
	public static String getActivitySnapshot(Activity a) {
		String imagePath = null;

		// The root view must already be laid out: a width or height of 0 makes createBitmap throw.
		View view = (View) a.getWindow().getDecorView().getRootView();
		File f = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (!f.exists()) {
			f.mkdirs();
		}

		// The file name has one-second resolution, so two snapshots in the same second share a
		// name and the later one overwrites the earlier.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String filename = str + ".jpg";
		File file = new File(f, filename);
		FileOutputStream fos = null;

		Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Config.ARGB_8888);

		Canvas canvas = new Canvas(bm);

		view.draw(canvas);
		try {
			fos = new FileOutputStream(file);
			// Saved as JPEG at quality 90; the bitmap is recycled right after writing and the
			// media scanner is asked to index the new file.
			bm.compress(CompressFormat.JPEG, 90, fos);
			bm.recycle();
			requestScanFile(a, file);
		} catch (FileNotFoundException e) {
			// When the output file cannot be created, file is cleared so the method returns null.
			file = null;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

		imagePath = (file != null ? file.getAbsolutePath() : null);

		return imagePath;
	}

	/**
	 * 截取当前页面分享
	 *
	 * @param a
	 */
	public static void shareActivitySnapshot(Activity a) {
		String imgPath = getActivitySnapshot(a);
		// Sharing is skipped when the snapshot could not be written.
		if (imgPath != null) {
			sendImgTo(a, imgPath);
		}
	}


	public static boolean isWidthHeightAvailable() {
		// Always returns false.
		return false;

	}

	public static void requestScanFile(Context cxt, File f) {
		// Broadcasting a scan request makes the gallery and other media apps see the new file
		// without waiting for a full scan.
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(f));
		cxt.sendBroadcast(scanIntent);
	}

	/**
	 * 打开微信公众号
	 *
	 * @param cxt
	 */

	public static void gotoWechat(Context cxt) {
		Intent mIntent = new Intent();
		// Targets another app's launcher activity by explicit class name; startActivity throws
		// ActivityNotFoundException when that app is not installed.
		mIntent.setClassName("com.tencent.mm",

				"com.tencent.mm.ui.LauncherUI");
		// NEW_TASK lets this be started from a non-Activity context, and CLEAR_TOP brings back an
		// existing instance instead of stacking a new one.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |

				Intent.FLAG_ACTIVITY_CLEAR_TOP);

		mIntent.setAction("YOUR_WECHAT_ACCOUNT_ID");

		mIntent.putExtra("LauncherUI_From_Biz_Shortcut", true);
		cxt.startActivity(mIntent);
	}

	public static void gotoAppSetting(Context cxt) {
		Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI selects this app's own details page in system settings.
		localIntent.setData(Uri.parse("package:" + cxt.getPackageName()));
		cxt.startActivity(localIntent);
	}

	public static void gotoSecuritySetting(Context cxt) {
		cxt.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
	}

	/**
	 * drawable => bitmap
	 *
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// A BitmapDrawable already holds a bitmap, which is returned directly without drawing.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// Drawables without an intrinsic size, such as a ColorDrawable that reports -1, are
		// rendered into a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable
						.getIntrinsicWidth() : 1,
				drawable.getIntrinsicHeight() > 0 ? drawable
						.getIntrinsicHeight() : 1, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Setting bounds to the canvas size makes the drawable fill the whole bitmap when drawn.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * get params of the Url_String
	 *
	 * @param url
	 * @return
	 */
	public static HashMap<String, String> getUrlParams(String url) {
		// Everything after the first '?' is parsed; with no '?' indexOf gives -1 and the whole
		// string is parsed as the query.
		int urlarrayindex = url.indexOf("?");
		url = url.substring(urlarrayindex + 1);
		String[] sp = url.split("&");
		HashMap<String, String> map = new HashMap<String, String>();
		for (String string : sp) {
			// "p?a=1&b=&c" gives a=1, b="" and c=""; values are not URL-decoded, only the part
			// before a second '=' is kept, and a repeated key keeps its last value.
			String[] strings = string.split("=");
			map.put(strings[0], strings.length > 1 ? strings[1] : "");
		}
		return map;

	}

	public static Bitmap getWallPaperBitmap(Context cxt) {
		Bitmap bitmap = null;
		try {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(cxt);
			// Any failure, including a missing wallpaper permission, is swallowed and leaves the
			// result null.
			Drawable b = wallpaperManager.getDrawable();
			bitmap = drawableToBitmap(b);
		} catch (Exception ex) {
		}
		return bitmap;
	}

	/**
	 * 保存图片到系统相册
	 *
	 * @param cxt
	 * @param bmp
	 * @return
	 * @throws IOException
	 */
	public static boolean savePictureBitmap(Context cxt, Bitmap bmp)
			throws IOException {
		if (bmp == null) {
			return false;
		}
		boolean isSuccess = false;

		File f = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (!f.exists()) {
			f.mkdirs();
		}

		// The directory is checked again after mkdirs since mkdirs can fail silently.
		if (!f.exists() || !f.canWrite()) {
			return false;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String filename = str + ".jpg";
		// Named after the current second like the activity snapshot, so saves within the same
		// second overwrite each other.
		File file = new File(f, filename);
		FileOutputStream fos = new FileOutputStream(file);
		// Quality 100 keeps the most detail at the cost of file size.
		boolean isCompressSuccess = bmp.compress(CompressFormat.JPEG, 100, fos);
		fos.close();
		isSuccess = isCompressSuccess;

		// The scan is requested even when compression failed; the returned flag is what tells the
		// caller whether the file holds a valid image.
		requestScanFile(cxt, file);

		return isSuccess;

	}

    /**
     * 前往权限管理页面
     */
    public  static void showToPermissionManagerDialog(final Context context, String permissionName)  {
        // Shown first and then given its content, for the same reason as in showDialog.
        final AlertDialog network_dialog = new AlertDialog.Builder(context).create();
        network_dialog.setCancelable(true);
        network_dialog.show();
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.nonetwork_item, null, false);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        Button btnOK = (Button) layout.findViewById(R.id.nonetwork_item_Btn);
        // The title is the given permission name followed by a fixed message, and the button text
        // is set to point at the permission management page.
        tv_title.setText(permissionName+"权限被禁用，请打开权限");
        btnOK.setText("到授权管理页面开启");
        Window window = network_dialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(layout);
        // This looks up the same button as btnOK above.
        Button nonetwork_itemBtn=(Button) layout.findViewById(R.id.nonetwork_item_Btn);
        nonetwork_itemBtn.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // A missing or blocked component is caught and ignored, so on other devices the
                // click just closes the dialog.
                try {
                    // 打开华为手机管家的权限管理页面
                    Intent mIntent = new Intent();
                    mIntent.setComponent(new ComponentName("com.huawei.systemmanager",
                            "com.huawei.permissionmanager.ui.MainActivity"));
                    mIntent.setAction(Intent.ACTION_VIEW);
                    context.startActivity(mIntent);
                }catch (Exception e){
                }

                // The dialog is cancelled whether or not the settings screen opened.
                network_dialog.cancel();
            }
        });
    }
}
