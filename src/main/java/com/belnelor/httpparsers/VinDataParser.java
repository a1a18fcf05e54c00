package com.belnelor.httpparsers;

import com.belnelor.bo.VinData;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for parsing the http response for vin data
 * 
 */

public class VinDataParser implements BaseParser {
	/**
	 * Creates a instance of {@link VinDataParser}
	 */
	public VinDataParser() {
	}

	/**
	 * Method to parse the http response
	 * 
	 * @param jsonString
	 * @return TaskResult wrapping any errors, or the parsed data
	 */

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
			
			// getJSONObject throws when contents is missing or not an object. That case ends in
			// the format error message instead of passing null to VinData.
			JSONObject contentObject = jObj.getJSONObject("contents");
			VinData vinData = new VinData(contentObject);
				
				
			result.code = 2;
			result.setData(vinData);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}

}
