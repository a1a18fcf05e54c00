/*
 * Parses mechanic request entries from contents.items.item into AskMechanicRequest objects, each
 * built straight from its JSON element, and returns them with code 2. A nonzero error_code stores
 * the server's message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskMechanicParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		TaskResult result = new TaskResult();

		String error_message;
		JSONObject jobj;
		JSONArray mechanics_array;

		try {
			jobj = new JSONObject(response);
			
			if (jobj.optInt("error_code", 1) == 0) {

				ArrayList<AskMechanicRequest> listRequests = new ArrayList<AskMechanicRequest>();
				
				// optJSONObject gives null for a missing level, and the next call on that null
				// throws. The broad catch below turns that, like any JSON error, into a message
				// ending with the exception's text, with no data set.
				JSONObject contents = jobj.optJSONObject("contents");
				
				JSONObject items = contents.optJSONObject("items");
				
				
				mechanics_array = items.optJSONArray("item");
				
				for(int i=0; i<mechanics_array.length(); i++){
					
					JSONObject object = mechanics_array.getJSONObject(i);
					
					AskMechanicRequest requests = new AskMechanicRequest(object);
					
					listRequests.add(requests);
					
				}
				
				result.setData(listRequests);
				result.code = 2;

			} else {

				error_message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_message;
			}

		} catch (Exception e) {
			result.message = "Some error occured." + e.getMessage();
		}

		return result;
	}
}
