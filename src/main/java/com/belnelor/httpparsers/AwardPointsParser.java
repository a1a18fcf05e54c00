/*
 * Wraps the contents object of an award points response in an AwardPointsInfo and returns it with
 * code 2. A nonzero error_code gives code 1 with the server's message, and malformed JSON gives a
 * format message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AwardPointsInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardPointsParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		TaskResult taskResult = new TaskResult();

		String error_msg;
		
		try {
			
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code",1) == 0) {

				// When contents is absent or not an object, getJSONObject throws.
				AwardPointsInfo pointsInfo =  new AwardPointsInfo(jobj.getJSONObject("contents"));

				taskResult.code = 2;
				taskResult.setData(pointsInfo);
			} 
			else {
				error_msg = jobj.optString("error_message", "Error");
				taskResult.code = 1;
				taskResult.message = error_msg;
				
			}
		} catch (JSONException e) {
			// code is left unassigned on this path, so callers see the TaskResult's starting code
			// alongside the message.
			e.printStackTrace();
			taskResult.message = "Data format error!";
		}

		return taskResult;
	}
}
