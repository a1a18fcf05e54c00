/*
 * Parses auto care centers from contents.items.item into AutoCareCenter objects and stores the
 * list in a static field instead of in the TaskResult. Callers read AutoCenterParser.auto_care
 * after a code 2 result. The field is shared by every instance and is replaced on each successful
 * parse.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AutoCareCenter;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCenterParser implements BaseParser {
	/**
	 * Left untouched when the server returns an error, so it keeps the list from the previous
	 * successful parse.
	 */
	public static List<AutoCareCenter> auto_care;

	@Override
	public TaskResult parse(String responce) {
		TaskResult result = new TaskResult();
		String message = "";
		try {
			JSONObject jobj = new JSONObject(responce);
			if (jobj.optInt("error_code", 1) == 0) {

				JSONObject object = jobj.getJSONObject("contents");
				object = object.getJSONObject("items");
				JSONArray itemjson = object.getJSONArray("item");
				// The new list is assigned before the loop, so a JSONException on a later element
				// leaves a partial list in the field.
				auto_care = new ArrayList<AutoCareCenter>();
				for (int i = 0; i < itemjson.length(); i++) {

					JSONObject item = itemjson.getJSONObject(i);

					AutoCareCenter autoCareCenter = new AutoCareCenter(item);
					auto_care.add(autoCareCenter);
				}

				result.code = 2;
			} else {
				message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = message;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
