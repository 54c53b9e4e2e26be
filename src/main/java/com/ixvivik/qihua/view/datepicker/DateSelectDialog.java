/*
 * Shows an AlertDialog holding a DatePickerView. Its title tracks the picked date as "yyyy-MM-dd",
 * and the choice is returned through DatePickerCallBack. The dialog is shown first; its window
 * then gets the layout, width and click listeners. An optional tag presets the picker, and the two
 * shorter overloads pass null for the tag, the callback or both.
 */
package com.ixvivik.qihua.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

/**
 * 日期选择器
 */

public class DateSelectDialog {

	/**
	 * 回调 date ：所选日期
	 * 		 state：true：确定  false：取消
	 */
	public interface DatePickerCallBack{
		void onCallBack(boolean state, String date);
	}

	/**
	 * tag must be in "yyyy-MM-dd HH:mm" form for DatePickerView.setDate. A null or empty tag keeps
	 * the rounded current time.
	 */
	public void showPickerView(Context context, String tag, final DatePickerCallBack datePickerCallBack){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.date_select_dialog);
		WindowManager.LayoutParams params = window.getAttributes();
		// 85% of the screen width, the same base DatePickerView uses to size its columns.
		params.width = (int)(ToolUtils.getScreenWidth(context) * 0.85);
		window.setAttributes(params);
		TextView alertDialog_ok = (TextView) window.findViewById(R.id.alertDialog_ok);
		final TextView alertDialog_title = (TextView) window.findViewById(R.id.alertDialog_title);
		TextView alertDialog_cancel = (TextView) window.findViewById(R.id.alertDialog_cancel);
		final DatePickerView datePickerView = (DatePickerView) window.findViewById(R.id.datePickerView);
		if (!TextUtils.isEmpty(tag))
			datePickerView.setDate(tag);
		// The first ten characters of getCurrentDate are the date part, so the hour and minute are
		// dropped.
		alertDialog_title.setText(datePickerView.getCurrentDate().substring(0,10));
		datePickerView.setOnDateChangeListener(new DatePickerView.OnDateChangeListener() {
			@Override
			public void onDateChange(String currentData) {
				alertDialog_title.setText(datePickerView.getCurrentDate().substring(0,10));
			}
		});
		alertDialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel dismisses the dialog and reports false with a null date. A null callback
				// is skipped.
				if (datePickerCallBack != null)
					datePickerCallBack.onCallBack(false,null);
			}
		});
		alertDialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// OK reports true with the date as "yyyy-MM-dd", without the time.
				if (datePickerCallBack != null)
					datePickerCallBack.onCallBack(true,datePickerView.getCurrentDate().substring(0,10));
			}
		});
	}

	public void showPickerView(Context context) {
		showPickerView(context,null,null);
	}

	public void showPickerView(Context context, DatePickerCallBack datePickerCallBack) {
		showPickerView(context,null,datePickerCallBack);
	}
}
