// Stand-in for SocialAuth Android, which no registry serves. It is a sign-in service, so this is
// a plain stand-in that asks the user and posts nothing. Own code, written from the callers.
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/**
 * authorize asks the user in a plain dialog whether to sign in and reports the answer to the
 * DialogListener. updateStatus posts nothing; it reports status 200 once signed in.
 */
public class SocialAuthAdapter {

	public enum Provider {
		TWITTER("twitter", "Twitter");

		private final String id;
		private final String label;

		Provider(String id, String label) {
			this.id = id;
			this.label = label;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	private final DialogListener listener;
	private final Map<Provider, Integer> icons = new EnumMap<Provider, Integer>(Provider.class);
	private Provider signedIn;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void addProvider(Provider provider, int iconRes) {
		icons.put(provider, iconRes);
	}

	/** No web sign-in happens here, so there is no redirect to finish it. */
	public void addCallBack(Provider provider, String url) {
	}

	/** Shows the provider's icon when one was added with addProvider. */
	public void authorize(Context context, final Provider provider) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		Integer icon = icons.get(provider);
		if (icon != null) {
			builder.setIcon(icon);
		}
		builder.setTitle(provider.label)
				.setMessage("Sign in to " + provider.label + "?")
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signedIn = provider;
						Bundle values = new Bundle();
						values.putString("provider", provider.toString());
						listener.onComplete(values);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onBack();
					}
				})
				.show();
	}

	public void updateStatus(String message, SocialAuthListener<Integer> statusListener,
			boolean shareAtOnce) {
		if (signedIn == null) {
			statusListener.onError(new SocialAuthError("not signed in", null));
		} else {
			statusListener.onExecute(signedIn.toString(), 200);
		}
	}
}
