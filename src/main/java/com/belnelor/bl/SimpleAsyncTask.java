/*
 * Runs a SimpleTask's executeTask on the AsyncTask background thread and hands the TaskResult to
 * the listener in onPostExecute, which runs on the main thread.
 */
package com.belnelor.bl;

import android.os.AsyncTask;

import com.belnelor.bo.SimpleTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.TaskResult;

public class SimpleAsyncTask extends AsyncTask<Void, Void, TaskResult>{
	
	SimpleTask mTask; 
	AsyncTaskListener mListener;
	
	public SimpleAsyncTask(SimpleTask task, AsyncTaskListener listener){
		mTask = task;
		mListener = listener;
	}
	
	@Override
	protected TaskResult doInBackground(Void... arg0) {
		// With no task the result is null, and the listener still receives that null.
		if (mTask != null) {
			return mTask.executeTask();
		} else {
			return null;
		}
	}
		
	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onComplete(result);
		}
	}
}
