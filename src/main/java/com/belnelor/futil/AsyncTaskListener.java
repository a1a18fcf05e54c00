/*
 * Callback that receives the TaskResult once a request finishes or fails.
 */
package com.belnelor.futil;

public interface AsyncTaskListener {
	public void onComplete(TaskResult result);
}
