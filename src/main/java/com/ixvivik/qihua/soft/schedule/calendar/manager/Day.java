/*
 * Holds one calendar cell's date and its today, selected, enabled and current-unit flags, and
 * derives two labels from the date: the Gregorian day number and a Chinese lunar label computed
 * with android.icu's ChineseCalendar. The date and the today flag are fixed at construction. The
 * other three flags change only through package-private setters, so only classes in this package
 * can change them.
 */
package com.ixvivik.qihua.soft.schedule.calendar.manager;

import android.icu.util.ChineseCalendar;

import org.joda.time.LocalDate;

/**
 * One cell of the calendar: its date, and whether it is selected, enabled and in the shown unit.
 */
public class Day {

	/**
	 * Indexed by lunar day minus one. A lunar month has 29 or 30 days, so 30 entries cover every
	 * day.
	 */
	private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
			"十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
			"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
	/**
	 * Indexed directly by ChineseCalendar.MONTH, which counts from 0, so 0 gives 正月 and 11 gives
	 * 腊月.
	 */
	private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月"};

	private final LocalDate mDate;
	private boolean mToday;
	private boolean mSelected;
	/**
	 * Enabled and current both start true and stay so until a setter clears them.
	 */
	private boolean mEnabled = true;
	private boolean mCurrent = true;

	public Day(LocalDate date, boolean today) {
		mDate = date;
		mToday = today;
	}

	public LocalDate getDate() {
		return mDate;
	}

	public String getText() {
		return String.valueOf(mDate.getDayOfMonth());
	}

	/**
	 * The lunar day, or the lunar month's name on its first day.
	 */
	public String getChinaDate() {
		// The LocalDate becomes a Date at its midnight in the default time zone, and the lunar
		// fields are read from that instant.
		ChineseCalendar lunar = new ChineseCalendar(mDate.toDate());
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		// On the first day the month name replaces the day label. A leap month gets 闰 in front, so
		// the first day of a leap fourth month reads 闰四月.
		if (day == 1) {
			String month = LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
			return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
		}
		// Lunar day 15 maps to index 14, which gives 十五.
		return LUNAR_DAYS[day - 1];
	}

	public boolean isSelected() {
		return mSelected;
	}

	void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isCurrent() {
		return mCurrent;
	}

	void setCurrent(boolean current) {
		mCurrent = current;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isToday() {
		return mToday;
	}
}
