// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

/** The map's user-interface switches. Nothing is drawn, so they change nothing. */
public final class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
