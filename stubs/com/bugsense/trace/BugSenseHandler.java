/*
 * Stand-in for BugSense's com.bugsense.trace.BugSenseHandler: only the member the app calls. No
 * crash reports are sent (there is no server here).
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	private BugSenseHandler() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}
}
