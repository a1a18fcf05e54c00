/*
 * Parses a store's review summary: the store number, two rating strings, and a list of ReviewItem
 * objects built in the order of the reviews array.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Review {
    public String store_number,google_place_rating,yelp_rating;
    public ArrayList<ReviewItem> mList;
    public Review(JSONObject jsonObject){
        store_number =jsonObject.optString("store_number");
        google_place_rating =jsonObject.optString("google_place_rating");
        yelp_rating =jsonObject.optString("yelp_rating");
        mList =new ArrayList<>();
        // The reviews array must be present, because it is looped over without a null check; an
        // empty array leaves mList empty.
        JSONArray jsonArray = jsonObject.optJSONArray("reviews");

        for (int i=0;i<jsonArray.length();i++) {
            ReviewItem mReviewItem = new ReviewItem(jsonArray.optJSONObject(i));
            mList.add(mReviewItem);
        }
    }




}
