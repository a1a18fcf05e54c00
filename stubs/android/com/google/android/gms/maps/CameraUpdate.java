// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

/** A camera change made by CameraUpdateFactory. The map keeps no camera, so it carries nothing. */
public final class CameraUpdate {

	CameraUpdate() {
	}
}
