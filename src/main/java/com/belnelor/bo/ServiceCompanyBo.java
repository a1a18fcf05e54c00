/*
 * Parses one service record from JSON: the top-level id, date and center name, then a details
 * object that holds text fields, mileage, cost, the services performed and attached media files.
 * All detail parsing sits in one try block that uses strict get calls, so a missing or mistyped
 * key stops it at that point.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCompanyBo implements Serializable{
    public String service_record_id;
    public String date_stamp;
    public String center_name;
    /**
     * Both lists are created at declaration, so they are non-null even when details cannot be
     * parsed.
     */
    public List<ServicesBo> services = new ArrayList<ServicesBo>();
    public String additional_services;
    public String description;
    public String notes;
    public ArrayList<DocumentImage> media = new ArrayList<DocumentImage>();
    public String mileage_at_time;
    public String cost;

    public ServiceCompanyBo(JSONObject jsonObject) {
        service_record_id = jsonObject.optString("service_record_id");
        // The JSON key is datestamp, with no underscore.
        date_stamp = jsonObject.optString("datestamp");
        center_name = jsonObject.optString("center_name");

        JSONObject jsonObject1 = null;
        JSONArray array = null;
        JSONArray mediaarray = null;
        // Parsing stops at the first JSONException. A missing details object leaves all detail
        // fields null and both lists empty, and a missing array keeps whatever was added before
        // it. For example, details with services but no media gives a full services list and an
        // empty media list.
        try {
            jsonObject1 = jsonObject.getJSONObject("details");
            additional_services = jsonObject1
                    .optString("additional_services");
            description = jsonObject1.optString("description");
            notes = jsonObject1.optString("notes");
            mileage_at_time = jsonObject1.optString("mileage_at_time");
            cost = jsonObject1.optString("cost");
            array = jsonObject1.getJSONArray("services");
            for (int i = 0; i < array.length(); i++) {
                ServicesBo servicesBo = new ServicesBo(
                        array.getJSONObject(i));
                services.add(servicesBo);
            }

            // Each media entry becomes a DocumentImage whose file path comes from the filename
            // key.
            mediaarray = jsonObject1.getJSONArray("media");
            for (int i = 0; i < mediaarray.length(); i++) {

                DocumentImage documentImage = new DocumentImage();
                JSONObject mediaObject = mediaarray.getJSONObject(i);

                documentImage.setId(mediaObject.optString("id"));
                documentImage.setFilePath(mediaObject
                        .optString("filename"));

                media.add(documentImage);
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }
}
