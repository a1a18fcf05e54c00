/*
 * Parses one redemption option from JSON into string fields and turns the available flag into a
 * boolean.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RedeemOptions {

    public String id, redemption_item, description, points, filename, title, redemption_id;
    public boolean isAvailable;

    public RedeemOptions(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        redemption_item = jsonObject.optString("redemption_item");
        description = jsonObject.optString("description");
        points = jsonObject.optString("points");
        filename = jsonObject.optString("filename");
        // Only a value whose string form is exactly "1", whether the number 1 or the string "1",
        // sets isAvailable; "true", "0" or a missing key leave it false.
        if (jsonObject.optString("available").equals("1"))
            isAvailable = true;
        else
            isAvailable = false;

        title = jsonObject.optString("title");
        redemption_id = jsonObject.optString("redemption_id");

    }
}
