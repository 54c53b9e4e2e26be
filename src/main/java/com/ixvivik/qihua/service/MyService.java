/*
 * Runs as a long-lived foreground service that starts the native messaging session, logs in with
 * saved credentials, and turns native callbacks into app broadcasts, dialogs and stored state.
 * onCreate posts the foreground notification and registers this service as a callback on the
 * shared QihuaJni instance. It also listens for screen-off and user-present broadcasts and rescans
 * storage volumes for documents on a worker thread. onStartCommand reads the "sync" extra and
 * hands it to startJniSession, which initialises the native layer once and logs in on a background
 * thread when a user is saved as logged in. HanderRecvMsg then dispatches each native event by
 * method id, mostly only while the saved login state is true, and onDestroy undoes the
 * registrations and starts the service again.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.storage.StorageManager;

import com.huawei.push.HuaweiPushUtil;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dialog2.GroupNoticeDialog;
import com.ixvivik.qihua.dao.FileDbHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyService extends Service implements CommonCallBack {
	/**
	 * Created lazily on the first foreground group notice and reused afterwards; later notices
	 * replace its data through setData instead of creating another dialog.
	 */
	private GroupNoticeDialog messageDialog;
	private Handler handler = new Handler();
	String info = "";
	/** The screen's state, which the notices read to open the lock-screen list: off locks it, unlocking clears it. */
	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PreferenceHelper.putBoolean("isScreenLocked", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// The notification is posted before the native layer and receivers are set up, so the
		// service is already in the foreground while that work runs.
		showForegroundNotification();
		// This branch only logs whether the native layer was already initialised; the rest of
		// onCreate does the same in both cases.
		if(QihuaJni.isJniInit()){
			System.out.println("service_onCreate1");
		}else {
			System.out.println("service_onCreate2");
		}
		System.out.println("service_onCreate");
		// From here until onDestroy removes it, HanderRecvMsg receives every native event
		// delivered to the shared QihuaJni instance.
		QihuaJni.getInstance(QIhuaAPP.getInstance()).addCallback(MyService.this);
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screen.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, screen);
		// The scan walks whole storage volumes and writes the database, so it runs off the main
		// thread.
		new Thread(){
			@Override
			public void run() {
				scanStorageDocuments();
			}
		}.start();
	}

	/**
	 * Rebuilds the document table from the shared documents found on every readable storage
	 * volume. Matches are collected into a list first, and the stored rows are deleted and
	 * replaced only after all volumes are searched. The method is synchronized, so two scans
	 * cannot interleave their delete and insert. It returns without touching the table below
	 * Honeycomb, or on release "5.0.1" as soon as a readable volume is found.
	 */
	public synchronized void scanStorageDocuments() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		// 1.扫描已存在数据库的要删除
		ArrayList<Document> docs = new ArrayList<Document>();
		try {
			StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is not part of the public StorageManager API, so it is looked up by
			// reflection. If the lookup or the call fails, the catch below skips the database
			// rewrite and the old rows stay.
			String[] paths = (String[]) sm.getClass()
					.getMethod("getVolumePaths").invoke(sm);
			for (int i = 0; i < paths.length; i++) {
				File externalStore = new File(paths[i]);
				// Listed volumes that are missing, unreadable or not directories are skipped
				// rather than searched.
				if (externalStore.canRead() && externalStore.exists()
						&& externalStore.isDirectory()) {
					if(Build.VERSION.RELEASE.equals("5.0.1")){
						return;
					}
					FileUtils.searchShareDocumentFile(externalStore, docs);
				}
			}

			// An empty result still clears the table, because deleteAll runs regardless of how
			// many documents were found.
			FileDbHelper fileDbHelper = new FileDbHelper(this);
			fileDbHelper.deleteAll();
			fileDbHelper.insertAll(docs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.i("yyy", "################# 启动 alarm clock");
		int startmode = 0;
		if (intent != null) {
			startmode = intent.getIntExtra("sync", 0);
		}
		startJniSession(startmode);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Acts only when the native layer is not yet initialised in this process; otherwise it just
	 * logs. After initialising, it reads the saved user name and password, treating null as empty,
	 * and logs in only if the name is non-empty. LoginToServer runs on a new thread, so the
	 * caller's thread does not wait for the login.
	 */
	public void startJniSession(int startmode) {
		if (!QihuaJni.isJniInit()) {
			MLog.i("yyy", "################ start jni");
			QihuaJni.getInstance(QIhuaAPP.getInstance());
			QihuaJni.InitJni(this);
			if (Save.isLogged(getApplicationContext())) {
				String user = Save.getUserInforName(getApplicationContext());
				String pwd = Save.getUserInforPw(getApplicationContext());

				if (user == null)
					user = "";
				if (pwd == null)
					pwd = "";
				if (user.length() > 0) {
					MLog.i("yyy", "################ login to server123");
					// The start mode is set before the login thread is started, so LoginToServer
					// sees it.
					if (startmode == 1) {
						QihuaJni.getInstance(QIhuaAPP.getInstance()).SetStartMode(1);
					}
					final String pname = user;
					final String ppw = pwd;
					new Thread(new Runnable() {
						@Override
						public void run() {
							QihuaJni.getInstance(QIhuaAPP.getInstance()).LoginToServer(pname,
									ppw);
						}
					}).start();
				}
			}
		} else {
			MLog.i("yyy", "################ not start jni");
		}
	}

	@Override
	public void HanderRecvMsg(int method, int error_code, int dialog_id,
			String agr1, String agr2, String agr3) {
		MLog.i("aaa", "HanderRecvMsg methodid = " + method + " status= "
				+ error_code + " dialogid= " + dialog_id + " arg1==" + agr1
				+ " arg2== " + agr2 + " arg3==  " + agr3);

		// 重置消息类型
		if (100019 == method) {
			DebugUtils.writeResetMessage(dialog_id, error_code, agr1, agr2,
					agr3);
		}
		// For 100006, agr1 carries the server version and agr3 is an encoded argument string from
		// which "mustupdate" and "url1" are decoded.
		if (100006 == method) {
			if (agr1 != null && agr1.length() > 0) {
				Save.putServerVersion(MyService.this, agr1);
			}
			String mustUpgrade = QIhuaAPP.getInstance().getQihuaJni().DecodeArgument(agr3, "mustupdate");

			// 1强制更新
			if ("0".equals(mustUpgrade) || "1".equals(mustUpgrade)) {
				Save.putUpdatestate(MyService.this, true);
				if (isAppInForeground()) {
					String url = QihuaJni.getInstance(QIhuaAPP.getInstance())
							.DecodeArgument(agr3, "url1");
					Intent i = new Intent(MyService.this,
							MDownloadService.class);
					i.setAction("com.ixvivik.qihua.action.ACTION_APP_UPDATE");
					i.putExtra("url", url);
					i.putExtra("mustupdate", mustUpgrade);
					i.putExtra("description", agr2);
					startService(i);
				} else {

					if ("1".equals(mustUpgrade)) {
						QIhuaAPP.getInstance().logoutAndRelease();
						ScreenManager.getScreenManager()
								.popAllActivityExceptOne(null);
						Save.setLoginState(getApplicationContext(), false);
					} 
				}
			}
		}
		if (Save.isLogged(getApplicationContext())) {
			switch (method) {
			// Each of these cases maps a method id to a type code, for example 100004 to 10086,
			// 100014 to 10087 and 100020 to 7. Cases 100026, 100030 and 100033 put agr1 under the
			// "arg3" key, and the others put agr3.
			case 100004: {
				MLog.i("mmm", "=========dialogid3==  " + dialog_id);
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 10086);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100014: {
				MLog.i("mmm", "=========dialogid4==  " + dialog_id);
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 10087);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100020: {
				MLog.i("mmm", "=========dialogid4==  " + dialog_id);
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 7);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100021: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 8);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100025: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 11);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100026: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 9);
				intent.putExtra("arg3", agr1);
				sendBroadcast(intent);
				break;
			}
			case 100029: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 12);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100030: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 13);
				intent.putExtra("arg3", agr1);
				sendBroadcast(intent);
				break;
			}
			case 100032: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 14);
				intent.putExtra("arg3", agr3);
				sendBroadcast(intent);
				break;
			}
			case 100033: {
				Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialog_id);
				intent.putExtra("type", 15);
				intent.putExtra("arg3", agr1);
				sendBroadcast(intent);
				break;
			}
			case 100203:
				MLog.i("mmm", "=========dialogid2==  " + dialog_id);
				// A chat notice is broadcast only when no chat screen is open and the dialog id is
				// non-zero.
				if (Save.isChatting(getApplicationContext()) == false && dialog_id != 0) {
					Intent intenttest = new Intent(
							"com.ixvivik.qihua.norification.receiver");
					intenttest.putExtra("ID", dialog_id);
					intenttest.putExtra("type", 1);
					intenttest.putExtra("arg3", agr3);
					sendBroadcast(intenttest);
				}
				break;
			case 100302:
			case 100304:
			case 100306:
				// In the foreground, group notices appear as the shared dialog, and any exception
				// from showing it is caught and printed. In the background, they go as a text
				// message to the group-notice receiver.
				if (Utility.isRunningForeground(this)) {
					try {
						if (messageDialog == null) {
							messageDialog = new GroupNoticeDialog(this, method, error_code, dialog_id, agr1, agr2, agr3);
							messageDialog.show();
						} else {
							messageDialog.setData(this, method, error_code, dialog_id, agr1, agr2, agr3);
							messageDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					Intent groudintent = new Intent(
							"com.ixvivik.qihua.norification.groupnotice_receiver");
					switch (method) {
						case 100302:
							groudintent.putExtra("msg", agr2 + "\u7f07\u3087\u7c8d\u5bb8\u8336\ue766\u7f07\u3084\u5bcc\u7459\uff46\u668e");
							sendBroadcast(groudintent);
							break;
						case 100304:
							groudintent.putExtra("msg", agr2 + "\u7f07\u3084\u5bcc\u5bb8\u53c9\u59b8\u93b4\u6220\u0429\u95c4\u3087\u5162\u7f01\ufffd");
							sendBroadcast(groudintent);
							break;
						case 100306:
							// For 100306, agr1 is looked up as a group account and agr2 as a user
							// account, and agr3 "1" selects the first of two texts. If either
							// lookup returns null, only the text is sent. Otherwise the text is
							// prefixed with the user's name and followed by the group name.
							try {
								ChatGroup chatgroup = QIhuaAPP.getInstance().getDatabaseHelper().getChatGroupByAccount(agr1);
								UserInfor userinfor = QIhuaAPP.getInstance().getDatabaseHelper().getUserByAccount(agr2);
								if (chatgroup == null || userinfor == null) {
									String msg = "1".equals(agr3) ? "\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d" : "\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d";
									groudintent.putExtra("msg", msg);
									sendBroadcast(groudintent);
								} else {
									String msg = "1".equals(agr3) ? "\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d" : "\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d";
									groudintent.putExtra("msg", userinfor.Name + msg + chatgroup.Groupname);
									sendBroadcast(groudintent);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
				}
				break;
			case 200002:
				// Push setup and loginStateFinsh = 1 happen only on a successful login (error_code 0 or 11).
				if (error_code == 0 || error_code == 11) {
					HuaweiPushUtil instance = HuaweiPushUtil.getInstance();
					instance.init(getApplicationContext());
					instance.setTags(QIhuaAPP.getInstance(), QihuaJni.getInstance(QIhuaAPP.getInstance()));
					QihuaJni.getInstance(QIhuaAPP.getInstance()).loginStateFinsh = 1;
				}
				break;
			case 200004:
				// agr1 is parsed as the message id and agr2 as the count. A non-numeric value
				// stays 0, which suppresses the broadcast because both must be positive. For
				// example, agr1 "42" and agr2 "3" send type 2 with msg_id 42 and msg_count 3.
				if (Save.isChatting(getApplicationContext()) == false) {
					int chatCount = 0;
					int id = 0;
					try {
						chatCount = Integer.parseInt(agr2);
					} catch (Exception e) {
					}
					try {
						id = Integer.parseInt(agr1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (chatCount > 0 && id > 0) {
						Intent intentx = new Intent(
								"com.ixvivik.qihua.norification.receiver");
						intentx.putExtra("type", 2);
						intentx.putExtra("ID", dialog_id);
						intentx.putExtra("msg_id", id);
						intentx.putExtra("msg_count", chatCount);
						sendBroadcast(intentx);
					}
				}
				break;
			case 200015:
			case 200600:
			case 200620:
			case 200700:
			case 200800:
				// These ids only tell the screen popup list to refresh, with code 1002.
				ScreenPopupManager.getInstance().notifyDataSetChanged(1002);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		try {
			QihuaJni.getInstance(QIhuaAPP.getInstance()).removeCallBack(MyService.this);
			unregisterReceiver(screenReceiver);
			hideForegroundNotification();

			MLog.i("yyy", "#####Service on destroy");

			Intent intent = new Intent();
			intent.setClass(this, MyService.class);
			intent.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
			startService(intent);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 判断当期应用是否在前台
	 */
	public boolean isAppInForeground() {
		if(DebugUtils.FROM_DEBUG_TOOL){
			return true;
		}
		String packageName;
		ActivityManager activityManager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo == null || tasksInfo.isEmpty()) {
			return false;
		}
		packageName = tasksInfo.get(0).topActivity.getPackageName();
		if (getPackageName().equals(packageName)) {
			return true;
		}
		return false;
	}


	// ----------------------------------------------
	// / Foreground service stuff
	// ----------------------------------------------
	public void showForegroundNotification() {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);
		Notification.Builder mBuilder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.btn_default)
				.setTicker("Main Service").setContentTitle("Main")
				.setContentText("Main Service")
				.setContentIntent(contentIntent).setNumber(1);
		Notification notifi = mBuilder.getNotification();
		notifi.flags |= Notification.FLAG_AUTO_CANCEL;
		startForeground(Integer.MAX_VALUE, notifi);
	}

	public void hideForegroundNotification() {
		stopForeground(true);
	}
	// ----------------------------------------------


}
