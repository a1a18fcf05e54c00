/*
 * Lets an engine act as an AddVehicleFragment.VehicleInfoProvider: name is its title, id its
 * identifier.
 */
package com.belnelor.bo;

import com.belnelor.fragments.AddVehicleFragment;

public class VehicleEngine implements AddVehicleFragment.VehicleInfoProvider {

	public String id;
	public String name;

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getIdentifier() {
		return id;
	}

}
