/*
 * Runs a RunnableTask's executeTask on the AsyncTask background thread and hands its TaskResult to
 * the listener's onComplete on the main thread; a missing task yields a null result and a missing
 * listener drops it.
 */
package com.belnelor.bl;

import android.os.AsyncTask;

import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.TaskResult;

public class BasicAsyncTask extends AsyncTask<Void,Void,TaskResult>{
            RunnableTask mTask;
	AsyncTaskListener mListener;

	public BasicAsyncTask(RunnableTask task, AsyncTaskListener listener)
	{
		super();
		this.mTask = task;
		this.mListener = listener;
	}
	
	@Override
	protected TaskResult doInBackground(Void... params) {
		TaskResult result = null;
		if(mTask!=null)
			result =mTask.executeTask();
		return result;
	}
	
	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if(mListener!=null)
				mListener.onComplete(result);
	}

}
