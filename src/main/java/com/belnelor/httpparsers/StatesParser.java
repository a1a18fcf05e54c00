/*
 * Parses the states list response into a list of States, each built from one element of contents,
 * and marks success with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.States;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing the http response for the states list
 * 
 */
public class StatesParser implements BaseParser {
	/**
	 * Creates a instance of {@link StatesParser}
	 */
	public StatesParser() {
	}

	/**
	 * Method to parse the http response
	 */
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// A missing error_code counts as 1, so such a body returns code 1 with message
			// "Error".
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			ArrayList<States> caresList = new ArrayList<States>();
			JSONArray jObjContent = jObj.getJSONArray("contents");
			for (int i = 0; i < jObjContent.length(); i++) {
				JSONObject obj = jObjContent.getJSONObject(i);
				States autoCare = new States(obj);
				caresList.add(autoCare);
			}
			result.code = 2;
			result.setData(caresList);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
