// Stand-in for Google Analytics (Play services analytics), which is not served here. It keeps
// what would be sent in memory and sends nothing. Own code, written from the callers.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the tracker's fields ("&tid" the tracking id, "&cd" the screen name) and records each
 * hit, merged with those fields, instead of sending it.
 */
public final class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public String get(String key) {
		return fields.get(key);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> recorded = new HashMap<String, String>(fields);
		recorded.putAll(hit);
		sentHits.add(Collections.unmodifiableMap(recorded));
	}

	/** The hits recorded so far, oldest first. Not in the real API. */
	public List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
	}
}
