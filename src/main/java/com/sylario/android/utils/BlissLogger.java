/*
 * Forwards debug, info and error messages to android.util.Log only while the shared static switch
 * is on, and puts the shared main tag in front of each tag.
 */
package com.sylario.android.utils;

import android.util.Log;

/**
 * Static logger over {@link Log}, switched on or off for the whole app. Every tag gets the main tag in front of it.
 */
public class BlissLogger {

	private static boolean logEnabled = true;
	/**
	 * Empty by default, so tags pass through unchanged; with main tag App, tag Capture is logged
	 * as AppCapture.
	 */
	private static String mainTag = "";

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void changeMainTag(String tag) {
		// Null is stored as empty, so the concatenation never produces a tag that starts with
		// null.
		mainTag = tag == null ? "" : tag;
	}

	public static void d(String tag, String msg) {
		if (logEnabled) {
			// String.valueOf turns a null message into the text null instead of passing null to
			// Log.
			Log.d(mainTag + tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (logEnabled) {
			Log.i(mainTag + tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (logEnabled) {
			Log.e(mainTag + tag, String.valueOf(msg));
		}
	}

	/**
	 * msg may be null (a VolleyError often has no message).
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (logEnabled) {
			Log.e(mainTag + tag, String.valueOf(msg), tr);
		}
	}
}
