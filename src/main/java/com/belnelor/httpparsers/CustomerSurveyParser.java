/*
 * Builds one CustomerSurvey from the string fields of the contents object and returns it with code
 * 2. A key absent from contents gives an empty string rather than an error. A nonzero error_code
 * stores the server's message with code 1, and malformed JSON gives a format message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.CustomerSurvey;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerSurveyParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		CustomerSurvey customerSurvey;

		String error_message;
		TaskResult taskInfo = new TaskResult();

		try {
			JSONObject jsonObj = new JSONObject(response);

			if (jsonObj.optInt("error_code", 1) == 0) {

				// contents must be an object on success. A missing one throws, which is reported
				// as a data format error.
				JSONObject jobj = jsonObj.getJSONObject("contents");
				String id = jobj.optString("id");
				String title = jobj.optString("title");
				String url = jobj.optString("url");
				String slug = jobj.optString("slug");
				String post_body = jobj.optString("post_body");
				String store_number = jobj.optString("store_number");
				String created_on = jobj.optString("created_on");
				String mofified_on = jobj.optString("mofified_on");
				String deleted_on = jobj.optString("deleted_on");

				// The constructor takes slug before url, the reverse of the order they are read
				// in, so match by position rather than by read order when changing it.
				customerSurvey = new CustomerSurvey(id, title, slug, url,
						post_body, store_number, created_on, mofified_on,
						deleted_on);

				taskInfo.setData(customerSurvey);
				taskInfo.code = 2;

			} else {

				error_message = jsonObj.optString("error_message", "Error");
				taskInfo.code = 1;
				taskInfo.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			taskInfo.message = "Data format error!";
		}

		return taskInfo;

	}
}
