/*
 * Extends SideMenuOption with a sort order that is read from JSON and written back under the key
 * 'sort_order'.
 */
package com.belnelor.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenOption extends SideMenuOption {
	/**
	 * Stays -1 when built from name and icon alone; the JSON constructor sets it to 0 when the key
	 * is missing.
	 */
	public int sortOrder = -1;
	
	public HomeScreenOption(String name, String ic) {
		super(name, ic);
	}
	
	public HomeScreenOption(String name, String ic, int id, int sort_order) {
		super(name, ic, id);
		sortOrder = sort_order;
	}
	
	public HomeScreenOption(JSONObject sideMenuOptionObject) {
		super(sideMenuOptionObject);
		sortOrder = sideMenuOptionObject.optInt("sort_order");
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject obj = super.toJSON();
		// A JSONException from put is ignored, so the parent's JSON is still returned, just
		// without the sort order.
		try {
			obj.put("sort_order", sortOrder);
		} catch (JSONException e) { }
		
		return obj;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(int sort_order) {
		sortOrder = sort_order;
	}
	
	
}
