package com.belnelor.httpparsers;

import com.belnelor.bo.UserPoints;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing the http response for the user points
 * 
 */
public class UserPointsParser implements BaseParser {
	/**
	 * Creates a instance of {@link UserPointsParser}
	 */
	public UserPointsParser() {
	}

	/**
	 * Method to parse the http response
	 */
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// A missing error_code defaults to 1, so only an explicit 0 proceeds.
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}
			// A missing contents object throws before the UserPoints constructor.
			UserPoints points = new UserPoints(jObj.getJSONObject("contents"));
			result.code = 2;
			result.setData(points);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
