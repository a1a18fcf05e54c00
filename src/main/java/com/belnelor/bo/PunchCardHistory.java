/*
 * Reads one past punch card redemption from JSON: store name, offer and its details, start and end
 * dates and the redeemed date, all as strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class PunchCardHistory {
	public String store_name;
	public String offer;
	public String offer_details;
	public String start_date;
	public String end_date;
	public String redeemed_on;
	
	public PunchCardHistory(JSONObject object) {
		store_name = object.optString("store_name");
		offer = object.optString("offer");
		offer_details = object.optString("offer_details");
		start_date = object.optString("start_date");
		end_date = object.optString("end_date");
		redeemed_on = object.optString("redeemed_on");
	}
}
