/*
 * Builds a horizontal row of wheel pickers for year, month, day, hour and minute, preset to the
 * current time rounded up to a multiple of five minutes, and reports the choice as a "yyyy-MM-dd
 * HH:mm" string. init computes the start values, addPickerView creates the pickers, and
 * setDataList fills them. A year or month change goes through setYearAndMonth, which rebuilds the
 * day list; each selection then passes getCurrentDate to the OnDateChangeListener. Styled
 * attributes decide which pickers are added to the layout, but all five are created and filled
 * either way.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;
import com.ixvivik.qihua.view.datepicker.PickerView.OnSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatePickerView extends LinearLayout implements  OnSelectListener {
	private PickerView yearPicker, monthPicker, dayPicker, hourPicker,minutePicker;
	/**
	 * These hold zero-padded strings such as "2024" and "05". getCurrentDate takes the year and
	 * month from these fields, not from the pickers.
	 */
	private String selected_year,selected_month;
	private int width;
	private boolean isShowTime = true;
	/**
	 * 只显示时间
	 */
	private boolean onlyShowTime = false;
	public static final String PATTERN = "yyyy/MM/dd HH:mm";
	public static final String PATTERN2 = "yyyy-MM-dd HH:mm";
	private List<String> yearData = new ArrayList<String>();
	private List<String> monthData = new ArrayList<String>();
	private List<String> dayData = new ArrayList<String>();
	private List<String> hourData = new ArrayList<String>();
	private List<String> minuteData = new ArrayList<String>();
	/**
	 * The preset start time is split out of sysDate. setDay(true), setHour and seMinute choose
	 * their initial selections from these values.
	 */
	private String sys_year, sys_month , sys_day , sys_hour , sys_minute;
	private String sysDate;
	public interface OnDateChangeListener{
		public void onDateChange(String currentData);
	}
	private OnDateChangeListener onDateChangeListener;
	public DatePickerView(Context context) {
		super(context);
		init();
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIsShowTime(context,attrs);
		init();
	}


	public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initIsShowTime(context,attrs);
		init();
	}

	private void initIsShowTime(Context context, AttributeSet attrs) {
		// Styleable indices 0 and 1 are read as isShowTime (default true) and onlyShowTime
		// (default false). This runs before init, so generateItem already sees both flags.
		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.datePicker);
		isShowTime = ta.getBoolean(0 ,true);
		onlyShowTime = ta.getBoolean(1 ,false);
		ta.recycle();//回收
	}
	private void init() {
		setPadding(10, 0, 10, 0);
		// 85% of the screen width, the same share DateSelectDialog gives its window, less the 10 +
		// 10 horizontal padding.
		width = (int)(ToolUtils.getScreenWidth(getContext()) * 0.85 - 20);
		Date date = new Date();
		long l = date.getTime() ;
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN , Locale.getDefault());
		sysDate = sdf.format(date);
		// In PATTERN, index 14 onward is the two-digit minute.
		sys_minute = sysDate.substring(14);
		// Rounds up to the next multiple of five. 10:47 gives 47 % 5 = 2, then 5 - 2 = 3, so
		// 10:50. The minutes are added to the timestamp, so 23:58 becomes 00:00 of the next day.
		int m2 = Integer.valueOf(sys_minute) % 5;
		if(m2  > 0)
		{
			m2 = 5 - m2;
		}
		sysDate = sdf.format(new Date(l+m2*60*1000));
		// Both patterns put year, month, day, hour and minute at the same offsets, so these
		// substrings work for either.
		sys_year = sysDate.substring(0, 4);
		sys_month = sysDate.substring(5, 7);
		sys_day = sysDate.substring(8, 10);
		sys_hour = sysDate.substring(11, 13);
		sys_minute = sysDate.substring(14);
		selected_year = sys_year;
		selected_month = sys_month;
		setOrientation(HORIZONTAL);
		addPickerView();
	}



	/**
	 * Expects "yyyy-MM-dd HH:mm". It rounds the same way init does and re-centres all lists on the
	 * new date. If parsing fails, the stack trace is printed and the lists are still rebuilt and
	 * the listener still notified.
	 */
	public void setDate(String date)
	{
		sys_minute = date.substring(14);
		SimpleDateFormat sdf2 = new SimpleDateFormat(PATTERN2 , Locale.getDefault());
		try {
			long l = sdf2.parse(date).getTime();
			int m2 = Integer.valueOf(sys_minute) % 5;
			if(m2  > 0)
			{
				m2 = 5 - m2;
			}
			sysDate = sdf2.format(new Date(l+m2*60*1000));
			sys_year = sysDate.substring(0, 4);
			sys_month = sysDate.substring(5, 7);
			sys_day = sysDate.substring(8, 10);
			sys_hour = sysDate.substring(11, 13);
			sys_minute = sysDate.substring(14);
			selected_year = sys_year;
			selected_month = sys_month;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		setDataList();
		if (onDateChangeListener != null)
			onDateChangeListener.onDateChange(getCurrentDate());
	}

	public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
		this.onDateChangeListener = onDateChangeListener;
	}

	private void showTimePicker(boolean isShowTime){
		this.isShowTime = isShowTime;
	}


	/**
	 * Creation order is also the order of addView, so the visible columns run left to right in
	 * this order.
	 */
	private void addPickerView() {
		yearPicker  = generateItem("年");
		monthPicker = generateItem("月");
		dayPicker   = generateItem("日");
		hourPicker  = generateItem("时");
		minutePicker  = generateItem("分");
		yearPicker.setOnSelectListener(onYearSelectListener);
		monthPicker.setOnSelectListener(onMonthSelectListener);
		dayPicker.setOnSelectListener(this);
		hourPicker.setOnSelectListener(this);
		minutePicker.setOnSelectListener(this);
		setDataList();
	}

	/**
	 * setDay reads selected_year and selected_month, and setYear re-centres its range on
	 * selected_year, so both fields must be set before this runs.
	 */
	private void setDataList() {
		setYear();			//设置年的数据
		setMonth();			//设置月的数据
		setDay(true);			//设置日的数据
		setHour();			//设置时的数据
		seMinute();			//设置分的数据
	}

	/**
	 * Wraps a picker, 2/9 of width, and a unit label, 1/9 of width, in a weighted horizontal
	 * layout. The picker is returned even when the layout is not added.
	 */
	private PickerView generateItem(String unit){
		LayoutParams params = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		params.weight = 1;

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER);
		LayoutParams params1 = new LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity=Gravity.CENTER_VERTICAL;
		PickerView pickerView = new PickerView(getContext());
		pickerView.setWidth(width*2/9);
		pickerView.setLayoutParams(params1);
		if(unit.equals("时"))
		{
			pickerView.setReset24(true);
		}

		linearLayout.addView(pickerView);

		TextView textView = new TextView(getContext());
		textView.setLayoutParams(params1);
		textView.setText(unit);
		textView.setWidth(width*1/9);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		linearLayout.addView(textView);
		// onlyShowTime shows hour and minute. Otherwise isShowTime shows day, hour and minute, and
		// with both false the row shows year, month and day.
		if (onlyShowTime)
		{
			if (unit.equals("时") || unit.equals("分")){
				addView(linearLayout);
			}
		}else {
			if (isShowTime){
				if (unit.equals("日") || unit.equals("时") || unit.equals("分")){
					addView(linearLayout);
				}
			}else {
				if (unit.equals("日") || unit.equals("年") || unit.equals("月"))
					addView(linearLayout);
			}
		}
		return pickerView;
	}

	/**
	 * The day, hour and minute pickers share this listener. Year and month use their own
	 * listeners, which update the stored fields first.
	 */
	@Override
	public void onSelect(String text) {
		if (onDateChangeListener != null)
			onDateChangeListener.onDateChange(getCurrentDate());
	}

	/**
	 *
	 * @return year-month-day hour:minute
	 */
	public String getCurrentDate(){
		// Selections are zero-based indices, so index 0 is day 1.
		int dayOfMonth = dayPicker.getSelection();

		String day = addZeroPrefix(dayOfMonth+1);
		String date = selected_year + "-" +selected_month + "-" +day;

		int hour = hourPicker.getSelection();
		// The minute list steps by five, so index 3 is 15.
		int minute = minutePicker.getSelection() * 5;
		String hourText  ;
		// The hour list holds "01" to "24". Index 23 ("24") is reported as "00", and any other
		// index maps to index + 1, so index 8 gives "09".
		if (hour == 23)
			hourText = "00" ;
		else
			hourText = addZeroPrefix(++hour);
		return date + " " + hourText + ":"+ addZeroPrefix(minute);
	}


	/**
	 *
	 * @return year年month月
	 */
	public String getYearAndMonth(){
		// For example, "2024年05月".
		return selected_year+"年"+selected_month+"月";
	}

	/**
	 * Only the stored value changes and the day list is rebuilt with the day clamped. No listener
	 * is called.
	 */
	public void setSelectedYear(String year){
		selected_year = year;
		setDay(false);
	}
	public void setSelectedMonth(String month){
		selected_month = month;
		setDay(false);
	}

	private void setYearAndMonth(String selectedYear,String selectedMonth){
		this.selected_year = selectedYear;
		this.selected_month = selectedMonth;
		setDay(false);
	}

	OnSelectListener onMonthSelectListener = new OnSelectListener() {
		@Override
		public void onSelect(String text) {
			// The month picker shows "1" to "12". Padding keeps selected_month in the two-digit
			// form that getCurrentDate outputs.
			if (text.length() == 1)
				text   = "0"+text;
			setYearAndMonth(selected_year, text);
			if (onDateChangeListener != null)
				onDateChangeListener.onDateChange(getCurrentDate());
		}
	};


	OnSelectListener onYearSelectListener = new OnSelectListener() {
		@Override
		public void onSelect(String text) {
			setYearAndMonth(text, selected_month);
			if (onDateChangeListener != null)
				onDateChangeListener.onDateChange(getCurrentDate());
		}
	};

	/**
	 * 设置年的数据
	 */
	private void setYear(){
		yearData.clear();
		// 150 years, from selected_year - 50 to selected_year + 99, so index 50 is selected_year
		// itself.
		for (int i = -50; i < 100; i++) {
			yearData.add(Integer.valueOf(selected_year)+i+"");
		}

		yearPicker.setRecycle(false);
		yearPicker.setData(yearData);
		yearPicker.setSelected(50);
	}

	/**
	 * 设置月的数据
	 */
	private void setMonth(){
		monthData.clear();
		for (int i = 0; i < 12; i++) {
			monthData.add(i + 1+"");
		}

		monthPicker.setData(monthData);

		// "05" selects index 4.
		monthPicker.setSelected(Integer.valueOf(selected_month)-1);
	}

	/**
	 * 设置日的数据
	 * @param isYearOrMonthChange true to select the preset day, false to keep the previous selection
	 */
	private void setDay(boolean isYearOrMonthChange){

		// The previous day index must be read before setData replaces the list.
		int preSelect = dayPicker.getSelection();
		int daySize = CalendarUtils.getDaysOfMonth(Integer.valueOf(selected_year),Integer.valueOf(selected_month));

		dayData.clear();
		for (int i = 0; i < daySize ; i++) {
			dayData.add(i + 1+ "");
		}
		dayPicker.setData(dayData);
		// true selects the preset sys_day. false keeps the previous day, clamped to the new
		// length: day 31 in January becomes index 27 (day 28) in February 2023.
		if(isYearOrMonthChange){
			preSelect = Integer.valueOf(sys_day)-1;
			dayPicker.setSelected(Integer.valueOf(sys_day)-1);
		} else {
			if(preSelect >= dayData.size()){
				preSelect = dayData.size() - 1;
			}
		}
		dayPicker.setSelected(preSelect);
	}

	/**
	 * 设置小时的数据
	 */
	private void setHour(){
		hourData.clear();
		for (int i = 1; i < 24+1; i++) {
			hourData.add(addZeroPrefix(i));
		}
		hourPicker.setData(hourData);
		// "00" has no own entry and maps to index 23, the "24" entry; getCurrentDate turns it back
		// into "00".
		if(sys_hour.equals("00")){
			hourPicker.setSelected(23);
		} else {
			hourPicker.setSelected(Integer.valueOf(sys_hour)-1);
		}
	}

	/**
	 * 设置分的数据
	 */
	private void seMinute(){
		minuteData.clear();
		// 12 entries, "00" to "55". After rounding, sys_minute is a multiple of five, so dividing
		// by 5 gives an exact index.
		for (int i = 0; i < 60; i+=5) {
			minuteData.add(addZeroPrefix(i));
		}
		minutePicker.setData(minuteData);
		minutePicker.setSelected(Integer.valueOf(sys_minute)/5);
	}



	private String addZeroPrefix(int number){
		// 7 becomes "07", and 12 stays "12".
		return number < 10 ? ( "0" +  number) :( "" +  number);
	}

	/**
	 * December wraps to January of the next year, so 2023/12 becomes 2024/01. Only the stored
	 * fields and the day list change; the year and month pickers keep their selection and no
	 * listener is called.
	 */
	public void nextMonth(){
		int month = Integer.valueOf(selected_month);
		int year = Integer.valueOf(selected_year);
		if(month+1 > 12){
			month = 1;
			year ++ ;
		} else {
			month ++ ;
		}
		selected_month = addZeroPrefix(month);
		selected_year = addZeroPrefix(year);
		setYearAndMonth(selected_year,selected_month);
	}
	/**
	 * January wraps to December of the previous year, so 2024/01 becomes 2023/12, with the same
	 * limited effect as nextMonth.
	 */
	public void preMonth(){
		int month = Integer.valueOf(selected_month);
		int year = Integer.valueOf(selected_year);
		if(month-1 <= 0){
			month = 12;
			year -- ;
		} else {
			month -- ;
		}
		selected_month = addZeroPrefix(month);
		selected_year = addZeroPrefix(year);
		setYearAndMonth(selected_year,selected_month);
	}

}
