/*
 * Reads a points value and its name from JSON, keeping the value as a string.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class Points {
	public String points;
	public String point_name;
	
	public Points(JSONObject object) {
		points = object.optString("points");
		point_name = object.optString("point_name");
	}
}
