/*
 * Parses a vehicle's service history. It reads basic vehicle fields first, then turns every
 * company record under each entry of service_dates into a ServiceCompanyBo. All of these go into
 * one flat list, ordered by date entry and then by company, as they appear in the arrays.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHistoryBoUpdated implements Serializable {


    public String mileage, nickname, official_name, thumbnail, vehicle_id, vin;
    public List<ServiceCompanyBo> serviceHistoryRecord;

    public ServiceHistoryBoUpdated(JSONObject jsonObject) {
        serviceHistoryRecord = new ArrayList<>();
        mileage = jsonObject.optString("mileage");
        nickname = jsonObject
                .optString("nickname");
        // The name key is stored as official_name.
        official_name = jsonObject
                .optString("name");
        thumbnail = jsonObject.optString("thumbnail");
        vehicle_id = jsonObject.optString("vehicle_id");
        vin = jsonObject.optString("vin");

        JSONArray array;
        JSONArray jsonarray;
        // A JSONException stops parsing at that point but keeps the records already added. For
        // example, if the second date entry has no company array, records from the first entry
        // remain and later entries are skipped. A missing service_dates leaves the list empty.
        try {
            array = jsonObject.getJSONArray("service_dates");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                jsonarray = object.getJSONArray("company");
                for (int j = 0; j < jsonarray.length(); j++) {
                    ServiceCompanyBo serviceCompanyBo = new ServiceCompanyBo(
                            jsonarray.getJSONObject(j));
                    serviceHistoryRecord.add(serviceCompanyBo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
