/*
 * Reads the store info response and returns a UserStore built from the first element of
 * contents.items.item, with code 2 on success.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AutoCareCenter;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for parsing the http response of the store info request.
 *
 */
public class StoreinfoParser implements BaseParser {
	public List<AutoCareCenter> auto_care;
	/**
	 * Creates a instance of {@link StoreinfoParser}
	 */
	public StoreinfoParser() {
	}

	/**
	 * Method to parse the http response, using the first item as the store.
	 */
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
			// A missing contents or items object gives null here, and the next access throws
			// NullPointerException, which the broad catch reports as "Data format error!".
			JSONObject contents = jObj.optJSONObject("contents");
			JSONObject itemsObj = contents.optJSONObject("items");
			JSONArray itemArray = itemsObj.getJSONArray("item");
			// An empty item array throws JSONException at index 0; any later elements are ignored.
			JSONObject	itemObj = itemArray.getJSONObject(0);
			UserStore store = new UserStore(itemObj);
			// These fields are assigned from the item after the constructor runs, taking these
			// keys' values, with empty strings for absent keys.
			store.storeNumber =	itemObj.optString("number");
			store.storeName =	itemObj.optString("display_name");
			store.address1=		itemObj.optString("address_1");
			store.address2=		itemObj.optString("address_2");
			store.city=			itemObj.optString("city_name");
			store.zipCode=			itemObj.optString("zip");
			
			result.setData(store);
			result.code = 2;
		} catch (Exception e) {
			e.printStackTrace();
			result.message = "Data format error!";
		}
		return result;
	}
}
