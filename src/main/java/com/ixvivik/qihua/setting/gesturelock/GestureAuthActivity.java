package com.ixvivik.qihua.setting.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.List;
import java.util.Locale;

/**
 * 手势解锁界面：app从后台唤醒时，用已设置的手势密码解锁（GestureLockManager启动）
 */
public class GestureAuthActivity extends GesturePatternActivity {
	private TextView passwordLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		checkAuth(false);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_gesture_auth);
		((TextView) findViewById(R.id.title_layout_title)).setText("手势解锁");

		patternView = (LockPatternView) findViewById(R.id.lock_pattern);
		infoText = (TextView) findViewById(R.id.info_tv);
		passwordLink = (TextView) findViewById(R.id.auth_password);
		infoText.setText("请绘制手势密码");
		infoText.setTextColor(normalColor);
		// 设置页"显示手势轨迹"关闭时不显示轨迹
		patternView.setInStealthMode(!GestureStorage.loadBoolean("showGesturePath", true));
		patternView.setOnPatternListener(this);

		passwordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证成功时PasswordAuthActivity会关闭本页面
				Intent intent = new Intent(GestureAuthActivity.this, PasswordAuthActivity.class);
				intent.putExtra("type", "auth_password_from_gesture");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (TextUtils.equals(encodePattern(pattern), GestureStorage.loadGesture(this))) {
			GestureLockManager.resetWakeCount();
			GestureLockManager.needAuth = false;
			finish();
		} else {
			GestureLockManager.incrementWakeCount();
			if (GestureLockManager.getRemainingAttempts() <= 0) {
				showLoadingDialogWithListener("", true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 强制登出用户
						GestureLockManager.forceLogout();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								GestureLockManager.restartAppToLogin();
							}
						});
					}
				}).start();
			}
			showError(String.format(Locale.getDefault(), "唤醒密码错误，您还有%d次机会", GestureLockManager.getRemainingAttempts()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 密码验证页也会计数，返回时刷新剩余次数
		if (infoText.getText().toString().contains("密码错误")) {
			infoText.setText(String.format(Locale.getDefault(), "唤醒密码错误，您还有%d次机会", GestureLockManager.getRemainingAttempts()));
		}
	}

	// 锁定界面：返回键不关闭
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
