/*
 * A service center's address, contact details, type and map position, built either from plain
 * values or from a JSON record.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class AutoCareCenter {
	public String number;
	public String displayName;
	public String mainPhone;
	public String fileName;
	public String address1;
	public String address2;
	public String city;
	public String stateName;
	public String zipCode;
	public String stateAbbreviation;
	public double latitude;
	public double longitude;
	public String store_type;
	public String distance;
	public String pin_type;

	/**
	 * Leaves pin_type null; only the JSON constructor reads it.
	 */
	public AutoCareCenter(String number, String displayName,
			String mainPhoneNumber, String fileName, String address1,
			String address2, String city, String stateName, String zipCode,
			String stateAbbreviation, double latitude, double longitude,
			String distance, String store_type) {
		this.number = number;
		this.displayName = displayName;
		this.mainPhone = mainPhoneNumber;
		this.fileName = fileName;
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.stateName = stateName;
		this.zipCode = zipCode;
		this.stateAbbreviation = stateAbbreviation;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.store_type = store_type;
	}

	public AutoCareCenter(JSONObject object){

		// Each optString read yields "" when its key is absent.
		this.address1 = object.optString("address_1");
		this.address2 = object.optString("address_2");
		this.city = object.optString("city_name");
		this.stateName = object.optString("state_name");
		this.zipCode = object.optString("zip");
		this.stateAbbreviation = object.optString("state_abbr");
		// optDouble gives NaN when a coordinate is missing or not numeric.
		this.latitude = object.optDouble("latitude");
		this.longitude = object.optDouble("longitude");

		this.number = object.optString("number");
		this.displayName = object.optString("display_name");
		this.mainPhone = object.optString("main_phone");
		this.fileName = object.optString("filename");
		
		// Distance defaults to "0" when absent, unlike the other text fields.
		this.distance = object.optString("distance", "0");
		this.store_type = object.optString("store_type");
		this.pin_type = object.optString("pin_type");
	}
}
