/*
 * Builds the date-time dialog entirely in code. A DatePickerView holds the chosen date, and the
 * title bar above it is refreshed from getYearAndMonth() after every change: arrow taps, and any
 * change the picker reports. Confirm and clear first drop the cancel listener, then dismiss, and
 * report through their own callback. Cancel, back and an outside tap all go through
 * dialog.cancel(), so the single cancel listener reports onCallBack(false, null) for each of them.
 * The custom content is installed only after show().
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.utils.ToolUtils;

/**
 * 日期时间选择器: a month bar ("‹ 2026年12月 ›") over day, hour and minute wheels. The result is
 * "yyyy-MM-dd HH:mm" (minutes in steps of 5). For an optional field (constructor argument true)
 * a "清除" button is added, which reports clearCallBack() so the caller can empty the field.
 * Cancel, back and a tap outside report onCallBack(false, null).
 */
public class QihuaDatePickerDialog {

	public interface DatePickerCallBack {
		void onCallBack(boolean state, String date);

		void clearCallBack();
	}

	/**
	 * Accepts a date and time with anything after it; "2026-03-05 14:30:00" matches and is cut by
	 * substring(0, 16) to "2026-03-05 14:30".
	 */
	private static final String FULL_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}.*";
	/**
	 * A bare date such as "2026-03-05" is given midnight, becoming "2026-03-05 00:00".
	 */
	private static final String DATE_PATTERN = "\\d{4}-\\d{2}-\\d{2}";
	private static final int COLOR_BLUE = Color.rgb(0x2A, 0x8C, 0xE8);

	/**
	 * Fixed per instance; decides whether the clear button is added to the button row.
	 */
	private final boolean canClear;

	public QihuaDatePickerDialog() {
		this(false);
	}

	/**
	 * @param canClear true for a field that may stay empty: shows the "清除" button
	 */
	public QihuaDatePickerDialog(boolean canClear) {
		this.canClear = canClear;
	}

	/**
	 * @param current "yyyy-MM-dd HH:mm" (longer text is cut), "yyyy-MM-dd", or anything else for
	 *                now (rounded up to 5 minutes)
	 */
	public void showPickerView(Context context, String current, final DatePickerCallBack callBack) {
		// The dialog is only created here; the click listeners below capture it, and it is shown
		// near the end of the method.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		// Month bar.
		LinearLayout monthBar = new LinearLayout(context);
		monthBar.setOrientation(LinearLayout.HORIZONTAL);
		monthBar.setGravity(Gravity.CENTER_VERTICAL);
		monthBar.setBackgroundColor(COLOR_BLUE);
		TextView pre = barText(context, "‹", 24);
		final TextView title = barText(context, "", 18);
		TextView next = barText(context, "›", 24);
		int barHeight = (int) (48 * density);
		monthBar.addView(pre, new LinearLayout.LayoutParams(barHeight, barHeight));
		monthBar.addView(title, new LinearLayout.LayoutParams(0, barHeight, 1));
		monthBar.addView(next, new LinearLayout.LayoutParams(barHeight, barHeight));
		root.addView(monthBar);

		final DatePickerView pickerView = new DatePickerView(context);
		// Null or text matching neither pattern skips setDate, so the picker keeps the date it
		// started with.
		if (current != null) {
			current = current.trim();
			if (current.matches(FULL_PATTERN)) {
				pickerView.setDate(current.substring(0, 16));
			} else if (current.matches(DATE_PATTERN)) {
				pickerView.setDate(current + " 00:00");
			}
		}
		LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pickerParams.topMargin = pickerParams.bottomMargin = (int) (8 * density);
		root.addView(pickerView, pickerParams);
		// Set after setDate so the title shows the month of the parsed date rather than the
		// picker's initial one.
		title.setText(pickerView.getYearAndMonth());
		pickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
			@Override
			public void onDateChange(String currentData) {
				title.setText(pickerView.getYearAndMonth());
			}
		});
		pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow paths set the title themselves right after changing the month.
				pickerView.preMonth();
				title.setText(pickerView.getYearAndMonth());
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickerView.nextMonth();
				title.setText(pickerView.getYearAndMonth());
			}
		});

		// Buttons.
		View line = new View(context);
		line.setBackgroundColor(Color.rgb(0xE5, 0xE5, 0xE5));
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Math.max(1, (int) density)));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		TextView cancel = button(context, "取消", Color.rgb(0x66, 0x66, 0x66));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, barHeight, 1));
		if (canClear) {
			TextView clear = button(context, "清除", Color.rgb(0x66, 0x66, 0x66));
			buttons.addView(clear, new LinearLayout.LayoutParams(0, barHeight, 1));
			clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the cancel listener removed, the clear path reports only clearCallBack
					// and never onCallBack(false, null).
					dialog.setOnCancelListener(null);
					dialog.dismiss();
					if (callBack != null) {
						callBack.clearCallBack();
					}
				}
			});
		}
		TextView ok = button(context, "确定", COLOR_BLUE);
		buttons.addView(ok, new LinearLayout.LayoutParams(0, barHeight, 1));
		root.addView(buttons);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so the cancel listener runs and the cancel
				// button reports exactly like back or an outside tap.
				dialog.cancel();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				if (callBack != null) {
					// The date is read from the wheels at the moment of the click.
					callBack.onCallBack(true, pickerView.getCurrentDate());
				}
			}
		});
		// The only place that reports state false; every way of cancelling the dialog ends here.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (callBack != null) {
					callBack.onCallBack(false, null);
				}
			}
		});

		// The content view is set after show(), since AlertDialog installs its own layout when
		// first shown.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(root);
		// A transparent window background leaves only the white root and the blue bar visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		// 85% of the screen width, the width DatePickerView sizes its columns from.
		params.width = (int) (ToolUtils.getScreenWidth(context) * 0.85);
		window.setAttributes(params);
	}

	private static TextView barText(Context context, String text, int sp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private static TextView button(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(16);
		view.setTextColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
