/*
 * First name, last name and phone, read from JSON as text; missing keys become empty strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class CheckEmail {
	public String first_name;
	public String last_name;
	public String phone;
	
	public CheckEmail(JSONObject object){
		this.first_name = object.optString("first_name");
		this.last_name = object.optString("last_name");
		this.phone = object.optString("phone");
	}
}
