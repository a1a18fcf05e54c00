/*
 * Reads the contacts array of the first entry in contents.items.item and returns it as a list of
 * ContactUsBo with code 2. A nonzero error_code stores the server's message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ContactUsBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		JSONArray contacts = null;

		String error_message;

		TaskResult taskInfo = new TaskResult();

		try {
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj.optInt("error_code", 1) == 0) {

				// Every level of this path must be present. A missing one throws a JSONException,
				// which is reported as a data format error.
				contacts = jsonObj.getJSONObject("contents").getJSONObject("items").getJSONArray("item").getJSONObject(0).getJSONArray("contacts");
				// Only index 0 of item is read above, so any later entries in that array are
				// ignored.
				ArrayList<ContactUsBo> contactUsBos=new ArrayList<ContactUsBo>();
						
				// An empty contacts array still succeeds with an empty list. An element that is
				// not an object throws and replaces the result with the format message.
				for (int i = 0; i < contacts.length(); i++) {
					
					JSONObject jsonObj2 = contacts.getJSONObject(i);
					ContactUsBo contactUs = new ContactUsBo(jsonObj2);
					contactUsBos.add(contactUs);
				}

				taskInfo.setData(contactUsBos);
				taskInfo.code=2;

			} else {

				error_message = jsonObj.optString("error_message", "Error");
				taskInfo.code = 1;
				taskInfo.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			taskInfo.message=  "Data format error!";
		}

		return taskInfo;
	}

}
