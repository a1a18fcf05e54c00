package com.belnelor.httpparsers;

import com.belnelor.bo.TagDetailInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *This parser class used for parsing the tag detail response.
 */
public class TagDetailParser implements BaseParser {
	
	public TagDetailParser() {
	}

	/**
	 * Wraps the contents object in a TagDetailInfo. Error responses carry only the server's
	 * message.
	 */
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}
			// Absent contents throws here, which is reported as a data format error.
			TagDetailInfo tagDetailInfo = new TagDetailInfo(jObj.getJSONObject("contents"));
			result.code = 2;
			result.setData(tagDetailInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
