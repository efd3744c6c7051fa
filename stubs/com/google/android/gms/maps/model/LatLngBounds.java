/*
 * Stand-in for Google Play Services' com.google.android.gms.maps.model.LatLngBounds: a rectangle of
 * latitudes and longitudes as a value (it may cross the 180th meridian, with its west edge east of
 * its east edge), and its Builder, which grows the bounds to include each point.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public LatLng getCenter() {
		double latitude = (southwest.latitude + northeast.latitude) / 2;
		double west = southwest.longitude;
		double east = northeast.longitude;
		return new LatLng(latitude, west <= east ? (west + east) / 2 : (west + east + 360) / 2);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof LatLngBounds))
			return false;
		LatLngBounds other = (LatLngBounds) o;
		return southwest.equals(other.southwest) && northeast.equals(other.northeast);
	}

	@Override
	public int hashCode() {
		return 31 * southwest.hashCode() + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			double longitude = point.longitude;
			if (Double.isNaN(mWest)) {
				mWest = longitude;
				mEast = longitude;
			} else if (!containsLongitude(longitude)) {
				// The bounds grow on the side that makes them grow less.
				if (eastwards(longitude, mWest) < eastwards(mEast, longitude))
					mWest = longitude;
				else
					mEast = longitude;
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(mWest))
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}

		private boolean containsLongitude(double longitude) {
			if (mWest <= mEast)
				return mWest <= longitude && longitude <= mEast;
			return mWest <= longitude || longitude <= mEast;
		}

		/** Degrees from one longitude east to another, in [0, 360). */
		private static double eastwards(double from, double to) {
			return ((to - from) % 360 + 360) % 360;
		}
	}
}
