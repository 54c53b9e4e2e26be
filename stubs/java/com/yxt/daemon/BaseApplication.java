package com.yxt.daemon;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the keep-alive "daemon" library's Application base class (host service that can't
 * be had). It is a plain Application: attachBaseContext hands on to attachBaseContextByDaemon,
 * and no watcher process is started (startRun does nothing).
 */
public abstract class BaseApplication extends Application {

	private final boolean startAtAttach;

	public BaseApplication(boolean startAtAttach) {
		this.startAtAttach = startAtAttach;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		attachBaseContextByDaemon(base);
	}

	/** Hook called while the base context is attached. */
	public void attachBaseContextByDaemon(Context base) {
	}

	/** The processes, services and receivers the daemon would keep alive. */
	protected abstract DaemonConfigurations getDaemonConfigurations();

	/** Would start the daemon processes; the stand-in keeps no watcher process. */
	public void startRun(Context context, int type) {
	}
}
