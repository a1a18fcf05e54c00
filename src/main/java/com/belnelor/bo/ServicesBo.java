/*
 * Holds one service's id and name, read from the "service_id" and "service_name" keys, which
 * become empty strings when absent.
 */
package com.belnelor.bo;

import java.io.Serializable;

import org.json.JSONObject;

public class ServicesBo implements Serializable{
	public String service_name;
	public String service_id;
	
	public ServicesBo()
	{
		
	}
	
public ServicesBo(JSONObject json)
{  
	service_id = json.optString("service_id");
	service_name = json.optString("service_name");
}

}
