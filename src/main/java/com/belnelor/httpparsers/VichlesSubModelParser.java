/*
 * Builds a list of VichalesSubModelBo from the contents array, one per element in response order,
 * returned with code 2.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.VichalesSubModelBo;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VichlesSubModelParser implements BaseParser {
	public VichlesSubModelParser() {

	}

	@Override
	public TaskResult parse(String jsonString) {
		TaskResult result = new TaskResult();

		try {
			JSONObject jObj = new JSONObject(jsonString);
			// An absent error_code defaults to 1, so the body is treated as a failure with message
			// "Error".
			int errorCode = jObj.optInt("error_code", 1);
			if (errorCode != 0) {
				String errorMessage = jObj.optString("error_message", "Error");
				result.code = 1;
				result.message = errorMessage;
				return result;
			}

			VichalesSubModelBo vechileInfo;

			ArrayList<VichalesSubModelBo> vehList = new ArrayList<VichalesSubModelBo>();

			JSONArray contentArray = jObj.getJSONArray("contents");
			for (int i = 0; i < contentArray.length(); i++) {

				// An element that is not a JSON object throws, and the whole list is dropped in
				// favor of "Data format error!".
				JSONObject contentObject = contentArray.getJSONObject(i);

				vechileInfo = new VichalesSubModelBo(contentObject);

				vehList.add(vechileInfo);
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
