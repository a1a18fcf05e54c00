// Stand-in for SocialAuth Android, which no registry serves. It is a sign-in service, so this is
// a plain stand-in that asks the user and posts nothing. Own code, written from the callers.
package org.brickred.socialauth.android;

import android.os.Bundle;

/** Told how the sign-in dialog ended. */
public interface DialogListener {

	/** values holds "provider", the provider's name. */
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
