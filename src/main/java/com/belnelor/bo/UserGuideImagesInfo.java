/*
 * Copies one guide image record's nine fields from JSON as strings, including its created,
 * modified and deleted stamps; absent keys become empty strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class UserGuideImagesInfo {
	public  String id, menu_id , name , filename , post_body , created_on , modified_on , deleted_on , filename_path ;
	
	public UserGuideImagesInfo(JSONObject imagesObject)
	{
		id = imagesObject.optString("id");
		menu_id = imagesObject.optString("menu_id");
		name = imagesObject.optString("name");
		filename = imagesObject.optString("filename");
		post_body = imagesObject.optString("post_body");
		created_on = imagesObject.optString("created_on");
		modified_on = imagesObject.optString("modified_on");
		deleted_on = imagesObject.optString("deleted_on");
		filename_path = imagesObject.optString("filename_path");
	}
}
