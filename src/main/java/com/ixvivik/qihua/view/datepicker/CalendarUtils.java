/*
 * Computes how many days a month has, using 1-based months and Gregorian leap years, and the
 * weekday of a month's first day. DatePickerView uses the year-and-month overload to size its day
 * list.
 */
package com.ixvivik.qihua.view.datepicker;

import java.util.Calendar;

public class CalendarUtils
{
	/**
	 * A month outside 1..12 matches no case and returns 0.
	 */
	public static int getDaysOfMonth(boolean isLeapYear, int month)
	{
		int daysOfMonth = 0;
		switch (month)
		{
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysOfMonth = 31;
			break;
		case 2:
			daysOfMonth = isLeapYear ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysOfMonth = 30;
			break;
		}
		return daysOfMonth;
	}
	
	public static int getDaysOfMonth(int year , int month)
	{
		boolean isLeapYear = isLeapYear(year);
		int daysOfMonth = 0;
		switch (month)
		{
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			daysOfMonth = 31;
			break;
		case 2:
			daysOfMonth = isLeapYear ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			daysOfMonth = 30;
			break;
		}
		return daysOfMonth;
	}
	
	public int getWeekdayOfMonth(int year, int month)
	{
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence month - 1. DAY_OF_WEEK runs from Sunday=1 to
		// Saturday=7, so the result is 0 for Sunday up to 6 for Saturday.
		c.set(year, month - 1, 1);
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	public static boolean isLeapYear(int year)
	{
		// For example, 1900 is not a leap year, while 2000 and 2024 are.
		return (year % 100 == 0 && year % 400 == 0) || (year % 100 != 0 && year % 4 == 0);
	}
}
