/*
 * Stand-in for Google Play Services' com.google.android.gms.gcm.GoogleCloudMessaging: there is no
 * messaging server here, so registering fails as it does offline.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging sInstance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleCloudMessaging();
		return sInstance;
	}

	public String register(String... senderIds) throws IOException {
		// Always fails; when it can reach the server, the library returns a registration ID.
		throw new IOException("SERVICE_NOT_AVAILABLE");
	}
}
