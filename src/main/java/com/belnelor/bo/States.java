package com.belnelor.bo;

import org.json.JSONObject;

/** States
 * A state entry with its abbreviation and name.
 */
public class States {
	
	public String abbr,name;
	
	/**
	 * A missing abbr or name gives an empty string.
	 */
	public States(JSONObject state)
	{
		abbr=state.optString("abbr");
		name=state.optString("name");

	}

}
