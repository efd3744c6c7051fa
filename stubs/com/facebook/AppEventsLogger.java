/*
 * Stand-in for the Facebook SDK's com.facebook.AppEventsLogger: only the member the app calls. No
 * events are sent (there is no server here).
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}
}
