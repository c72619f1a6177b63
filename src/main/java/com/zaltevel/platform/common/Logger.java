/*
 * Wraps android.util.Log with one fixed tag; error and info output need debugEnabled, while debug
 * output follows GlobalFlags.debugMode instead.
 */
package com.zaltevel.platform.common;

import android.util.Log;

public final class Logger {
	public static boolean debugEnabled = false;
	public final static void logError(String log) {
		if (debugEnabled) {
			Log.e("HTPlatformSDK", log);
		}
	}
	public final static void logInfo(String log) {
		if (debugEnabled) {
			Log.i("HTPlatformSDK", log);
		}
	}
	public final static void logDebug(String log) {
		if (GlobalFlags.debugMode) {
			Log.d("HTPlatformSDK", log);
		}
	}
}
