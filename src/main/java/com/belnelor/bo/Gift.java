/*
 * Builds a gift card view from JSON: the 'currentCard' object becomes a GiftCurrentCard and each
 * element of 'pastCards' becomes a GiftPastCards, kept in array order.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Gift {
	public GiftCurrentCard giftCurrentCard;
	public ArrayList<GiftPastCards> giftPastCardsList;
	
	public Gift(JSONObject object) {
		// The JSON must hold a 'currentCard' object, since GiftCurrentCard reads from it directly.
		JSONObject currentcard = object.optJSONObject("currentCard");
		giftCurrentCard = new GiftCurrentCard(currentcard);
		
		JSONArray newsCategoriesArr = object.optJSONArray("pastCards");
		giftPastCardsList = new ArrayList<>();
		
		// A missing 'pastCards' array leaves the list empty rather than null; each element must be
		// a JSON object.
		if(newsCategoriesArr!=null){
			for (int i=0; i<newsCategoriesArr.length(); i++) {
				JSONObject myOpArr = newsCategoriesArr.optJSONObject(i);
				GiftPastCards obj =new GiftPastCards(myOpArr);
				giftPastCardsList.add(obj);
			}
		}
	}
}
