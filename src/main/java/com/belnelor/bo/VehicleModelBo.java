/*
 * Reads a model id and a display name from JSON; the name joins the model and sub-model names.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VehicleModelBo {
	/**
	 * {"model_list":
	 * [{"id":"34","model_name":"Mark 8 "},
	 * {"id":"35","model_name":"Milan "}
	 * ,{"id":"36","model_name":"Mountaineer "},
	 */

	public VehicleModelBo(JSONObject json) {
		id = json.optString("id");
		// With model_name "Milan " and no sub_model_name, the result is "Milan " + " " + "", which
		// is "Milan  ".
		model_name = json.optString("model_name")+" "+json.optString("sub_model_name");
	}

	public String id;
	public String model_name;
}
