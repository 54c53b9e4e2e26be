package com.ixvivik.qihua.setting.gesturelock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.List;

/**
 * 设置手势密码：绘制两次相同图案后保存，并开启手势锁。未完成就返回时不改变原设置。
 */
public class GestureSetupActivity extends GesturePatternActivity implements View.OnClickListener {
	/** 手势最少连接的点数 */
	static final int MIN_CELLS = 4;

	private TextView redrawText;
	/** 第一次绘制的图案，null表示尚未绘制 */
	private String firstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_gesture_setup);
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		((TextView) findViewById(R.id.title_layout_title)).setText("设置手势密码");

		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
		infoText = (TextView) findViewById(R.id.info_tv);
		redrawText = (TextView) findViewById(R.id.redraw_tv);
		redrawText.setOnClickListener(this);
		patternView.setOnPatternListener(this);
		showFirstStep("绘制解锁图案");
	}

	private void showFirstStep(String info) {
		firstPattern = null;
		infoText.setText(info);
		infoText.setTextColor(normalColor);
		redrawText.setVisibility(View.GONE);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String encoded = encodePattern(pattern);
		if (firstPattern == null) {
			if (pattern.size() < MIN_CELLS) {
				showError("至少连接" + MIN_CELLS + "个点，请重新绘制");
				return;
			}
			firstPattern = encoded;
			infoText.setText("再次绘制解锁图案");
			infoText.setTextColor(normalColor);
			redrawText.setVisibility(View.VISIBLE);
			patternView.clearPattern();
		} else if (firstPattern.equals(encoded)) {
			GestureStorage.saveGesture(this, encoded);
			GestureLockManager.enableGestureLock();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showError("与上次绘制不一致，请再次绘制");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.redraw_tv:
				patternView.clearPattern();
				showFirstStep("绘制解锁图案");
				break;
			default:
				break;
		}
	}
}
