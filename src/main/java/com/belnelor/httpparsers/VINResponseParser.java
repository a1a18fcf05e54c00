/*
 * Reads a VIN lookup response and wraps year, make, model, submodel and vehicle_id from contents
 * in a VINResponse with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.VINResponse;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

public class VINResponseParser implements BaseParser {

	public VINResponseParser() {
	}

	public TaskResult parse(String data) {
		TaskResult task = new TaskResult();
		JSONObject jObj;
		try {
			jObj = new JSONObject(data);
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				task.message = errorMessage;
				task.code = 1;
				return task;
			}
			// A missing contents gives null here, and the next line throws NullPointerException,
			// which is caught below.
			JSONObject jObjContent = jObj.optJSONObject("contents");
			
			String year= jObjContent.optString("year");
			String make= jObjContent.optString("make");
			String model= jObjContent.optString("model");
			String submodel= jObjContent.optString("submodel");
			String vehicle_id= jObjContent.optString("vehicle_id");

			VINResponse response=new VINResponse(year, make, model, submodel, vehicle_id);
			
			task.setData(response);
			
			task.code = 2;
		} catch (Exception e) {

			// Every failure message starts with "Some error occured." followed by the exception's
			// own message.
			task.message = "Some error occured." + e.getMessage();
		}
		return task;
	}

}
