/*
 * Parses a top-level user guide menu entry and builds one UserGuideChildrenInfo per element of
 * "children". Each child then builds its own images, which gives a three-level tree.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGuideInfo {
	
	public String menu_id,name,text,filename,filepath;
	public ArrayList<UserGuideChildrenInfo> childrenList;
	
	 public UserGuideInfo(JSONObject guideJson)
	{
		menu_id = guideJson.optString("menu_id");
		name = guideJson.optString("name");
		text = guideJson.optString("text");
		filename = guideJson.optString("filename");
		filepath = guideJson.optString("filepath");
		
		childrenList = new ArrayList<UserGuideChildrenInfo>();
		// Without a "children" array the list stays empty rather than null.
		JSONArray childreArray = guideJson.optJSONArray("children");
		if(childreArray != null){
			for(int i=0;i<childreArray.length();i++)
			{
				childrenList.add(new UserGuideChildrenInfo(childreArray.optJSONObject(i)));
			}
		}
	}

}
