/*
 * Shows one ask-a-mechanic request: the customer's name, date and question, plus a horizontal list
 * of attached media. It lets the shop contact the customer or close or delete the request. setData
 * stores the id, and initViews fetches the details with record_type "ask_mechanic". mListener
 * fills the views, keeps the result in mData and builds the media adapter, and the buttons read
 * contact values and action strings from mData. There is no open action here.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.RequestsAskShopMediaAdapter;
import com.belnelor.bo.RequestsAskShopInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.RequestsAskShopParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

public class RequestsAskShopFragment extends NapaBaseFragment implements View.OnClickListener {
	/**
	 * Id of the request being shown; it is sent with the details fetch and every action, so
	 * setData must be called before initViews.
	 */
	String record_id;
	TextView tvName, tvDate, tvQuestion;
	Button btnCall, btnEmail, btnText, btnClose, btnDelete;
	ProgressDialog dialog;
	/**
	 * Parsed details from the last successful load; the buttons read from it, so it is null until
	 * that load completes.
	 */
	RequestsAskShopInfo mData;
	private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

	@Override
	public void initViews(View v) {
		super.initViews(v);
		
		tvName = (TextView) v.findViewById(R.id.tv_name);
		tvDate = (TextView) v.findViewById(R.id.tv_date);
		tvQuestion = (TextView) v.findViewById(R.id.tv_question);
		
		btnCall = (Button) v.findViewById(R.id.btn_call);
		btnEmail = (Button) v.findViewById(R.id.btn_email);
		btnText = (Button) v.findViewById(R.id.btn_text);
		btnClose = (Button) v.findViewById(R.id.btnClose);
		btnDelete = (Button) v.findViewById(R.id.btnDel);
		
		btnCall.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnText.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		mRecyclerView = (RecyclerView) v
				.findViewById(R.id.recyclerView_row);
		// A horizontal, non-reversed layout lays the media items out in a single row from left to
		// right.
		mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		// Declares that adapter content changes do not change the RecyclerView's own size, so it
		// can skip relayout of itself.
		mRecyclerView.setHasFixedSize(true);
		// The fetch starts right after the views are bound, using the record_id already stored.
		getRequestsAskShop();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_requests_mechanic;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:{
			// Calling is offered only when Constants.DEVICE_ID is non-null; otherwise an alert is
			// shown instead.
			if (Constants.DEVICE_ID != null) {
				HomeActivity.reLoadUserInfo = false;
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with a tel: URI opens the dialer pre-filled rather than calling
				// directly.
				callIntent.setData(Uri.parse("tel:" + mData.userInfo.call_value));
				startActivity(callIntent);
			} else {
				UtilsMethods.showAlertDialog(getActivity(),
						"Your device does not support this function.").show();
			}
			break;
		}
		case R.id.btn_email:
			HomeActivity.reLoadUserInfo = false;
			String[] TO = {mData.userInfo.email_value};
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Auto Shop Mobile App");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			break;
		case R.id.btn_text:
			HomeActivity.reLoadUserInfo = false;
			Uri uri = Uri.parse("smsto:"+ mData.userInfo.text_value);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
			break;
		case R.id.btnClose:
			// The close and delete buttons send the action strings the server supplied in
			// mData.actionButtonsInfo.
			submitUserAction(mData.actionButtonsInfo.close_action);
			break;
		case R.id.btnDel:
			submitUserAction(mData.actionButtonsInfo.delete_action);
			break;
		}
	}
	
	private void getRequestsAskShop() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoshop-service.example/webservice/requests/details/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new RequestsAskShopParser(), mListener);
		task.addParam("record_id", record_id);
		// The record type "ask_mechanic" selects this kind of request on the same details endpoint
		// used for appointments.
		task.addParam("record_type", "ask_mechanic");
		task.execute();
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// The dismissal comes before the isAdded check, so the dialog closes even if the
			// fragment was detached meanwhile.
			dialog.dismiss();
			if (!isAdded()) {
				return ;
			}
			if (result.isSuccess()) {
				mData = (RequestsAskShopInfo) result.getData();
				tvName.setText(mData.userInfo.first_name + " " + mData.userInfo.last_name);
				tvDate.setText(mData.request_date);
				tvQuestion.setText(mData.question_value);
				// A new adapter is built on each successful load from mData.mediaList and receives
				// the fragment helper.
				RequestsAskShopMediaAdapter adapter = new RequestsAskShopMediaAdapter(getActivity(), getFragmentHelper(), mData.mediaList);
				mRecyclerView.setAdapter(adapter);
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				// When the load fails, the server message is shown and the fragment goes back,
				// since there is nothing to display.
				getFragmentHelper().onBack();
			}
		}
	};
	
	/**
	 * Posts the chosen action with the record id and type "ask_mechanic"; Baseparser is enough
	 * because only success or failure is read.
	 */
	private void submitUserAction(String action) {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoshop-service.example/webservice/requests/action/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mActionListener);
		task.addParam("action", action);
		task.addParam("record_id", record_id);
		task.addParam("record_type", "ask_mechanic");
		task.execute();
	}
	
	AsyncTaskListener mActionListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return ;
			}
			// Success confirms with a toast and leaves the screen; failure keeps the fragment open
			// so the action can be retried.
			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
				getFragmentHelper().onBack();
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Stores the record id; it must run before the views are built, because initViews starts
	 * loading with it.
	 */
	public void setData(String id) {
		record_id = id;
	}
}
