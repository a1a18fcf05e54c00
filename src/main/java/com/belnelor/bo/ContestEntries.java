/*
 * Copies the 'entries' and 'message' values of a JSON object into two public string fields.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class ContestEntries {
	public String entries;
	public String message;
	public ContestEntries(JSONObject obj) {
		entries = obj.optString("entries");
		message = obj.optString("message");
	}
}
