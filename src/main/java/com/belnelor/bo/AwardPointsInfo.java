/*
 * Points awarded, the new total and a return message, all read from JSON as text; missing keys
 * become "".
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class AwardPointsInfo {

	public String  awarded;
	public String new_total;
	public String return_text;

	public AwardPointsInfo(JSONObject info){
		
		this.awarded = info.optString("awarded");
		this.new_total = info.optString("new_total");
		this.return_text = info.optString("return_text");
	}
}
