/*
 * Checks a points-sharing response and returns no data. A zero error_code gives code 2, and a
 * non-zero or missing one gives code 1. In both cases error_message becomes the result message.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePointsParser implements BaseParser {

	@Override
	public TaskResult parse(String jsonData) {

		TaskResult result = new TaskResult();
		try {
			JSONObject respObject = new JSONObject(jsonData);

			int errorCode = respObject.optInt("error_code", 1);

			if (errorCode != 0) {
				String errorMessage = respObject.optString("error_message",
						"Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			// On success the server's message is passed on as the result message
			String dataMessage = respObject.optString("error_message", "Error");

			// When error_message is absent, a successful result still carries the fallback text
			// "Error".
			result.code = 2;
			result.message = dataMessage;

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}

		return result;
	}

}
