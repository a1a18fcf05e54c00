/*
 * Parses one past gift card from JSON into public strings and reduces its 'winners' array to a
 * list of display names.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPastCards {
	public String id;
	public String title;
	public String start_date;
	public String end_date;
	public String user_entries;
	public String reward_points_converted;
	public String user_won;
	public ArrayList<String>giftPastCardsWinnersList;
	public GiftPastCards(JSONObject object) {
		id = object.optString("id");
		title = object.optString("title");
		start_date = object.optString("start_date");
		end_date = object.optString("end_date");
		user_entries = object.optString("user_entries");
		reward_points_converted = object.optString("reward_points_converted");
		user_won = object.optString("user_won");
		// Created before parsing, so the list is empty, not null, when 'winners' is absent or
		// empty.
		giftPastCardsWinnersList =new ArrayList<>();
		JSONArray winnersArr = object.optJSONArray("winners");
		if (winnersArr!=null && winnersArr.length()>0)
		for(int i=0;i<winnersArr.length();i++) {
			// Each winner becomes the first name, a space, then the last name, so {first_name:
			// Ann, last_name: Lee} gives "Ann Lee"; other winner fields are not kept, and every
			// element must be a JSON object because the lookup result is used directly.
			String winnerName = winnersArr.optJSONObject(i).optString("first_name")+" "+winnersArr.optJSONObject(i).optString("last_name");
			giftPastCardsWinnersList.add(winnerName);
		}
		
		
	}
}
