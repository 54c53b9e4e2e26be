/*
 * Builds an in-memory index from date keys to the schedules that fall on each day of a requested
 * range, which calendar views query one day at a time. setDateRange widens the range by a day on
 * each side and rebuilds the index. Meeting notices go in under their start date first; personal
 * schedules addressed to the current user then go in under their start date and are expanded by
 * their weekly, monthly or custom repeat rules. Entries stay unique per day by ID and notice flag.
 */
package com.ixvivik.qihua.soft.schedule.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dao.ScheduleDao;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ScheduleUtil {

    /**
     * Keys are LocalDate.toString() values ("yyyy-MM-dd"), the same form getSchedulesByDate looks
     * up.
     */
    private Map<String, List<Schedule>> map = new HashMap<>();
    /**
     * Set one day before and one day after the requested range. The expanders compare with
     * exclusive isAfter and isBefore, so the requested end days themselves stay inside.
     */
    private LocalDate fromDate ;
    private LocalDate toDate;
    private int userId = 0;
    public ScheduleUtil() {
        // The current user ID is read once here and used by scheduleContainsMe for receiver
        // filtering.
        userId = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserID();
    }

    public void setDateRange(LocalDate from,LocalDate to) {
        fromDate = from.plusDays(-1);
        toDate = to.plusDays(1);
        updateScheduleList();
    }

    /**
     * Returns null for a day with no entries, and for every day before setDateRange has been
     * called.
     */
    public List<Schedule> getSchedulesByDate(LocalDate date){
        return map.get(date.toString());
    }


    private void updateScheduleList(){

        // Clearing first keeps entries from an earlier range out of the new one.
        map.clear();
        // 先添加会议日程
        String from = StringUtils.formatDateTime(fromDate.toDate(), "yyyy-MM-dd HH:mm:ss");
        String to = StringUtils.formatDateTime(toDate.toDate(), "yyyy-MM-dd HH:mm:ss");
        List<Notice> notices = QIhuaAPP.getInstance().getDatabaseHelper().listNoticesBetween(from, to);
        for(Notice notice: notices){
            Schedule schedule = new Schedule();
            schedule.StartTime = notice.startTime;
            schedule.ID = notice.ID;
            schedule.Subject = notice.Subject;
            schedule.SendName = notice.sendname;
            schedule.sendAccount = notice.sendUser;
            // The notice flag separates notices from personal schedules that share an ID in
            // isContainsSchedule. It also makes getScheduleState compare sender accounts instead
            // of user IDs.
            schedule.isNotice = true;
            schedule.notice = notice;
            addScheduleToMap(getLocalDateFromStr(notice.startTime).toString(),schedule);
        }
        // 添加个人日程
        List<Schedule> schedules = ScheduleDao.getInstance().getActiveBetween(from,to);

        for (Schedule schedule:schedules){
            if(!scheduleContainsMe(schedule.RecvUser)){
                continue;
            }
            // Every schedule, repeating or not, is first placed on its own start date, and the
            // repeat expanders then add further days. addScheduleToMap drops the second copy when
            // an expander lands on the start date again.
            getNoneEnableDate(schedule);
            switch (schedule.RepeatType) {
                case ScheduleConfig.REPEAT_NONE:
                    break;
                case ScheduleConfig.REPEAT_WEEK:
                    getWeekEnableDate(schedule);
                    break;
                case ScheduleConfig.REPEAT_MONTH:
                    getMonthEnableDate(schedule);
                    break;
                case ScheduleConfig.REPEAT_DEFINE:
                    getDefineEnableDate(schedule);
                    break;
            }
        }
    }

    /**
     * The first ten characters of StartTime form the date key. A null or short value is caught and
     * the schedule is left out.
     */
    private void getNoneEnableDate(Schedule schedule) {
        try {
            String scheduleTime = schedule.StartTime.substring(0, 10);
            addScheduleToMap(scheduleTime, schedule);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RepeatText lists explicit dates. Each one inside the requested range and on or after the
     * start date is added, and entries that fail to parse are skipped.
     */
    private void getDefineEnableDate(Schedule schedule) {
        if (!(TextUtils.isEmpty(schedule.StartTime) || TextUtils.isEmpty(schedule.RepeatText))) {
            LocalDate startLocalDate = getLocalDateFromStr(schedule.StartTime);
            if(startLocalDate == null) {
                return;
            }
            String[] temps = schedule.RepeatText.split(",");
            for(String temp : temps) {
                LocalDate localDate = getLocalDateFromStr(temp.trim());
                if(localDate == null) {
                    continue;
                }
                if(localDate.isAfter(fromDate) && localDate.isBefore(toDate)
                        && localDate.isAfter(startLocalDate.plusDays(-1))) {
                    addScheduleToMap(localDate.toString(), schedule);
                }
            }
        }
    }

    @NonNull
    private LocalDate getLocalDateFromStr(String text) {
        LocalDate tempLocalDate = null;
        try {
            int year = Integer.valueOf(text.substring(0, 4));
            int month = Integer.valueOf(text.substring(5, 7));
            int day = Integer.valueOf(text.substring(8, 10));
            tempLocalDate = new LocalDate(year, month, day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempLocalDate;
    }

    /**
     * Only the month that contains the requested start date is expanded. The end date is moved one
     * day later so isBefore keeps the end day itself. In a 30-day month with RepeatText "15,31"
     * and RepeatLast 1, the list becomes 15, 31, 30; 31 is skipped as past the month length, and
     * 15 and 30 are added if they lie between the start and end dates.
     */
    private void getMonthEnableDate(Schedule schedule) {
        LocalDate tempBeginLocalDate = getLocalDateFromStr(schedule.StartTime);

        if(tempBeginLocalDate == null) {
            return;
        }

        LocalDate tempEndLocalDate = null;
        if(schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE) {
            tempEndLocalDate = getLocalDateFromStr(schedule.EndText);
            tempEndLocalDate = tempEndLocalDate == null ? null : tempEndLocalDate.plusDays(1);
        }

        if (!TextUtils.isEmpty(schedule.RepeatText)) {
            List<String> repeatList = new ArrayList<>();
            repeatList.addAll(Arrays.asList(schedule.RepeatText.split(",")));
            int monthMaxDay = fromDate.plusDays(1).dayOfMonth().getMaximumValue();
            if(schedule.RepeatLast == 1) {
                String tempMaxDay = "" + monthMaxDay;
                if(!repeatList.contains(tempMaxDay)) {
                    repeatList.add(tempMaxDay);
                }
            }
            for(String day : repeatList) {
                if(Integer.valueOf(day) > monthMaxDay) {
                    continue;
                }
                LocalDate localDate = fromDate.plusDays(1).withDayOfMonth(Integer.valueOf(day));
                if((tempEndLocalDate == null || localDate.isBefore(tempEndLocalDate))
                        && localDate.isAfter(tempBeginLocalDate.plusDays(-1))) {
                    addScheduleToMap(localDate.toString(), schedule);
                }
            }
        }
    }

    /**
     * RepeatText holds Joda day-of-week numbers, 1 Monday to 7 Sunday. Week n takes the week
     * containing fromDate plus 7n days and tries each listed weekday: days before fromDate or the
     * start date are skipped, a day after the end date stops all expansion, and a day reaching
     * toDate ends that week and then the outer loop too. With fromDate a Wednesday and "1,5", week
     * 0 skips Monday and adds Friday, and week 1 adds Monday and Friday.
     */
    private void getWeekEnableDate(Schedule schedule) {
        LocalDate tempBeginLocalDate = getLocalDateFromStr(schedule.StartTime);

        if(tempBeginLocalDate == null) {
            return;
        }

        LocalDate tempEndLocalDate = null;
        if(schedule.EndType == ScheduleConfig.REPEAT_FINISH_DATE) {
            tempEndLocalDate = getLocalDateFromStr(schedule.EndText);
        }

        if (!TextUtils.isEmpty(schedule.RepeatText)) {
            String[] repeatList = schedule.RepeatText.split(",");
            LocalDate localDate = fromDate;
            int index = 0;
            boolean isOutEndDate = false;
            while (localDate.isBefore(toDate) && !isOutEndDate) {
                // 跳过的日期不参与循环条件判断，回退到上一个有效日期
                LocalDate lastDate = localDate;
                for(String repeat :repeatList) {
                    int day = 0;
                    try {
                        day = Integer.valueOf(repeat);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A non-numeric entry stops expansion of this schedule, keeping only the
                        // days added before it.
                        return;
                    }
                    if (index == 0) {
                        localDate = fromDate.withDayOfWeek(day);
                    } else {
                        LocalDate tempFormat = fromDate.plusDays(index * 7);
                        localDate = tempFormat.withDayOfWeek(day);
                    }
                    if(localDate.isBefore(fromDate)) {
                        localDate = lastDate;
                        continue;
                    }
                    if(localDate.isBefore(tempBeginLocalDate)) {
                        localDate = lastDate;
                        continue;
                    }
                    if((tempEndLocalDate != null && localDate.isAfter(tempEndLocalDate))) {
                        localDate = lastDate;
                        isOutEndDate = true;
                        break;
                    }
                    if(localDate.isBefore(toDate)) {
                        addScheduleToMap(localDate.toString(), schedule);
                    } else {
                        break;
                    }
                    lastDate = localDate;
                }
                index++;
            }
        }
    }

    /**
     * The list for a day is created on first use.
     */
    private void addScheduleToMap(String timeKey,Schedule schedule) {
        List<Schedule> tempList = map.get(timeKey);
        if(tempList == null) {
            tempList = new ArrayList<>();
            map.put(timeKey, tempList);
        }
        if(!isContainsSchedule(schedule, tempList)) {
            tempList.add(schedule);
        }
    }

    private boolean isContainsSchedule(Schedule schedule, List<Schedule> tempList) {
        boolean isContains = false;
        for(Schedule temp : tempList) {
            if(temp.ID == schedule.ID && temp.isNotice==schedule.isNotice) {
                isContains = true;
            }
        }
        return isContains;
    }

    /**
     * RecvUser is a comma-separated list of user IDs. Each element must match exactly, with no
     * trimming, and a null or empty list gives false.
     */
    private boolean scheduleContainsMe(String recvUser) {
        boolean contains = false;
        if (!TextUtils.isEmpty(recvUser)) {
            String[] recvUsers = recvUser.split(",");
            contains = Arrays.asList(recvUsers).contains("" + userId);
        }
        return contains;
    }


    public static boolean isScheduleChanged(Schedule old , Schedule news){
        return false;
    }



}
