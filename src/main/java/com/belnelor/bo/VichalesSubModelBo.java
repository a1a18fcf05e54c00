/*
 * Holds a vehicle id with its year, make, model and submodel, built either from an id alone or
 * from JSON keys such as model_year and make_name.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VichalesSubModelBo {
	/**
	 * "vehicle_id": "1",
      "model_year": "2016",
      "make_name": "BMW",
      "model_name": "X3",
      "sub_model_name": "M"
	 */

	public String vehicle_id;
	public String year;
	public String make;
	public String model;
	public String submodel;

	/**
	 * Leaves year, make, model and submodel null, while the JSON constructor gives empty strings
	 * for missing keys.
	 */
	public VichalesSubModelBo(String id) {
		vehicle_id = id;
	}

	public VichalesSubModelBo(JSONObject json) {
		vehicle_id = json.optString("vehicle_id");
		year = json.optString("model_year");
		make = json.optString("make_name");
		model = json.optString("model_name");
		submodel = json.optString("sub_model_name");
	}
}
