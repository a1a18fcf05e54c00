// Stand-in for the Play services Tasks API, only as far as the Firebase instance-id stand-in needs
// it (the served release is built on AndroidX). Own code, written from the callers.
package com.google.android.gms.tasks;

/** The result of an asynchronous operation. */
public abstract class Task<TResult> {

	/** The listener is called on the main thread once the task has succeeded. */
	public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);
}
