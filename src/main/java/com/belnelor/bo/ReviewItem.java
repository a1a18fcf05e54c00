/*
 * Holds one review as seven strings copied from a JSON object; rating and time stay unparsed, and
 * a missing key gives "".
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class ReviewItem {
    public String id, source,store_number,author,rating,review,time;

    public ReviewItem(JSONObject jsonObject){

        id =jsonObject.optString("id");
        source =jsonObject.optString("source");
        store_number =jsonObject.optString("store_number");
        author =jsonObject.optString("author");
        rating =jsonObject.optString("rating");
        review =jsonObject.optString("review");
        time =jsonObject.optString("time");

    }
}
