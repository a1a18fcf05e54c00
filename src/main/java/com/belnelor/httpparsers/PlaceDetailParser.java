/*
 * Fills in the address and phone number of the GooglePlace passed in at construction, using a
 * place details response, and returns that same object on success.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.GooglePlace;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailParser implements BaseParser {

	/**
	 * The place is updated in place, so every parse changes the instance the caller supplied.
	 */
	GooglePlace place;
	public PlaceDetailParser(GooglePlace place){
		super();
		this.place = place;
	}
	@Override
	public TaskResult parse(String jsonData) {
		TaskResult taskResult = new TaskResult();
		try {
			JSONObject dataJsonObj = new JSONObject(jsonData);

			String status = dataJsonObj.optString("status");
			// Any status other than OK, compared case-insensitively, returns the result with no
			// success flag, data or message set.
			if (status.equalsIgnoreCase("OK")) {
				JSONObject resultObj = dataJsonObj.optJSONObject("result");
				String phoneno = resultObj.optString("formatted_phone_number");
				String address = resultObj.optString("formatted_address");
				// Absent fields leave empty strings on the place.
				place.address = address;
				place.phoneNumber = phoneno;
				
				taskResult.success(true);
				taskResult.setData(place);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			taskResult.message = "Server error!";
		}

		return taskResult;
	}

}
