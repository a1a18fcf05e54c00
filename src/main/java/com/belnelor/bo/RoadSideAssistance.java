/*
 * Plain holder for roadside assistance text, a phone number and a towing company name, all set
 * once through the constructor.
 */
package com.belnelor.bo;

public class RoadSideAssistance {
	public String text;
	public String phone_number;
	public String towing_company;

	public RoadSideAssistance(String text, String phone_number,
			String towing_company) {
		this.text = text;
		this.phone_number = phone_number;
		this.towing_company = towing_company;
	}

}
