/*
 * Lists the requests for the current user's store. initViews binds the list and starts a fetch
 * whose URL ends with that store's number, and mListener puts the parsed list into a
 * RequestsAdapter that also gets the fragment helper.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.RequestsAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.RequestsParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class RequestsFragment extends NapaBaseFragment {
	
	ProgressDialog dialog;
	ListView lvRequests;
	
	@Override
	public void initViews(View v) {
		super.initViews(v);
		
		lvRequests = (ListView) v.findViewById(R.id.lv_requests);
		getRequests();
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_requests;
	}

	private void getRequests() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		// The store number is read from UserManager's current user when the request is built, so a
		// user with a store must be present before this view loads.
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoshop-service.example/webservice/requests/get/"+UserManager.getInstance(getActivity()).getUser().userStore.storeNumber+"/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new RequestsParser(), mListener);
		task.execute();
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// The dialog is dismissed before the isAdded check so it closes even if the fragment
			// has been detached.
			dialog.dismiss();
			if (!isAdded()) {
				return ;
			}
			// On failure nothing is shown and the list stays empty; there is no toast or back
			// navigation here.
			if (result.isSuccess()) {
				ArrayList list = (ArrayList) result.getData();
				lvRequests.setAdapter(new RequestsAdapter(getActivity(), list, getFragmentHelper()));
			}
		}
	};
}
