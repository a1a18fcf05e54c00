/*
 * Builds a list of AppInstructionItem, one per element of the contents array, each from that
 * element's image string. The list is returned as data through success(true). A nonzero error_code
 * gives code 1 with the server's message, and malformed JSON gives a format message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AppInstructionItem;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstructionsParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult taskResult = new TaskResult();

		String error_message;
		JSONArray contents_jsonArray;

		try {

			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {
				ArrayList<AppInstructionItem> imageList = new ArrayList<AppInstructionItem>();
				// contents must be an array here, since getJSONArray throws otherwise. An
				// empty array still succeeds with an empty list.
				contents_jsonArray = jobj.getJSONArray("contents");
				for (int i = 0; i < contents_jsonArray.length(); i++) {

					// getJSONObject throws if an element is not an object, which abandons the
					// whole list rather than skipping that element.
					JSONObject jsonobject = contents_jsonArray.getJSONObject(i);
					String image = jsonobject.optString("image");
					AppInstructionItem item = new AppInstructionItem(image);
					imageList.add(item);

				}
				// This parser signals success through success(true) rather than by assigning code
				// directly.
				taskResult.setData(imageList);
				taskResult.success(true);
			} else {
				error_message = jobj.optString("error_message", "Error");
				taskResult.code = 1;
				taskResult.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			taskResult.message = "Data format error!";
		}
		return taskResult;

	}

}
