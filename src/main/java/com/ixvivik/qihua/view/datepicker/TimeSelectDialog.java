package com.ixvivik.qihua.view.datepicker;

import android.content.Context;

/**
 * 自定义时间选择: picks a date and time ("yyyy-MM-dd HH:mm") with the same wheels as
 * QihuaDatePickerDialog, without a clear button.
 */
public class TimeSelectDialog {

	public interface DatePickerCallBack {
		void onCallBack(boolean state, String date);
	}

	public void showPickerView(Context context, String current, final DatePickerCallBack callBack) {
		new QihuaDatePickerDialog(false).showPickerView(context, current,
				new QihuaDatePickerDialog.DatePickerCallBack() {
					@Override
					public void onCallBack(boolean state, String date) {
						if (callBack != null) {
							callBack.onCallBack(state, date);
						}
					}

					@Override
					public void clearCallBack() {
					}
				});
	}
}
