/*
 * Holds one store's address, coordinates, contact details, template settings, weekly opening hours
 * and registration flag. One constructor fills only the address fields and the double coordinates;
 * the other reads every field from a JSON object with org.json's opt getters, so absent keys give
 * defaults instead of exceptions. Coordinates are kept twice: as text in latitude and longitude,
 * and as numbers in latitude3 and longitude4.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class UserStore extends UserAddress{
	public String address1;
	public String address2;
	public String city;
	public String stateName;
	public String zipCode;
	public String stateAbbreviation;
	/**
	 * Numeric copies of the coordinates; the JSON constructor leaves NaN here when the key is
	 * absent or not numeric.
	 */
	double latitude3;
	double longitude4;
	public String storeNumber;
	public String storeName;
	public String latitude;
	public String longitude;
	public String main_phone;
	public String header_logo_path;
	public String primary_email;
	public String store_type;
	public int template_id;
	public String template_header;
	public String monday_open;
	public String monday_close;
	public String tuesday_open;
	public String tuesday_close;
	public String wedenesday_open;
	public String wedenesday_close;
	public String thursday_open;
	public String thursday_close;
	public String friday_open;
	public String friday_close;
	public String saturday_open;
	public String saturday_close;
	public String sunday_open;
	public String sunday_close;
	public String deleted_message;
	public boolean isRegistered;

	/**
	 * Leaves the store number, name, text coordinates, hours and other JSON-only fields null, and
	 * isRegistered false.
	 */
	public UserStore(String address1, String address2, String city,
			String stateName, String zipCode, String stateAbbreviation,
			double latitude, double longitude) {
		super();
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.stateName = stateName;
		this.zipCode = zipCode;
		this.stateAbbreviation = stateAbbreviation;
		this.latitude3 = latitude;
		this.longitude4 = longitude;
	}

	public UserStore(JSONObject jsonObject) {
		storeNumber = jsonObject.optString("number");
		storeName =jsonObject.optString("display_name");
		// Text coordinates default to "0" when the key is absent, while the other strings default
		// to an empty string.
		latitude =	jsonObject.optString("latitude","0");
		longitude = jsonObject.optString("longitude","0");
		address1 = jsonObject.optString("address_1");
		address2 = jsonObject.optString("address_2");
		city = jsonObject.optString("city_name");
		stateName = jsonObject.optString("state_name");
		zipCode = jsonObject.optString("zip");
		stateAbbreviation =jsonObject.optString("state_abbr");
		latitude3 =	jsonObject.optDouble("latitude");
		longitude4 = jsonObject.optDouble("longitude");
		main_phone = jsonObject.optString("main_phone");
		header_logo_path = jsonObject.optString("logo_path");
		// On Android's org.json, optString returns a JSON null as the text "null", so that text is
		// mapped to a real Java null here.
		if(jsonObject.optString("primary_email").equals("null")){
			primary_email = null;
		}else{
			primary_email = jsonObject.optString("primary_email");
		}
		store_type = jsonObject.optString("store_type");
		// A missing or non-numeric template_id becomes 0.
		template_id = jsonObject.optInt("template_id");
		
		if(jsonObject.optString("template_header").equals("null"))
			template_header = null;
		else
			template_header =jsonObject.optString("template_header");
			// These assignments always run; only the single line above belongs to the else branch.
			monday_open = jsonObject.optString("monday_open");
			monday_close = jsonObject.optString("monday_close");
			tuesday_open = jsonObject.optString("tuesday_open");
			tuesday_close = jsonObject.optString("tuesday_close");
			wedenesday_open = jsonObject.optString("wednesday_open");
			wedenesday_close = jsonObject.optString("wednesday_close");
			thursday_open = jsonObject.optString("thursday_open");
			thursday_close = jsonObject.optString("thursday_close");
			friday_open = jsonObject.optString("friday_open");
			friday_close = jsonObject.optString("friday_close");
			saturday_open = jsonObject.optString("saturday_open");
			saturday_close = jsonObject.optString("saturday_close");
			sunday_open = jsonObject.optString("sunday_open");
			sunday_close = jsonObject.optString("sunday_close");
			if(jsonObject.optString("deleted_message").equals("null"))
				deleted_message = null;
			else
				deleted_message = jsonObject.optString("deleted_message");
			// Only the exact string "1" counts as registered; a missing key, "0" or a JSON true,
			// which reads as "true", all give false.
			if(jsonObject.optString("is_registered").equals("1"))
				isRegistered = true;
			else
				isRegistered = false;
	}

}
