package com.belnelor.bo;

import com.belnelor.fragments.AddVehicleFragment;

public class VehicleEngine implements AddVehicleFragment.VehicleInfoProvider {

	public String id;
	public String name;

	public VehicleEngine(String id, String name) {
		this.id = id;
		this.name = name;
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
