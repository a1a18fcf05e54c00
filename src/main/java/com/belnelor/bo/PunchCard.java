/*
 * Reads a punch card from JSON; punch counts are parsed as ints and redeemable as a boolean, so
 * missing or non-numeric values fall back to 0 and false rather than throwing.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class PunchCard {
	public String id;
	public String title;
	public String description;
	public String start_date;
	public String end_date;
	public int punches_required;
	public int user_punches;
	public boolean redeemable;
	
	public PunchCard(JSONObject object) {
		id = object.optString("id");
		title = object.optString("title");
		description = object.optString("description");
		start_date = object.optString("start_date");
		end_date = object.optString("end_date");
		punches_required = object.optInt("punches_required");
		user_punches = object.optInt("user_punches");
		redeemable = object.optBoolean("redeemable");
	}
}
