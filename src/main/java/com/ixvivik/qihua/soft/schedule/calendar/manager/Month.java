/*
 * Builds, once and in the constructor, the Week rows for the month that contains a given date,
 * creating every week with the same manager.
 */
package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * The Monday-first weeks that cover one month (4 to 6 of them).
 */
public class Month {

	private final List<Week> mWeeks = new ArrayList<Week>();

	Month(LocalDate anyDay, CalendarManager manager) {
		LocalDate first = anyDay.withDayOfMonth(1);
		LocalDate last = first.dayOfMonth().withMaximumValue();
		// Each step lands in the next week, and Week snaps it back to that week's Monday.
		for (LocalDate day = first; !day.isAfter(last); day = day.plusWeeks(1)) {
			mWeeks.add(new Week(day, manager));
		}
		// For example, in a 31-day month starting on a Sunday, the steps hit days 1, 8, 15, 22 and
		// 29. The week of day 29 ends on day 29, before day 31, so a sixth week holding the last
		// day is added.
		if (mWeeks.get(mWeeks.size() - 1).getTo().isBefore(last)) {
			mWeeks.add(new Week(last, manager));
		}
	}

	public List<Week> getWeeks() {
		return mWeeks;
	}
}
