/*
 * Holds constant codes for day colours, reminder modes, repeat types and repeat end types, plus
 * static helpers that turn stored schedule fields into display text. getScheduleState picks a
 * day's colour from the schedules a ScheduleUtil has indexed for that date. The repeat-info
 * helpers build Chinese labels from the comma-separated weekday, month-day or date lists kept in a
 * schedule.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleConfig {

    /**
     * Day colour codes returned by getScheduleState; a day with no schedules gets 0 instead.
     */
    public static final  int STATE_BLUE = 1;
    public static final  int STATE_ORANGE = 2;

    public static final int SCHEDULE_REMIND_NONE = 0;
    public static final int SCHEDULE_REMIND_HAPPEN = 1;
    public static final int SCHEDULE_REMIND_BEFORE = 2;
    public static final int SCHEDULE_REMIND_DEFINE = 3;

    /** 重复选项：不重复 */
    public static final int REPEAT_NONE = 0;
    /** 重复选项：每周重复 */
    public static final int REPEAT_WEEK = 1;
    /** 重复选项：每月重复 */
    public static final int REPEAT_MONTH = 2;
    /** 重复选项：自定义重复 */
    public static final int REPEAT_DEFINE = 3;

    /** 重复结束：无结束时间 */
    public static final int REPEAT_FINISH_NONE = 0;
    /** 重复结束：按次数结束 */
    public static final int REPEAT_FINISH_COUNT = 1;
    /** 重复结束：按日期结束 */
    public static final int REPEAT_FINISH_DATE = 2;



    public static final int  SCHEDULE_DETAIL_REQUEST_CODE = 100;

    /**
     * Returns 0 when the day has nothing, STATE_ORANGE if at least one entry came from someone
     * else, and STATE_BLUE if every entry was sent by the current user. Meeting notices are
     * matched by sender account and personal schedules by sender user ID; a personal schedule
     * whose SendUserID differs from the current ID makes the day orange and stops the scan at
     * once.
     */
    public static int getScheduleState(LocalDate date, ScheduleUtil scheduleUtil){

        int userId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
        String account = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();

        int state =  0 ;
        List<Schedule> schedules = scheduleUtil.getSchedulesByDate(date);
        if(schedules == null || schedules.size() == 0){
            return 0;
        }
        boolean hasOrange = false;
        for(Schedule schedule:schedules){
            if(schedule.isNotice){
                if(account.equals(schedule.sendAccount)){
                    continue;
                }
                else {
                    hasOrange = true;
                    break;
                }
            } else { if(schedule.SendUserID == userId){
                continue;
            }
            else {
                hasOrange = true;
                break;
            }}
        }
        if(hasOrange){
            state = STATE_ORANGE;
        }else {
            state = STATE_BLUE;
        }
        return state;
    }
    /**
     * Maps a reminder lead time in minutes to a label, so "120" gives "2小时". Any other number is
     * returned as the original text, and a non-numeric string makes Integer.valueOf throw.
     */
    public static  String getRemindBeforeTime(String timeStr){
        String time = "";
        int i = Integer.valueOf(timeStr);
        switch (i){
            case 15:
                time = "15分钟";
                break;
            case 30:
                time = "30分钟";
                break;
            case 120:
                time = "2小时";
                break;
            case 240:
                time = "4小时";
                break;
            case 1440:
                time = "1天";
                break;
            case 2880:
                time = "2天";
                break;
            default:
                time = timeStr;
                break;
        }
        return time;
    }

    /**
     * text holds 1-based positions into weekStrings, so "1,3" with weekStrings starting
     * {"A","B","C"} gives "每A、C重复". An empty text gives an empty string, and a position of 0 or
     * past the array end throws.
     */
    public static String getWeekRepeatInfo(String text, String[] weekStrings) {
        String week = "";
        if (!TextUtils.isEmpty(text)) {
            String[] temps = text.split(",");
            for (String item : temps) {
                int index = Integer.valueOf(item);
                week += weekStrings[index - 1] + "、";
            }
            if (!TextUtils.isEmpty(week)) {
                week = week.substring(0, week.length() - 1);
            }
            if (!TextUtils.isEmpty(week)) {
                week = "每" + week.substring(0, week.length()) + "重复";
            }
        }
        return week;
    }

    public static String getMonthRepeatInfo(String text, int repeatLast) {
        String month = "";
        // The last-day flag alone is enough to produce text. For "5,20" with repeatLast 1 the
        // result is "每月5日、20日重复，每月最后一天重复"; for empty text with repeatLast 1 only the last-day
        // phrase is returned.
        if (!TextUtils.isEmpty(text) || repeatLast == 1) {
            if (!TextUtils.isEmpty(text)) {
                String[] temps = text.split(",");
                for (String item : temps) {
                    month += item + "日、";
                }
                if (!TextUtils.isEmpty(month)) {
                    month = "每月" + month.substring(0, month.length() - 1) + "重复";
                }
            }
            if (repeatLast == 1) {
                if (TextUtils.isEmpty(month)) {
                    month = "每月最后一天重复";
                } else {
                    month += "，每月最后一天重复";
                }
            }
        }
        return month;
    }

    public static String getCalendarRepeatInfo(String text) {
        String calendar = "";
        if (!TextUtils.isEmpty(text)) {
            String[] temps = text.split(",");
            List<String> dateList = Arrays.asList(temps);
            List<String> newDateList = new ArrayList<>();
            for (String item : dateList) {
                newDateList.add(item.trim());
            }
            // The entries are "yyyy-MM-dd" strings, so sorting them as text also sorts them by
            // date. formatRepeatInfo relies on that order to group days by month and year.
            Collections.sort(newDateList);
            String lastDate = "";
            for (String item : newDateList) {
                String date = item.trim();
                calendar = formatRepeatInfo(calendar, date, lastDate);
                lastDate = date;
            }
            if (calendar.endsWith("、")) {
                calendar = calendar.substring(0, calendar.length() - 1);
            }
            if (!TextUtils.isEmpty(calendar)) {
                calendar += "重复";
            }
        }
        return calendar;
    }

    /**
     * Appends one date by comparing it with the previous one: a new year closes the earlier group
     * with "重复，" and writes the full date, a new month in the same year adds "，M月D日", and the same
     * month adds "、D日". For three dates where the first two share a month, the result is
     * "Y年M1月D1日、D2日，M2月D3日". A date shorter than 10 characters throws.
     */
    private static String formatRepeatInfo(String calendar, String date, String lastDate) {
        String newYear = date.substring(0, 4);
        String newMonth = date.substring(5, 7);
        String newDay = date.substring(8, 10);
        if (TextUtils.isEmpty(lastDate)) {
            calendar += newYear + "年" + newMonth + "月" + newDay + "日";
        } else {
            String lastYear = lastDate.substring(0, 4);
            String lastMonth = lastDate.substring(5, 7);
            if (lastYear.equals(newYear) && lastMonth.equals(newMonth)) {
                calendar += "、" + newDay + "日";
            } else if (lastYear.equals(newYear) && !lastMonth.equals(newMonth)) {
                calendar += "，" + newMonth + "月" + newDay + "日";
            } else if (!lastYear.equals(newYear)) {
                calendar += "重复，" + newYear + "年" + newMonth + "月" + newDay + "日";
            }
        }
        return calendar;
    }


    /**
     * 根据时间字符串获得时间
     * @param timeString 时间
     * @return 秒数
     */
    public static long getTime(String timeString) {
        // Reads the hour and minute at positions 11–13 and 14–16 of a "yyyy-MM-dd HH:mm" string
        // and returns seconds since midnight, so "…08:30…" gives 8*3600 + 30*60 = 30600. A null or
        // too-short string is caught, leaving both parts at "0" and giving 0.
        String hour = "0";
        String minute = "0";
        try {
            hour = timeString.substring(11, 13);
            minute = timeString.substring(14, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.valueOf(hour) * 60 * 60 + Integer.valueOf(minute)*60;
    }

}
