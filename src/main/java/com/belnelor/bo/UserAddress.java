package com.belnelor.bo;

import org.json.JSONObject;

/**
 * Holds a user's address: street lines, city, state name and abbreviation,
 * zip code and latitude/longitude.
 */
public class UserAddress{
	
	public String address1,address2,city,stateName,zipCode,stateAbbreviation;
	/**
	 * Package-private and without getters, so only code in com.belnelor.bo can read these.
	 */
	double latitude,longitude;

/**
 * Instantiates a new user address.
 *
 * @param address1 the address1
 * @param address2 the address2
 * @param city the city
 * @param stateName the state name
 * @param zipCode the zip code
 * @param stateAbbreviation the state abbreviation
 * @param latitude the latitude
 * @param longitude the longitude
 */
public UserAddress(String address1,String address2,String city,String stateName,String zipCode,String stateAbbreviation,double latitude,double longitude)
{
	this.address1=address1;
	this.address2=address2;
	this.city=city;
	this.stateName=stateName;
	this.zipCode=zipCode;
	this.stateAbbreviation=stateAbbreviation;
	this.latitude=latitude;
	this.longitude=longitude;
}

/**
 * A missing or non-numeric latitude or longitude becomes NaN, not 0; missing strings become "".
 */
public UserAddress(JSONObject json){
	address1 = json.optString("address1");
	address2 = json.optString("address2");
	city = json.optString("city");
	stateName = json.optString("state_name");
	zipCode = json.optString("zip_code");
	stateAbbreviation = json.optString("state_abbr");
	latitude = json.optDouble("latitude");
	longitude = json.optDouble("longitude");
	
}

	
	/**
	 * Leaves all strings null and both coordinates at 0.0.
	 */
	public UserAddress(){}
}
