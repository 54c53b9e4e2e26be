/*
 * Singleton list of live activities in the order they were pushed, with the most recent last.
 * Methods that finish activities first copy the list under the lock and then finish each one
 * outside it. finishAndRemove takes an activity off the list at once instead of waiting for its
 * onDestroy to pop it.
 */
package com.ixvivik.qihua.utils;

import android.app.Activity;

import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内Activity栈管理。BaseActivity/BaseNewActivity在onCreate时入栈、onDestroy时出栈；
 * 其它页面按类结束Activity。也会在工作线程中调用，所以所有方法都是同步的。
 */
public class ScreenManager {

	private static ScreenManager instance;

	private final List<Activity> activityStack = new ArrayList<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/** 入栈 */
	public synchronized void pushActivity(Activity activity) {
		// Duplicates are rejected, so an activity pushed twice is stored only once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 出栈（只移除，不结束；由onDestroy调用） */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/** 结束并移除某个类的所有Activity */
	public void popActivity(Class<?> cls) {
		// The loop runs over a copy because finishAndRemove removes entries from the live list,
		// which would break direct iteration.
		for (Activity activity : snapshot()) {
			// The class must match exactly; subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				finishAndRemove(activity);
			}
		}
	}

	/** 栈顶的Activity，栈为空时为null */
	public synchronized Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.get(activityStack.size() - 1);
	}

	/** 栈中最近加入的该类Activity，没有时为null */
	public synchronized Activity getActivity(Class<?> cls) {
		// The search goes from the top down, so the most recently pushed instance wins.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/** 结束除cls之外的所有Activity；cls为null时全部结束 */
	public void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : snapshot()) {
			// With a null cls nothing is skipped, and every activity is finished.
			if (cls != null && activity.getClass().equals(cls)) {
				continue;
			}
			finishAndRemove(activity);
		}
	}

	/** 结束所有锁屏消息页面 */
	public void popAllScreenNoticeActivity() {
		popActivity(ScreenNoticeActivity.class);
	}

	/** 栈中是否有登录页面 */
	public boolean hasLoginActivity() {
		// Only an instance whose class is exactly MainActivity counts.
		return getActivity(MainActivity.class) != null;
	}

	/** 结束除登录页面外的所有Activity */
	public void popAllActivityExceptLoginActivity() {
		popAllActivityExceptOne(MainActivity.class);
	}

	private synchronized List<Activity> snapshot() {
		return new ArrayList<Activity>(activityStack);
	}

	private void finishAndRemove(Activity activity) {
		// finish is skipped for an activity that is already finishing, but the activity is still
		// taken off the list.
		if (!activity.isFinishing()) {
			activity.finish();
		}
		popActivity(activity);
	}
}
