/*
 * Builds a list of UserGuideInfo from the contents array, one per element, and marks the result
 * with success(true). A nonzero or missing error_code gives code 1 instead.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.UserGuideInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGuideParser implements BaseParser {

	public UserGuideParser() {

	}
	// File Structure: {"error_code":0,"contents":[{},{}]}
	@Override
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
			ArrayList<UserGuideInfo> userguides = new ArrayList<UserGuideInfo>();
			// optJSONArray gives null for a missing contents, which leaves the list
			// empty.
			JSONArray contentArr = jObj.optJSONArray("contents");
			for(int i=0; contentArr != null && i< contentArr.length(); i++){
				// getJSONObject throws for an element that is not an object, which fails the whole
				// parse with "Data format error!".
				JSONObject userguideObj = contentArr.getJSONObject(i);
				
				UserGuideInfo info = new UserGuideInfo(userguideObj);
				userguides.add(info);
			}
			// The list is set even when empty, so a missing contents gives callers an empty list
			// rather than no data.
			result.setData(userguides);
			result.success(true);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}

}
