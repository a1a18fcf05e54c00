// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** The smallest latitude/longitude rectangle holding a set of points. */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.POSITIVE_INFINITY;
		private double east = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			west = Math.min(west, point.longitude);
			east = Math.max(east, point.longitude);
			return this;
		}

		/** @throws IllegalStateException when no point was included */
		public LatLngBounds build() {
			if (south > north) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
