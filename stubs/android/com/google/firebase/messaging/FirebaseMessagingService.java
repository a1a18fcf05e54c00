// Stand-in for Firebase Cloud Messaging (firebase-messaging), which is not served here in a release
// that can join this support-library code. Own code, written from the callers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service that incoming messages are handed to; subclasses override onMessageReceived. */
public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(RemoteMessage message) {
	}
}
