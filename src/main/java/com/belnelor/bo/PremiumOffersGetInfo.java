/*
 * Splits a premium offers JSON object into two lists, one of current offers and one of past
 * redemptions, each element parsed by its own holder class in array order.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PremiumOffersGetInfo {
	
	/**
	 * Both lists are created with the object, so a missing 'current' or 'history' array leaves an
	 * empty list, never null.
	 */
	public ArrayList<PremiumOffersGetCurrentInfo> currentList = new ArrayList<PremiumOffersGetCurrentInfo>();
	public ArrayList<PremiumOffersGetHistoryInfo> historyList = new ArrayList<PremiumOffersGetHistoryInfo>();
	
	public PremiumOffersGetInfo(JSONObject premiumOffers) {
		
		JSONArray current = premiumOffers.optJSONArray("current");
		JSONArray history = premiumOffers.optJSONArray("history");
		
		if(current!=null){
			for (int i=0; i<current.length(); i++) {
				// Each element must be a JSON object, since the holder class reads from it
				// directly.
				JSONObject myOpArr = current.optJSONObject(i);
				PremiumOffersGetCurrentInfo obj =new PremiumOffersGetCurrentInfo(myOpArr);
				currentList.add(obj);
			}
		}
		
		if(history!=null){
			for (int i=0; i<history.length(); i++) {
				JSONObject myOpArr = history.optJSONObject(i);
				PremiumOffersGetHistoryInfo obj =new PremiumOffersGetHistoryInfo(myOpArr);
				historyList.add(obj);
			}
		}
		
	}
}
