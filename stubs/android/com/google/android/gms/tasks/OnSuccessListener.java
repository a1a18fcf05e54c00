// Stand-in for the Play services Tasks API, only as far as the Firebase instance-id stand-in needs
// it (the served release is built on AndroidX). Own code, written from the callers.
package com.google.android.gms.tasks;

/** Called with a task's result when it succeeds. */
public interface OnSuccessListener<TResult> {

	void onSuccess(TResult result);
}
