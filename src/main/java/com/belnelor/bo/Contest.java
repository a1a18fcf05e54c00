/*
 * A contest's title, description and URL, read from JSON; missing keys become "".
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class Contest {
	public String title;
	public String description;
	public String url;
	
	public Contest(JSONObject obj){
		
		this.title = obj.optString("title");
		this.description = obj.optString("description");
		this.url = obj.optString("url");
	}
}
