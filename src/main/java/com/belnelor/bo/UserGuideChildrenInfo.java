/*
 * Parses one child entry of a user guide menu together with its image records; a missing "images"
 * array leaves an empty list, not null.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGuideChildrenInfo {
	public String menu_id,name,text,filename,filepath;
	public ArrayList<UserGuideImagesInfo> imagesList;
	
	public  UserGuideChildrenInfo(JSONObject childObject)
	{
		menu_id = childObject.optString("menu_id");
		name = childObject.optString("name");
		text = childObject.optString("text");
		filename = childObject.optString("filename");
		filepath = childObject.optString("filepath");
		
		imagesList = new ArrayList<UserGuideImagesInfo>();
		JSONArray imagesArray = childObject.optJSONArray("images");
		if(imagesArray != null){
			for(int i=0;i<imagesArray.length();i++)
			{
				// Each element is expected to be an object, since optJSONObject yields null for
				// anything else and UserGuideImagesInfo reads from that argument directly.
				imagesList.add(new UserGuideImagesInfo(imagesArray.optJSONObject(i)));
			}
		}
	}

}
