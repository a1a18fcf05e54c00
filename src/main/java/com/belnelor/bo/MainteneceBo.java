/*
 * Parses a vehicle maintenance schedule from JSON: the vehicle's details become flat string
 * fields, and the 'mileage' array becomes a list of MileageTypes. Each MileageTypes holds one flat
 * list in which every operation type appears as a header ServiceOption followed by that type's
 * services, so headers and rows can be shown from a single list.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainteneceBo {
	
	public String vehicle_id;
	public String nickname;
	public String make_model;
	public String vin;
	public String milage; 
	String thumbnail;
	String image;
	/**
	 * Null when the 'mileage' array is missing; holds only the entries parsed so far when a later
	 * entry lacks a required array.
	 */
	public  ArrayList<MileageTypes> Mileages;
	
	public String jumpValue;
	
	
	public class MileageTypes {
		
		public String miles_display_txt;
		public String miles_value;

		
		public ArrayList<ServiceOption> operatinsTypes;
		
	}
	/**
	 * One row of the flattened list: a header uses only Type, while a service row uses component,
	 * footnote, service type, interval and item number.
	 */
	public class ServiceOption {
		public boolean isServiceChecked;
		public String Type;
		public String component;
		public String service_type;
		public String mileage_interval;
		// false for an operation type header, true for a service entry
		public boolean isServiceOption = true;
		 public String footnote_text;
		 public String item_num;

	}
	public MainteneceBo(JSONObject obj) {
		jumpValue = obj.optString("jump_to_mileage");
		// The JSON must carry a 'vehicle' object, because its fields are read below without a null
		// check.
		JSONObject vehicle = obj.optJSONObject("vehicle");

			 vehicle_id = vehicle.optString("vehicle_id");
			 nickname = vehicle.optString("nickname"); 
			 make_model = vehicle.optString("make_model");
			 vin = vehicle.optString("vin"); 
			 milage =vehicle.optString("milage"); 

			
		try {
			JSONArray jsonArr = obj.getJSONArray("mileage");
			Mileages = new ArrayList<MainteneceBo.MileageTypes>();
			for(int j = 0;j<jsonArr.length();j++) {
				JSONObject justObj = jsonArr.getJSONObject(j);
				String mileage_value = justObj.optString("mileage_value"); 
				String mileage_display_text =justObj.optString("mileage_display_text");
				MileageTypes mileageTypes = new MileageTypes();
				mileageTypes.miles_display_txt = mileage_display_text;
				mileageTypes.miles_value = mileage_value;
				mileageTypes.operatinsTypes = new ArrayList<ServiceOption>();
				JSONArray Operationtypes = justObj.getJSONArray("operation_types");
				// Example: operation type A with two services and B with one produce the rows A,
				// a1, a2, B, b1, five entries in all.
				for(int k = 0;k<Operationtypes.length();k++)
				{
					ServiceOption serviceoption;
					JSONObject Opobj = Operationtypes.getJSONObject(k);
					String operation_type = Opobj.optString("operation_type");
					serviceoption = new	ServiceOption();
					serviceoption.isServiceOption = false;
					serviceoption.Type = operation_type;
					mileageTypes.operatinsTypes.add(serviceoption);
					
					JSONArray serviceArr = Opobj.getJSONArray("services");
					
					for(int l = 0;l<serviceArr.length();l++){
						JSONObject sobj = serviceArr.getJSONObject(l);
						
						serviceoption = new	ServiceOption();
						serviceoption.component = sobj.optString("component");
						serviceoption.footnote_text =sobj.optString("footnote_text");
						serviceoption.service_type = sobj.optString("service_type");
						serviceoption.mileage_interval =sobj.optString("mileage_interval");
						serviceoption.item_num = sobj.optString("item_num");
						mileageTypes.operatinsTypes.add(serviceoption);
					}
				}
				// Added only after all of its operation types parse, so an entry that throws
				// partway through is dropped.
				Mileages.add(mileageTypes);
			}
			
		} catch (JSONException e) {
			// A missing 'mileage', 'operation_types' or 'services' array, or an element that is
			// not an object, stops parsing here; entries already added stay in Mileages.
			e.printStackTrace();
		}
		
		  
	}
}
