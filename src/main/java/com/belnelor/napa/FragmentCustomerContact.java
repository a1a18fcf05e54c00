/*
 * Shows the customer contacts of the signed-in user's store in a vertical RecyclerView. initViews
 * sets up the list and immediately starts an HTTPS request that adds the store number to the
 * endpoint path, and a progress dialog stays up until mListener receives the parsed result. On
 * success the list gets a new CustomerContactAdapter over the returned data; on failure the result
 * message is shown in a toast.
 */
package com.belnelor.napa;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belnelor.adapters.CustomerContactAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.ContactCustomersInfo;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.CustomerContactParser;

import java.util.ArrayList;

public class FragmentCustomerContact extends NapaBaseFragment {

	ProgressDialog dialog;
	View parent;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	ArrayList<ContactCustomersInfo> mList;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_customer_contact;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		mRecyclerView = (RecyclerView) parent.findViewById(R.id.rv_customercontacts);
		mLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		// The request starts on every initViews call, so each time the view is created a new
		// request is sent.
		getCustomerContacts();
	}

	private void getCustomerContacts() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");

		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.partsapp.example/webservice/contact_customers/get/"
						+ UserManager.getInstance(getActivity()).getUser().userStore.storeNumber,
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new CustomerContactParser(),
				mListener);
		task.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			// The dialog is dismissed first, then the result is dropped if the fragment is no
			// longer attached, because getActivity would be null for the adapter or the toast.
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				// The parser's data is cast without a check, so CustomerContactParser must return
				// a list of ContactCustomersInfo.
				mList = (ArrayList<ContactCustomersInfo>) result.getData();
				CustomerContactAdapter mAdapter = new CustomerContactAdapter(mList,getActivity());
				mRecyclerView.setAdapter(mAdapter);
			}else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onDestroyView() {
		// Closed while its window is still there; a late reply then finds it already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
}
