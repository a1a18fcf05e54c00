// Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served here in a release
// that can join this support-library code. Own code, written from the callers.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A received message: its data map and, when it carries one, its notification. */
public final class RemoteMessage {

	private final Map<String, String> data;
	private final Notification notification;

	/** notification is null for a data-only message. */
	public RemoteMessage(Map<String, String> data, Notification notification) {
		this.data = data == null
				? Collections.<String, String>emptyMap()
				: Collections.unmodifiableMap(new HashMap<String, String>(data));
		this.notification = notification;
	}

	/** Never null; empty when the message has no data. */
	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static final class Notification {

		private final String title;
		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
