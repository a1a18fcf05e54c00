/*
 * Shows one appointment request and lets the shop contact the customer or open, close or delete
 * the request. setData stores the record id, and initViews binds the views and immediately fetches
 * the details with record_type "appointment". mListener fills the views and keeps the parsed
 * result in mData, which the contact and action buttons then read. The action buttons post a
 * server-supplied action string through submitUserAction, and mActionListener goes back on
 * success. Both requests share the dialog field, which is shown when a request starts and
 * dismissed when it completes.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.RequestsAppointmentInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.RequestsAppointmentParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

public class RequestsAppointmentFragment extends NapaBaseFragment implements View.OnClickListener {

	/**
	 * Id of the request being shown; it is sent with both the details fetch and every action, so
	 * setData must run before the views are built.
	 */
	String record_id;
	TextView tvName, tvDate, tvAddress, tvDate1, tvDate2, tvNotes, tvDropOff, tvStatus, tvVehicleName, tvNickName, tvVin,
	tvMileage, tvServices;
	Button btnCall, btnEmail, btnText, btnOpen, btnClose, btnDelete;
	/**
	 * Progress dialog for whichever request is running; each request replaces it, and that
	 * request's listener dismisses it.
	 */
	ProgressDialog dialog;
	/**
	 * Parsed details from the last successful fetch; the button handlers read contact values and
	 * action strings from it, so it is null until the first load succeeds.
	 */
	RequestsAppointmentInfo mData;
	
	@Override
	public void initViews(View v) {
		super.initViews(v);
		
		tvName = (TextView) v.findViewById(R.id.tv_name);
		tvDate = (TextView) v.findViewById(R.id.tv_date);
		tvAddress = (TextView) v.findViewById(R.id.tv_address);
		tvDate1 = (TextView) v.findViewById(R.id.tv_date_1);
		tvDate2 = (TextView) v.findViewById(R.id.tv_date_2);
		tvNotes = (TextView) v.findViewById(R.id.tv_notes);
		tvDropOff = (TextView) v.findViewById(R.id.tv_dropoff);
		tvStatus = (TextView) v.findViewById(R.id.tv_status);
		tvVehicleName = (TextView) v.findViewById(R.id.tv_vehicle_name);
		tvNickName = (TextView) v.findViewById(R.id.tv_nickname);
		tvVin = (TextView) v.findViewById(R.id.tv_vin);
		tvMileage = (TextView) v.findViewById(R.id.tv_mileage);
		tvServices = (TextView) v.findViewById(R.id.tv_services);
		
		btnCall = (Button) v.findViewById(R.id.btn_call);
		btnEmail = (Button) v.findViewById(R.id.btn_email);
		btnText = (Button) v.findViewById(R.id.btn_text);
		btnOpen = (Button) v.findViewById(R.id.btn_open);
		btnClose = (Button) v.findViewById(R.id.btn_close);
		btnDelete = (Button) v.findViewById(R.id.btn_delete);
		
		btnCall.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnText.setOnClickListener(this);
		btnOpen.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		// The fetch starts as soon as the views are bound, which is why record_id must already be
		// set.
		getRequestsAppointment();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_requests_appointment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:{
			// Calling is offered only when Constants.DEVICE_ID is non-null; otherwise an alert is
			// shown and nothing is launched.
			if (Constants.DEVICE_ID != null) {
				// Each contact button clears HomeActivity.reLoadUserInfo before handing off to
				// another app.
				HomeActivity.reLoadUserInfo = false;
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				// With ACTION_VIEW, a tel: URI opens the dialer with the number filled in rather
				// than placing the call.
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
			// EXTRA_EMAIL expects a string array, so the single address is wrapped in one.
			String[] TO = {mData.userInfo.email_value};
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Auto Shop Mobile App");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "");
			// The message/rfc822 type narrows the chooser mostly to mail apps.
			emailIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
			break;
		case R.id.btn_text:
			HomeActivity.reLoadUserInfo = false;
			// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to text_value, with
			// an empty body.
			Uri uri = Uri.parse("smsto:"+ mData.userInfo.text_value);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsIntent.putExtra("sms_body", "");
			startActivity(smsIntent);
			break;
		case R.id.btn_open:
			// The open, close and delete buttons send the action string the server supplied in
			// mData.actionButtonsInfo, not a fixed value.
			submitUserAction(mData.actionButtonsInfo.open_action);
			break;
		case R.id.btn_close:
			submitUserAction(mData.actionButtonsInfo.close_action);
			break;
		case R.id.btn_delete:
			submitUserAction(mData.actionButtonsInfo.delete_action);
			break;
		}
	}
	
	private void getRequestsAppointment() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoshop-service.example/webservice/requests/details/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new RequestsAppointmentParser(), mListener);
		task.addParam("record_id", record_id);
		task.addParam("record_type", "appointment");
		task.execute();
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// The dialog is dismissed before the isAdded check, so it closes even when the
			// fragment has been detached; in that case no views are touched.
			dialog.dismiss();
			if (!isAdded()) {
				return ;
			}
			if (result.isSuccess()) {
				mData = (RequestsAppointmentInfo) result.getData();
				tvName.setText(mData.userInfo.first_name + " " + mData.userInfo.last_name);
				tvDate.setText(mData.request_date);
				// missing values arrive as the literal text "null"
				if (!mData.userInfo.city.equals("null"))
					tvAddress.setText(mData.userInfo.city + ", " + mData.userInfo.state + ", " + mData.userInfo.zipcode);
				tvDate1.setText(mData.preferred_date);
				// For the secondary date, notes and VIN, a Java null leaves the view's text as it
				// was, the text "null" clears it (the VIN keeps its label), and any other value is
				// shown.
				if (mData.secondary_date == null) {
				} else if (mData.secondary_date.equals("null")) {
					tvDate2.setText("");
				} else {
					tvDate2.setText(mData.secondary_date);
				}
				if (mData.notes == null) {
				} else if (mData.notes.equals("null")) {
					tvNotes.setText("");
				} else {
					tvNotes.setText(mData.notes);
				}
				tvDropOff.setText(mData.vehicle_dropoff);
				tvStatus.setText(mData.status);
				tvVehicleName.setText(mData.make_model);
				tvNickName.setText("Nickname: " + mData.nickname);
				if (mData.vin == null) {
				} else if (mData.vin.equals("null")) {
					tvVin.setText("VIN: ");
				} else {
					tvVin.setText("VIN: " + mData.vin);
				}
				tvMileage.setText("Mileage: " + mData.mileage);
				tvServices.setText(mData.services);
			} else {
				// A failed load shows the server message and goes back, since there is nothing to
				// display.
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				getFragmentHelper().onBack();
			}
		}
	};
	
	/**
	 * Posts the given action with the record id and type "appointment"; the plain Baseparser is
	 * used because mActionListener only needs success or failure.
	 */
	private void submitUserAction(String action) {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoshop-service.example/webservice/requests/action/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mActionListener);
		task.addParam("action", action);
		task.addParam("record_id", record_id);
		task.addParam("record_type", "appointment");
		task.execute();
	}
	
	AsyncTaskListener mActionListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return ;
			}
			// A successful action confirms with a toast and leaves the screen; on failure the
			// fragment stays so the user can try again.
			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
				getFragmentHelper().onBack();
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Stores the record id; it must be called before the fragment's views are built, because
	 * initViews starts the fetch with it.
	 */
	public void setData(String id) {
		record_id = id;
	}
}
