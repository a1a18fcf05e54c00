/*
 * Reads a tag's name, slug, points and tagline from JSON; points stays a string, and absent keys
 * become empty strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class TagDetailInfo {
	public String name,slug,points,tagline;
	public TagDetailInfo(JSONObject tagDetailObject)
	{
		name = tagDetailObject.optString("name");
		slug = tagDetailObject.optString("slug");
		points = tagDetailObject.optString("points");
		tagline = tagDetailObject.optString("tagline");
	}
}
