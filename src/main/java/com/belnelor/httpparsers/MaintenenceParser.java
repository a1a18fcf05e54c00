/*
 * Wraps the contents object of a maintenance response in a MainteneceBo returned with code 2. When
 * error_code is nonzero or missing, it returns code 1 and the error_message instead.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.MainteneceBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenenceParser implements BaseParser{

	@Override
	public TaskResult parse(String s) {
		TaskResult taskResult = new TaskResult();
		try {
			JSONObject jsonObject = new JSONObject(s);
			// The default of 1 sends responses that lack error_code to the error branch.
			int errorCode = jsonObject.optInt("error_code",1);
			if(errorCode == 0){
				// If contents is missing or not an object, getJSONObject throws.
				JSONObject contentObj = jsonObject.getJSONObject("contents");
				MainteneceBo maintenenceObj = new MainteneceBo(contentObj);
				taskResult.code = 2;
				taskResult.setData(maintenenceObj);
							
			}else{
				String errorMessage = jsonObject.optString("error_message","Error");
				taskResult.code = 1;
				taskResult.message = errorMessage;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// code is untouched on a parse failure; only the message is set.
			taskResult.message = "Data format error!";
		} 
		
		return taskResult;
	}

}
