/*
 * Fetches the contact entries for the signed-in user's store and shows them in an expandable list.
 * initViews finds the views and starts a single HTTPS request, and mListener fills the list
 * through ExpandAdapter. An empty reply goes back to the previous screen, while a failed one only
 * shows its message. A progress dialog covers the request and is dismissed either by the listener
 * or in onDestroyView. Cancel pops the back stack.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.belnelor.adapters.ContactUsAdapter;
import com.belnelor.adapters.ExpandAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AboutUs;
import com.belnelor.bo.ContactUsBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.ContactUsParser;
import com.belnelor.napa.R;
import com.indexer.android.widget.SwipeDetector;

import java.util.ArrayList;

public class ContactUsFragment extends NapaBaseFragment implements
		OnItemClickListener, OnClickListener {
	View parent;
	ExpandableListView expandList;
	Button btnCancel;
	AboutUs aboutUs;
	SwipeDetector swipe;
	WebView mWebView;
	@Override
	public void initViews(View convertView) {
		super.initViews(convertView);
		parent = convertView;
		initViews();
		onLoadingComplete(2);
	}

	ContactUsAdapter adpater;

	private void initViews() {
		expandList = (ExpandableListView) parent.findViewById(R.id.expand);
		btnCancel = (Button) parent.findViewById(R.id.btn_cancel_contactus);
		btnCancel.setOnClickListener(this);
		loadContactUsData();
	}
	ProgressDialog dialog;
	private void loadContactUsData(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.garageservice.example/webservice/centers/get_contacts/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
				new ContactUsParser(), mListener);
		// Reads userStore directly, so the user must already have a store assigned.
		task.addParam(
				"store_number",
				UserManager.getInstance(getActivity()).getUser().userStore.storeNumber);
		task.execute();
	}
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check, so the dialog is closed even when the fragment
			// has been detached.
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				// The parser's data is taken as a list of ContactUsBo through a raw cast.
				contcts = (ArrayList) result.getData();
				if (contcts != null && contcts.size() > 0) {
					ExpandAdapter adapter = new ExpandAdapter(getActivity(),
							contcts, getFragmentHelper());

					expandList.setAdapter(adapter);
				} else {
					Toast.makeText(getActivity(), "No Contacts Found!",
							Toast.LENGTH_LONG).show();
					getFragmentHelper().onBack();
				}
			} else {
				// On failure the screen stays open and only the server message is shown.
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
						.show();
			}
		}
	};
	ArrayList<ContactUsBo> contcts;
	@Override
	public void onItemClick(AdapterView<?> parentView, View item, int position, long id) {
		Button email = (Button) item
				.findViewById(R.id.btn_adapter_contactUs_Email);
		Button call = (Button) item.findViewById(R.id.btn_adapter_contactUs_call);
			Toast.makeText(getActivity(), "email", Toast.LENGTH_SHORT).show();

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contactus;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel_contactus:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}
	@Override
	public String getFragmentTag() {
		return "contact-us";
	}

	@Override
	public void onDestroyView() {
		// Closed while its window is still there; a late reply then finds it already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
}
