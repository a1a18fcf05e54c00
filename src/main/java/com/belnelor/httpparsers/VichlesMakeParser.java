/*
 * Extracts the make_name of each contents element into a list of strings returned with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VichlesMakeParser implements BaseParser {
	public VichlesMakeParser() {

	}

	@Override
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();

		try {
			JSONObject jObj = new JSONObject(jsonString);
			// A missing error_code defaults to 1, e.g. {"contents":[]} returns code 1 with message
			// "Error".
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			ArrayList<String> vehList = new ArrayList<String>();

			JSONArray contentArray = jObj.getJSONArray("contents");
			for (int i = 0; i < contentArray.length(); i++) {

				JSONObject contentObject = contentArray.getJSONObject(i);

				// A missing make_name adds an empty string, so a completed list has one entry per
				// array element.
				String makeName = contentObject.optString("make_name");

				vehList.add(makeName);

			}

			result.code = 2;
			result.setData(vehList);

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
