/*
 * Holds a calendar page's state: whether a month or a week is shown, which one, the selected day,
 * and the min–max range outside which days are disabled and paging stops. Month and Week are built
 * from mShown and this manager, so every change of state, selection or shown date rebuilds the
 * unit. resetSchedule keeps the ScheduleUtil's date range equal to the shown month or week.
 */
package com.ixvivik.qihua.soft.schedule.calendar.manager;

import com.ixvivik.qihua.soft.schedule.utils.ScheduleUtil;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

/**
 * State of one calendar page: the shown month or week, the selected day, the allowed range and the
 * schedules of the shown days.
 */
public class CalendarManager {

	public enum State {
		MONTH, WEEK
	}

	private State mState;
	private final LocalDate mMinDate;
	private final LocalDate mMaxDate;
	private LocalDate mToday;
	private LocalDate mSelected;
	/** A day of the shown unit: any day of the shown month, or any day of the shown week. */
	private LocalDate mShown;
	private Object mUnit;
	private ScheduleUtil mScheduleUtil;

	public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
		mState = state;
		mMinDate = minDate;
		mMaxDate = maxDate;
		init(selected);
	}

	public void init(LocalDate date) {
		// Today is taken anew on each init.
		mToday = LocalDate.now();
		mSelected = date;
		mShown = date;
		build();
		resetSchedule();
	}

	Day makeDay(LocalDate date) {
		Day day = new Day(date, date.equals(mToday));
		day.setSelected(date.equals(mSelected));
		day.setEnabled(!date.isBefore(mMinDate) && !date.isAfter(mMaxDate));
		// In week state every day is current. In month state only days in the shown month and year
		// are current, so days spilling in from neighbouring months are not.
		day.setCurrent(mState == State.WEEK || date.getMonthOfYear() == mShown.getMonthOfYear()
				&& date.getYear() == mShown.getYear());
		return day;
	}

	private void build() {
		mUnit = mState == State.MONTH ? new Month(mShown, this) : new Week(mShown, this);
	}

	public State getState() {
		return mState;
	}

	/** A Month in MONTH state, a Week in WEEK state. */
	public Object getUnits() {
		return mUnit;
	}

	public int getWeekOfMonth() {
		if (mState == State.MONTH) {
			int i = 0;
			for (Week week : ((Month) mUnit).getWeeks()) {
				if (!mSelected.isBefore(week.getFrom()) && !mSelected.isAfter(week.getTo())) {
					return i;
				}
				i++;
			}
		}
		// 0 in week state, and also when no week of the month contains the selected day.
		return 0;
	}

	public String getHeaderText() {
		return DateTimeFormat.forPattern("yyyy' - 'MM' ").print(getCurrentMonthDate());
	}

	public LocalDate getCurrentMonthDate() {
		return mState == State.MONTH ? mShown : mSelected;
	}

	public ScheduleUtil getScheduleUtil() {
		return mScheduleUtil;
	}

	public void resetSchedule() {
		if (mScheduleUtil == null) {
			mScheduleUtil = new ScheduleUtil();
		}
		if (mState == State.MONTH) {
			LocalDate first = mShown.withDayOfMonth(1);
			mScheduleUtil.setDateRange(first, first.dayOfMonth().withMaximumValue());
		} else {
			Week week = (Week) mUnit;
			mScheduleUtil.setDateRange(week.getFrom(), week.getTo());
		}
	}

	public LocalDate getToday() {
		return mToday;
	}

	public LocalDate getSelectedDay() {
		return mSelected;
	}

	public boolean selectDay(LocalDate date) {
		// Reselecting the same day, or selecting an out-of-range day, changes nothing and returns
		// false.
		if (date.equals(mSelected) || date.isBefore(mMinDate) || date.isAfter(mMaxDate)) {
			return false;
		}
		mSelected = date;
		// In month state the shown month stays, even for a day from a neighbouring month's
		// spill-over.
		if (mState == State.WEEK) {
			mShown = date;
		}
		build();
		return true;
	}

	public boolean prev() {
		return move(-1);
	}

	public boolean next() {
		return move(1);
	}

	private boolean move(int step) {
		LocalDate shown = mState == State.MONTH ? mShown.plusMonths(step) : mShown.plusWeeks(step);
		LocalDate from;
		LocalDate to;
		if (mState == State.MONTH) {
			from = shown.withDayOfMonth(1);
			to = shown.dayOfMonth().withMaximumValue();
		} else {
			Week week = new Week(shown, this);
			from = week.getFrom();
			to = week.getTo();
		}
		// Refused only when the whole target unit lies outside the range. With the minimum on the
		// 15th, moving back to that month succeeds because its last day is not before the minimum.
		if (to.isBefore(mMinDate) || from.isAfter(mMaxDate)) {
			return false;
		}
		mShown = shown;
		build();
		resetSchedule();
		return true;
	}

	public void toggleView() {
		toggleViewWithoutListener();
	}

	public void toggleViewWithoutListener() {
		if (mState == State.MONTH) {
			mState = State.WEEK;
		} else {
			mState = State.MONTH;
		}
		// The new unit is built around the selected day, so toggling shows the month or week that
		// contains it.
		mShown = mSelected;
		build();
		resetSchedule();
	}
}
