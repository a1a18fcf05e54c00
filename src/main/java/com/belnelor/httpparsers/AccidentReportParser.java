/*
 * Reads accident reports from the reports array inside contents and returns them as an ArrayList
 * of AccidentReportRequest with code 2. Each report's fields are read as strings, and the company
 * name comes from a nested company_info object when one is present. A nonzero error_code gives
 * code 1 with the server's message, and malformed JSON gives a format message with no data.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentReportParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {
		TaskResult taskResult = new TaskResult();

		String error_message;
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {
				ArrayList<AccidentReportRequest> list = new ArrayList<AccidentReportRequest>();
				JSONObject contents = jobj.getJSONObject("contents");
				// contents and reports must both exist with the right types, or getJSONArray
				// throws and the whole parse reports a format error. One element that is not an
				// object also aborts the list.
				JSONArray array = contents.getJSONArray("reports");
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					
				    String report_id =	object.optString("report_id");
				    String location =	object.optString("location");
				    String comments =object.optString("comments");
				    String image_count =	object.optString("image_count");
				    String audio_count =	object.optString("audio_count");
				    String document_count =	object.optString("document_count");
				    String claim_number	= 	object.optString("claim_number");
				    String date_submitted =	object.optString("date_submitted");
				    String status =	object.optString("status");
				    
				    // A report without a company_info object keeps Company_Name null.
				    JSONObject JSONcompanyInfo =	object.optJSONObject("company_info");
				    
				    String Company_Name = null;
				    // A name that reads as the text "null" is kept out as well, so Company_Name
				    // ends up either a real name or null.
				    if(JSONcompanyInfo != null && !JSONcompanyInfo.optString("name").equals("null")){
				    	Company_Name = 	JSONcompanyInfo.optString("name");
				    }
				    
				    String insurance_count =	object.optString("insurance_count");
					// The constructor takes its values in a different order from the reads above:
					// date_submitted comes second and comments sixth. Match by position when
					// adding a field.
					AccidentReportRequest request = new AccidentReportRequest(report_id, date_submitted, location, claim_number, status, comments, audio_count, image_count, insurance_count, Company_Name);
					list.add(request);
				}

				taskResult.code = 2;
				taskResult.setData(list);
			} else {
				error_message = jobj.optString("error_message", "Error");
				taskResult.code = 1;
				taskResult.message = error_message;
			}

		} catch (JSONException e) {
			// code stays at its initial value here, and any reports already built are discarded.
			e.printStackTrace();
			taskResult.message = "Data format error!";
		}
		return taskResult;
	}

}
