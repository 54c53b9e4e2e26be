/*
 * Static helpers for text, numbers and dates: joining arrays, placeholder substitution, tag
 * stripping, MD5 hex digests, lenient number and date parsing, byte-size, duration and large-count
 * labels, GBK byte counts and stream decoding, and phone-number and image-extension checks. Most
 * methods are relative time formatters that label a Date or a "yyyy-MM-dd HH:mm:ss" string in
 * Chinese as just now, minutes or hours ago, today, yesterday, or a full pattern. The Date-based
 * formatters find local midnight by formatting now with a literal "00:00:00" time and parsing it
 * back through parseDate, which reads it with the shared dateFormat field. Failures are mostly
 * printed and turned into null, 0 or an empty string rather than thrown.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * Encoding applied to the input string by MD5Encode before hashing, so the digest depends on
	 * the UTF-8 bytes of the text.
	 */
	public static final String CHARSET = "UTF-8";
	/**
	 * Shared by the one-argument parseDate; its pattern matches the midnight strings the smart
	 * formatters build, so those round trips depend on it.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * A null array gives null and an empty one gives "". The first element seeds the builder, so
	 * separators go only between elements: join(",", {"a","b","c"}) gives "a,b,c".
	 */
	public static String join(String seperater, String[] array) {
        String str = null;
        if(array == null) {
            str = null;
        } else if(array.length == 0) {
            str = "";
        } else {
            StringBuilder sb = new StringBuilder(array[0]);
            for(int i = 1,len = array.length; i < len; i++) {
                sb.append(seperater).append(array[i]);
            }
            str = sb.toString();
        }
        return str;
    }
	/**
	 * Same layout as the String version, with the first element converted through toString() and
	 * the rest appended by StringBuilder.
	 */
	public static String join(String seperater, Integer[] array) {
        String str = null;
        if(array == null) {
            str = null;
        } else if(array.length == 0) {
            str = "";
        } else {
            StringBuilder sb = new StringBuilder(array[0].toString());
            for(int i = 1,len = array.length; i < len; i++) {
                sb.append(seperater).append(array[i]);
            }
            str = sb.toString();
        }
        return str;
    }
	
	/**
	 * Elapsed whole minutes are found by truncating division, so 2 minutes 59 seconds counts as 2.
	 * Up to 2 minutes gives "刚刚", 3 to 59 gives minutes ago, and 1 to 8 hours gives hours ago (150
	 * minutes: ddHour = 2, "2小时前"). Older dates fall to today, yesterday or the caller's pattern.
	 * A future date gives a negative count and so "刚刚".
	 */
	public static String formatSmartDateTimeChat(final Date date, final String formatteFullTime){
		if(date == null){
			return null;
		}
		long ddMinute=(System.currentTimeMillis()-date.getTime())/(1000*60);
		if(ddMinute<=59){
			if(ddMinute<=2){
				return "刚刚";
			}else{
				return ddMinute+"分钟前";
			}
		}else{
			long ddHour = (System.currentTimeMillis()-date.getTime())/(1000*60*60);
			if(ddHour<=8){
				return ddHour + "小时前";
			}else{
				final Date nowDate = new Date();
				// Local midnight of today; the comparison is strict, so a date exactly at midnight
				// is labelled yesterday.
				final Date todayDate = parseDate(formatDateTime(nowDate, "yyyy-MM-dd 00:00:00"));
				if(date.getTime() > todayDate.getTime()){
					return formatDateTime(date, "今天 HH:mm");
				}else{
					// Midnight of the previous calendar day, found by stepping back 24 hours from
					// now before truncating to the date.
					final Date yesterdayDate = parseDate(formatDateTime(new Date(nowDate.getTime() - 24*60*60*1000), "yyyy-MM-dd 00:00:00"));
					if(date.getTime() > yesterdayDate.getTime()){
						return formatDateTime(date, "昨天 HH:mm");
					}else{
						return formatDateTime(date, formatteFullTime);
					}
				}
			}
		}
	}
	/**
	 * Skips the minute and hour labels and only chooses between today, yesterday and the caller's
	 * full pattern.
	 */
	public static String formatSmartDateTimeChatNotice(final Date date, final String formatteFullTime){
		if(date == null){
			return null;
		}
		
		final Date nowDate = new Date();
		final Date todayDate = parseDate(formatDateTime(nowDate, "yyyy-MM-dd 00:00:00"));
		if(date.getTime() > todayDate.getTime()){
			return formatDateTime(date, "今天 HH:mm");
		}else{
			final Date yesterdayDate = parseDate(formatDateTime(new Date(nowDate.getTime() - 24*60*60*1000), "yyyy-MM-dd 00:00:00"));
			if(date.getTime() > yesterdayDate.getTime()){
				return formatDateTime(date, "昨天 HH:mm");
			}else{
				return formatDateTime(date, formatteFullTime);
			}
		}
	}

	/**
	 * 计算文件大小
	 * @param fileS
	 * @return
	 */
	public static String formatFileSize(final long fileS) {
		// Each unit is 1024 of the one below.
		final long setp = 1024;
		// The division is done in floating point, so kiloByte keeps its fraction: 1536 bytes gives
		// 1.5, printed as "2KB" after half-up rounding.
		final double kiloByte = (double) fileS / setp;
		if(kiloByte < 1) {
			// Anything under 1024 bytes, including negative sizes, is printed as the raw count.
			return fileS + "Byte(s)";
		}
		
		// The division is floating point, so 1,572,864 bytes gives 1536 KB, then 1.5, printed as
		// "1.5MB".
		final double megaByte = kiloByte / setp;
		if(megaByte < 1) {
			// Building the BigDecimal from Double.toString rounds the short decimal text, not the
			// exact binary double. Kilobytes round to a whole number and larger units to one
			// decimal place.
			final BigDecimal result = new BigDecimal(Double.toString(kiloByte));
			return result.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		
		final double gigaByte = megaByte / setp;
		if(gigaByte < 1) {
			final BigDecimal result = new BigDecimal(Double.toString(megaByte));
			return result.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		
		final double teraByte = gigaByte / setp;
		if(teraByte < 1) {
			final BigDecimal result = new BigDecimal(Double.toString(gigaByte));
			return result.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		
		// There is no larger unit, so values of 1024 TB and above still print in TB.
		BigDecimal result = new BigDecimal(teraByte);
		return result.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	/**
	 * 以特定的格式化输出时间
	 * @param date
	 * @param formatteTime
	 * @return
	 */
	public static String formatDateTime(final Date date, final String formatteTime) {
		if (date == null) {
			return null;
		}
		// A new formatter is built per call from the caller's pattern, using the default locale
		// and time zone. Chinese characters in patterns such as "今天 HH:mm" are not pattern
		// letters, so they are copied through as literal text.
		final SimpleDateFormat df = new SimpleDateFormat(formatteTime);
		return df.format(date);
	}

	/**
	 * 转换时间为中文描述
	 * @param time
	 * @return
	 */
	public static String formatDuration(final int time) {
		// Input is a count of seconds. For 90061 the day is 1, leaving 3661, and the hour is 1,
		// leaving 61; minutes are skipped once a day is present, giving "1天1小时". For 3725 the hour
		// is 1, leaving 125, giving "1小时2分". Leftover seconds are always dropped, so anything
		// under 60 gives "".
		final StringBuilder builder = new StringBuilder();
		int duration = time;
		final int day = duration/(24*60*60);
		if(day > 0) {
			builder.append(day);
			builder.append("天");
			
			duration = duration%(24*60*60);
		}
		
		final int hour = duration/(60*60);
		if(hour > 0) {
			builder.append(hour);
			builder.append("小时");
			
			duration = duration%(60*60);
		}
		
		// Minutes appear only for durations shorter than one day.
		if(day <= 0) {
			final int minute = duration/60;
			if(minute > 0) {
				builder.append(minute);
				builder.append("分");
			}
		}
		
		return builder.toString();
	}

	/**
	 * 用 {0}，{1}的方式格式化字符串
	 * @param text
	 * @param args
	 * @return
	 */
	public static String format(String text, final Object... args) {
		if(text == null || "".equals(text)) {
			return "";
		}
		if(args.length == 0) {
			return text;
		}
		
		// The matcher scans the original text while replacements build a new string, so replaced
		// values are never rescanned. Each "{n}" with n inside the args range is replaced at every
		// occurrence, so format("{0}-{1}-{0}", "a", 5) gives "a-5-a". Out-of-range placeholders
		// stay as written.
		final Pattern pattern = Pattern.compile("\\{(\\d+)\\}");
		final Matcher matcher = pattern.matcher(text);
		while(matcher.find()) {
			final int time = Integer.parseInt(matcher.group(1));
			if(time < args.length) {
				String str = null;
				if(args[time] == null) {
					str = "null";
				} else {
					str = args[time].toString();
				}
				text = text.replace(matcher.group(), str);
			}
		}
		
		return text;
	}
	
	/**
	 * 获取HTML里面的内容而去除里面的tag标签,&nbsp;转换为空格
	 * @param text
	 * @return
	 */
	public static String innerText(String text) {
		// The non-greedy pattern removes each tag separately. Because '.' does not match line
		// breaks, a tag that spans lines is kept.
		text = text.replaceAll("<.*?>", "").replace("&nbsp;", " ").trim();
		return text;
	}
	
	/**
	 * MD5加密字符串
	 * @param str
	 * @return  小写字母、数字组成的32字节字符串
	 */
	public static String MD5Encode(final String str) {
		String returnedValue = null;
		try {
			// Produces 32 lowercase hex characters, two for each of the 16 digest bytes. If the
			// algorithm or charset is unavailable, the exception is printed and null is returned.
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(str.getBytes(CHARSET));
			final byte[] binary = messageDigest.digest();
			final StringBuffer hex = new StringBuffer("");
			for(int i=0; i < binary.length; i++) {
				// Java bytes are signed, so negatives are shifted into 0–255 and small values are
				// zero-padded. For example, -1 becomes 255, giving "ff", and 10 gives "0a".
				int temp = binary[i];
				if(temp < 0) {
					temp += 256;
				}
				if(temp < 16) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(temp));
			}
			returnedValue = hex.toString();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnedValue;
	}
	
	/**
	 * 将一个字符串转换成一个数字，如果不合法，则返回0
	 * @param num
	 * @return 合法：对应的数字 ；不合法： 0
	 */
	public static Long parseLong(final String num) {
		try {
			// A null input returns null, but malformed text returns 0 after printing the
			// exception, so a result of 0 can also mean "0" was passed. parseInt and parseDouble
			// follow the same rule.
			return num == null ? null : Long.parseLong(num);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
			return 0L;
		}
	}
	
	/**
	 * 将一个字符串转换成一个数字，如果不合法，则返回0
	 * @param num
	 * @return 合法：对应的数字 ；不合法： 0
	 */
	public static Integer parseInt(final String num) {
		try {
			return num == null ? null : Integer.parseInt(num);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * 将一个字符串转换成一个数字，如果不合法，则返回0
	 * @param num
	 * @return 合法：对应的数字 ；不合法： 0
	 */
	public static Double parseDouble(final String num) {
		try {
			return num == null ? null : Double.parseDouble(num);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
			return 0D;
		}
	}
	
	/**
	 * 将一个日期字符串转换成日期对象"yyyy-MM-dd HH:mm:ss"
	 * @param dateStr
	 * @return
	 */
	public static Date parseDate(final String dateStr) {
		// Null or blank input returns null, and so does text that fails to parse. DateFormat.parse
		// reads from the start of the string and ignores trailing characters.
		Date date = null;
		if(dateStr != null && dateStr.trim().length()>0){	
			try {
				date = dateFormat.parse(dateStr.toString());
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	/**
	 * 将一个日期字符串转换成日期对象
	 * @param dateStr
	 * @return
	 */
	public static Date parseDate(final String dateStr,final SimpleDateFormat SFormat) {
		// Same contract as parseDate(String), but it uses the formatter the caller supplies.
		Date date = null;
		if(dateStr != null&&dateStr.trim().length()>0){	
			try {
				date = SFormat.parse(dateStr.toString());
			} catch (final ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	
	/**
	 * 计算字符串的字节数
	 * @param strParameter
	 * @return
	 */
	public static int getBytes(String strParameter){
		int returnValue = 0;
		try {
			if (strParameter != null){
				
				// In GBK, ASCII characters take one byte and Chinese characters take two, so
				// "abc中" counts as 5. Null input counts as 0.
				returnValue = strParameter.getBytes("GBK").length;
		    }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 格式化显示聊天室的时间:
	 * 1小时内显示刚刚/多少分钟前
	 * 24小时内显示多少小时前
	 * 其他显示正常格式的日期
	 * @param date
	 * @param formatteFullTime
	 * @return
	 */
	public static String formatSmartTime(Date date, final String formatteFullTime)
	{
		// Up to 9 minutes gives "刚刚", 10 to 59 gives minutes ago, and 1 to 23 hours gives hours
		// ago. Anything older goes straight to the caller's pattern, without today or yesterday
		// labels.
		if(date == null)
		{
			return null;
		}
		
		long ddMinute=(System.currentTimeMillis() - date.getTime())/(1000*60);
		if(ddMinute <= 59)
		{
			if(ddMinute <= 9)
			{
				return "刚刚";
			}
			else
			{
				return ddMinute+"分钟前";
			}
		}
		else
		{
			long ddHour = (System.currentTimeMillis() - date.getTime())/(1000*60*60);
			if(ddHour <= 23)
			{
				return ddHour + "小时前";
			}
			else
			{
				return formatDateTime(date, formatteFullTime);
			}
		}
	}

	/**
	 * 按时间显示限制
	 * @param date
	 * @param formatteFullTime
	 * @return
	 */
	public static String formatSmartDateTime(final Date date, final String formatteFullTime){
		// Same steps as formatSmartDateTimeChat, except that "刚刚" covers up to 9 minutes instead
		// of 2.
		if(date == null){
			return null;
		}
		long ddMinute=(System.currentTimeMillis()-date.getTime())/(1000*60);
		if(ddMinute<=59){
			if(ddMinute<=9){
				return "刚刚";
			}else{
				return ddMinute+"分钟前";
			}
		}else{
			long ddHour = (System.currentTimeMillis()-date.getTime())/(1000*60*60);
			if(ddHour<=8){
				return ddHour + "小时前";
			}else{
				final Date nowDate = new Date();
				final Date todayDate = parseDate(formatDateTime(nowDate, "yyyy-MM-dd 00:00:00"));
				if(date.getTime() > todayDate.getTime()){
					return formatDateTime(date, "今天 HH:mm");
				}else{
					final Date yesterdayDate = parseDate(formatDateTime(new Date(nowDate.getTime() - 24*60*60*1000), "yyyy-MM-dd 00:00:00"));
					if(date.getTime() > yesterdayDate.getTime()){
						return formatDateTime(date, "昨天 HH:mm");
					}else{
						return formatDateTime(date, formatteFullTime);
					}
				}
			}
		}
	}

	/**
	 * 大于等于一万时，转换以万为单位的数值  如 12345===1万+
	 * @param count
	 * @return
	 */
	public static String formatBigInt(final long count){
		// Truncating division means 12345 and 19999 both give "1万+". Counts below 10000, including
		// negatives, print unchanged.
		return count >= 10000 ? (count / 10000  + "万+") : String.valueOf(count);
	}
	
	/**
	 * Reads the whole stream into memory in 10 KB chunks and decodes it as GBK. An IOException is
	 * printed and gives null. The stream is not closed here.
	 */
	public static String inpString(InputStream inputstream)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte buf[] = new byte[10240];
        int len = 0;
        String s = null;
        try
        {
            while ((len = inputstream.read(buf, 0, 10240)) != -1)
            {
                baos.write(buf, 0, len);
            }
            buf = baos.toByteArray();
            s = new String(buf, "gbk");
            return s;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**
   	 * 比较时间大小
   	 */
   	private static int caomparDate(String DATE1,String DATE2){
   		// Uses its own formatter for each call. Calendar.compareTo compares the two instants in
   		// milliseconds.
   		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   		Calendar c1 = Calendar.getInstance();
   		Calendar c2 = Calendar.getInstance();
   		try{
   			c1.setTime(df.parse(DATE1));
   			c2.setTime(df.parse(DATE2));
   		}catch(ParseException e){
   			System.err.println("格式不正确");
   			return -1;
   		}
   		// Returns 0 when equal, 1 when DATE1 is earlier, 2 when DATE1 is later and -1 when either
   		// date cannot be parsed.
   		int result=c1.compareTo(c2);
   		MLog.i("daystime","result"+result);
   		if(result==0)return 0;
   		else if(result<0)return 1;
   		else return 2;
   	}
   	
   	
   	/**
   	 * 判断是否显示置顶标签
   	 */
   	public static boolean isShowTopImg(String dateStr,int isTop){
		// Returns true only when isTop is 1 and dateStr parses to a time at or after now. Now is
		// formatted to whole seconds, so a dateStr within the current second counts as equal and
		// returns true. An unparseable dateStr makes caomparDate return -1, which gives false.
		MLog.i("daystime","isTop="+isTop);
		if(dateStr==null||isTop!=1){
			return false;
		}
		String dateStr1=formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
		
		MLog.i("daystime","durdatestr="+dateStr1);
		MLog.i("daystime","dateStr="+dateStr);
		if(caomparDate(dateStr,dateStr1)==0||caomparDate(dateStr,dateStr1)==2){
			return true;
		}else{
			return false;
		}
	}
   	@SuppressLint("SimpleDateFormat")
	public static String getNewsData(String sRcvDate) {
		return getNewsData(sRcvDate, false);
	}
	
   	/**
   	 * 时间显示规则：时间不同年显示yyyy-MM-dd，时间是同年的当前时间即同年-天
   	 * @param sRcvDate
   	 * @param includeHM true==yyyy-MM-dd HH:mm ，false==yyyy-MM-dd
   	 * @return
   	 */
   	public static String getNewsData(String sRcvDate,boolean includeHM) {
   		// Returns "" for a null input or any parse failure. Dates before January 1 of the current
   		// year show the full date. Times after today's midnight and less than 24 hours old show
   		// "今天HH:mm", with no space after the label. Times between yesterday's and today's midnight
   		// show "昨天HH:mm". Other dates show month and day. A time exactly at today's midnight
   		// matches neither day branch, so it prints as month and day.
   		String day_display = "";
   		String formate = "";
   		if (includeHM){
   			formate = " HH:mm";
   		}
   		try {
   			if (sRcvDate != null) {
   				Date setDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sRcvDate);
   				final Date nowDate = new Date();
   				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");// 年

   				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
   				// Formatting now with only the year and parsing it back gives 00:00 on January 1
   				// of this year. Doing the same with year-month-day on the next line gives today's
   				// midnight.
   				Date date_Y = new Date(formatter.parse(formatter.format(nowDate)).getTime());// 本年
   				Date date_now = new Date(f.parse(f.format(nowDate)).getTime());// 本天
   				Date date_yesterday = new Date(date_now.getTime() - 24 * 60 * 60 * 1000);// 昨天
   				if (setDate != null) {
   					// When includeHM is true, the " HH:mm" suffix is appended to both the
   					// month-day and the full-date patterns.
   					SimpleDateFormat formate_m_d_H_m= new SimpleDateFormat("MM-dd"+formate);
       				SimpleDateFormat formate_all= new SimpleDateFormat("yyyy-MM-dd"+formate);
   					long ddMinute = nowDate.getTime() - setDate.getTime();
   					if (setDate.before(date_Y)) {// 年前
   						day_display = formate_all
   								.format(setDate);
   						MLog.i("day","display="+day_display);
   					} else if (ddMinute < 24 * 60 * 60 * 1000
   							&&setDate.after(date_now)) {// 今天
   						 day_display = "今天" + new SimpleDateFormat("HH:mm").format(setDate);
   					} else if (setDate.after(date_yesterday)&&setDate.before(date_now)) {// 昨天
   						day_display = "昨天" + new SimpleDateFormat("HH:mm").format(setDate);
   					} else {// 年内非本天非昨天
   						day_display = formate_m_d_H_m
   								.format(setDate);
   					}

   				}
   			}
   			return day_display;
   		} catch (Exception e) {
   			e.printStackTrace();
   			return day_display;
   		}

   	}
    /**
   	 * 说说列表时间显示，今年内显示月-日 时:分，往年显示年-月-日 时:分
   	 * @param sRcvDate yyyy-MM-dd HH:mm:ss
   	 * @return
   	 */
   	public static String getFlowFormatTime(String sRcvDate) {
   		// Only the year is checked: dates from earlier years include the year, and dates from this
   		// year show month, day and time. Null input or a parse failure returns "".
   		String day_display = "";

   		try {
   			if (sRcvDate != null) {
   				Date setDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sRcvDate);
   				final Date nowDate = new Date();
   				SimpleDateFormat formatter = new SimpleDateFormat("yyyy");// 年

   				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
   				Date date_Y = new Date(formatter.parse(formatter.format(nowDate)).getTime());// 本年
   				Date date_now = new Date(f.parse(f.format(nowDate)).getTime());// 本天
   				Date date_yesterday = new Date(date_now.getTime() - 24 * 60 * 60 * 1000);// 昨天
   				if (setDate != null) {
   					SimpleDateFormat formate_m_d_H_m= new SimpleDateFormat("MM-dd HH:mm");
       				SimpleDateFormat formate_all= new SimpleDateFormat("yyyy-MM-dd HH:mm");
   					long ddMinute = nowDate.getTime() - setDate.getTime();
   					if (setDate.before(date_Y)) {// 年前
   						day_display = formate_all.format(setDate);
   					} else {// 年内
   						day_display = formate_m_d_H_m.format(setDate);
   					}

   				}
   			}
   			return day_display;
   		} catch (Exception e) {
   			e.printStackTrace();
   			return day_display;
   		}

   	}
   	/**
   	 * 验证手机格式
   	 */
   	public static boolean isMobileNO(String mobiles) {
   		String telRegex = "[1][3578]\\d{9}";//"[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
   		// Null or empty input returns false. matches() must cover the whole string, so spaces or a
   		// country prefix make it fail.
   		if (mobiles==null||mobiles.length()==0) return false;
   		else return mobiles.matches(telRegex);
   		
   	}
   	
   	public static boolean isphoto(String arg) {
   		// 取最后一个点之后的扩展名
   		String type=(String) arg.subSequence(arg.lastIndexOf(".")+1, arg.length());
   		// When there is no dot, lastIndexOf gives -1, so the whole string is treated as the
   		// extension and a bare "png" returns true. Case is ignored, so "PHOTO.JPG" also matches.
   		if(type.equalsIgnoreCase("jpg")||type.equalsIgnoreCase("jpeg")||type.equalsIgnoreCase("png")||type.equalsIgnoreCase("bmp")){
   			return true;
   		}else{
   			return false;
   		}
   		
   	}

   	
}
