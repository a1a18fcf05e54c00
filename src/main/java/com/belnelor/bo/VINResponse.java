/*
 * Plain holder for a vehicle's year, make, model, submodel and vehicle id, all passed to its
 * constructor as strings.
 */
package com.belnelor.bo;

public class VINResponse {
	
	public String year;
	public String make;
	public String model;
	public String submodel;
	public String vehicle_id;
	public VINResponse(String year, String make, String model,
			String submodel, String vehicle_id) {
		super();
		this.year = year;
		this.make = make;
		this.model = model;
		this.submodel = submodel;
		this.vehicle_id = vehicle_id;
	}

}
