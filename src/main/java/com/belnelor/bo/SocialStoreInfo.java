/*
 * Reads a description plus the id, url and display flag for Facebook and Twitter from a nested
 * "networks" object.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class SocialStoreInfo {
	public String description;
	public String facebook_id,facebook_url;
	public boolean display_facebook;
	
	public String twitter_id,twitter_url;
	public boolean display_twitter;
	
	public SocialStoreInfo(JSONObject json)
	{
		description = json.optString("description");
		
        // "networks" and both network objects must exist, because optJSONObject yields null for a
        // missing key and the next call is made on that result.
        JSONObject networks = json.optJSONObject("networks");
		
		JSONObject facebook = networks.optJSONObject("facebook");
		facebook_id = facebook.optString("id");
		facebook_url = facebook.optString("url");
		display_facebook = facebook.optBoolean("display");
		
		JSONObject twitter = networks.optJSONObject("twitter");
		twitter_id = twitter.optString("id");
		twitter_url = twitter.optString("url");
		display_twitter = twitter.optBoolean("display");
		
	}
}
