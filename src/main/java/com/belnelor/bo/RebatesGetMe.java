/*
 * Builds a user's rebate profile from a JSON response. The contact and record fields are copied as
 * strings, and the nested rebate submissions become RebatesGetMeRebates objects. The submissions
 * sit under rebates.person, and that value is read as text and then parsed again as a JSON array.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebatesGetMe {
    /**
     * optString yields "" for a missing key, so none of these fields is null after construction.
     */
    public String             id,app_user_id,user_id,first_name,last_name,address1,address2,city,state,zip,phone,email,
    ip_address,reference_number,additional_properties,token,created_at,updated_at,deleted_at;

    public ArrayList<RebatesGetMeRebates> rebatesGetMeRebatesArrayList;

    public RebatesGetMe(JSONObject jsonObject) {

        id = jsonObject.optString("id");
        app_user_id = jsonObject.optString("app_user_id");
        user_id = jsonObject.optString("user_id");
        first_name = jsonObject.optString("first_name");
        last_name = jsonObject.optString("last_name");
        address1 = jsonObject.optString("address1");
        address2 = jsonObject.optString("address2");
        city = jsonObject.optString("city");
        state = jsonObject.optString("state");
        zip = jsonObject.optString("zip");
        phone = jsonObject.optString("phone");
        email = jsonObject.optString("email");
        ip_address = jsonObject.optString("ip_address");
        reference_number = jsonObject.optString("reference_number");
        additional_properties = jsonObject.optString("additional_properties");
        token = jsonObject.optString("token");
        created_at = jsonObject.optString("created_at");
        updated_at = jsonObject.optString("updated_at");
        deleted_at = jsonObject.optString("deleted_at");

        // The list is created before any parsing, so it is empty rather than null when rebates or
        // person is absent or cannot be parsed.
        rebatesGetMeRebatesArrayList = new ArrayList<>();

        JSONObject rebateObject = jsonObject.optJSONObject("rebates");
        // Passing null as the fallback lets a missing person key be told apart from an empty one.
        // optString turns a nested array value into its JSON text, which the next step parses
        // again.
        String personalist = rebateObject == null ? null : rebateObject.optString("person", null);
        if (personalist != null) {
            // A person string that is not valid JSON array text throws JSONException here; the
            // exception is printed and the list stays empty.
            try {
                JSONArray jsonrebateArray = new JSONArray(
                        personalist);
                if (jsonrebateArray.length() > 0) {
                    for (int i = 0; i < jsonrebateArray.length(); i++) {
                        rebatesGetMeRebatesArrayList.add(new RebatesGetMeRebates(jsonrebateArray.optJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
