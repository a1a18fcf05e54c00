/*
 * Builds a list of VehicleModelBo, one from each contents element in order, and returns it with
 * code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.VehicleModelBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VichlesModelParser implements BaseParser {
	public VichlesModelParser() {

	}

	@Override
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();

		try {
			JSONObject jObj = new JSONObject(jsonString);
			// A missing error_code counts as an error and yields code 1 with message "Error".
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			VehicleModelBo vehicleInfo;

			ArrayList<VehicleModelBo> vehList = new ArrayList<VehicleModelBo>();

			// getJSONArray requires contents to be present and to be an array; otherwise the catch
			// sets "Data format error!" and no data.
			JSONArray contentArray = jObj.getJSONArray("contents");
			for (int i = 0; i < contentArray.length(); i++) {

				JSONObject contentObject = contentArray.getJSONObject(i);

				vehicleInfo = new VehicleModelBo(contentObject);

				vehList.add(vehicleInfo);
			}

			result.code = 2;
			result.setData(vehList);

		} catch (JSONException e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
