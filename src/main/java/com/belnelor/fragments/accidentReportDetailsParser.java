/*
 * Turns a JSON response into a TaskResult. A nonzero or missing error_code yields code 1 with the
 * server's message, and zero yields code 2 carrying an AccidentReportRequest built from the
 * contents object.
 */
package com.belnelor.fragments;

import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class accidentReportDetailsParser implements BaseParser {

	@Override
	public TaskResult parse(String content) {
		TaskResult result = new TaskResult();

		try {
			JSONObject fullData = new JSONObject(content);
			int errorCode = fullData.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = fullData.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
			} else {
				JSONObject data = fullData.getJSONObject("contents");
				AccidentReportRequest request = new AccidentReportRequest(data);

				result.code = 2;
				result.setData(request);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed body or a missing contents object only sets this message; the code stays
			// at whatever value a new TaskResult starts with.
			result.message = "Data format error!";
		}
		return result;
	}

}
