// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Builds the camera changes the app uses. */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate();
	}
}
