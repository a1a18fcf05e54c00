/*
 * Describes one saved vehicle, built either from separate values or from a JSON object whose
 * missing keys read as empty strings.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class Vehicle {

  // {"vin":"1HGCM82633A123456","make_model":"Aud R5 quattro"}

  public String vehicle_id;
  public String nickName;
  public String makeModel;
  public String vin;
  public String milage;
  public String thumbnailUrl;
  public String imageUrl;

  /**
   * No constructor sets this, so it stays null until it is assigned directly.
   */
  public String serviceRecord;

  /**
   * Leaves vehicle_id and serviceRecord null, because neither is a parameter.
   */
  public Vehicle(String nickName, String makeModel, String vin, String milage, String thumbnailUrl,
                 String imageUrl) {
    this.nickName = nickName;
    this.makeModel = makeModel;
    this.vin = vin;
    this.milage = milage;
    this.thumbnailUrl = thumbnailUrl;
    this.imageUrl = imageUrl;
  }

  // populating vehicle information from json
  public Vehicle(JSONObject json) {
    this.nickName = json.optString("nickname");
    this.makeModel = json.optString("make_model");
    this.vin = json.optString("vin");
    this.milage = json.optString("milage");
    this.thumbnailUrl = json.optString("thumbnail");
    this.imageUrl = json.optString("image");
    // Only this constructor fills vehicle_id.
    this.vehicle_id = json.optString("vehicle_id");

  }

  /**
   * Leaves every field null for field-by-field assignment.
   */
  public Vehicle() {
  }


}
