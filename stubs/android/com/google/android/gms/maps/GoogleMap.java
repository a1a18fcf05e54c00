// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that keeps its markers and polylines in memory and draws nothing. It keeps no camera,
 * so camera moves change nothing. A tap on the map or on an info window is simulated with
 * performMapClick / performInfoWindowClick, which reach the listeners the way a real tap would.
 */
public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	/** Removes every marker and polyline. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/** Nothing is drawn, so the move is finished at once. */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/** The markers currently on the map, in the order they were added. Not in the real API. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The polylines currently on the map, in the order they were added. Not in the real API. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
	}

	/** A tap on the map at the given point. Not in the real API. */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on the info window of a marker on this map. Not in the real API. */
	public void performInfoWindowClick(Marker marker) {
		if (!markers.contains(marker)) {
			return;
		}
		if (infoWindowClickListener != null) {
			infoWindowClickListener.onInfoWindowClick(marker);
		}
	}
}
