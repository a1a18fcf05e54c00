// Stand-in for Google Analytics (Play services analytics), which is not served here. It sends
// nothing. Own code, written from the callers.
package com.google.android.gms.analytics;

import java.util.Map;

/** A tracker that keeps and sends nothing. */
public final class Tracker {

	Tracker(String trackingId) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
