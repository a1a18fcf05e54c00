/*
 * Groups contact entries under a type, building a ContactInfo from each element of the
 * contact_items array.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsBo implements Serializable {
	
	public ArrayList<ContactInfo> contsctsList;
	public String contact_type;
	
	public ContactUsBo(JSONObject obj){
		this.contact_type = obj.optString("type");
		JSONArray array = obj.optJSONArray("contact_items");
		contsctsList = new ArrayList<ContactInfo>();
		for(int index=0;index<array.length();index++){
			// The try covers one item at a time, so an entry that is not an object is logged and
			// skipped while the rest still load.
			try {
				JSONObject item = array.getJSONObject(index);
				ContactInfo contact = new ContactInfo(item);
				contsctsList.add(contact);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

}
