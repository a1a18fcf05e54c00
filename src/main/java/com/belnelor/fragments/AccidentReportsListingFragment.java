/*
 * Lists the user's accident reports, fetched over HTTPS with restricted OAuth and cached in the
 * local database. When the fetch succeeds with a non-empty list, mListenerFromWeb replaces the
 * cached table with the fetched reports and shows them. An empty list, or a failure other than the
 * no-connection message, opens AccidentReportFragment. On the no-connection message it runs mTask
 * through BasicAsyncTask to read the cached reports, and mListener then shows them, opens the
 * create form when there are none, or shows the error label.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.AccidentReportsAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.bo.RunnableTask;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AccidentReportParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AccidentReportsListingFragment extends NapaBaseFragment {
	ListView listView;
	View parent;
	
	AccidentReportsAdapter adapter;
	
	/**
	 * Set true once either listener handles a result while the fragment is added; mListener resets
	 * it to false when its result arrives after detach.
	 */
	boolean dataLoaded = false;
	Dialog dialog;
	
	public AccidentReportsListingFragment() {}
	
	@Override
	public void initViews(View parent) {
		
		super.initViews(parent);
		
		this.parent = parent;
		
		listView = (ListView) this.parent.findViewById(R.id.listView);		
		
		this.parent.findViewById(R.id.create_new_accident_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				getFragmentHelper().loadFragment(new AccidentReportFragment(), null, false);
				
			}
		});
		
		loadAccidentWeb();
		
		// Runs right after the request is started, not after its result arrives.
		onLoadingComplete(18);
	}
	
	
	/**
	 * Reads the cached reports. Code 2 is set only after the read returns; if it throws, the stack
	 * trace is printed and the result keeps its default code with no data.
	 */
	RunnableTask mTask = new RunnableTask() {
		
		@Override
		public TaskResult executeTask() {

			TaskResult result = new TaskResult();
			
			try
			{
				ArrayList<AccidentReportRequest> list = getDatabaseProcessor().getAccidentReportsNew();// return data from db
				
				result.code = 2;
				result.setData(list);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return result;
		}
	};
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {

			if(!isAdded())
			{				
				Log.d("TAG", "oncomplete: waiting to be attached...");
				
				dataLoaded = false;
				
				return;
			}			
			
			if(result.isSuccess())
			{
				ArrayList<AccidentReportRequest> list = (ArrayList<AccidentReportRequest>) result.getData();
								
								
				// An empty cache opens the create form instead of showing an empty list.
				if(list.size()==0)
				{
					getFragmentHelper().loadFragment(new AccidentReportFragment(), null, false);
				}
				else {
								
				adapter = new AccidentReportsAdapter(getActivity(), list, getFragmentHelper());
				listView.setAdapter(adapter);
				
				}
			}
			else
			{
				// Shown only when the cached read fails, not for web failures.
				parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
			}
			
			dataLoaded = true;
		}
	};
	
	@Override
	public int getLayoutId() {
		
		return R.layout.fragment_accident_report_listing;
	}
	
	private void loadAccidentReports()
	{
		BasicAsyncTask task = new BasicAsyncTask(mTask, mListener);
		task.execute();
	}


	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}
	
	private void loadAccidentWeb()
	{
		dialog = ProgressDialog.show(getActivity(), null, "Loading accident reports...");
		
		HttpsAsyncTask loadUserDetails = new HttpsAsyncTask(getActivity(), "https://www.repairshop.example/webservice/accident_reports/get/", 
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, 
				new AccidentReportParser(), mListenerFromWeb);
		loadUserDetails.execute();
	}
	
	AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			
			// Dismissed before the isAdded check so the dialog closes even if the fragment was
			// detached during the request.
			dialog.dismiss();			

			if(!isAdded())
			{				
				return;
			}
			
			if(result.isSuccess())
			{
				ArrayList<AccidentReportRequest> list = (ArrayList<AccidentReportRequest>) result.getData();
				
				if(list.size()==0)
				{
					getFragmentHelper().loadFragment(new AccidentReportFragment(), null, false);
				}
				else
				{
					// The cache is rewritten before the list is shown, so a later offline load
					// returns this same list.
					handlelistInDB(list);
					
					adapter = new AccidentReportsAdapter(getActivity(), list, getFragmentHelper());
					listView.setAdapter(adapter);
				}
			}
			else
			{
				// Fall back to the reports stored offline
				if(result.message=="No Internet or Bad Connection!")
				{
					loadAccidentReports();
				}
				else 
				{
					// Any other failure opens the create form and shows the server message as a
					// short toast (duration 0 is Toast.LENGTH_SHORT).
					getFragmentHelper().loadFragment(new AccidentReportFragment(), null, false);
					Toast.makeText(getActivity(), result.message.toString(), 0).show();
				}								
			}
			
			dataLoaded = true;
		}	
	};
	
	/**
	 * Deletes the whole table first, then inserts each report in list order. An exception is
	 * printed and stops the loop, so a failure on the third of five reports leaves only the first
	 * two stored.
	 */
	public void handlelistInDB(ArrayList<AccidentReportRequest> list)
	{
		try
		{
		DatabaseProcessor.getIntance(getActivity()).deleteAccidentReportsTable();
		
		for(int i=0 ;i<list.size();i++)
		{
			AccidentReportRequest request = list.get(i);
			DatabaseProcessor.getIntance(getActivity()).addAccidentReportNew(request);
		}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
