/*
 * Shows a dialog-sized screen that asks for the account's login password and reports RESULT_OK to
 * its caller when the entry matches the saved password. The "type" extra picks the mode:
 * set_gesture shows the operation row, auth_password hides Cancel and blocks the back key, and
 * other values keep the layout defaults. Each non-empty attempt is counted through
 * GestureLockManager. A match resets the count and clears needAuth, while running out of attempts
 * logs the user out and restarts the app at login.
 */
package com.ixvivik.qihua.setting.gesturelock.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

/**
 * app锁定后需要用登录密码验证
 */
public class PasswordAuthActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleView;
	private EditText passwordEdit;
	private TextView noticeView;
	private LinearLayout opParent;
	private Button cancelButton;
	private Button okButton;
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		checkAuth(false);
		setFinishOnTouchOutside(false);//除了自己dismiss，触摸别的位置不会finish掉
		setSwipeBackEnable(false); //滑动删除无效
		setContentView(R.layout.activity_password_auth);
		setWindowWidth();//窗口宽度设为屏幕宽度的3/4
		type = getIntent().getStringExtra("type");
		initView();
	}
	
	private void initView() {
		titleView = (TextView)findViewById(R.id.title);
		passwordEdit = (EditText)findViewById(R.id.password_edit);
		noticeView = (TextView)findViewById(R.id.auth_notice);
		opParent = (LinearLayout)findViewById(R.id.op_parent);
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		okButton = (Button)findViewById(R.id.btn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		titleView.setText("请输入登录密码");
		passwordEdit.setHint("当前账号密码");
		if(!TextUtils.isEmpty(type) && type.equals("set_gesture")) {
			opParent.setVisibility(View.VISIBLE);
		} else if(!TextUtils.isEmpty(type) && type.equals("auth_password_from_gesture")) {
			
		} else if(!TextUtils.isEmpty(type) && type.equals("auth_password")) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			verifyPassword();
			break;
		}
	}
	
	private void verifyPassword() {
		String password = passwordEdit.getText().toString();
		// An empty field is ignored and does not count as an attempt.
		if(!TextUtils.isEmpty(password)) {
			// 统计唤醒次数
			GestureLockManager.incrementWakeCount();
			
			// 验证密码
			if(password.equals(Save.getUserInforPw(this))) {
				// On a match the count is reset before the result is set. This screen and any
				// GestureAuthActivity are then popped from the ScreenManager stack, so the user
				// also returns past the gesture prompt.
				GestureLockManager.resetWakeCount();
				setResult(RESULT_OK);
				GestureLockManager.needAuth = false;
				ScreenManager.getScreenManager().popActivity(PasswordAuthActivity.class);
				ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
				finish();
			} else {
				// 尝试次数用完便登出并重启app
				int attempts = GestureLockManager.getRemainingAttempts();
				// With zero or fewer attempts left, forceLogout runs on a worker thread behind a
				// loading dialog. Only after it returns does the UI thread dismiss the dialog and
				// restart the app at login.
				if (attempts <= 0) {
					// 退出主界面，并跳转到login界面
					showLoadingDialogWithListener("", true);
					new Thread(new Runnable() {
						@Override
						public void run() {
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
				} else {
					noticeView.setVisibility(View.VISIBLE);
					// Only the alter type gets the plain wording. All other types say the wake
					// password was wrong. The field is then cleared for the next try.
					if(!TextUtils.isEmpty(type) && type.equals("alter")) {
						noticeView.setText("密码错误，您还有" + attempts + "次机会");
					} else {
						noticeView.setText("唤醒密码错误，您还有" + attempts + "次机会");
					}
					
					passwordEdit.setText("");
				}
			}
		}
	}
	
	private void setWindowWidth() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);

		WindowManager.LayoutParams p = getWindow().getAttributes();
		// A 1080-pixel-wide display gives an 810-pixel window; the cast drops any fraction.
		p.width = (int) (dm.widthPixels * 0.75);
		getWindow().setAttributes(p);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// auth_password 模式下返回键不关闭窗口
		if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(type) && type.equals("auth_password")) {
			return true;
		}
		// 尝试次数用完时返回键不关闭窗口
		if (keyCode == KeyEvent.KEYCODE_BACK && GestureLockManager.getRemainingAttempts() <= 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
