/*
 * Models one side-menu entry, built either from separate values or from JSON. toJSON writes it
 * back under the same keys the JSON constructor reads, with icon_url stored as "icon", so an
 * option read from JSON round-trips. Integer flags for home-screen and checked state map 0 to
 * false and any other value, such as 2 or -1, to true.
 */
package com.belnelor.bo;

import org.json.JSONException;
import org.json.JSONObject;

public class SideMenuOption {

	public String id, title, email, icon_url, web_url, feed_url;
	public boolean isForHomeScreen = false;
	public boolean isChecked = false;
	public int index = 0;
	public Badges badges;

	public SideMenuOption(String _id, String _title)
	{
		this.id = _id;
		this.title = _title;
	}

	public SideMenuOption(String _id, String _title, int isForHomeScreen)
	{
		this(_id, _title);
		this.setHomeScreen(isForHomeScreen);
	}

	public SideMenuOption(String _id, String _title, int isForHomeScreen, String _email, String _icon_url, String _web_url, String _feed_url, JSONObject badges)
	{
		this(_id, _title, isForHomeScreen);
		this.email = _email;
		this.icon_url = _icon_url;
		this.web_url = _web_url;
		this.feed_url = _feed_url;
		this.badges = new Badges(badges);
	}
	
	/**
	 * Missing strings become "", a missing index becomes 0 and missing booleans become false.
	 */
	public SideMenuOption(JSONObject json) {
		this.id = json.optString("id");
		this.title = json.optString("title");
		this.isForHomeScreen = json.optBoolean("is_for_home_screen");
		this.email = json.optString("email");
		this.feed_url = json.optString("feed_url");
		this.icon_url = json.optString("icon");
		this.index = json.optInt("index");
		this.web_url = json.optString("web_url");
		// A Badges object is always made here; with no "badges" key it holds false and 0, and
		// toJSON then still writes a badges object.
		this.badges = new Badges(json.optJSONObject("badges")); 
	}

	private void setHomeScreen(int yesno)
	{
		if (yesno == 0)
		{
			this.isForHomeScreen = false;
		} else {
			this.isForHomeScreen = true;
		}
	}
	
	public JSONObject toJSON(){
		JSONObject json = new JSONObject();
		try{
			json.put("id", id);
			json.put("title", title);
			// org.json drops a key whose value is null, so unset string fields are left out. A
			// JSONException is swallowed and the partly filled object is returned.
			json.put("is_for_home_screen", isForHomeScreen);
			json.put("email", email);
			json.put("icon", icon_url);
			json.put("index", index);
			json.put("web_url", web_url);
			json.put("feed_url", feed_url);
			// The two- and three-argument constructors leave badges null, and this guard keeps
			// getBadgeJson from reading it then.
			if (badges != null) json.put("badges", getBadgeJson());
		}catch(JSONException e){}
		return json;
	}

	public void setChecked(int yesno)
	{
		if (yesno == 0)
		{
			this.isChecked = false;
		} else {
			this.isChecked = true;
		}
	}

	JSONObject getBadgeJson() {
		JSONObject json = new JSONObject();
		try{
			json.put("include_badges", badges.include_badges);
			json.put("count", badges.count);
		}catch(JSONException e){}
		return json;
	}
	
	public static class Badges{
		public boolean include_badges;
		public int count;
		
		Badges(JSONObject json)
		{
			// A null object leaves include_badges false and count 0.
			if (json == null) return;
			this.include_badges = json.optBoolean("include_badges");
			this.count = json.optInt("count");
		}
	}
}
