/*
 * Top node of a make, model, submodel tree; it exposes its name and id through VehicleInfoProvider
 * and holds its models as providers.
 */
package com.belnelor.bo;

import com.belnelor.fragments.AddVehicleFragment;

import java.util.ArrayList;

public class VehicleMake implements AddVehicleFragment.VehicleInfoProvider {

	public String id;
	public String name;
	
	public ArrayList<AddVehicleFragment.VehicleInfoProvider> models;
	
	public VehicleMake(String id, String name) {
		this.id = id;
		this.name = name;		
		// The list starts empty, so addVehicleModel can be called right after construction.
		models = new ArrayList<AddVehicleFragment.VehicleInfoProvider>();
	}
	
	public void addVehicleModel(VehicleModel model){
		models.add(model);
	}
	
	@Override
	public String getTitle() {		
		return name;
	}

	@Override
	public String getIdentifier() {
		return id;
	}
	
}
