package com.belnelor.bo;

import com.belnelor.fragments.AddVehicleFragment;

import java.util.ArrayList;

public class VehicleSubmodel implements AddVehicleFragment.VehicleInfoProvider {

	public String id;
	public String name;
	
	/**
	 * Only addEngine fills this list, so every entry is a VehicleEngine.
	 */
	public ArrayList<AddVehicleFragment.VehicleInfoProvider> engines;
	
	public VehicleSubmodel(String id, String name) {
		this.id = id;
		this.name = name;
		engines = new ArrayList<AddVehicleFragment.VehicleInfoProvider>();
	}
	
	public void addEngine(VehicleEngine engine){
		engines.add(engine);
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
