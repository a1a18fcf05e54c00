/*
 * Base type for work that subclasses define in executeTask, which returns a TaskResult.
 */
package com.belnelor.bo;

import com.belnelor.futil.TaskResult;

public abstract class TaskRunnable {

	public abstract TaskResult executeTask();
}
