// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps.model;

/** A marker on the map, made by GoogleMap.addMarker. */
public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private BitmapDescriptor icon;
	private boolean infoWindowShown;

	/** Called by GoogleMap. */
	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
