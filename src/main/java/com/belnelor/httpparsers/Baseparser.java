/*
 * Checks only the status of a response and reads no contents. Both branches copy error_message, or
 * "Error" when it is absent, into the message. error_code 0 maps to code 2, and anything else maps
 * to code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class Baseparser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult result = new TaskResult();

		String error_message;
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {
				error_message = jobj.optString("error_message", "Error");
				result.code = 2;
				result.message = error_message;
			} else {
				error_message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
