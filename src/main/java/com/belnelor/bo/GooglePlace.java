package com.belnelor.bo;

/**
 * A place suggested by the Places autocomplete service. id is the value the details lookup sends
 * as "reference"; PlaceDetailParser fills address and phoneNumber.
 */
public class GooglePlace {

	public String id;
	public String description;
	public String address;
	public String phoneNumber;

	public GooglePlace(String id, String description) {
		this.id = id;
		this.description = description;
	}

	/**
	 * The text shown in the suggestion list and put into the text field when one is picked.
	 */
	@Override
	public String toString() {
		return description;
	}
}
