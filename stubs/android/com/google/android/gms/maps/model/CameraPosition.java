// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** Where the camera points and how far it is zoomed in. */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
	}
}
