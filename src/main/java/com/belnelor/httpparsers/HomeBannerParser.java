/*
 * Extracts the banner slide strings from contents.slides of a JSON response into a list of
 * strings, returned with code 2. A nonzero or missing error_code returns code 1 with the server's
 * error_message.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBannerParser implements BaseParser{

	@Override
	public TaskResult parse(String s) {
		TaskResult taskResult = new TaskResult();
		try {
			JSONObject jsonObject = new JSONObject(s);
			int errorCode = jsonObject.optInt("error_code",1);
			if(errorCode == 0){
				JSONObject contentObj = jsonObject.getJSONObject("contents");
				// Both contents and slides are required. If either is missing or of the wrong
				// type, the call throws into the handler.
				JSONArray slides = contentObj.getJSONArray("slides");
				
				ArrayList<String> slidesList = new ArrayList<String>();
				for (int j = 0; j < slides.length(); j++) {					
					// optString gives the text form of each element, so the list keeps one entry
					// per array slot, in array order.
					String string = slides.optString(j);
					slidesList.add(string);
				}
				
				taskResult.code = 2;
				taskResult.setData(slidesList);
							
			}else{
				String errorMessage = jsonObject.optString("error_message","Error");
				taskResult.code = 1;
				taskResult.message = errorMessage;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// code is left at its initial value when parsing fails.
			taskResult.message = "Data format error!";
		} 
		
		return taskResult;
	}

}
