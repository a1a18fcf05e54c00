/*
 * A service offered at a center, parsed from JSON, with a selection flag.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class AvailableServicesBo {

	public String id;
	public String title;
	public String slug;
	/**
	 * is_default and the availability field stay as the server's text and are not parsed into
	 * booleans.
	 */
	public String is_default;
	public String available_service_at_center;
	/**
	 * Held locally only: the JSON constructor never sets it, so it starts false.
	 */
	public boolean isSelected;

	public AvailableServicesBo() {
	}

	public AvailableServicesBo(JSONObject object) {

		this.id = object.optString("id");
		this.title = object.optString("title");
		this.slug = object.optString("slug");
		this.is_default = object.optString("is_default");
		this.available_service_at_center = object.optString("available_service_at_center");

	}

}
