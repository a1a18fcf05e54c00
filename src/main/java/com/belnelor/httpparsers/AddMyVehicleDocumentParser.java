/*
 * Reports only whether the server accepted the document: error_code 0 leads to success(true), and
 * any other code stores error_message with code 1.
 */
package com.belnelor.httpparsers;

import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

public class AddMyVehicleDocumentParser implements BaseParser {

	@Override
	public TaskResult parse(String response) {

		TaskResult result = new TaskResult();
		try {
			JSONObject jobj = new JSONObject(response);
			if (jobj.optInt("error_code", 1) == 0) {

				result.success(true);
			}
			else{
				String message = jobj.optString("error_message", "Error");
				result.code = 1;
				result.message = message;
			}
		} catch (Exception e) {
			// Any exception, not only a JSON one, ends here, with the exception's message appended
			// to the text.
			result.message = "Some error occured." + e.getMessage();
		}

		return result;
	}
}
