// Stand-in for Firebase instance id (firebase-iid), which is not served here in a release that
// can join this support-library code. Own code, written from the callers.
package com.google.firebase.iid;

/** What getInstanceId() yields. */
public interface InstanceIdResult {

	String getToken();
}
