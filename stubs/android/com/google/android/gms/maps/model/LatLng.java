// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** A point in degrees. Latitude is clamped to [-90, 90]; longitude is wrapped into [-180, 180). */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
		if (longitude >= -180.0 && longitude < 180.0) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		}
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof LatLng)) {
			return false;
		}
		LatLng that = (LatLng) other;
		return Double.compare(latitude, that.latitude) == 0
				&& Double.compare(longitude, that.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
