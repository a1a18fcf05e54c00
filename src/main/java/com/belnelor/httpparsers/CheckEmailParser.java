/*
 * Wraps the contents object of an email check response in a CheckEmail and returns it with code 2.
 * A nonzero error_code stores the server's message with code 1, and unparsable JSON leaves only a
 * format message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.CheckEmail;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEmailParser implements BaseParser {

	@Override
	public TaskResult parse(String reponse) {
		TaskResult result = new TaskResult();
		String error_msg;

		try {
			JSONObject jobj = new JSONObject(reponse);
			if (jobj.optInt("error_code", 1) == 0) {
				// getJSONObject throws when contents is missing or not an object, which is
				// reported as a data format error.
				JSONObject contents = jobj.getJSONObject("contents");
				// CheckEmail reads its own fields from the object, so this method does not depend
				// on which keys contents holds.
				CheckEmail checkEmail = new CheckEmail(contents);

				result.code = 2;
				result.setData(checkEmail);
			} else {
				error_msg = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_msg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}

}
