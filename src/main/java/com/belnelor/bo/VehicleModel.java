/*
 * Middle node of the make, model, submodel tree; it exposes its name and id through
 * VehicleInfoProvider and holds its submodels as providers.
 */
package com.belnelor.bo;

import com.belnelor.fragments.AddVehicleFragment;

import java.util.ArrayList;

public class VehicleModel implements AddVehicleFragment.VehicleInfoProvider {

	public String id;
	public String name;
	
	public ArrayList<AddVehicleFragment.VehicleInfoProvider> subModels;
	
	public VehicleModel(String id, String name) {
		this.id = id;
		this.name = name;
		// The list starts empty, so addSubmodel can be called right after construction.
		subModels = new ArrayList<AddVehicleFragment.VehicleInfoProvider>();
	}
	
	public void addSubmodel(VehicleSubmodel model){
		subModels.add(model);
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
