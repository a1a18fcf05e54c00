/*
 * Reads one vehicle's mileage, nickname, official name, thumbnail, id and VIN from a JSON object;
 * each missing key gives an empty string, not null.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VehicleBo {

	public VehicleBo(JSONObject json) {
		mileage = json.optString("mileage");
		nickname = json.optString("nickname");
		official_name = json.optString("official_name");
		thumbnail = json.optString("thumbnail");
		vehicle_id = json.optString("vehicle_id");
		vin = json.optString("vin");
	}
	
	public String mileage;
	public String nickname;
	public String official_name;
	public String thumbnail;
	public String vehicle_id;
    public String vin;
}
