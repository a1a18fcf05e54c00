/*
 * Background task that keeps a Context and, when executed, returns a new TaskResult without
 * setting any data, code or message on it.
 */
package com.belnelor.database;

import android.content.Context;

import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.TaskResult;

public class GetLastAskMechanicRequest extends RunnableTask{
	
	Context context;

	public GetLastAskMechanicRequest(Context context)
	{
		this.context = context;
	}

	@Override
	public TaskResult executeTask() {
		
		TaskResult result = new TaskResult();
		
		return result;
	}

}
