/*
 * Extracts the contest rules text from contents.content and returns it as data through
 * success(true). A nonzero error_code gives success(false) with the server's message, and any
 * exception gives a fixed invalid-response message.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

public class ContestRulesParser implements BaseParser {

	@Override
	public TaskResult parse(String content) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jResp = new JSONObject(content);
			if (jResp.optInt("error_code", -1) == 0) {

				String rules = jResp.optJSONObject("contents").optString("content");
				if (rules != null) {
					result.success(true);
					result.setData(rules);
				} else {
					result.success(false);

				}

			} else {
				result.success(false);
				result.message = jResp.optString("error_message");
			}

		} catch (Exception e) {
			result.message = "Invalid response from server";
		}
		return result;
	}

}
