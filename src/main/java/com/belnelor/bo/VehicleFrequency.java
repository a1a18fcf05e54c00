/*
 * Turns a JSON object keyed by the strings "1", "3", "6", "12" and "0" into five booleans, one per
 * key.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VehicleFrequency {

  // {"1":true,"3":false,"6":false,"12":false,"0":false}

  public boolean available;
  public boolean quarterly;
  public boolean bi_yearly;
  public boolean yearly;
  public boolean never;

  public VehicleFrequency(JSONObject object) {

    // A missing or non-boolean key reads as false.
    available = object.optBoolean("1");
    quarterly = object.optBoolean("3");
    bi_yearly = object.optBoolean("6");
    yearly = object.optBoolean("12");
    never = object.optBoolean("0");

  }

}
