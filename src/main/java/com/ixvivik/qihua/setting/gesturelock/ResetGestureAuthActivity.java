/*
 * Checks the stored gesture before lock settings change, then acts on the "type" extra.
 * "set_password" and "close_auth" return RESULT_OK to the caller, and "set_gesture" opens
 * GestureSetupActivity. Each wrong pattern increments the shared wake count. When no attempts
 * remain, it forces a logout on a background thread and then restarts to the login page. The
 * password link is an alternative path, and its OK result also leads to setup.
 */
package com.ixvivik.qihua.setting.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 安全验证界面<br>
 *
 */
public class ResetGestureAuthActivity extends BaseActivity implements View.OnClickListener, LockPatternView.OnPatternListener {
	private LockPatternView patternView;
	private String savedGesture;
	private TextView infoText;
	private TextView titleText;
	private TextView passwordLink;
	private RelativeLayout leftLayout;//标题左边布局的响应区域
	@ColorInt
	int normalColor = Color.parseColor("#666666");
	@ColorInt
	int errorColor = Color.RED;

	private String authType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_reset_gesture_auth);
		// May be null when no extra is given; the checks below test isEmpty before calling equals.
		authType = getIntent().getStringExtra("type");
		leftLayout = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titleText = (TextView)findViewById(R.id.title_layout_title);
		titleText.setText("验证手势密码");
		leftLayout.setOnClickListener(this);

		patternView = (LockPatternView)findViewById(R.id.lock_pattern);
		infoText = (TextView)findViewById(R.id.info_tv);
		passwordLink = (TextView)findViewById(R.id.auth_password);

		savedGesture = GestureStorage.loadGesture(this);
		// With no stored gesture, verification is skipped and setup opens; finish does not end
		// onCreate, so the listeners below are still attached.
		if(TextUtils.isEmpty(savedGesture)){
			startActivity(new Intent(this,GestureSetupActivity.class));
			finish();
		}

		passwordLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ResetGestureAuthActivity.this,PasswordAuthActivity.class);
				intent.putExtra("type","set_gesture");
				// Request code 100 is what onActivityResult matches.
				startActivityForResult(intent,100);
			}
		});
		patternView.setOnPatternListener(this);
	}

	@Override
	public void onPatternStart() {

	}
	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// The drawn pattern matches only if the stored string was produced by the same
		// Arrays.toString encoding.
		if (TextUtils.equals(encodePattern(pattern), savedGesture)) {
			infoText.setText("手势密码正确");
			infoText.setTextColor(normalColor);

			// 手势密码校验成功：重置唤醒尝试次数
			GestureLockManager.resetWakeCount();
			// Any other or missing type just finishes with no result and no setup.
			if(!TextUtils.isEmpty(authType)&&(authType.equals("set_password")||authType.equals("close_auth"))){
				setResult(RESULT_OK);
			}else if(!TextUtils.isEmpty(authType)&&authType.equals("set_gesture")){
				startActivity(new Intent(this,GestureSetupActivity.class));
			}

			finish();
		} else {

			// 手势密码校验失败：增加唤醒尝试次数
			GestureLockManager.incrementWakeCount();
			// 检查剩余尝试次数
			int remainingAttempts = GestureLockManager.getRemainingAttempts();
			// For example, the fifth wrong pattern takes wakeCount to 5, so remaining is 0 and the
			// lockout starts.
			if (remainingAttempts <= 0) {
				showLoadingDialogWithListener("", true);
				// forceLogout runs off the UI thread, and the restart is posted back to the UI
				// thread because it starts an activity and pops the activity stack.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 强制登出用户
						GestureLockManager.forceLogout();
						// 重启APP并跳转登录页
						ResetGestureAuthActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
								GestureLockManager.restartAppToLogin();
							}
						});
					}
				}).start();
			}
			// Also runs after a lockout starts, so the text shows 0 chances while logout proceeds.
			infoText.setText(String.format(Locale.getDefault(), "唤醒密码错误，您还有%d次机会", GestureLockManager.getRemainingAttempts()));
			infoText.setTextColor(errorColor);

			// The pattern shows in the error state for 500ms before it is cleared for another try.
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// 延迟500ms清除图案，让用户看到错误状态
			patternView.postDelayed(new Runnable() {
				@Override
				public void run() {
					patternView.clearPattern();
				}
			}, 500);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count only while the error message is shown, found by matching part of its
		// text.
		if (infoText.getText().toString().contains("密码错误")) {
			// 实时更新剩余次数
			infoText.setText(String.format(Locale.getDefault(), "唤醒密码错误，您还有%d次机会", GestureLockManager.getRemainingAttempts()));
		}
	}

	protected String encodePattern(List<LockPatternView.Cell> pattern) {
		// Stored as plain text built from each Cell's toString.
		return Arrays.toString(pattern.toArray()); // 默认将图案转为字符串（无加密）
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.title_layout_leftRel://退回
				finish();
				break;	
			default:
				break;
		}
	}
	// 尝试次数用尽时禁用返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 手势验证页的返回键拦截
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is swallowed once attempts are exhausted, so it cannot leave during the
			// forced logout.
			int remainingAttempts = GestureLockManager.getRemainingAttempts();
			if (remainingAttempts <= 0) {
				return true; // 强制锁定时禁用返回键
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the password request opens gesture setup; other results keep this
		// screen open.
		if(requestCode == 100 && resultCode == RESULT_OK){
			startActivity(new Intent(this,GestureSetupActivity.class));
			finish();
		}
	}
}
