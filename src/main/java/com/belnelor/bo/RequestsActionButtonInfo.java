/*
 * Reads the label and action of up to three buttons, open, close and delete, from one JSON object.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RequestsActionButtonInfo {

    public String open_label,open_action,close_label,close_action, delete_label,delete_action;

    public RequestsActionButtonInfo(JSONObject jsonObject){
        JSONObject openObject= jsonObject.optJSONObject("open");
        JSONObject closeObject= jsonObject.optJSONObject("close");
        JSONObject deleteObject=jsonObject.optJSONObject("delete");

        // Each button object is optional. When one is absent, its label and action stay null,
        // whereas a key missing inside a present button object becomes "".
        if(openObject!=null){
            open_label= openObject.optString("label");
            open_action= openObject.optString("action");
        }
        if(closeObject!=null){
            close_label= closeObject.optString("label");
            close_action= closeObject.optString("action");
        }
        if(deleteObject!=null){
            delete_label=deleteObject.optString("label");
            delete_action=deleteObject.optString("action");
        }
    }
}
