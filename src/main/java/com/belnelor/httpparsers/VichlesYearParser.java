/*
 * Collects the model_year of each contents element into a list of strings returned with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VichlesYearParser implements BaseParser {
	public VichlesYearParser() {

	}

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

			ArrayList<String> vehList = new ArrayList<String>();

			// An absent or non-array contents throws and is reported as "Data format error!" with
			// no data set.
			JSONArray contentArray = jObj.getJSONArray("contents");
			for (int i = 0; i < contentArray.length(); i++) {

				JSONObject contentObject = contentArray.getJSONObject(i);

				// A missing model_year adds an empty string rather than skipping the entry; a
				// numeric year comes back in its string form.
				String model_year = contentObject.optString("model_year");

				vehList.add(model_year);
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
