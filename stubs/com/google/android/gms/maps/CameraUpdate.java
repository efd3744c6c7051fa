/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdate: a change of the
 * camera, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The position this update gives from the given one, on a map of the given size in pixels. */
	abstract CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight);
}
