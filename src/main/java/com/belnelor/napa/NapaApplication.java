/*
 * Initializes the image loader once per process in onCreate, before any screen calls
 * ImageLoader.getInstance(), and caches one analytics tracker per TrackerName.
 */
package com.belnelor.napa;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

/**
 * The application: sets up the image loader that the screens share and hands out the analytics
 * trackers.
 */
public class NapaApplication extends Application {

	private static final String TRACKING_ID = "UA-00000000-1";

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Synchronized so two threads asking at once cannot each build a tracker. The first call for a
	 * name creates one with TRACKING_ID, and later calls return that same one, so every name
	 * shares one tracking id.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return mTrackers.get(trackerId);
	}
}
