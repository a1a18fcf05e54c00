/*
 * Decides whether a contest is shown. When contents.display is true, it returns a Contest built
 * from contents.details through success(true); otherwise it gives success(false) with no data.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Contest;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

public class ContestParser implements BaseParser {

	@Override
	public TaskResult parse(String content) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jResp = new JSONObject(content);
			// The default is -1 rather than 1, but either way only an explicit 0 counts as
			// success.
			if (jResp.optInt("error_code", -1) == 0) {

				JSONObject contents = jResp.optJSONObject("contents");
				if (contents.optBoolean("display")) {
					JSONObject jItem = contents.optJSONObject("details");
					Contest details = new Contest(jItem);

					result.success(true);
					result.setData(details);

				} else {
					result.success(false);
				}

			} else {
				result.success(false);
				result.message = jResp.optString("error_message");
			}

		} catch (Exception e) {
			// The broad catch also covers a missing contents object.
			result.message = "Invalid response from server";
		}
		return result;
	}
}
