/*
 * Turns a contest response into a ContestEntries object. A present contents object marks success,
 * while a missing one or a nonzero error_code marks failure.
 */
package com.belnelor.httpparsers;

import com.belnelor.bo.ContestEntries;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.TaskResult;

import org.json.JSONObject;

public class GetContestParser implements BaseParser {

	public GetContestParser() {
		super();
	}

	@Override
	public TaskResult parse(String s) {
		TaskResult taskResult = new TaskResult();
		try {
			JSONObject jsonobject = new JSONObject(s);
			// The default of -1 is nonzero, so a response with no error_code counts as failure.
			int errorCode = jsonobject.optInt("error_code",-1);
			if(errorCode == 0){
				// optJSONObject returns null both when contents is absent and when it is not an
				// object, and both cases go to the not-found branch.
				Object obj = jsonobject.optJSONObject("contents");
				if(obj != null){
					JSONObject contentObj = (JSONObject) obj;
					ContestEntries contest = new ContestEntries(contentObj);
					taskResult.success(true);
					taskResult.setData(contest);
				}else{
					//This means contest/entry is not found
					taskResult.success(false);
				}
			}else{
				taskResult.success(false);
				taskResult.message = jsonobject.optString("error_message");
			}
		} catch (Exception e) {
			// Every Exception ends here, including any thrown by the ContestEntries constructor.
			taskResult.message = "Invalid response from server";
		} 
		return taskResult;
	}

}
