/*
 * Shared numeric result codes, two string key names and the single parse contract that turns a raw
 * response page into a TaskResult. FAILURE and INVALID_REQUEST share the value 1.
 */
package com.belnelor.futil;

public interface BaseParser {

	static final int INVALID_REQUEST = 1;
	static final int MISSING_PARAMETER = 2;
	static final int SYSTEM_ERROR = 4;
	static final int NO_RESULTS = 5;
	static final int EMAIL_NOT_FOUND = 6;
	
	static final int SUCCESS = 0;
	static final int FAILURE = 1;
	static final int UNAUTHORIZED_ACCESS = 3;

	public static final String KEY_ERROR_CODE = "error_code";
	public static final String KEY_ERROR_MESSAGE = "error_message";

	TaskResult parse(String page);
}
