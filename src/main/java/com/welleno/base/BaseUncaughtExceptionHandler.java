/*
 * Installs one shared instance as the process-wide default handler for uncaught exceptions. It
 * logs the thread, package name and stack trace, then passes the exception to the default handler
 * that was in place when init ran. init must come first, because uncaughtException reads the
 * context it stores.
 */
package com.welleno.base;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception and hands it on to the handler that was installed before.
 */
public class BaseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final BaseUncaughtExceptionHandler instance = new BaseUncaughtExceptionHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public static BaseUncaughtExceptionHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The check stops a second init from saving this handler as its own predecessor, which
		// would make it call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("BaseUncaughtException", "uncaught in " + thread.getName() + " of " + context.getPackageName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
