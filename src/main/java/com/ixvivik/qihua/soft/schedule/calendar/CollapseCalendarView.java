/*
 * Draws a collapsible calendar from a CalendarManager, which holds the mode (month or week), the
 * shown unit, the selection and schedule data. init stores the manager and adds the view given
 * through setInflateView, then onFinishInflate finds the weeks container and populateLayout fills
 * it. Week rows are WeekView children reused through a RecycleBin queue: rows beyond what the
 * current unit needs are moved into the bin and taken back when more are needed. Each day cell
 * gets lunar text, a holiday tag from a JSON map keyed by date, colours and a background from
 * selection, today and schedule state, and a click handler that selects the day, redraws and
 * reports which way the month moved. Touch and drawing go to a ResizeManager while collapsing is
 * allowed.
 */
package com.ixvivik.qihua.soft.schedule.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.calendar.manager.CalendarManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Day;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Month;
import com.ixvivik.qihua.soft.schedule.calendar.manager.ResizeManager;
import com.ixvivik.qihua.soft.schedule.calendar.manager.Week;
import com.ixvivik.qihua.soft.schedule.calendar.widget.DayView;
import com.ixvivik.qihua.soft.schedule.calendar.widget.WeekView;
import com.ixvivik.qihua.soft.schedule.utils.ScheduleConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.joda.time.LocalDate;
import org.json.JSONObject;

public class CollapseCalendarView extends LinearLayout{

	public static final String TAG = "CalendarView";
	
	/**
	 * Flags passed to OnDateSelect: 1 when a tapped day lies in a later month than the shown one,
	 * -1 when earlier, 0 for the same month or in week mode.
	 */
	public static final int CALENDAR_SCROLL_FLAG_DEFAULT = 0;  //无滚动
    public static final int CALENDAR_SCROLL_FLAG_NEXT = 1;     //向下翻月
    public static final int CALENDAR_SCROLL_FLAG_PRE = -1;     //向上翻月

	/**
	 * Holds week rows taken out of mWeeksView so they can be reattached instead of inflated again.
	 */
	private final RecycleBin mRecycleBin = new RecycleBin();
	private final LayoutInflater mInflater;

	private CalendarManager mManager;
	private LinearLayout mWeeksView;
	private OnDateSelect mListener;	//日期选中监听
	private ResizeManager mResizeManager;

	private List<String> selectedDates = new ArrayList<String>();
	/**
	 * Pattern for the date keys looked up in holidayJson.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private boolean showChinaDay = true;
	/**
	 * Looked up per day by a "yyyy-MM-dd" key; each entry's "type" string is shown on the cell,
	 * and "休" and "班" get their own colours.
	 */
	private JSONObject holidayJson;  //json格式的放假安排

	private boolean isCanCollapse = true;

	private OnModeChangeListener onModeChangeListener;

	private View inflateView ;
	private View container;
	private boolean selectMode;
	private boolean initialized;
	/**
	 * Extra height added to the weeks height whenever the container is sized.
	 */
	private int calendarExtH = 0;

	public void setInflateView(View inflateView) {
		this.inflateView = inflateView;
	}

	public View getContainer() {
		return container;
	}

	public void setContainer(View container) {
		this.container = container;
	}

	public int getCalendarExtH() {
		return calendarExtH;
	}

	public void setCanCollapse(boolean canCollapse){
		this.isCanCollapse = canCollapse;
	}


	/**
	 * 是否显示农历日期
	 * @param showChinaDay
	 */
	public void showChinaDay(boolean showChinaDay){
		// Redraws at once so the lunar lines appear or hide; before init nothing is drawn, since
		// populateLayout returns when there is no manager.
		this.showChinaDay = showChinaDay;
		populateLayout();
	}

	public void setHolidayJson(JSONObject holidayJson){
		this.holidayJson = holidayJson;
	}

	/**
	 * Only in month mode: the container height becomes the week count times the height of the
	 * selected week's row plus calendarExtH, e.g. 6 weeks of 120 px with no extra gives 720. All
	 * rows are taken to be as tall as the selected one, and a zero height (not yet laid out) or a
	 * missing container leaves the size unchanged.
	 */
	public void resetContainerHeight(){
			if (mManager.getState() == CalendarManager.State.MONTH) {
				List<Week> weeks = ((Month) mManager.getUnits()).getWeeks();
				int selectedWeekIndex = mManager.getWeekOfMonth();
				// The week index must name an existing row, or view is null and getHeight throws.
				View view = mWeeksView.getChildAt(selectedWeekIndex);
				int weekHeight = view.getHeight();
				int height = weeks.size() * weekHeight + calendarExtH;
				if (container != null && height > 0) {
					container.getLayoutParams().height = height;
					container.requestLayout();
				}
			}
	}

	public void setSelectMode(boolean isSelectMode){
		this.selectMode = isSelectMode;
	}

	public OnModeChangeListener getOnModeChangeListener() {
		return onModeChangeListener;
	}

	public void setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
		this.onModeChangeListener = onModeChangeListener;
	}

	public interface OnModeChangeListener{
		void onModeChange(CalendarManager.State mode);
	}

	public CollapseCalendarView(Context context) {
		this(context, null);
		// One-shot listener, added only by this one-argument constructor: after the first layout
		// it sets this view's height to the measured weeks height and the container to that plus
		// calendarExtH, then removes itself so later layouts do not resize. Views built from XML
		// use the two-argument constructor and do not get it.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				// mWeeksView is set in onFinishInflate, so init must run before the first layout
				// or this is null.
				int height = mWeeksView.getMeasuredHeight();
				getLayoutParams().height = height;
				requestLayout();
				if (container != null) {
					int containerHeight = height + calendarExtH;
					container.getLayoutParams().height = containerHeight;
					container.requestLayout();
				}
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

	}

	public CollapseCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.calendarViewStyle);
	}

	@SuppressLint("NewApi")
	public CollapseCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		mResizeManager = new ResizeManager(this);

		setOrientation(VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.cal_color_white));
	}

	public ResizeManager getResizeManager(){
		return this.mResizeManager;
	}

	/**
	 * A null manager is ignored. onFinishInflate is called by hand because the added view is not
	 * inflated by this layout; it finds R.id.weeks inside the new child and draws. setInflateView
	 * must come first, and the same view cannot be added twice, since a view that already has a
	 * parent cannot be added again.
	 */
	public void init(CalendarManager manager) {
		if (manager != null) {
			mManager = manager;
			if(inflateView != null) {
				addView(inflateView);
				onFinishInflate();
			}
		}
	}

	public void changeDate(LocalDate date) {
		mManager.init(date);
		populateLayout();
	}

	public CalendarManager getManager() {
		return mManager;
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
		// The resize manager runs on every draw pass only while collapsing is allowed.
		if(isCanCollapse){
			mResizeManager.onDraw();
		}
        super.dispatchDraw(canvas);
    }

	public CalendarManager.State getState() {
		return mManager != null ? mManager.getState() : null;
	}

	public void setDateSelectListener(OnDateSelect listener) {
		mListener = listener;
	}

	/**
	 * 在onInterceptTouchEvent中return resizeManager.onInterceptTouchEvent(ev)
	 * 这样，当resizeManager.onInterceptTouchEvent(ev) 返回true拖着calenderview折叠的时候
	 * 就会阻断了子视图的触屏响应，例如ListView 的滚动。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With collapsing off nothing is intercepted, so children such as a list keep every touch.
		boolean result = false;
		if(isCanCollapse){
			mResizeManager.setDealExtView(false);
			result = mResizeManager.onInterceptTouchEvent(ev);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass handles the event first; the return value from the resize manager decides
		// whether this view keeps receiving the gesture.
		super.onTouchEvent(event);
		return !isCanCollapse ? false : mResizeManager.onTouchEvent(event);
	}

	public void weekToMonth(){
		// Toggles only from the opposite mode, so repeated calls change nothing.
		if(mManager.getState() == CalendarManager.State.WEEK){
			mManager.toggleView();
		}
	}

	public void monthToWeek(){
		if(mManager.getState() == CalendarManager.State.MONTH){
			mManager.toggleView();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mWeeksView = (LinearLayout) findViewById(R.id.weeks);
		populateLayout();
	}

	/**
	 * Creates and adds calendar layout from manager
	 */
	public synchronized void populateLayout() {
        if(mManager == null)
            return;
		mManager.getHeaderText();
		if (mManager.getState() == CalendarManager.State.MONTH) {
			populateMonthLayout((Month) mManager.getUnits());
		} else {
			populateWeekLayout((Week) mManager.getUnits());
		}
	}

	/**
	 * One row per week of the month, creating rows as needed, then surplus rows are moved into the
	 * bin from the last index down so lower indexes stay valid. Example: going from a 6-week month
	 * to a 5-week month caches row 5.
	 */
	private void populateMonthLayout(Month month) {
		List<Week> weeks = month.getWeeks();
		int firstVisibleWeek = 0;
		// The first index is always 0, so every week of the month is drawn.
		int lastVisibleWeek = weeks.size();

		for (int i = firstVisibleWeek; i < lastVisibleWeek; i++) {
			WeekView weekLayout = getWeekView(i);
			populateWeekLayout(weeks.get(i), weekLayout);
		}
		int weekCount = mWeeksView.getChildCount();
		if (lastVisibleWeek < weekCount) {
			for (int i = weekCount - 1; i >= lastVisibleWeek; i--) {
				cacheView(i);
			}
		}
	}

	/**
	 * Week mode uses only row 0; every other row, from the last down to index 1, goes to the bin.
	 */
	private void populateWeekLayout(Week week) {
		WeekView weekLayout = getWeekView(0);
		populateWeekLayout(week, weekLayout);
		int weekCount = mWeeksView.getChildCount();
		if (weekCount > 1) {
			for (int i = weekCount - 1; i > 0; i--) {
				cacheView(i);
			}
		}
	}

	@SuppressLint("NewApi")
	private void populateWeekLayout(Week week, WeekView weekLayout) {
		List<Day> days = week.getDays();
		for (int i = 0; i < 7; i++) {
			Day day = days.get(i);
			LinearLayout dayView = (LinearLayout) weekLayout.getChildAt(i);
			DayView dayText = (DayView) dayView.findViewById(R.id.tvDayView);
			DayView dayChina = (DayView) dayView.findViewById(R.id.tvChina);
			TextView dayType = (TextView) dayView.findViewById(R.id.tv_day_type);

			setLunarDayVisible(dayChina);

			setHolidayView(day,dayType);

			dayText.setText(day.getText());
			dayChina.setText(day.getChinaDate());

			boolean inMonth = setDayViewColor(day, dayText, dayChina);

			setDayViewBackground(day, dayView, dayText, dayChina,  inMonth);

			dayViewClick(day, dayView, dayText);
		}
	}

	private void setLunarDayVisible(DayView dayChina){
		if(showChinaDay){
            dayChina.setVisibility(View.VISIBLE);
        }else{
            dayChina.setVisibility(View.GONE);
        }
	}

	private void setHolidayView(Day day,TextView typeText){
		// With no JSON or no entry for the date the tag is INVISIBLE and keeps its space; an entry
		// with an empty type hides it with GONE.
		if(holidayJson!=null &&holidayJson.optJSONObject(sdf.format(day.getDate().toDate()))!=null){
			JSONObject typeObj = holidayJson.optJSONObject(sdf.format(day.getDate().toDate()));
			if(!TextUtils.isEmpty(typeObj.optString("type"))){
				typeText.setText(typeObj.optString("type"));
				typeText.setVisibility(View.VISIBLE);

				if(typeObj.optString("type").equals("休")){
					typeText.setTextColor(getResources().getColor(R.color.schedule_calendar_orange));
				}else if(typeObj.optString("type").equals("班")){
					typeText.setTextColor(getResources().getColor(R.color.qihua_blue_style));
				}
			}else{
				typeText.setVisibility(View.GONE);
			}
		}else{
			typeText.setVisibility(View.INVISIBLE);
		}
	}

	private boolean setDayViewColor(Day day,DayView dayText,DayView dayChina){
		boolean inMonth = true;
		// In month mode a day counts as in month when year and month match the shown month, so
		// days of the neighbouring months at the edges are greyed; in week mode every day counts.
		if((day.getDate().getYear() == mManager.getCurrentMonthDate().getYear() && day.getDate().getMonthOfYear() == mManager.getCurrentMonthDate().getMonthOfYear()) || mManager.getState() == CalendarManager.State.WEEK) {
			dayText.setTextColor(getResources().getColor(R.color.cal_text_normal));
			dayChina.setTextColor(getResources().getColor(R.color.cal_text_normal));
			inMonth = true;
		} else {
			dayText.setTextColor(getResources().getColor(R.color.cal_line_grey));
			dayChina.setTextColor(getResources().getColor(R.color.cal_line_grey));
			inMonth = false;
		}
		return inMonth;
	}


	private void setDayViewBackground(Day day,LinearLayout dayView,DayView dayText,DayView dayChina,boolean inMonth){
		// The old background is cleared first because the cell may be recycled from another day;
		// out-of-month days keep none and skip the selected and current flags.
		dayView.setBackgroundDrawable(null);
		if (inMonth) {
			// Selection wins over today and over schedule state.
			// Today with any other state gets the plain today background, and other days get none.
			if(day.isSelected()){
				dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_selected));
				dayText.setTextColor(getResources().getColor(R.color.white));
				dayChina.setTextColor(getResources().getColor(R.color.white));
			}else{
				// Schedule state for this date from ScheduleConfig and the manager's schedule
				// data, compared with STATE_BLUE and STATE_ORANGE below.
				int state = ScheduleConfig.getScheduleState(day.getDate(), mManager.getScheduleUtil());
				if(isToday(day)){
					if(state == ScheduleConfig.STATE_BLUE){
						dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_today_blue));
					}else if(state == ScheduleConfig.STATE_ORANGE){
						dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_today_orange));
					}else{
						dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_today));
					}
				}else{
					if(state == ScheduleConfig.STATE_BLUE){
						dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_blue));
					}else if(state == ScheduleConfig.STATE_ORANGE){
						dayView.setBackgroundDrawable(getResources().getDrawable(R.drawable.schedule_day_orange));
					}
				}
			}

			dayView.setSelected(day.isSelected());
			dayText.setCurrent(day.isCurrent());

		}
	}

	private boolean isToday(Day day){
		return day.getDate().equals(mManager.getToday());
	}

	private void dayViewClick(final Day day,LinearLayout dayView,DayView dayText){
		// Disabled days get disabled text and lose any click listener left from an earlier bind.
		boolean enabled = day.isEnabled();
		dayText.setEnabled(enabled);
		if (enabled) {
			dayView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is worked out before selectDay, against the month shown when the
					// cell was tapped.
					int scrollFlag;
					LocalDate date = day.getDate();
					if (mManager.getState() == CalendarManager.State.MONTH) {
						// Year is compared before month, e.g. with December shown, a January day
						// in the last row has a greater year and gives NEXT.
						if (date.getYear() > mManager.getCurrentMonthDate().getYear()) {
							scrollFlag = CALENDAR_SCROLL_FLAG_NEXT;
						} else if (date.getYear() < mManager.getCurrentMonthDate().getYear()) {
							scrollFlag = CALENDAR_SCROLL_FLAG_PRE;
						} else if (date.getMonthOfYear() > mManager.getCurrentMonthDate().getMonthOfYear()) {
							scrollFlag = CALENDAR_SCROLL_FLAG_NEXT;
						} else if (date.getMonthOfYear() < mManager.getCurrentMonthDate().getMonthOfYear()) {
							scrollFlag = CALENDAR_SCROLL_FLAG_PRE;
						} else {
							scrollFlag = CALENDAR_SCROLL_FLAG_DEFAULT;
						}
					} else {
						scrollFlag = CALENDAR_SCROLL_FLAG_DEFAULT;
					}

					// Redraw and listener call happen only when the manager accepts the selection.
					if (mManager.selectDay(date)) {
						populateLayout();
						if (mListener != null) {
							mListener.onDateSelected(date, scrollFlag);
						}
					}
				}
			});
		} else {
			dayView.setOnClickListener(null);
		}		
	}


	public void prev() {
		// Redraws only when the manager actually moved.
		if (mManager.prev()) {
			populateLayout();
		}
	}

	public void next() {
		if (mManager.next()) {
			populateLayout();
		}
	}

	public LinearLayout getWeeksView() {
		return mWeeksView;
	}

	/**
	 * Adds rows until the index exists, e.g. asking for index 5 with 3 children adds 3 rows.
	 */
	private WeekView getWeekView(int index) {
		int weekCount = mWeeksView.getChildCount();
		if (weekCount < index + 1) {
			for (int i = weekCount; i < index + 1; i++) {
				View view = getInflateView();
				mWeeksView.addView(view);
			}
		}
		return (WeekView) mWeeksView.getChildAt(index);
	}

	/**
	 * A cached row is reused and made visible again; otherwise a new one is inflated with this
	 * view as layout root but not attached.
	 */
	private View getInflateView() {
		View view = mRecycleBin.recycleView();
		if (view == null) {
			view = mInflater.inflate(R.layout.week_layout, this, false);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * An index with no child is ignored.
	 */
	private void cacheView(int index) {
		View view = mWeeksView.getChildAt(index);
		if (view != null) {
			
			mWeeksView.removeViewAt(index);
			mRecycleBin.addView(view);
		}
	}

	public interface OnDateSelect {
		public void onDateSelected(LocalDate date,int scrollFlag);
	}

	public LocalDate getSelectedDate() {
		return mManager.getSelectedDay();
	}

	/**
	 * Unbounded first-in first-out queue of detached week rows.
	 */
	private class RecycleBin {
		private final Queue<View> mViews = new LinkedList<View>();
		public View recycleView() {
			return mViews.poll();
		}
		public void addView(View view) {
			mViews.add(view);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The resize manager is released when the view leaves the window.
		mResizeManager.recycle();
	}
}
