/*
 * Stand-in for Urban Airship's com.urbanairship.AirshipConfigOptions: the settings the app sets.
 */
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {

	public String developmentAppKey;
	public String developmentAppSecret;
	public String productionAppKey;
	public String productionAppSecret;
	public String transport;
	public String gcmSender;
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		// Ignores the context and returns blank options; the library reads
		// airshipconfig.properties from the app's assets.
		return new AirshipConfigOptions();
	}
}
