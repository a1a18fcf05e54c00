// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** A marker image. Nothing is drawn, so it keeps nothing. */
public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
