/*
 * Collects the contents array of a tags response as plain strings and returns them with code 2. A
 * nonzero error_code stores the server's message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableTagsParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult result = new TaskResult();

		String error_message;
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {
				ArrayList<String> list = new ArrayList<String>();
				JSONArray array = jobj.getJSONArray("contents");
				for (int i = 0; i < array.length(); i++) {
					// optString turns each element into text instead of throwing, so a number or
					// other value still enters the list as a string.
					String tag = array.optString(i);
					list.add(tag);
				}
				result.code = 2;
				result.setData(list);
			} else {
				error_message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}

}
