/*
 * Offers executeTask, which returns null instead of a TaskResult.
 */
package com.belnelor.bo;

import com.belnelor.futil.TaskResult;

public class SimpleTask
{

public TaskResult executeTask()
{
	return null;
}
}
