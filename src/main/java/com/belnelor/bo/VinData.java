/*
 * Reads year, make, model, submodel and vehicle id from a JSON object; each missing key becomes an
 * empty string.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VinData {

  public String year;
  public String make;
  public String model;
  public String submodel;
  public String vehicle_id;

  public VinData(JSONObject json) {
    year = json.optString("year");
    make = json.optString("make");
    model = json.optString("model");
    submodel = json.optString("submodel");
    vehicle_id = json.optString("vehicle_id");
  }

}
