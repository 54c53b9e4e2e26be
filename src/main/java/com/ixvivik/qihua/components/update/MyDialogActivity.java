/*
 * Shows an update prompt and, once the user confirms, downloads an APK and hands it to the system
 * installer. onCreate fills the prompt from intent extras and wires the buttons. The confirm path
 * runs startDownload, which builds a non-cancelable progress dialog and picks external or internal
 * storage, and then downloadApk streams the response on a background thread. That thread writes
 * the shared totalSize, downloadedSize and apkFile fields and reports through the handler with
 * message codes 0 (size known), 1 (progress) and 2 (done), so every view update runs on the main
 * thread. When the mustupdate extra is "1", declining or pressing back logs the user out.
 */
package com.ixvivik.qihua.components.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyDialogActivity extends BaseActivity {
	private Context context=this;
	private	ProgressBar progressBar;
	private TextView downloadedView;
	private TextView totalSizeView;
	private TextView percentView;
	Button stopButton;
	/**
	 * Byte counts written by the download thread and read by the handler; as floats,
	 * downloadedSize / totalSize divides without truncation.
	 */
	private float totalSize;// 下载文件总大小
	private float downloadedSize;// 已经下载的文件大小
	private HttpClient httpClient;// 从网站下载内容的HttpClient对象
	private File apkFile;
	private AlertDialog progressDialog;
	public AlertDialog.Builder dialogBuilder;
    
	/**
	 * Created with the activity on the main thread, so its handleMessage runs there; the download
	 * thread only reaches the views through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The cast binds before the integer division: for 5,242,880 bytes the bar max
					// is 5120 and the label reads "5M", because 5242880 / 1024000 truncates 5.12
					// to 5.
					progressBar.setMax((int) totalSize / 1024);// 设置进度条的最大刻度为文件大小(KB)
					totalSizeView.setText(((int) totalSize / 1024000) + "M");// 为字节,除于1024转换为KB,除于1024000转换为M
					break;
				case 1:
					progressBar.setProgress((int) downloadedSize / 1024);// 设置进度条的已走刻度为已下载大小(KB)
					downloadedView.setText(((int) downloadedSize / 1024000) + "M/");// 为字节,除于1024转换为KB,除于1024000转换为M

					// For example, 1,310,720 of 5,242,880 bytes gives 0.25, which formatPercent
					// shows as "25%".
					double percent = downloadedSize / totalSize;

					percentView.setText(formatPercent(percent));

					break;

				case 2:
					dialogBuilder.setCancelable(true);// 设置弹出框可以按返回键退出
					// The dialog is dismissed and the toast shown only while it is still showing,
					// so there is no completion toast after the stop button has closed it.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						Toast.makeText(context, "文件下载完成", Toast.LENGTH_LONG)
								.show();
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private TextView titleView;
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Only type 1 sets up the prompt and its listeners, and only type 1 gets special back-key
	 * handling; any other value leaves the buttons without listeners.
	 */
	private int updateType = 0;
	
	protected  void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_view);
		checkNotice(false);
		initView();
		updateType = getIntent().getIntExtra("type", 0);
		if (updateType == 1) {
			String description = getIntent().getStringExtra("description");
			String isForce = getIntent().getStringExtra("mustupdate");
			if(TextUtils.isEmpty(description)){
				description = "有新版本是否需要升级？";
			}
			// "{n}" markers become line breaks, so "a{n}b" shows on two lines.
			description = description.replace("{n}", "\r\n");
			titleView.setText("更新提示");
			messageView.setText(description);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int state = Utility.isNetworkAvailable(context);
					
					if (state == 0) {// 没有网络
						showToast("网络无法连接");
						
					} else if (state == 1) {// wifi

						startDownload();

					} else {// 非wifi网络
						// On a network other than wifi, the download starts only if the user
						// confirms (result true); cancelling does nothing.
						CommonAlertDialog dialog = new CommonAlertDialog();
						dialog.show("",
								"您正在使用非wifi网络,继续下载吗?", "取消",
								"确认", new CommonAlertDialog.ResultCallback() {

									@Override
									public void onCallBack(boolean result) {
										if (result) {
											startDownload();
										}
									}
								}, context);
					}
				}
			});

			// On a forced update the cancel button leaves the app instead of just closing the
			// prompt.
			if ("1".equals(isForce)) {
				cancelButton.setText("关闭");
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Declining a forced update ends the session: clear the update flag,
						// release the app, pop the other screens, mark the user logged out and
						// finish.
						Save.putUpdatestate(context, false);
						QIhuaAPP.getInstance().logoutAndRelease();
						ScreenManager.getScreenManager().popAllActivityExceptOne(null);
						Save.setLoginState(getApplicationContext(), false);
						finish();
					}
				});
			}else{
				cancelButton.setText("取消");
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Save.putUpdatestate(context, false);
						finish();
					}
				});
			}

		}
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.tv_title);
		messageView = (TextView) findViewById(R.id.tv_message);
		cancelButton = (Button) findViewById(R.id.bt_cancle);
		okButton = (Button) findViewById(R.id.bt_ok);
		// Lets a long description scroll inside the message view.
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	private void startDownload() {
		// Clears the stored update flag as soon as the download starts, as both cancel paths do.
		Save.putUpdatestate(context, false);
		
		// 显示更新进度对话条，跟显示系统对话框一样，转为更新窗口
		View updateView = LayoutInflater.from(context).inflate(R.layout.update_view, null);
		percentView = (TextView) updateView.findViewById(R.id.textView);
		progressBar = (ProgressBar) updateView.findViewById(R.id.update_bar);
		downloadedView = (TextView) updateView.findViewById(R.id.update_data);
		totalSizeView = (TextView) updateView.findViewById(R.id.update_data2);
		stopButton = (Button) updateView.findViewById(R.id.button);
		// The builder must exist before downloadApk, which creates the progress dialog from it.
		dialogBuilder = new AlertDialog.Builder(context);
		progressBar.setIndeterminate(false);
		dialogBuilder.setView(updateView);// 对话框中进度条界面
		dialogBuilder.setCancelable(false);// 设置弹出框不可以按back退出
		// 关闭更新进度条对话框
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			Toast.makeText(context, "文件下载完成", Toast.LENGTH_LONG).show();
		}
		// 先判断手机是否有SD卡且空间足够
		String downLoad=getIntent().getStringExtra("url");
		// External storage is used (type 1) when it is mounted and reports space; otherwise
		// internal storage is used (type 2); if neither check passes, no dialog is shown and
		// nothing downloads.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& StorageSpace.hasSpaceFor(Environment
					.getExternalStorageDirectory() + "qihua.apk")) {// 下载到SD卡
			downloadApk(downLoad, 1);
		} else if (StorageSpace.hasSpaceFor(Environment.getDataDirectory()
			+ "qihua.apk")) {
			// 手机内存空间足够时，就放到手机上
					downloadApk(downLoad,
						2);
		}
		

	}
	

	/**
	 * The dialog is shown on the calling main thread before the worker starts; intDownTpye 1
	 * writes to the root of external storage and 2 writes to the app's private files.
	 */
	private void downloadApk(final String strPath, final int intDownTpye) {
		// 等待更新对话框
		progressDialog = dialogBuilder.create();
		progressDialog.show();

		new Thread() {// 新开一个线程来下载文件
			@Override
			public void run() {
				httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(strPath);// 创建GET请求
				HttpResponse httpResponse;
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;// 用于写入文件
				try {
					httpResponse = httpClient.execute(httpGet);// 得到服务器的响应
					HttpEntity httpEntity = httpResponse.getEntity();
					// HttpEntity reports a negative length when the server sends none; then only
					// message 0 is sent and the per-chunk progress at the guard below is skipped.
					totalSize = httpEntity.getContentLength();// 得到服务器返回的文件大小
					inputStream = httpEntity.getContent();// 获取服务器返回的输入流
					if (inputStream != null) {
						if (intDownTpye == 1) {// 手机上有SD卡，则链接SD卡,新建文件
							apkFile = new File(Environment
									.getExternalStorageDirectory(),
									"qihua.apk");
							// 创建文件输出流
							fileOutputStream = new FileOutputStream(apkFile);
						} else if (intDownTpye == 2) {// 手机上没有SD卡,则直接放到手机上
							// getFileStreamPath returns the File that openFileOutput writes under
							// the same name, so apkFile.getPath() later points at the downloaded
							// data.
							apkFile = context.getFileStreamPath("qihua.apk");
							fileOutputStream = context.openFileOutput(
									"qihua.apk",
									Context.MODE_PRIVATE);
							// Private files are made readable by all so that the package
							// installer, another app, can open the APK.
							apkFile.setReadable(true, false);
						}

						byte[] temp = new byte[1024];// 设置缓存区
						int i = 0;
						// Sent before the loop so the bar's maximum is set before any progress
						// arrives.
						notifyHandler(0);
						downloadedSize = 0;// 初始化已下载的文件大小
						// Reads up to 1024 bytes per pass and posts one progress message per
						// chunk, until read returns -1 at end of stream.
						while ((i = inputStream.read(temp)) != -1) {// 把数据读到字节数组中
							fileOutputStream.write(temp, 0, i);// 把数据写到下载到的文件中
							downloadedSize += i;// 读到字节数组中，已下载文件增加，（数字表示增加大小即为目前已下载的准确大小）
							if (totalSize > 0) {
								notifyHandler(1);
							}
						}
					}
					// The stream is null when the response had no content or intDownTpye was
					// neither 1 nor 2; in that case no install follows.
					if (fileOutputStream != null) {
						fileOutputStream.flush();// 写入数据
						fileOutputStream.close();// 写完关闭
						onDownloadFinished();// 下载完成
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Failures are reported on the main thread; the toast appears only if the
					// dialog is still showing, so after the stop button there is no failure toast.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
								Toast.makeText(context, "文件下载失败", Toast.LENGTH_LONG).show();
							}
						}
					});
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Stop closes the dialog and shuts down the client's connection manager, which cuts off
		// the download stream the worker is reading.
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();// 关闭下载进度条
				httpClient.getConnectionManager().shutdown();
			}
		});
	}

	private void onDownloadFinished() {
		// Runs on the main thread; notifyHandler(2) only enqueues the message, so the installer
		// intent is started in this runnable before message 2 dismisses the dialog.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyHandler(2);
				installApk(apkFile.getPath());// 安装apk文件,传递文件路径，作参数
			}
		});

	}

	/**
	 * 安装应用程序
	 *
	 */
	protected void installApk(String filePath) {
		Intent intent = new Intent();
		// A VIEW intent on a file URI with the APK MIME type opens the system package installer
		// for that file.
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	

	/**
	 * 下载百分比格式化方法
	 */
	private String formatPercent(double percent) {
		// The percent format multiplies by 100 and has no fraction digits by default, so 0.256 is
		// shown as "26%".
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMaximumIntegerDigits(5); // 控制最大整数的长度
		numberFormat.setMinimumFractionDigits(0); // 最少小数位数为0
		return numberFormat.format(percent); // 将double格式化为百分比
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only for update prompts: on a forced update it logs out and finishes
		// as the cancel button does, and super runs in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && updateType == 1) {
			String isForce = getIntent().getStringExtra("mustupdate");
			if ("1".equals(isForce)) {
				QIhuaAPP.getInstance().logoutAndRelease();
				ScreenManager.getScreenManager().popAllActivityExceptOne(null);
				Save.setLoginState(getApplicationContext(), false);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void notifyHandler(int msgWhat) {
		// Carries only a code in what; the handler reads the size values from the shared fields.
		Message msg = new Message();
		msg.what = msgWhat;
		handler.sendMessage(msg);

	}

}
