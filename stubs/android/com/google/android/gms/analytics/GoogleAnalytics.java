// Stand-in for Google Analytics (Play services analytics), which is not served here. It sends
// nothing. Own code, written from the callers.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

/** The analytics entry point: one per process. */
public final class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** Nothing to report: no hits leave the device. */
	public void reportActivityStart(Activity activity) {
	}

	/** Nothing to report: no hits leave the device. */
	public void reportActivityStop(Activity activity) {
	}
}
