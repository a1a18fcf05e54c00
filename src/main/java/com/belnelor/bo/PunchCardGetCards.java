/*
 * Parses a punch card and the current user's progress on it from JSON. Card details are copied
 * into public strings, and the 'user' object becomes a nested User. That User in turn holds a
 * Redeemed status and a list of Redeemable_cards, one per element of 'redeemable_cards', so the
 * nesting follows the JSON: card, then user, then redemption status and redeemable cards.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("all")
public class PunchCardGetCards {
	
	public String id;
	public String shop_number;
	public String name;
	public String slug;
	public String punch_card_category_id;
	public String start_date;
	public String end_date;
	public String disclaimer;
	/**
	 * Kept as text here, while User.current_punches is parsed as an int.
	 */
	public String punches;
	public String points;
	public String verify_code;
	public String notification_sent;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String ignore_punches;
	public User user;
	
	public PunchCardGetCards(JSONObject object) {
		id = object.optString("id");
		shop_number = object.optString("shop_number");
		name = object.optString("name");
		slug = object.optString("slug");
		punch_card_category_id = object.optString("punch_card_category_id");
		start_date = object.optString("start_date");
		end_date = object.optString("end_date");
		disclaimer = object.optString("disclaimer");
		punches = object.optString("punches");
		points = object.optString("points");
		verify_code = object.optString("verify_code");
		notification_sent = object.optString("notification_sent");
		created_at = object.optString("created_at");
		updated_at = object.optString("updated_at");
		deleted_at = object.optString("deleted_at");
		ignore_punches = object.optString("ignore_punches");
		
		// The 'user' object must be present, since User reads from it without a null check.
		JSONObject obj = object.optJSONObject("user");
		user = new User(obj);
	}
	
	
	/**
	 * The user's state for this card: punch count, whether the card can be redeemed, its
	 * redemption status and the cards available to redeem.
	 */
	public static class User {
		public int current_punches;
		public Redeemed redeemed;
		public ArrayList<Redeemable_cards> redeemable_cards;
		public boolean cardRedeemable;
		
		public User(JSONObject obj) {
			current_punches = obj.optInt("current_punches");
			cardRedeemable = obj.optBoolean("cardRedeemable");
			// The 'redeemed' object must also be present, for the same reason.
			JSONObject redeemedObj = obj.optJSONObject("redeemed");
			redeemed = new Redeemed(redeemedObj);
			
			JSONArray circularArr = obj.optJSONArray("redeemable_cards");
			redeemable_cards = new ArrayList<>();
			// A missing or empty 'redeemable_cards' array leaves an empty list, not null.
			if(circularArr!=null && circularArr.length()>0){
				for(int i=0;i<circularArr.length();i++){
					JSONObject circularObj = circularArr.optJSONObject(i);
					Redeemable_cards circular = new Redeemable_cards(circularObj);
					redeemable_cards.add(circular);
				}
			}
		}
	}
	
	/**
	 * Whether and when the card was redeemed; isRedeemed is false when the key is absent.
	 */
	public static class Redeemed {
		public boolean isRedeemed;
		public String redeemedOn;
		
		public Redeemed(JSONObject obj) {
			isRedeemed = obj.optBoolean("isRedeemed");
			redeemedOn = obj.optString("redeemedOn");
		}
	}
	
	/**
	 * One card the user can redeem, with its shop, title, description, number, name and date
	 * added, all kept as strings.
	 */
	public static class Redeemable_cards {
		public String punch_card_user_id;
		public String shop_number;
		public String title;
		public String description;
		public String number;
		public String name;
		public String card_added_date;
		
		public Redeemable_cards(JSONObject obj) {
			punch_card_user_id = obj.optString("punch_card_user_id");
			shop_number = obj.optString("shop_number");
			title = obj.optString("title");
			description = obj.optString("description");
			number = obj.optString("number");
			name = obj.optString("name");
			card_added_date = obj.optString("card_added_date");
		}
	}
}
