// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** The settings of a marker to add to the map. */
public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	/** Nothing is drawn, so the snippet and the icon are not kept. */
	public MarkerOptions snippet(String snippet) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
