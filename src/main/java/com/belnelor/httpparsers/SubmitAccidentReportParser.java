package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

/**
 * Class for parsing the http response of an accident report submission
 * 
 */
public class SubmitAccidentReportParser implements BaseParser {


	/**
	 * Creates a instance of {@link SubmitAccidentReportParser}
	 */
	public SubmitAccidentReportParser() {
	}

	/**
	 * Method to parse the http response
	 */
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// A missing error_code defaults to 1, so the response must carry error_code 0 to count
			// as success.
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}
			// No contents are read, so success depends only on the error code.
			result.success(true);		
		} catch (Exception e) {
			result.message = "Some error occured."+e.getMessage();
		}
		return result;
	}
}
