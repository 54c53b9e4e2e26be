package com.ixvivik.qihua.setting.gesturelock;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.TextView;

import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * A page with a gesture pattern (lock_pattern) and the line above it (info_tv): the pattern
 * encoding and the wrong-pattern display shared by the gesture unlock and setup pages.
 */
abstract class GesturePatternActivity extends BaseActivity implements LockPatternView.OnPatternListener {
	LockPatternView patternView;
	TextView infoText;
	@ColorInt
	int normalColor = Color.parseColor("#666666");
	@ColorInt
	int errorColor = Color.RED;

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	/** Shows info in red with the pattern marked wrong, and clears the pattern half a second later. */
	void showError(String info) {
		infoText.setText(info);
		infoText.setTextColor(errorColor);
		patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		patternView.postDelayed(new Runnable() {
			@Override
			public void run() {
				patternView.clearPattern();
			}
		}, 500);
	}

	/** 与ResetGestureAuthActivity比较时的编码相同 */
	protected String encodePattern(List<LockPatternView.Cell> pattern) {
		return Arrays.toString(pattern.toArray());
	}
}
