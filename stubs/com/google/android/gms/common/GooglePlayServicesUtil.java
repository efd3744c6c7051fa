/*
 * Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesUtil: the
 * stand-in services are always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		// The context is ignored; the library checks the services installed on the device.
		return ConnectionResult.SUCCESS;
	}
}
