/*
 * Builds one appointment request record from JSON. It reads the top-level record data and the
 * requesting user as RequestsUserInfo. It then reads the appointment details, including two dates
 * and one vehicle, and finally the action buttons as RequestsActionButtonInfo.
 */
package com.belnelor.bo;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestsAppointmentInfo {

    public String record_id,record_type,request_date,vehicle_dropoff,status,notes,preferred_date,secondary_date,vehicle_id,make_model,nickname,vin,mileage,services;
    public RequestsUserInfo userInfo;
    public RequestsActionButtonInfo actionButtonsInfo;

    public RequestsAppointmentInfo (JSONObject jsonObject){
        record_id= jsonObject.optString("record_id");
        record_type= jsonObject.optString("record_type");
        request_date= jsonObject.optString("request_date");
        // The user object is handed straight to RequestsUserInfo, which reads from it directly.
        userInfo= new RequestsUserInfo(jsonObject.optJSONObject("user"));

        JSONObject appointmentDetailsObject= jsonObject.optJSONObject("appointment_details");
        // When appointment_details is absent, every field from notes through services stays null.
        if (appointmentDetailsObject!=null){
            notes= appointmentDetailsObject.optString("notes","");
            vehicle_dropoff= appointmentDetailsObject.optString("vehicle_dropoff");
            status=appointmentDetailsObject.optString("status");

            // The dates object must be present inside appointment_details, because preferred_date
            // and secondary_date are read from it without a null check.
            JSONObject datesObject=  appointmentDetailsObject.optJSONObject("dates");
            preferred_date= datesObject.optString("preferred_date");
            secondary_date= datesObject.optString("secondary_date","");

            // The vehicle fields stay null when vehicles is missing or empty.
            JSONArray jsonArray= appointmentDetailsObject.optJSONArray("vehicles");
            if(jsonArray!=null && jsonArray.length()>0){
                //Only the first vehicle in the array is used
                JSONObject vehicleObject= jsonArray.optJSONObject(0);
                vehicle_id= vehicleObject.optString("id");
                make_model= vehicleObject.optString("make_model","");
                nickname= vehicleObject.optString("nickname","");
                vin= vehicleObject.optString("vin","");
                mileage= vehicleObject.optString("mileage","");
                services=vehicleObject.optString("services","");
            }



        }
        // Action buttons are read last, whether or not appointment_details was present.
        actionButtonsInfo= new RequestsActionButtonInfo(jsonObject.optJSONObject("action_buttons"));

    }
}
