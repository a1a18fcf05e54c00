/*
 * Copies nine fields of the current gift card JSON into public strings with lenient lookups, so
 * absent keys give defaults instead of exceptions; numeric values such as user entries and
 * converted points stay as text.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class GiftCurrentCard {
	public String id;
	public String title;
	public String start_date;
	public String end_date;
	public String details;
	public String disclaimer;
	public String filepath;
	public String user_entries;
	public String reward_points_converted;
	
	public GiftCurrentCard(JSONObject object) {
		id = object.optString("id");
		title = object.optString("title");
		start_date = object.optString("start_date");
		end_date = object.optString("end_date");
		details = object.optString("details");
		disclaimer = object.optString("disclaimer");
		filepath = object.optString("filepath");
		user_entries = object.optString("user_entries");
		reward_points_converted = object.optString("reward_points_converted");
	}
}
