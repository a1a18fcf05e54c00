/*
 * Copies one past redemption from JSON into public strings: the redemption id, the shop's number
 * and name, the campaign title, the image file name and path, the staff name and the redeem date.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class PremiumOffersGetHistoryInfo {
	
	public String redeemed_id;
	public String shop_number;
	public String shop_name;
	public String campaign_title;
	public String filename;
	public String filepath;
	public String staff_name;
	public String redeem_date;
	
	public PremiumOffersGetHistoryInfo(JSONObject histroy) {
		
		redeemed_id = histroy.optString("redeemed_id");
		shop_number = histroy.optString("shop_number");
		shop_name = histroy.optString("shop_name");
		campaign_title = histroy.optString("campaign_title");
		filename = histroy.optString("filename");
		filepath = histroy.optString("filepath");
		staff_name = histroy.optString("staff_name");
		redeem_date = histroy.optString("redeem_date");
		
	}

}
