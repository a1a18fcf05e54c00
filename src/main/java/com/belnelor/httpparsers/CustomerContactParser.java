/*
 * Builds a list of ContactCustomersInfo from the contents array of a customer contact response,
 * one object per element, and returns it with code 2. A nonzero error_code stores the server's
 * message with code 1, and malformed JSON gives a format message with no data.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ContactCustomersInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerContactParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult result = new TaskResult();

		String error_message;
		JSONArray contacts_array;
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {

				// contents must be an array, since getJSONArray throws otherwise. An empty
				// array gives code 2 and an empty list.
				contacts_array = jobj.getJSONArray("contents");
				ArrayList<ContactCustomersInfo> contactCustomersInfos = new ArrayList<ContactCustomersInfo>();

				for (int i = 0; i < contacts_array.length(); i++) {

					// An element that is not an object makes getJSONObject throw, which discards
					// the whole list instead of skipping that entry.
					JSONObject item = contacts_array.getJSONObject(i);

					ContactCustomersInfo contactCustomersInfo = new ContactCustomersInfo(
							item);

					contactCustomersInfos.add(contactCustomersInfo);
				}
				result.code = 2;
				result.setData(contactCustomersInfos);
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
