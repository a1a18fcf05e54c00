// Stand-in for Firebase instance id (firebase-iid), which is not served here in a release that
// can join this support-library code. Own code, written from the callers.
package com.google.firebase.iid;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Hands out this process's token: a random UUID made on first use. No server is asked, so the
 * task always succeeds; its listeners are posted to the main looper.
 */
public final class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final String token = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new DoneTask(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}

	private static final class DoneTask extends Task<InstanceIdResult> {

		private final InstanceIdResult result;

		DoneTask(InstanceIdResult result) {
			this.result = result;
		}

		@Override
		public Task<InstanceIdResult> addOnSuccessListener(
				final OnSuccessListener<? super InstanceIdResult> listener) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onSuccess(result);
				}
			});
			return this;
		}
	}
}
