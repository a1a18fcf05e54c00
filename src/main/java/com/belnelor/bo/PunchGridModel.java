/*
 * Holds one grid cell's type, number and redeemed flag together with the punch card it belongs to,
 * all set by the constructor.
 */
package com.belnelor.bo;

public class PunchGridModel {
	public String type;
	public String number;
	public boolean redeemed;
	public PunchCardGetCards punchCardGetCards;
	
	public PunchGridModel(String type, String number, boolean redeemed, PunchCardGetCards punchCardGetCards) {
		this.type = type;
		this.number = number;
		this.redeemed = redeemed;
		this.punchCardGetCards = punchCardGetCards;
	}
}
