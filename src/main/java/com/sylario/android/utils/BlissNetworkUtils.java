/*
 * Reports whether the device currently has an active network that is connected.
 */
package com.sylario.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class BlissNetworkUtils {

	/**
	 * @return true if there is an active network and it is connected (needs ACCESS_NETWORK_STATE)
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null and so false; an active network that is not yet connected
		// also gives false.
		return info != null && info.isConnected();
	}
}
