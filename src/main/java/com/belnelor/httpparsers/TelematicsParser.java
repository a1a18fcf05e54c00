/*
 * Parses a response whose contents object describes one telematics post, copying nine string
 * fields into a Telematics and returning it with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.Telematics;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TelematicsParser implements BaseParser {

	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			// An absent error_code defaults to 1, so the body is treated as an error and the
			// message falls back to "Error".
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}
			
			// A missing or non-object contents value raises JSONException and is
			// reported as a format error.
			JSONObject contenatsObj = jObj.getJSONObject("contents");
			// Each optString yields an empty string for a missing key; the modified date is read
			// from the key "mofified_on" exactly as spelled.
			String id = contenatsObj.optString("id"), 
				title = contenatsObj.optString("title"), 
				url = contenatsObj.optString("url"), 
				slug= contenatsObj.optString("slug"), 
				postBody = contenatsObj.optString("post_body"), 
				StoreNumber = contenatsObj.optString("store_number"), 
				createdOn = contenatsObj.optString("created_on"), 
				modifiedOn = contenatsObj.optString("mofified_on"), 
				deletedOn = contenatsObj.optString("deleted_on");
			
			// Arguments are passed with slug before url, so this order must match the Telematics
			// constructor.
			Telematics	telematics = new Telematics(id,title,slug,url,postBody,StoreNumber,createdOn,modifiedOn,deletedOn);
			result.code = 2;
			result.setData(telematics);
			
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
