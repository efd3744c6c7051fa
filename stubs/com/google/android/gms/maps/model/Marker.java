/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker: only the members the
 * app calls. GoogleMap.addMarker makes it.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final String mId;
	private final String mTitle;
	private final LatLng mPosition;

	public Marker(String id, MarkerOptions options) {
		mId = id;
		mTitle = options.getTitle();
		mPosition = options.getPosition();
	}

	public String getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
