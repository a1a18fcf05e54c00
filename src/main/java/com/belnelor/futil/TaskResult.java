package com.belnelor.futil;

/**
 * The outcome of a web-service call or a background task, handed to an AsyncTaskListener. Code 2
 * means success; the default 0 and any other code mean failure.
 */
public class TaskResult {

	public static final int CODE_SUCCESS = 2;
	public static final int CODE_FAILURE = 1;

	public int code;
	public String message;
	public Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public void success(boolean success) {
		code = success ? CODE_SUCCESS : CODE_FAILURE;
	}
}
