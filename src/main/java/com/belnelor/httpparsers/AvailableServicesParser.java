/*
 * Builds a list of AvailableServicesBo from the contents array, passing each JSON element to the
 * constructor, and returns it with code 2. A nonzero error_code stores the server's message with
 * code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableServicesParser implements BaseParser{
	
	
	@Override
	public TaskResult parse(String response) {
		TaskResult taskResult = new TaskResult();
		String error_message;
		JSONObject jobj = null;
		JSONArray contents_jsonArray;

		
		
		try {
			
			jobj = new JSONObject(response);

			if (jobj.optInt("error_code", 1) == 0) {
				
				ArrayList<AvailableServicesBo> servicesBosList = new ArrayList<AvailableServicesBo>();
				
				// contents must be an array and each element an object. Otherwise getJSONArray or
				// getJSONObject throws, and the result carries only the format message. An empty
				// array succeeds with an empty list.
				contents_jsonArray = jobj.getJSONArray("contents");
				for (int i = 0; i < contents_jsonArray.length(); i++) {
					JSONObject jsonobject = contents_jsonArray.getJSONObject(i);
					AvailableServicesBo servicesBo = new AvailableServicesBo(jsonobject);
					servicesBosList.add(servicesBo);
				}
				
				taskResult.code = 2;
				taskResult.setData(servicesBosList);
				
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
