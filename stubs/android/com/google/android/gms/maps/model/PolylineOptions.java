// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** The settings of a line to add to the map. */
public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	/** Nothing is drawn, so the width and the colour are not kept. */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
