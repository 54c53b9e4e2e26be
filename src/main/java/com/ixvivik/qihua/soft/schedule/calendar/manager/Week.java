/*
 * A Monday-to-Sunday run of seven Day objects, built through the manager's makeDay, starting at
 * the Monday of the given date's ISO week.
 */
package com.ixvivik.qihua.soft.schedule.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven days, Monday first.
 */
public class Week {

	private final List<Day> mDays = new ArrayList<Day>();
	private final LocalDate mFrom;

	Week(LocalDate anyDay, CalendarManager manager) {
		// withDayOfWeek stays inside the same ISO week, so a Sunday moves back six days to the
		// Monday before it.
		mFrom = anyDay.withDayOfWeek(DateTimeConstants.MONDAY);
		for (int i = 0; i < 7; i++) {
			mDays.add(manager.makeDay(mFrom.plusDays(i)));
		}
	}

	public List<Day> getDays() {
		return mDays;
	}

	LocalDate getFrom() {
		return mFrom;
	}

	LocalDate getTo() {
		return mFrom.plusDays(6);
	}
}
