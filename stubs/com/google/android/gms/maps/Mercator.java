/*
 * Part of the Google Maps stand-in (the library has no such class): the Web Mercator projection
 * that places points on the stand-in map. x and y are fractions of the world's width and height,
 * from the north-west corner; the world is 256 pixels wide at zoom 0 and twice as wide at each
 * zoom level more.
 */
package com.google.android.gms.maps;

final class Mercator {

	/** The projection's latitude limit. */
	private static final double MAX_LATITUDE = 85.0511;

	private Mercator() {
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitude(double x) {
		return x * 360 - 180;
	}

	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
