// Stand-in for Google Analytics (Play services analytics), which is not served here. It sends
// nothing. Own code, written from the callers.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hit parameter maps for Tracker.send. */
public final class HitBuilders {

	private HitBuilders() {
	}

	/** A screen view hit ("&t" = "screenview"). */
	public static class AppViewBuilder {

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
