/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.UiSettings: it keeps the
 * settings the app makes (the stand-in map has no zoom controls and no gestures to switch).
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mZoomControlsEnabled = true;
	private boolean mGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mGesturesEnabled = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mGesturesEnabled;
	}

	public boolean isZoomGesturesEnabled() {
		return mGesturesEnabled;
	}
}
