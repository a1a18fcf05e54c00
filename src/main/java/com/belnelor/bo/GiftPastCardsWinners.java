/*
 * Copies a winner's first name, last name and shop name out of a JSON object into public strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class GiftPastCardsWinners {
	public String first_name;
	public String last_name;
	public String shop_name;
	
	public GiftPastCardsWinners(JSONObject object) {
		first_name = object.optString("first_name");
		last_name = object.optString("last_name");
		shop_name = object.optString("shop_name");
	}
}
