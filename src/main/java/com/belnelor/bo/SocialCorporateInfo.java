/*
 * Reads a description and, from a nested "networks" object, the id, url and display flag for
 * Facebook, Twitter, LinkedIn and YouTube.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class SocialCorporateInfo {
	public String description;
	public String facebook_id,facebook_url;
	public boolean display_facebook;
	
	public String twitter_id,twitter_url;
	public boolean display_twitter;
	
	public String youtube_id,youtube_url;
	public boolean display_youtube;
	
	public String linkedin_id,linkedin_url;
	public boolean display_linkedin;
	
	public SocialCorporateInfo(JSONObject json)
	{
		description = json.optString("description");
		
        // The networks object and each of its four network objects must be present: optJSONObject
        // returns null for a missing key, and the calls that follow use the result directly.
        JSONObject networks = json.optJSONObject("networks");
		
		JSONObject facebook = networks.optJSONObject("facebook");
		facebook_id = facebook.optString("id");
		facebook_url = facebook.optString("url");
		// display is false when the key is absent.
		display_facebook = facebook.optBoolean("display");
		
		JSONObject twitter = networks.optJSONObject("twitter");
		twitter_id = twitter.optString("id");
		twitter_url = twitter.optString("url");
		display_twitter = twitter.optBoolean("display");
		
		JSONObject linkedin = networks.optJSONObject("linkedin");
		linkedin_id = linkedin.optString("id");
		linkedin_url = linkedin.optString("url");
		display_linkedin = linkedin.optBoolean("display");
		
		JSONObject youtube = networks.optJSONObject("youtube");
		youtube_id = youtube.optString("id");
		youtube_url = youtube.optString("url");
		display_youtube = youtube.optBoolean("display");
		
	}
}
