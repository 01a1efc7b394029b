/*
 * Lazily created single logger whose methods pass straight on to android.util.Log under one fixed
 * tag.
 */
package com.mob.analysdk.request;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under the tag "AnalySDK".
 */
public class Logger {
	private static final String TAG = "AnalySDK";
	private static Logger instance;

	public static synchronized void init() {
		if (instance == null) {
			instance = new Logger();
		}
	}

	public static Logger getInstance() {
		// Runs the synchronized init on every call, so the first caller on any thread creates the
		// instance.
		init();
		return instance;
	}

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void d(String where, String msg) {
		// where is joined to msg with no separator between them.
		Log.d(TAG, where + msg);
	}

	public void i(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public void i(Throwable t) {
		Log.i(TAG, "", t);
	}

	public void w(Throwable t) {
		Log.w(TAG, t);
	}

	public void e(Throwable t) {
		Log.e(TAG, "", t);
	}
}
