// Stand-in for the Google Maps API (Play services maps). The served Play services releases are
// built on AndroidX and cannot join this support-library code. Own code, written from the callers.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Builds the camera changes the app uses. */
public final class CameraUpdateFactory {

	private static final float MIN_ZOOM = 2f;
	private static final float MAX_ZOOM = 21f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(CameraPosition current, View view) {
				return CameraPosition.fromLatLngZoom(target, clampZoom(zoom));
			}
		});
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(CameraPosition current, View view) {
				return CameraPosition.fromLatLngZoom(current.target, clampZoom(zoom));
			}
		});
	}

	/**
	 * Centres the bounds and picks the largest zoom at which they fit the map view, less the
	 * padding (in pixels) on each side. Without a laid-out view the zoom is left unchanged.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Change() {
			@Override
			public CameraPosition apply(CameraPosition current, View view) {
				float zoom = current.zoom;
				if (view != null) {
					float density = view.getResources().getDisplayMetrics().density;
					float width = (view.getWidth() - 2 * padding) / density;
					float height = (view.getHeight() - 2 * padding) / density;
					if (width > 0 && height > 0) {
						zoom = fitZoom(bounds, width, height);
					}
				}
				return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
			}
		});
	}

	/** Web Mercator: the world is 256 dp wide at zoom 0 and doubles at each level. */
	private static float fitZoom(LatLngBounds bounds, float width, float height) {
		double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
		if (lngSpan < 0) {
			lngSpan += 360;
		}
		double lngFraction = lngSpan / 360;
		double latFraction = (mercatorY(bounds.northeast.latitude)
				- mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
		double zoom = MAX_ZOOM;
		if (lngFraction > 0) {
			zoom = Math.min(zoom, log2(width / 256.0 / lngFraction));
		}
		if (latFraction > 0) {
			zoom = Math.min(zoom, log2(height / 256.0 / latFraction));
		}
		return clampZoom((float) zoom);
	}

	private static double mercatorY(double latitude) {
		double clamped = Math.max(-85, Math.min(85, latitude));
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
