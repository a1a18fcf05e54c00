/*
 * Holds a vehicle's service history in one of two shapes. One constructor takes an already built
 * record with its media, services and vehicle. The other parses a history-detail JSON into vehicle
 * identity fields plus a list of ServiceDateBo entries. Each constructor fills only its own fields
 * and leaves the others null, so readers must use the fields that match the constructor that built
 * the object.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesHistoryBo implements Serializable{
	
	public String additional_services,datestamp,description,record_id,record_name,mileage,nickname;
	public String official_name, thumbnail, vehicle_id, vin;
	public List<MediaBo> media;
	public List<ServicesBo> services;
	public List<ServiceDateBo> servicedate;
	public VehicleBo vehicle;
	
	public ServicesHistoryBo(String additional_services,String datestamp,String description, List<MediaBo> media, String record_id, String record_name, List<ServicesBo> services, VehicleBo vehicle)
	{
		this.additional_services=additional_services;
		this.datestamp=datestamp;
		this.description=description;
		this.media=media;
		this.record_id=record_id;
		this.record_name=record_name;
		this.services=services;
		this.vehicle=vehicle;
	}

	/**
	 * Copies the vehicle fields first, then walks "service_dates"; servicedate is created before
	 * the try, so it is empty rather than null when that array is missing.
	 */
	public ServicesHistoryBo(JSONObject services_history_detail)
	{
		servicedate = new ArrayList<ServiceDateBo>();
		mileage = services_history_detail.optString("mileage");
		nickname = services_history_detail.optString("nickname");
		official_name = services_history_detail.optString("name");
		thumbnail = services_history_detail.optString("thumbnail");
		vehicle_id = services_history_detail.optString("vehicle_id");
		vin = services_history_detail.optString("vin");
		// The try wraps the whole loop, so the first malformed date entry stops parsing, while
		// entries already added stay in servicedate.
		try {
			JSONArray service_dates_array = services_history_detail.getJSONArray("service_dates");
			for(int i=0;i<service_dates_array.length();i++)
			{
				ServiceDateBo serviceDateBo = new ServiceDateBo();
				JSONObject service_date_object = service_dates_array.getJSONObject(i);
				
				JSONArray company_detail_array = service_date_object.getJSONArray("company");
				// Only the first company of each date is read; its "details" object supplies that
				// visit's services, cost, description and mileage.
				JSONObject company_detail_obj = company_detail_array.getJSONObject(0);
				JSONObject details_obj = company_detail_obj.getJSONObject("details");
				JSONArray services_array = details_obj.getJSONArray("services");
				serviceDateBo.services = new ArrayList<ServicesBo>();
				for(int j=0;j<services_array.length();j++)
				{
					JSONObject servicebObject = services_array.getJSONObject(j);
					ServicesBo sbo = new ServicesBo(servicebObject);
					serviceDateBo.services.add(sbo);
				}
				// The center name comes from the company object, cost, description and mileage
				// come from details, and the date and record id come from the date entry itself.
				String serviceCenterNamestr = company_detail_obj.optString("center_name");
				String costforServicesstr = details_obj.optString("cost");
				String service_descriptionstr = details_obj.optString("description");
				String milesatservicestr = details_obj.optString("mileage_at_time");
				String serviceDatestampstr =service_date_object.optString("datestamp");
				String service_record_idstr = service_date_object.optString("service_record_id");
				serviceDateBo.date=serviceDatestampstr;
				serviceDateBo.centerName=serviceCenterNamestr;
				serviceDateBo.cost=costforServicesstr;
				serviceDateBo.mileage=milesatservicestr;
				serviceDateBo.service_record_id=service_record_idstr;
				serviceDateBo.description=service_descriptionstr;
				servicedate.add(serviceDateBo);
				
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}

}
