/*
 * Reads a privacy policy record from the contents object into a PrivacyPolicy with nine string
 * fields and marks success with success(true). A nonzero or missing error_code returns code 1 with
 * error_message. Unparseable JSON sets only a message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.PrivacyPolicy;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicyParser implements BaseParser {

	@Override
	public TaskResult parse(String jsonString) {
		TaskResult taskResult = new TaskResult();

		try {
			JSONObject dataJsonObject = new JSONObject(jsonString);
			// A missing error_code defaults to 1 and takes the error branch.
			int errorCode = dataJsonObject.optInt("error_code", 1);
			if (errorCode == 0) {
				
				// contents must be an object, or getJSONObject throws into the handler. Absent
				// fields inside it become empty strings.
				JSONObject contents = dataJsonObject.getJSONObject("contents");
				String id = contents.optString("id");
				String title = contents.optString("title");
				String url = contents.optString("url");
				String slug = contents.optString("slug");
				String postBody = contents.optString("post_body");
				String storeNumber = contents.optString("store_number");
				String createdOn = contents.optString("created_on");
				String modifiedOn = contents.optString("mofified_on");
				String deletedOn = contents.optString("deleted_on");
				
				// slug comes before url in the argument list, unlike the order the fields are read
				// above.
				PrivacyPolicy privacyPolicy = new PrivacyPolicy(id, title, slug, url, postBody, storeNumber, createdOn, modifiedOn, deletedOn);
				
				taskResult.success(true);
				taskResult.setData(privacyPolicy);
			} else {
				String errorMessage = dataJsonObject.optString("error_message", "Error");
				taskResult.code = 1;
				taskResult.message = errorMessage;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// code is not assigned on this path.
			taskResult.message = "Data format error!";
		}

		return taskResult;
	}

}
