/*
 * Reads a legal document's id, title, slug and text from JSON into public strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class Legal {
	public String id;
	public String title;
	public String slug;
	public String legal_text;
	
	public Legal(JSONObject object) {
		id = object.optString("id");
		title = object.optString("title");
		slug = object.optString("slug");
		legal_text = object.optString("legal_text");
	}
}
