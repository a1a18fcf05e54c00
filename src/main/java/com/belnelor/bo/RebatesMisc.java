/*
 * Gathers miscellaneous rebate screen data from one response object into three nested holder
 * classes: a login link, contact details and a list of FAQ entries.
 */
package com.belnelor.bo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RebatesMisc {

    public ArrayList<Faq> faq;
    public Contact contact;
    public Login login;

    public RebatesMisc(JSONObject responseObject){
        // A missing login or contact object is replaced by an empty JSONObject, so login and
        // contact are always non-null and their missing fields become "".
        JSONObject loginObject=responseObject.optJSONObject("login");
        login=new Login(loginObject!=null?loginObject:new JSONObject());
        JSONObject contactObject=responseObject.optJSONObject("contact");
        contact=new Contact(contactObject!=null?contactObject:new JSONObject());
        // faq is always non-null; it stays empty when the array is absent or empty, and otherwise
        // keeps one entry per element in array order.
        JSONArray jsonArray= responseObject.optJSONArray("faq");
        faq=new ArrayList<>();
        if (jsonArray!=null && jsonArray.length()>0){
            for (int i=0;i<jsonArray.length();i++){
               faq.add(new Faq(jsonArray.optJSONObject(i)));
            }
        }

    }


    public static class Login{

        public String url;

        public Login(JSONObject loginObject) {
            url=loginObject.optString("url");

        }
    }


    public static class Contact{
        public String phone,url;
        public Contact(JSONObject contactObject) {
            url=contactObject.optString("url");
            phone=contactObject.optString("phone");
        }
    }

    public static class Faq{
        public String question,answer;
        public  Faq(JSONObject faqObject){
            question=faqObject.optString("question");
            answer=faqObject.optString("answer");
        }

    }

}
