/*
 * Builds a user model, either from given values or from a rewards response plus a profile
 * response. The JSON path creates the rewards info, copies profile and employee fields, builds the
 * address and store from nested objects and collects vehicles. It also writes two recommendation
 * settings into static fields of Constants that other code shares. SetUserStore and setStore later
 * replace the store, either from another response or from a ready object.
 */
package com.belnelor.bo;

import com.belnelor.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User{
	
	public String id,email,firstName,lastName,fullName,birthday,phone,employeeType,employeeLevel,employeeNumber,districtName,districtNumber,storeNumber;
	public int dbId;
  public UserAddress userAddress;
  public UserStore userStore;
  public RewardsInfo rewards;
  public ArrayList<Vehicle> vehicles;
  
  public User(String _id, String _email, String _firstName, String _lastName, String _fullName, String _birthday, UserAddress _userAddress, UserStore _userStore ) {

    this.id=_id;
    this.email=_email;
    this.firstName=_firstName;
    this.lastName=_lastName;
    this.fullName=_fullName;
    this.birthday=_birthday;
    this.userAddress=_userAddress;
    this.userStore=_userStore;
   
  }

  //builds the user from the rewards and profile responses; vehicles with a "null" nickname are skipped
  public User(JSONObject rewardJson, JSONObject profileJson) {
		rewards = new RewardsInfo(rewardJson);
		
		// Both keys must be present before either shared value changes; a profile lacking one
		// leaves both Constants values as they were.
		if(profileJson.has("recommend_available") && profileJson.has("recommended_reminder")){
			Constants.IS_RECOMMENDED_AVAILABLE = profileJson.optBoolean("recommend_available");
			Constants.RECOMMENDED_ALERT = profileJson.optInt("recommended_reminder");
		}
    this.id = profileJson.optString("user_id");
    this.email = profileJson.optString("email");
    this.firstName = profileJson.optString("first_name");
    this.lastName = profileJson.optString("last_name");
    this.fullName = profileJson.optString("full_name");
    this.birthday = profileJson.optString("birthday");
    this.phone =  profileJson.optString("phone");
    
    this.employeeType = profileJson.optString("employee_type");
    this.employeeLevel = profileJson.optString("employee_level");
    this.employeeNumber =   profileJson.optString("employee_number");
    this.districtName =   profileJson.optString("employee_district_name");
    this.districtNumber =   profileJson.optString("employee_district_number");
    this.storeNumber =   profileJson.optString("employee_store_number");
    
    
	// UserAddress reads its JSON argument directly, so "user_address" must be present, since
	// optJSONObject returns null for a missing key.
	this.userAddress = new UserAddress(profileJson.optJSONObject("user_address"));
	 
	this.userStore = new UserStore(profileJson.optJSONObject("user_center"));	
	JSONArray vehicleArray = profileJson.optJSONArray("user_vehicles");
	vehicles = new ArrayList<Vehicle>();
	// The null check in the loop condition turns a missing "user_vehicles" array into an empty
	// list; a bad element is printed and skipped.
	for(int i=0;vehicleArray!=null && i<vehicleArray.length();i++)
	{
		try {
			if(!vehicleArray.getJSONObject(i).optString("nickname").equalsIgnoreCase("null"))
			{
				vehicles.add(new Vehicle(vehicleArray.optJSONObject(i)));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	}
  
  public User(){}
public void SetUserStore(JSONObject service_history_response)
{
	// Takes the store from the "user_store" key of this response, whereas the profile constructor
	// uses "user_center".
	this.userStore = new UserStore(service_history_response.optJSONObject("user_store"));
}
public void setStore(UserStore userStore) {
	this.userStore = userStore;	
}

}
