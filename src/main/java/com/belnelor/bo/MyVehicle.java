/*
 * Parses a user's vehicle from JSON: the top-level ids, type and scheduling flag, then name,
 * nickname, image path, mileage and vin from the nested 'vehicle' object, then a list of
 * recommended services and a frequency object.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyVehicle {
	public String id;
	public String vehicle_id;
	public String user_id;
	public String vehicle_type;
	
	public String name;
	public String nickname;
	public String image_path;
	public String mileage;
	public String vin;
	
	public boolean isScheduled;
	
	public ArrayList<VehicleRecommendedServices> recommendedServicesList ;
	public 	VehicleFrequency vehicleFreuency;
	
	public MyVehicle(JSONObject object) {
		id = object.optString("id");
		vehicle_id = object.optString("vehicle_id");
		user_id = object.optString("user_id");
		vehicle_type = object.optString("vehicle_type");
		
		// The 'vehicle' object must be present, as its fields are read without a null check.
		JSONObject vehicleObj = object.optJSONObject("vehicle");
		 name = vehicleObj.optString("name");
		 nickname = vehicleObj.optString("nickname");
		 image_path = vehicleObj.optString("image_path");
		 mileage = vehicleObj.optString("mileage");
		 vin = vehicleObj.optString("vin");
		 
		 isScheduled =object.optBoolean("is_scheduled",false);
		 
		 recommendedServicesList= new ArrayList<>();
		 JSONArray arr = object.optJSONArray("recommended_services");
		 
		 // A missing 'recommended_services' array leaves the list empty; each element is passed to
		 // VehicleRecommendedServices as it stands.
		 if(arr!=null) {
			 for (int i=0; i<arr.length(); i++) {
				 JSONObject myOpArr = arr.optJSONObject(i);
				 VehicleRecommendedServices services = new VehicleRecommendedServices(myOpArr);
				 recommendedServicesList.add(services);
			 }
		 }
		 
		 // A missing 'frequency' key passes null to VehicleFrequency.
		 JSONObject frequencyObj = object.optJSONObject("frequency");
		 vehicleFreuency= new VehicleFrequency(frequencyObj);
		 
		
	}
}
