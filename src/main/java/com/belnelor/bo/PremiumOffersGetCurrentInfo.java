/*
 * Copies one current premium offer from JSON into public strings, including its redemption limit
 * and redeemed count as text, the image file name and path, the post body and the text message.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class PremiumOffersGetCurrentInfo {
	public String id;
	public String title;
	public String max_redeems;
	public String filename;
	public String filepath;
	public String redeemed;
	public String post_body;
	public String text_message;
	
	public PremiumOffersGetCurrentInfo(JSONObject current) {
		
		id = current.optString("id");
		title = current.optString("title");
		max_redeems = current.optString("max_redeems");
		filename = current.optString("filename");
		filepath = current.optString("filepath");
		redeemed = current.optString("redeemed");
		post_body = current.optString("post_body");
		text_message = current.optString("text_message");
		
	}

}
