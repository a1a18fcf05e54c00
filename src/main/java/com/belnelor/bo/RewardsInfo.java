/*
 * Holds a rewards headline, its HTML body and whether to show it as a popup.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RewardsInfo {

    public String headline, html;
    public boolean display_popup;

    public RewardsInfo(JSONObject jsonObject) {
        headline = jsonObject.optString("headline");
        html = jsonObject.optString("html");
        // Only a display_popup of 1, as a number or a numeric string, sets the flag; a missing key
        // or any other value gives false.
        if (jsonObject.optInt("display_popup") == 1)
            display_popup = true;
        else
            display_popup = false;
    }
}
