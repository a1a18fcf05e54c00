// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker from the MarkerOptions it keeps. */
public final class Marker {

	private final MarkerOptions options;

	/** Called by GoogleMap. */
	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	/** Nothing is drawn, so the icon is not kept. */
	public void setIcon(BitmapDescriptor icon) {
	}
}
