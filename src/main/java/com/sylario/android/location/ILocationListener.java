/*
 * Callback contract for the location manager: the four provider callbacks are forwarded from the
 * platform LocationListener, and onLocationTimeOut reports that no fix came before the manager's
 * time-out.
 */
package com.sylario.android.location;

import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;

/**
 * Receives what {@link BlissLocationManager} finds: location fixes, provider changes, and a time-out when no fix
 * comes in time.
 */
public interface ILocationListener {

	void onLocationChanged(Location location);

	void onProviderDisabled(String provider);

	void onProviderEnabled(String provider);

	void onStatusChanged(String provider, int status, Bundle extras);

	void onAccuracyChanged(Sensor sensor, int accuracy);

	void onLocationTimeOut();
}
