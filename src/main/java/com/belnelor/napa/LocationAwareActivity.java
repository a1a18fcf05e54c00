package com.belnelor.napa;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

/**
 * An activity that follows the device's location while it is started, through the GPS and
 * network providers, once the location permission is granted.
 */
public abstract class LocationAwareActivity extends FragmentActivity implements LocationListener {

	private static final long MIN_TIME_MS = 10000;
	private static final float MIN_DISTANCE_M = 10;

	private Location mLocation;

	@Override
	protected void onStart() {
		super.onStart();
		if (hasLocationPermission()) {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	/**
	 * The latest fix: the newest one reported while started, else the newest last known one of the
	 * enabled providers. Null without the permission or before any fix.
	 */
	protected Location getCurrentLocation() {
		if (mLocation != null || !hasLocationPermission()) {
			return mLocation;
		}
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null && (best == null || last.getTime() > best.getTime())) {
				best = last;
			}
		}
		return best;
	}

	private boolean hasLocationPermission() {
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
