/*
 * Builds a service record from a JSON response. It copies the date, name and description, reads
 * mileage from a nested "vehicle" object and turns each "services" entry into an inner ServicesBo.
 * Absent string keys become empty strings instead of failing.
 */
package com.belnelor.bo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRecordBo {
	
	public String datestamp,record_name,description, mileage, price;
	public List<ServicesBo> services;
	 
	 /**
	  * This inner class shadows com.belnelor.bo.ServicesBo inside ServiceRecordBo, so the services
	  * list holds these inner instances, each tied to its outer record.
	  */
	 public class ServicesBo{ 
		 public String service_id;
		 public String service_name;
	 }

	public ServiceRecordBo()
	{
		
	}
	public ServiceRecordBo(JSONObject response)
	{
		datestamp=response.optString("datestamp");
		record_name=response.optString("record_name");
		description=response.optString("description");
		// Without a "vehicle" object, the JSONException is only printed and mileage stays null,
		// while the fields above are already set.
		try {
			JSONObject vehObj = response.getJSONObject("vehicle");
			mileage  = vehObj.optString("mileage");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray ServicesArray = response.optJSONArray("services");
		services = new ArrayList<ServiceRecordBo.ServicesBo>();
		 // The null check in the loop condition turns a missing "services" array into an empty
		 // list; an element that is not an object is skipped and the rest still load.
		 for(int i=0;ServicesArray!=null && i<ServicesArray.length();i++)
		 {
			 try {
				JSONObject serviceJobject = ServicesArray.getJSONObject(i);
				ServicesBo serviceBo = new ServicesBo();
				serviceBo.service_id  =serviceJobject.optString("service_id");
				serviceBo.service_name=serviceJobject.optString("service_name");
				services.add(serviceBo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}

}
