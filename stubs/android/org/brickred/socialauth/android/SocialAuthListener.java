// Stand-in for SocialAuth Android, which no registry serves. It is a sign-in service, so this is
// a plain stand-in that asks the user and posts nothing. Own code, written from the callers.
package org.brickred.socialauth.android;

/** Told the outcome of a request to a provider. */
public interface SocialAuthListener<T> {

	void onExecute(String provider, T result);

	void onError(SocialAuthError error);
}
