/*
 * Application object that holds process-wide session state. onCreate starts the native layer,
 * image loading and crash handling, and later code reaches it through static getInstance for the
 * user identity, the image server prefix, the company name and a lazily built database helper. The
 * user id and account come from the native layer while its loginStateFinsh flag is 1, and from
 * saved settings otherwise. kickOut, forceLogout and showLoginForbidden release the native
 * connection on a worker thread, then post back to the main thread to reopen MainActivity and
 * close other screens. clearSession drops cached session fields so the next login rebuilds them.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dao.ApprovalDao;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.Receiver1;
import com.ixvivik.qihua.service.Receiver2;
import com.ixvivik.qihua.service.Service2;
import com.ixvivik.qihua.setting.gesturelock.GestureLockManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MyCrashHandler;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.yxt.daemon.BaseApplication;
import com.yxt.daemon.DaemonConfigurations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QIhuaAPP extends BaseApplication {
	private static UserInfor userInfor;
	/**
	 * Set in onCreate; every static helper here dereferences it, so none of them may run before
	 * the application has been created.
	 */
	private static QIhuaAPP instance = null;
	// 图片服务器地址
	public static String imageUrlPrefix = "";
	public static String loginStateText = "";
	public static boolean loginDisabled = false;
	public static String fileServerUrl = "";
	// 普通图片配置
	public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
			.showImageOnLoading(R.drawable.qihua_app_icon).showImageForEmptyUri(R.drawable.qihua_app_icon).showImageOnFail(R.drawable.qihua_app_icon)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

	/**
	 * Activities keyed by name; registering a second activity under the same name replaces the
	 * earlier entry without finishing it.
	 */
	private static Map<String, Activity> activityMap = new HashMap<>();

	/**
	 * Built on the first getDatabaseHelper call and reset to null by clearSession, so the next
	 * session opens the database named by the DB name saved at that time.
	 */
	private ApprovalDao dbHelper;
	/**
	 * Bound to the looper of the thread that constructs the application, which on Android is the
	 * main thread; logoutAndRestart posts its UI step through it.
	 */
	public Handler mainHandler = new Handler();

	public QIhuaAPP() {
		super(false);
	}

	@Override
	public void onCreate() {
		Constent.init(this);
		QihuaJni.getInstance(this);
		// Assigned before super.onCreate, so code the base class runs during onCreate can already
		// reach getInstance.
		instance = this;
		MobclickAgent.updateOnlineConfig(this);
		ViewTarget.setTagId(R.id.glide_tag);
		super.onCreate();
		initImageLoader(getApplicationContext());
		MyCrashHandler myCrashHandler = MyCrashHandler.getInstance();
		myCrashHandler.init(getApplicationContext());
		// Replaces the default uncaught exception handler for all threads with the crash handler
		// initialised just above.
		Thread.setDefaultUncaughtExceptionHandler(myCrashHandler);
		// 启用电话状态广播接收器
		getPackageManager().setComponentEnabledSetting(new ComponentName(getInstance(), "com.ixvivik.qihua.service.PhoneStatReceiver"),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
	}

	public static String getImageUrl(String userID) {
		if (imageUrlPrefix == null || imageUrlPrefix.length() < 10) {
			String severAddress=instance.getQihuaJni().GetFileServer(userID+"");
			imageUrlPrefix="http://"+severAddress;
			if(imageUrlPrefix.length()>=10){
				Save.setImageUrlPre(instance, severAddress);
			}

		}

		if (imageUrlPrefix == null || imageUrlPrefix.length() < 10) {
			// 找不到就去上次缓存的服务器地址
			imageUrlPrefix = "http://" + Save.getImageUrlPre(instance);
		}
		return imageUrlPrefix;

	}

	public static void initImageLoader(Context context) {
		// Uses the library's default configuration; displayOptions above is a separate per-display
		// setting and is not part of it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	private final DataManager dataManager = new DataManager();

	public DataManager getDataManager() {
		return dataManager;
	}

	/**
	 * Lookups by server id used when routing notification taps. refresh binds it to the database
	 * helper of the current session.
	 */
	public class DataManager {
		private ApprovalDao dao;

		/**
		 * Rebinds to whatever helper getDatabaseHelper returns now, which is a new one if
		 * clearSession has run since the last bind.
		 */
		public void refresh() {
			dao = getDatabaseHelper();
		}

		/**
		 * Binds lazily on the first lookup, so callers need not call refresh before querying.
		 */
		private ApprovalDao dao() {
			if (dao == null) {
				refresh();
			}
			return dao;
		}

		public Notice getNoticeById(int servId) {
			return dao().getNoticeByServId(servId);
		}

		public TelNotice getTelNoticeById(int servId) {
			return dao().getNoticeByServId2(servId);
		}
	}

	public QihuaJni getQihuaJni() {
		return QihuaJni.getInstance(getInstance());
	}


	/**
	 * Looks the user up by account first and, if no row matches, by login user id; returns null if
	 * both lookups miss.
	 */
	public static UserInfor getCurrentUser(Context context) {
		UserInfor infor = null;
		infor = getInstance().getDatabaseHelper().getUserByAccount(getUserAccount(context));
		if (infor == null) {
			infor = getInstance().getDatabaseHelper().getUserById(getLoginUserId());
		}
		return infor;
	}

	/**
	 * While loginStateFinsh is 1 the live JNI value is used; otherwise the last saved value is
	 * used. Not named getUserId: the platform's Context has an instance getUserId() that a static
	 * method of that name would clash with.
	 */
	public static int getLoginUserId() {
		int userId = 0;
		QihuaJni jni = instance.getQihuaJni();
		if (jni.loginStateFinsh == 1) {
			userId = jni.GetUserID();
		} else {
			userId = Save.getUserInforUid(jni.context);
		}

		return userId;
	}

	/**
	 * Uses the same live-or-saved choice as getLoginUserId. If that gives an empty account, the
	 * saved user name is looked up in the database and its account is used; otherwise the empty
	 * string is returned.
	 */
	public static String getUserAccount(Context context) {
		String account = "";
		QihuaJni jni = instance.getQihuaJni();
		if (jni.loginStateFinsh == 1) {
			account = jni.GetUserAccount();
		} else {
			account = Save.getUserInforAccount(context);
		}
		if(TextUtils.isEmpty(account)){
			String name=Save.getUserInforName(getInstance());
			UserInfor infor=getInstance().getDatabaseHelper().getUserByName(name);
			if(infor!=null)
				account=infor.Account;
		}
		return account;
	}

	/**
	 * Opened with the DB name saved at the moment of the first call after creation or
	 * clearSession.
	 */
	public ApprovalDao getDatabaseHelper() {
		if (dbHelper == null) {
			dbHelper = new ApprovalDao(getApplicationContext(), Save.getDBName(getApplicationContext()),QihuaJni.getInstance(this));
		}
		return dbHelper;
	}

	/**
	 * context is not read; the native wrapper of the application instance is returned.
	 */
	public static QihuaJni getJni(Context context) {
		return instance.getQihuaJni();
	}

	/**
	 * Emptied by clearSession, so entries do not carry over into the next session.
	 */
	public HashMap<String, MessageNotice> messageNotices = new HashMap<>();

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	public void showDeletedAccountToast() {
		ConUtil.showLongToast(this, "您的账号已经被管理员删除,请及时联系管理员!");
	}

	/**
	 * reason picks the toast: 1 means the account logged in on another device, 0 a changed
	 * password, 3 an expired service, and any other value logs out without a toast. MyService is
	 * stopped, and a loading dialog is shown if the current screen is a BaseActivity. The native
	 * release and session clearing then run on a worker thread.
	 */
	public void kickOut(final int reason) {
		Intent intent = new Intent(getApplicationContext(), MyService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().stopService(intent);
		Activity current = ScreenManager.getScreenManager().currentActivity();
		if (current != null && current instanceof BaseActivity) {
			((BaseActivity) current).showLoadingDialogWithListener("", true);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					QIhuaAPP.getInstance().logoutAndRelease();
					// This code runs on the worker thread, so the toast, the settings write and
					// startActivity are posted to a handler on the main looper.
					Handler mHandler = new Handler(Looper.getMainLooper());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Save.setLoginState(getApplicationContext(), false);
							if (reason == 1) {
								ConUtil.showLongToast(getApplicationContext(), "您的账号在其他设备上登录!");
							} else if (reason == 0) {
								ConUtil.showLongToast(getApplicationContext(), "密码改变，请重新登录!");
							} else if (reason == 3) {
								ConUtil.showLongToast(getApplicationContext(), "服务到期，请联系管理员!");
							}
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("isLogOut", true);
							startActivity(intent);
							// Runs after startActivity, so the new MainActivity has already been
							// requested when the tracked screens are popped.
							ScreenManager.getScreenManager().popAllActivityExceptOne(null);
						}
					});
				} catch (Exception e) {
					// If logoutAndRelease throws, the failure is only printed and the posted UI
					// step never runs.
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void forceLogout(String toast, String gestureId) {
		// Goes through logoutAndRestart with launchLock true and keeps the local gesture lock
		// data.
		logoutAndRestart(toast, true, false);
	}

	public void showLoginForbidden(int hasDeviceLock) {
		String toast = "";
		switch (hasDeviceLock) {
			case 0:
				toast = "该账号禁止在此设备上登录";
				break;
			case 1:
				toast = "该账号禁止在此设备上登录";
				break;
			case 2:
				toast = "该账号禁止在此设备上登录";
				break;
		}
		// Codes 0 and 2 clear the local gesture lock data and 1 keeps it; a value outside 0 to 2
		// leaves the toast empty.
		boolean clearGesture = hasDeviceLock == 0 || hasDeviceLock == 2;
		logoutAndRestart(toast, true, clearGesture);
	}

	/**
	 * The login flag and saved password are cleared on the calling thread, and the native
	 * connection is then released on a worker thread. The UI step runs only if the screen current
	 * at call time is a BaseActivity. With launchLock false it pops all tracked screens. With true
	 * it opens MainActivity with isLock set and pops every screen except MainActivity.
	 */
	private void logoutAndRestart(String toast, final boolean launchLock, boolean clearGestureLock) {
		ConUtil.showLongToast(getApplicationContext(), toast);
		final Activity current = ScreenManager.getScreenManager().currentActivity();
		Save.setLoginState(getApplicationContext(), false);
		if (current instanceof BaseActivity) {
			((BaseActivity) current).showLoadingDialogWithListener("", true);
		}
		// With an empty saved password, StartPageActivity.checkLogin skips auto-login on the next
		// start and opens MainActivity directly.
		Save.putUserInforPw(this, "");

		new Thread(new Runnable() {
			@Override
			public void run() {
				QihuaJni.getInstance(QIhuaAPP.getInstance()).releaseJniConnect();
				if (current instanceof BaseActivity) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != current) {
								if (!launchLock) {
									ScreenManager.getScreenManager().popAllActivityExceptOne(null);
								} else {
									Intent intent = new Intent(current, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("isLock", true);
									current.startActivity(intent);
									ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
								}
							}
						}
					});
				}

			}
		}).start();
		// Runs on the calling thread right after the worker starts, so it does not wait for the
		// native release to finish.
		if (clearGestureLock) {
			GestureLockManager.clearLocalData();
		}
	}

	public static QIhuaAPP getInstance() {
		return instance;
	}

	public void logoutAndRelease() {
		QihuaJni.getInstance(this).releaseJniConnect();
		// The native connection is released before the session caches are dropped.
		clearSession();
	}

	/**
	 * The company name is emptied in settings and set to null in memory, so getCorporateName
	 * queries the native layer again. With dbHelper null, getDatabaseHelper opens the database of
	 * whichever account logs in next.
	 */
	public void clearSession() {
		Save.setCorporateName(instance, "");
		messageNotices.clear();
		// popups waiting from this session must not show in the next one
		ScreenPopupManager.getInstance().release();
		userInfor = null;
		corporateName = null;
		if (dbHelper != null) {
			dbHelper = null;
		}
	}

	public String corporateName = "";

	/**
	 * Tries the native display name, then the native company name. If both are empty it uses the
	 * last saved name; otherwise it saves the name found. The null set by clearSession counts as
	 * empty. Example: display "" and company "X" gives "X", which is cached and saved.
	 */
	public String getCorporateName() {
		if (TextUtils.isEmpty(corporateName)) {
			String name = instance.getQihuaJni().GetCompDiaplay();
			String compName = instance.getQihuaJni().GetCompName();
			if (TextUtils.isEmpty(name)) {
				name = compName;
			}
			if (!TextUtils.isEmpty(name)) {
				corporateName = name;
			}
			if (TextUtils.isEmpty(corporateName)) {
				corporateName = Save.getCorporateName(instance);
			} else {
				Save.setCorporateName(instance, name);
			}
		}
		return corporateName;
	}

	/**
	 * 获取数据库文件路径
	 */
	public static String getDbFilePath(String dbName) {
		String path = "";
		try {
			// Opens the named private database, creating the file if it is absent, only to read
			// its path, then closes it; an SQLiteException yields the empty string.
			SQLiteDatabase sqLiteDatabase = instance.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
			path = sqLiteDatabase.getPath();
			sqLiteDatabase.close();
			String path1 = getInstance().getDatabasePath(dbName).getAbsolutePath();

		} catch (SQLiteException e) {
			path = "";
		}

		return path;
	}

	public static void registerActivity(Activity activity, String activityName) {
		activityMap.put(activityName, activity);
	}

	/**
	 * Finishes and removes every registered activity whose name does not equal exceptActivity; a
	 * null exceptActivity, or a null key, never matches, so those activities are finished too.
	 */
	public static void finishAllActivities(String exceptActivity) {
		Iterator<String> iterator = activityMap.keySet().iterator();
		while (iterator.hasNext()) {
			String acName = iterator.next();
			if (acName != null && acName.equals(exceptActivity)) {
				continue;
			}
			Activity activity = activityMap.get(acName);
			activity.finish();
			// Removing through the iterator drops finished entries while looping without a
			// ConcurrentModificationException.
			iterator.remove();
		}
	}

	@Override
	public void attachBaseContextByDaemon(Context context) {
		super.attachBaseContextByDaemon(context);
		// Installs MultiDex after the base class has attached the context.
		MultiDex.install(this);

	}

	@Override
	protected DaemonConfigurations getDaemonConfigurations() {

		// The main package process runs MyService with Receiver1, and the :daemonprocess process
		// runs Service2 with Receiver2; the listener's three callbacks do nothing.
		DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
				"com.ixvivik.qihua",
				MyService.class.getCanonicalName(),
				Receiver1.class.getCanonicalName());
		DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
				"com.ixvivik.qihua:daemonprocess",
				Service2.class.getCanonicalName(),
				Receiver2.class.getCanonicalName());
		DaemonConfigurations.DaemonListener listener = new QIhuaAPP.DaemonListenerImpl();

		return new DaemonConfigurations(configuration1, configuration2, listener);
	}
	public String getAppDataDir() {
		// The parent of the files directory, which is the app's private data directory, with a
		// trailing slash added.
		return getFilesDir().getParent() + "/";
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		MLog.i("tag", "onTrimMemory:"+level);
		// Clears the image loader's memory cache at every trim level, including the mild ones.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	class DaemonListenerImpl implements DaemonConfigurations.DaemonListener {

		@Override
		public void onPersistentStart(Context context) {
		}

		@Override
		public void onDaemonAssistantStart(Context context) {
		}

		@Override
		public void onWatchDaemonDaed() {
		}
	}
}
