/*
 * Holds one summary row of a request list as nine strings copied from JSON, with "" for any
 * missing key; created_on and viewed are kept as raw strings without parsing.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RequestsInfo {

    public String icon_path, id,user_id,first_name,last_name,text_string,record_type,created_on,viewed;

    public RequestsInfo(JSONObject jsonObject){

        icon_path= jsonObject.optString("icon_path");
        id=jsonObject.optString("id");
        user_id=jsonObject.optString("user_id");
        first_name= jsonObject.optString("first_name");
        last_name=jsonObject.optString("last_name");
        text_string=jsonObject.optString("text_string");
        record_type= jsonObject.optString("record_type");
        created_on=jsonObject.optString("created_on");
        viewed=jsonObject.optString("viewed");
    }
}
