package com.ixvivik.qihua.soft.schedule.views;

/**
 * Told when a repeat view's choice changes, with the text that describes the repeat.
 */
public interface OnRepeatInfoChangeListener {
	void onRepeatInfoChange(String repeatInfo);
}
