/*
 * Abstract unit of work whose single method runs it and reports the outcome as a TaskResult.
 */
package com.belnelor.bo;

import com.belnelor.futil.TaskResult;

public abstract class RunnableTask {

    public abstract TaskResult executeTask();
}
