/*
 * Reads the total points as a string and wraps each element of the "user_points" array in a Points
 * object; a missing array leaves an empty list.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPoints {
	public String total_points;
	public ArrayList<Points> pointsList;
	
	public UserPoints(JSONObject pointsJson)
	{
		total_points = pointsJson.optString("total_points");
		
		pointsList = new ArrayList<Points>();
		JSONArray pointsArray = pointsJson.optJSONArray("user_points");
		if(pointsArray != null){
			for(int i=0;i<pointsArray.length();i++)
			{
				pointsList.add(new Points(pointsArray.optJSONObject(i)));
			}
		}
	}
}
