/*
 * Singleton uncaught-exception handler that logs the stack trace to logcat and, once init has set
 * a Context, to LogWriter.printErr. It then hands the exception to the handler that was the
 * default when init ran, or kills the process if there was none. init only records that earlier
 * handler, so it has to run before this object is registered as the default.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常堆栈写入日志文件（LogWriter.printErr），再交给系统原来的处理器。
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler instance;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// If init runs again after this object is the default, it must not record itself.
		// Delegating to itself would recurse without end.
		if (current != this) {
			defaultHandler = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));
			MLog.i("MyCrashHandler", writer.toString());
			if (context != null) {
				LogWriter.getInstance(context).printErr(writer.toString());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			// With no earlier handler, the process is killed and the VM exits with status 1 so it
			// does not keep running after the crash.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
}
