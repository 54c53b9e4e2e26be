/*
 * Keeps MyService alive. On creation it replaces any earlier alarm with a repeating one that sends
 * a keep-alive action to MyService every two minutes. On each start request it checks the
 * running-service list and starts MyService when it is absent. On destroy it asks to be started
 * again, and START_STICKY asks the system to recreate it after it is killed.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivik.qihua.utils.MLog;

import java.util.List;

public class DaemonService  extends Service {
	private boolean alarmScheduled = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Cancelling first clears an alarm left by an earlier instance, because the PendingIntent
		// matches on the same class, action and request code.
		cancelAlarm();
		scheduleAlarm();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, Service.START_STICKY, startId);
		return START_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// This compares the fully qualified class name as a string, so it must change if MyService
		// is moved or renamed.
		boolean isServiceRun = isServiceRunning(DaemonService.this,
				"com.ixvivik.qihua.service.MyService");
		if (!isServiceRun) {
			MLog.i("ddddd","demo start service");
			Intent i = new Intent();
			i.setClass(this, MyService.class);
			i.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
			startService(i);
		}
	}

	@Override
	public void onDestroy() {
		// A restart request is sent from onDestroy, and any exception is swallowed so the destroy
		// still completes.
		try{
			Intent i = new Intent();
			i.setClass(this, DaemonService.class);
			i.setAction("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE");
			startService(i);
		} catch(Exception e){

		}
		super.onDestroy();

	}
	private void scheduleAlarm() {
		// 避免重复注册
		if (alarmScheduled) {
			return;
		}
		alarmScheduled = true;
		Intent intent = new Intent();
		intent.setClass(this, MyService.class);
		intent.setAction("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		// 每两分钟唤醒一次 MyService
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		// The first trigger is 2 * 60 * 1000 = 120000 ms after now, then it repeats every 120000
		// ms; RTC_WAKEUP wakes the device for it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2 * 60 * 1000,
				2 * 60 * 1000, pendingIntent);
	}

	private void cancelAlarm() {
		alarmScheduled = false;
		Intent intent = new Intent();
		intent.setClass(this, MyService.class);
		intent.setAction("com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE");
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public boolean isServiceRunning(Context mContext, String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(40);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString()
					.equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;

	}
}
