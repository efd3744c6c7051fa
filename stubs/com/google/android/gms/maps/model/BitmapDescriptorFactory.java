/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptorFactory:
 * only the member the app calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		// No set-up check here; the library's factory throws if maps are not initialized first.
		return new BitmapDescriptor(resourceId);
	}
}
