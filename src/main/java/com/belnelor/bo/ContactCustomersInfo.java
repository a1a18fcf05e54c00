/*
 * A customer with email and phone permissions and a newline-joined list of vehicle names, parsed
 * from JSON.
 */
package com.belnelor.bo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactCustomersInfo {

	public String id;
	public String first_name;
	public String last_name;
	public boolean is_email_allowed;
	public String email;
	public boolean is_phone_allowed;
	public String phone;
	public String vehicles;

	/**
	 * Starts false and is not read from JSON.
	 */
	public boolean isItemVisible = false;
	
	public ContactCustomersInfo(JSONObject object){
		
		  this.id = object.optString("id");
		  this.first_name = object.optString("first_name");
		  this.last_name = object.optString("last_name");
		  
		  JSONObject objectEmail = object.optJSONObject("email");
		  // A missing email object is replaced with an empty one, which gives allowed as false and
		  // value as "".
		  if(objectEmail == null) objectEmail = new JSONObject();
		  this.is_email_allowed = objectEmail.optBoolean("allowed");
		  this.email = objectEmail.optString("value");
		  
		  JSONObject objectPhone = object.optJSONObject("phone");
		  if(objectPhone == null) objectPhone = new JSONObject();
		  this.is_phone_allowed = objectPhone.optBoolean("allowed");
		  this.phone = objectPhone.optString("value");
		  
		  JSONArray vehiclesArray = object.optJSONArray("vehicles");
		  if(vehiclesArray == null) vehiclesArray = new JSONArray();
		  // Joins the vehicle names with newlines: the first is assigned and the rest are
		  // appended, so names "Civic" and "Jeep" give "Civic\nJeep". An empty or missing array
		  // leaves vehicles null.
		  for(int index = 0; index < vehiclesArray.length(); index++){
			  if(index == 0){
				  this.vehicles = vehiclesArray.optJSONObject(index).optString("name") ;
			  }
			  else{
				  this.vehicles += "\n"+vehiclesArray.optJSONObject(index).optString("name") ;
			  }
		  }
	}
}
