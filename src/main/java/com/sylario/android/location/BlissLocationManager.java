/*
 * Listens to both the GPS and the network provider through one shared platform listener and
 * forwards every callback to the current ILocationListener. startLocating registers both providers
 * and arms a single delayed time-out. The first fix cancels that time-out; stopLocating also
 * cancels it and removes the registrations. The locating flag stops repeated starts from
 * registering twice until a stop resets it. All callbacks run on the main looper, so the listener
 * is always called on the UI thread.
 */
package com.sylario.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Requests location updates from the GPS and network providers and passes them to an {@link ILocationListener}.
 * If no fix comes within {@value #LOCATION_TIMEOUT} ms of {@link #startLocating()}, the listener gets
 * {@link ILocationListener#onLocationTimeOut()}.
 */
public class BlissLocationManager {

	private static final long LOCATION_TIMEOUT = 30000;

	private final LocationManager locationManager;
	private final long minTime;
	private final float minDistance;
	/**
	 * Main-looper handler that carries the time-out; provider updates are delivered on this same
	 * looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ILocationListener listener;
	private boolean locating = false;

	private final LocationListener providerListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// A fix from either provider cancels the pending time-out, and nothing re-arms it, so
			// after the first fix no time-out is reported for this start.
			handler.removeCallbacks(timeOut);
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (listener != null) {
				listener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (listener != null) {
				listener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (listener != null) {
				listener.onStatusChanged(provider, status, extras);
			}
		}
	};

	/**
	 * Runs at most once per start, 30 s after startLocating, unless a fix or stopLocating has
	 * removed it first.
	 */
	private final Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onLocationTimeOut();
			}
		}
	};

	/**
	 * @param minTime minimum time between updates, in ms
	 * @param minDistance minimum distance between updates, in metres
	 */
	public BlissLocationManager(Context context, long minTime, float minDistance) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	public void setILocationListener(ILocationListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts the updates and the time-out; does nothing while already locating.
	 */
	public void startLocating() {
		if (locating) {
			return;
		}
		locating = true;
		// Each provider is registered on its own, so when one is missing or refused the other is
		// still used.
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
		handler.postDelayed(timeOut, LOCATION_TIMEOUT);
	}

	private void requestUpdates(String provider) {
		try {
			// Passing the main looper makes updates arrive there, whichever thread called
			// startLocating.
			locationManager.requestLocationUpdates(provider, minTime, minDistance, providerListener,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission
		} catch (IllegalArgumentException e) {
			// the device has no such provider
		}
	}

	public void stopLocating() {
		// Clearing the flag lets a later startLocating register the providers and arm the time-out
		// again.
		locating = false;
		handler.removeCallbacks(timeOut);
		locationManager.removeUpdates(providerListener);
	}
}
