// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, made by GoogleMap.addPolyline. */
public final class Polyline {

	private final List<LatLng> points;

	/** Called by GoogleMap. */
	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
