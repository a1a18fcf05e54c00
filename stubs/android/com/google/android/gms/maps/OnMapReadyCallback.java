// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

/** Receives the map once its fragment has a view. */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
