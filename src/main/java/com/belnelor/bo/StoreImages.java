package com.belnelor.bo;

import org.json.JSONObject;

/**
 * Copies a store image record's fields from JSON as strings, which are empty when a key is absent.
 */
public class StoreImages {
	public String id,store_number,filename,image_url,type,youtube_url;
	
	public StoreImages(JSONObject json){
		id = json.optString("id");
		store_number = json.optString("store_number");
		filename = json.optString("filename");
		image_url = json.optString("image_url");
		type = json.optString("type");
		// youtube_url holds the value of the "youtube_video_id" key.
		youtube_url = json.optString("youtube_video_id");
		
	}
}
