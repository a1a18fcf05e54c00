/*
 * Turns the contents array of a cities response into a list of CitiesInfo, one per element, and
 * returns it with code 2. A nonzero error_code stores the server's message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.CitiesInfo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitiesParser implements BaseParser {
	
	@Override
	public TaskResult parse(String response) {
		TaskResult result = new TaskResult();

		String error_message;
		JSONArray contents;
		JSONObject item;

		try {
			JSONObject jobj = new JSONObject(response);
			
			
			if (jobj.optInt("error_code", 1)==0) {
				ArrayList<CitiesInfo> citiesiInfos = new ArrayList<CitiesInfo>();
				
				// getJSONArray throws when contents is absent or not an array, and getJSONObject
				// throws for an element that is not an object. Either way the list is dropped and
				// only the format message remains.
				contents = jobj.getJSONArray("contents");
				
				for(int i=0; i<contents.length(); i++){
					item = contents.getJSONObject(i);
					
					CitiesInfo citiesInfo = new CitiesInfo(item);
					
					citiesiInfos.add(citiesInfo);
					
				}
				
				result.code = 2;
				result.setData(citiesiInfos);
				
				
			} else {
				error_message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = error_message;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}

		return result;
	}

}
