/*
 * Turns the contents array of a vehicle service record response into a list of ServiceRecordBo,
 * one per element in response order, returned with code 2. A nonzero or missing error_code yields
 * code 1 and the server message.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ServiceRecordBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleRecordDetailParser implements BaseParser {

	public VehicleRecordDetailParser() {

	}

	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			// optJSONArray gives null for a missing contents, which is read
			// as an empty list.
			JSONArray servicesArr = jObj.optJSONArray("contents");
			List<ServiceRecordBo> serviceRecordBos = new ArrayList<ServiceRecordBo>();
			for (int i = 0; servicesArr != null && i < servicesArr.length(); i++) {
				// A non-object element throws JSONException, so one bad record fails the whole
				// list.
				JSONObject obj = servicesArr.getJSONObject(i);
				ServiceRecordBo serviceRecordBo = new ServiceRecordBo(obj);
				serviceRecordBos.add(serviceRecordBo);
			}

			result.code = 2;
			result.setData(serviceRecordBos);
		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
