/*
 * Parses the requesting user. It reads an id and a name, an optional location, and up to three
 * contact buttons (email, call and text), each with a label, a value and a contact flag.
 */
package com.belnelor.bo;

import org.json.JSONObject;

public class RequestsUserInfo {

    public String id,first_name,last_name,city,state,zipcode,
            email_label,email_value,call_label,call_value,text_label,text_value;
    public boolean email_contact,call_contact,text_contact;

    public RequestsUserInfo(JSONObject jsonObject){

        id= jsonObject.optString("id");
        first_name= jsonObject.optString("first_name","");
        last_name= jsonObject.optString("last_name","");

        // Without a location object, city, state and zipcode stay null rather than "".
        JSONObject locationObject = jsonObject.optJSONObject("location");
        if(locationObject!=null){
            city= locationObject.optString("city","");
            state=locationObject.optString("state","");
            zipcode=locationObject.optString("zipcode","");
        }

        // When contact_buttons is present, email, call and text must all be present inside it,
        // since each is read without a null check. When contact_buttons is absent, the labels and
        // values stay null and the three flags stay false.
        JSONObject contactButtonObject= jsonObject.optJSONObject("contact_buttons");
        if(contactButtonObject!=null){
            JSONObject emailObject= contactButtonObject.optJSONObject("email");
            JSONObject callObject= contactButtonObject.optJSONObject("call");
            JSONObject textObject=  contactButtonObject.optJSONObject("text");

            email_label= emailObject.optString("label");
            // optBoolean accepts true or the string "true" in any case; anything else gives false.
            email_contact= emailObject.optBoolean("contact");
            email_value= emailObject.optString("value");

            call_label= callObject.optString("label");
            call_contact= callObject.optBoolean("contact");
            call_value= callObject.optString("value");

            text_label= textObject.optString("label");
            text_contact= textObject.optBoolean("contact");
            text_value= textObject.optString("value");
        }

    }
}
