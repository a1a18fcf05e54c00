/*
 * Turns a JSON response into a TaskResult that holds one AboutUs built from the contents object.
 * When error_code is 0, it copies the string fields and an optional store_media array into the
 * AboutUs and sets code 2. Any other code copies error_message across with code 1. Unparsable JSON
 * leaves only a format message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AboutUs;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult taskResult = new TaskResult();

		String error_message, idt, name, post_cmd, slugs, urlt, store_id, createdon, modified, deletedon;
		JSONArray store_media = null;
		AboutUs aboutUs = null;

		try {

			JSONObject jobj = new JSONObject(response);

			// A missing or non-numeric error_code falls back to 1, so only an explicit 0 counts as
			// success.
			if (jobj.optInt("error_code", 1) == 0) {

				// On success, contents must be an object. getJSONObject throws otherwise, which is
				// reported as a data format error.
				JSONObject contents = jobj.getJSONObject("contents");

				idt = contents.optString("id");
				name = contents.optString("title");
				urlt = contents.optString("url");
				slugs = contents.optString("slug");
				post_cmd = contents.optString("post_body");
				store_id = contents.optString("store_number");
				createdon = contents.optString("created_on");
				modified = contents.optString("mofified_on");
				deletedon = contents.optString("deleted_on");
				// store_media stays null when the key is absent or holds something other than an
				// array; optString likewise gives an empty string for absent keys.
				if (contents.has("store_media"))
					store_media = contents.optJSONArray("store_media");

				if (store_media != null)
					aboutUs = new AboutUs(idt, name, slugs, urlt, post_cmd,
							store_id, createdon, modified, deletedon,
							store_media);

				else
					aboutUs = new AboutUs(idt, name, slugs, urlt, post_cmd,
							store_id, createdon, modified, deletedon, null);

				// Code 2 is the success value these parsers set, while the else branch uses 1 for
				// an error reported by the server.
				taskResult.code = 2;
				taskResult.setData(aboutUs);

			} else {
				error_message = jobj.optString("error_message", "Error");
				taskResult.code = 1;
				taskResult.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// code is not assigned on this path, so it keeps whatever value a new TaskResult
			// starts with.
			taskResult.message = "Data format error!";
		}
		return taskResult;
	}

}
