// Stand-in for SocialAuth Android, which no registry serves. It is a sign-in service, so this is
// a plain stand-in that asks the user and posts nothing. Own code, written from the callers.
package org.brickred.socialauth.android;

/** A sign-in or request failure. */
public class SocialAuthError extends Exception {

	public SocialAuthError(String message, Exception cause) {
		super(message, cause);
	}
}
