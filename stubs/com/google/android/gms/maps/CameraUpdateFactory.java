/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdateFactory: only the
 * members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	/**
	 * Zoom is capped at this one level everywhere; the library's maximum depends on the map type
	 * and the location.
	 */
	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				return CameraPosition.fromLatLngZoom(from.target, zoom);
			}
		};
	}

	public static CameraUpdate newLatLng(final LatLng latLng) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				return CameraPosition.fromLatLngZoom(latLng, from.zoom);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				return cameraPosition;
			}
		};
	}

	/** Moves the centre by the given pixels at the current zoom (positive y is south). */
	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				double size = Mercator.worldSize(from.zoom);
				double x = Mercator.x(from.target.longitude) + xPixel / size;
				double y = Mercator.y(from.target.latitude) + yPixel / size;
				return CameraPosition.fromLatLngZoom(
						new LatLng(Mercator.latitude(y), Mercator.longitude(x)), from.zoom);
			}
		};
	}

	/** Fits the bounds in the map's own size; applying it before the map is laid out throws. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				if (mapWidth == 0 || mapHeight == 0)
					throw new IllegalStateException("Map size can't be 0: the map is not laid out yet");
				return fit(bounds, mapWidth, mapHeight, padding);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
			final int padding) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition from, int mapWidth, int mapHeight) {
				return fit(bounds, width, height, padding);
			}
		};
	}

	/** The bounds' centre, at the greatest zoom that shows them within the padding. */
	private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
		double west = bounds.southwest.longitude;
		double east = bounds.northeast.longitude;
		double spanX = (east - west + (east < west ? 360 : 0)) / 360;
		double spanY = Mercator.y(bounds.southwest.latitude) - Mercator.y(bounds.northeast.latitude);
		double zoomX = log2(Math.max(1, width - 2 * padding) / (256 * spanX));
		double zoomY = log2(Math.max(1, height - 2 * padding) / (256 * spanY));
		float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
		return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
