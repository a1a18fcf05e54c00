/*
 * Holds a warranty's name, number, image and text as public strings set by the constructor.
 */
package com.belnelor.bo;

public class PeaceOfMindWarranty {
	public String name;
	public String number;
	public String image;
	public String text;
	
	public PeaceOfMindWarranty(String name, String number, String image, String text) {
		this.name = name;
		this.number = number;
		this.image = image;
		this.text = text;
	}
}
