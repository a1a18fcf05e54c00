// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change made by CameraUpdateFactory and applied by GoogleMap. */
public final class CameraUpdate {

	interface Change {
		/** view is the map's view, or null when it has none. */
		CameraPosition apply(CameraPosition current, View view);
	}

	private final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}

	CameraPosition apply(CameraPosition current, View view) {
		return change.apply(current, view);
	}
}
