/*
 * Holds one way to redeem points, reading title, points required, card entries received and
 * description from JSON as strings; the key 'gift_card_entires_received' is matched exactly as
 * spelled.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class GiftRedeemPointsOptions {
	public String title;
	public String reward_points_required;
	public String gift_card_entires_received;
	public String description;
	
	public GiftRedeemPointsOptions(JSONObject object) {
		title = object.optString("title");
		reward_points_required = object.optString("reward_points_required");
		gift_card_entires_received = object.optString("gift_card_entires_received");
		description = object.optString("description");
		
	}
}
