/*
 * Reads one recommended service's interval id, mileage interval and component from JSON, with a
 * selection flag kept apart from the JSON.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class VehicleRecommendedServices {

  // "interval_id": "5",
  // "mileage_interval": "5000",
  // "component": "Engine Oil Change"
  public String interval_id;
  public String mileage_interval;
  public String component;
  /**
   * Not read from JSON, so every new instance starts unselected.
   */
  public boolean isSelected = false;

  public VehicleRecommendedServices(JSONObject json) {
    interval_id = json.optString("interval_id");
    mileage_interval = json.optString("mileage_interval");
    component = json.optString("component");
  }
}
