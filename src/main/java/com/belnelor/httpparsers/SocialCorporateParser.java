/*
 * Parses a response whose "contents" object becomes one SocialCorporateInfo stored with code 2. A
 * non-zero or missing error_code returns code 1 with the server's error_message, or "Error" if
 * that is absent.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.SocialCorporateInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialCorporateParser implements BaseParser {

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

			// Throws when "contents" is absent or not an object.
			JSONObject contents = respObject.getJSONObject("contents");
			SocialCorporateInfo socialCorporate = new SocialCorporateInfo(contents);
			result.code = 2;
			result.setData(socialCorporate);

		} catch (JSONException e) {
			// Only JSONException is handled here. The code is left unset, unlike the server-error
			// branch, which sets 1.
			e.printStackTrace();
			result.message = "Data format error!";
		}

		return result;
	}

}
