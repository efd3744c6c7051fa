/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptor: here it
 * names a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** For the map's marker views. */
	public int getResourceId() {
		return mResourceId;
	}
}
