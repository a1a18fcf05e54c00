/*
 * Builds one question-to-shop request from JSON: record data, the question text, the requesting
 * user, any attached media files and the action buttons.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsAskShopInfo {


    public String record_id,record_type,request_date,question_value;
    public RequestsUserInfo userInfo;
    public ArrayList<RequestsAskMedia> mediaList;
    public RequestsActionButtonInfo  actionButtonsInfo;

    public RequestsAskShopInfo(JSONObject jsonObject){

        record_id=jsonObject.optString("record_id");
        record_type=jsonObject.optString("record_type");
        request_date= jsonObject.optString("request_date");
        // The question object must be present, because its value is read without a null check.
        JSONObject questionObject= jsonObject.optJSONObject("question");
        question_value= questionObject.optString("value");

        userInfo= new RequestsUserInfo(jsonObject.optJSONObject("user"));
        // mediaList is always non-null; it stays empty when media is absent and otherwise keeps
        // one entry per array element, in array order.
        mediaList= new ArrayList<> ();
        JSONArray array= jsonObject.optJSONArray("media");
        if (array!=null){
            for (int i=0;i<array.length();i++){
                mediaList.add(new RequestsAskMedia(array.optJSONObject(i)));
            }
        }
        actionButtonsInfo= new RequestsActionButtonInfo(jsonObject.optJSONObject("action_buttons"));
    }
}
