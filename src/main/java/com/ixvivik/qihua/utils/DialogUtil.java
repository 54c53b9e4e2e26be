/*
 * Builds three kinds of dialog on a given Context: a forced re-login prompt, an upgrade prompt
 * that starts a download service, and a custom confirm dialog for removing a meeting room member.
 * The confirm dialog reports the user's choice, with the list position it was opened for, to an
 * optional DoialogUtilListener. The native QihuaJni handle fetched in the constructor is used only
 * by the re-login prompt, to release the connection.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.service.MDownloadService;

public class DialogUtil {
	private Context mContext;
	private QihuaJni qihuaJni;
	private AlertDialog alertDialog;

	public DialogUtil(Context context) {
		this.mContext = context;

		// Fetched once per instance and used when the re-login button in show_2 is tapped.
		qihuaJni = QIhuaAPP.getJni(mContext);

	}

	public void show_2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("提示").setMessage("本账号在其他客户端登录？");
		// The only button logs the user out. It releases the native connection, clears the saved
		// login state, then opens MainActivity with isLogOut set to true. There is no cancel
		// button, and outside touches are ignored.
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				qihuaJni.releaseJniConnect();
				Save.setLoginState(mContext.getApplicationContext(), false);
				mContext.startActivity(new Intent(mContext, MainActivity.class).putExtra("isLogOut", true));

				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

	}

	public void show_1(final String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle("提示").setMessage("有新版本是否需要升级？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(mContext, MDownloadService.class);
				// The download URL reaches MDownloadService as the "url" extra.
				intent.putExtra("url", url);
				mContext.startService(intent);

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// A non-Activity context has no window token, so the dialog must be shown as an overlay.
		// Without overlay permission on Android 6 or later the method returns and no dialog
		// appears. From Android 8, TYPE_APPLICATION_OVERLAY replaces TYPE_SYSTEM_ALERT.
		if (!(mContext instanceof Activity)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mContext)) {
				return;
			}
			alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		alertDialog.show();

	}

	public void show(final int position, String memberName) {
		// Kept in the field so the button listeners can cancel it. show runs before the window is
		// configured, and setContentView then replaces the default content with the custom layout.
		alertDialog = new AlertDialog.Builder(mContext).create();
		alertDialog.setCancelable(true);
		alertDialog.show();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_item, null, false);
		Window window = alertDialog.getWindow();

		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(view);

		// 标题
		TextView titleTv = (TextView) view.findViewById(R.id.dialog_item_content);
		titleTv.setText("你确定要删除会议室成员" + memberName + "吗");
		// 按钮
		Button leftBtn = (Button) view.findViewById(R.id.dialog_item_leftBtn);
		Button rightBtn = (Button) view.findViewById(R.id.dialog_item_rightBtn);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The listener is optional; without one, both buttons just close the dialog.
				// position is passed back unchanged so the caller knows which member the choice
				// was about.
				if (mDoialogUtilListener != null) {
					mDoialogUtilListener.cancelBtn(position);
				}
				alertDialog.cancel();
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mDoialogUtilListener != null) {
					mDoialogUtilListener.sureBtn(position);
				}
				alertDialog.cancel();
			}
		});

	}

	/**
	 * Read only when a button is tapped, so it can be set after show as well as before.
	 */
	public DoialogUtilListener mDoialogUtilListener;

	public void setmDoialogUtilListener(DoialogUtilListener mDoialogUtilListene) {
		this.mDoialogUtilListener = mDoialogUtilListene;
	}

	// 自定义事件接口
	public interface DoialogUtilListener {
		public void sureBtn(int position);

		public void cancelBtn(int position);
	}
}
