/*
 * Stand-in for Urban Airship's com.urbanairship.UAirship: takeOff keeps the application and the
 * options for the rest of the stand-in.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

	private static UAirship sShared;

	private final Application mApplication;
	private final AirshipConfigOptions mOptions;

	private UAirship(Application application, AirshipConfigOptions options) {
		mApplication = application;
		mOptions = options;
	}

	public static void takeOff(Application application, AirshipConfigOptions options) {
		sShared = new UAirship(application, options);
	}

	/** null before takeOff. */
	public static UAirship shared() {
		return sShared;
	}

	public Context getApplicationContext() {
		return mApplication;
	}

	public AirshipConfigOptions getAirshipConfigOptions() {
		return mOptions;
	}
}
