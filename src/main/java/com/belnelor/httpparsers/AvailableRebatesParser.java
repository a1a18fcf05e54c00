/*
 * Turns the contents array of a rebate response into a list of RebateBO and returns it with code
 * 2. Each element's string fields are copied through setters. A nonzero error_code stores the
 * server's message with code 1, and malformed JSON gives a format message with no data.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.RebateBO;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableRebatesParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		TaskResult result = new TaskResult();

		JSONArray contents_array;
		JSONObject item;
		RebateBO mRebateBO;

		String error_message;
		try {
			
			JSONObject jobj = new JSONObject(response);
			
			if (jobj.optInt("error_code", 1)==0) {
				
				// optJSONArray gives null when contents is missing or not an array; that, like an
				// empty array, still gives code 2 with an empty list.
				contents_array = jobj.optJSONArray("contents");
				
				ArrayList<RebateBO> mRebateBOList = new ArrayList<RebateBO>();
				if(contents_array != null && contents_array.length() > 0){
					
					for (int i = 0; i < contents_array.length(); i++) {
						
						// getJSONObject throws a JSONException for an element that is not an
						// object, which drops the whole list and reports a format error.
						item = contents_array.getJSONObject(i);
						
						if(item != null){
							// Each element gets a fresh RebateBO, so no values carry over between
							// offers. A key absent from the JSON is set as an empty string by
							// optString.
							mRebateBO = new RebateBO();
							
							mRebateBO.setCategory_id(item.optString("category_id"));
							mRebateBO.setCategory_name(item.optString("category_name"));
							mRebateBO.setOffer_id(item.optString("offer_id"));
							mRebateBO.setOffer_number(item.optString("offer_number"));
							mRebateBO.setName(item.optString("name"));
							mRebateBO.setReward(item.optString("reward"));
							mRebateBO.setDisclaimer(item.optString("disclaimer"));
							mRebateBO.setAdditional_information(item.optString("additional_information"));
							mRebateBO.setStart_date(item.optString("start_date"));
							mRebateBO.setEnd_date(item.optString("end_date"));
							mRebateBO.setSubmit_by_date(item.optString("submit_by_date"));
							mRebateBO.setOnline_offer(item.optString("online_offer"));
							mRebateBO.setRebate_form_url(item.optString("rebate_form_url"));
							mRebateBO.setForm_only(item.optString("form_only"));
							mRebateBO.setSubmitted(item.optString("submitted"));
							mRebateBO.setStatus(item.optString("status"));
							mRebateBO.setImage_path(item.optString("image_path"));
							mRebateBO.setLong_name(item.optString("long_name"));
							
							mRebateBOList.add(mRebateBO);
						}
						
					}
				}
				
				// Code 2 is set even when the list ends up empty, so callers must check the list
				// size rather than the code to know whether any rebate came back.
				result.code = 2;
				result.setData(mRebateBOList);
				
				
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
