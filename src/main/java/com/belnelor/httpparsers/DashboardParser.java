/*
 * Reads the contents array of a dashboard light response and builds a DashBoardLights from each
 * element's string fields. It returns the object made on the final pass with code 2. A nonzero
 * error_code stores the server's message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.DashBoardLights;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		TaskResult result = new TaskResult();

		JSONArray contents;
		JSONObject jobj = null;
		String error_message;

		DashBoardLights seril_obj = null;
		JSONObject seril_jobj = null;
		try {
			jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {

				contents = jobj.getJSONArray("contents");

				// only the last entry of the array ends up in the result
				for (int i = 0; i < contents.length(); i++) {

					// Elements are read with optJSONObject rather than getJSONObject, and each
					// field below becomes an empty string when its key is absent.
					seril_jobj = contents.optJSONObject(i);

					String l_id = seril_jobj.optString("id");
					String l_title = seril_jobj.optString("title");
					String l_slug = seril_jobj.optString("slug");
					String l_description = seril_jobj.optString("description");
					String l_iconon = seril_jobj.optString("icon_on");
					String l_iconoff = seril_jobj.optString("icon_off");
					String active = seril_jobj.optString("active");
					String l_file_name_off = seril_jobj
							.optString("filename_off");
					String l_file_name_on = seril_jobj.optString("filename_on");
					String last_modified = seril_jobj
							.optString("last_modified");

					seril_obj = new DashBoardLights(l_id, l_title, l_slug,
							l_description, l_iconon, l_iconoff, active,
							l_file_name_off, l_file_name_on, last_modified);

				}

				result.code = 2;
				// For an empty contents array the loop never runs, so code 2 is set with null
				// data.
				result.setData(seril_obj);
			} else {
				error_message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_message;

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// code keeps its initial value on this path.
			result.message = "Data format error!";
		}

		return result;
	}
}
