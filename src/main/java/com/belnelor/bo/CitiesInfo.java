/*
 * A city with its state code, read from the JSON keys city and state_code.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class CitiesInfo {
	public String city;
	public String state;
	
	public CitiesInfo(JSONObject object){
		this.city=object.optString("city");
		this.state=object.optString("state_code");
	}
}
