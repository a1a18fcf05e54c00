/*
 * Shows the vehicle chosen for an appointment and the signed-in user's contact details, then on
 * Yes sends the appointment request. The fragment arguments carry the vehicle, dates, notes and
 * drop-off flag, while the contact fields may be edited before confirming. initViews(View) must
 * set the image loader and options before the private initViews displays the thumbnail, and the
 * fields must exist before setUserInformation fills them. On success the same argument bundle, now
 * holding user_status, is handed to the request-received screen.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MakAppointmentUserConfirmtaion extends NapaBaseFragment implements View.OnClickListener {

	private EditText etName, etLastName, etEmail, etPhone, etZip;

	View parent;
	TextView tvName, tvMake, tvMilage;
	Button btnNo, btnYes;
	ListView lvServicesList;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();

		initViews();
		setUserInformation();
	}

	Bundle bundle;

	private void initViews() {
		// This is the argument bundle itself and is later written to; its "nicname", "makemodel",
		// "mileage" and "thumbnail" keys fill the header shown here.
		bundle = getArguments();

		tvName = (TextView) parent.findViewById(R.id.usr_select_car_name);
		tvMake = (TextView) parent.findViewById(R.id.usr_select_car_make_model);
		tvMilage = (TextView) parent.findViewById(R.id.usr_select_car_description);

		etName = (EditText) parent.findViewById(R.id.et_usr_con_FirstName);
		etLastName = (EditText) parent.findViewById(R.id.et_usr_con_LastName);
		etEmail = (EditText) parent.findViewById(R.id.et_usr_con_Email);
		etZip = (EditText) parent.findViewById(R.id.et_usr_con_ZipCode);
		etPhone = (EditText) parent.findViewById(R.id.et_usr_con_PhoneNumber);

		btnNo = (Button) parent.findViewById(R.id.btn_usr_con_No);
		btnYes = (Button) parent.findViewById(R.id.btn_usr_con_Yes);
		
		// Every field but the first name scrolls the form when it gains or loses focus.
		etLastName.setOnFocusChangeListener(mFocusChangeListener);
		etEmail.setOnFocusChangeListener(mFocusChangeListener);
		etZip.setOnFocusChangeListener(mFocusChangeListener);
		etPhone.setOnFocusChangeListener(mFocusChangeListener);

		tvName.setText(bundle.getString("nicname"));
		tvMake.setText(bundle.getString("makemodel"));
		tvMilage.setText(bundle.getString("mileage"));

		ImageView im = (ImageView) parent.findViewById(R.id.im_myvehicles);
		loader.displayImage(bundle.getString("thumbnail"), im, options);

		btnNo.setOnClickListener(this);
		btnYes.setOnClickListener(this);

	}

	 ImageLoader loader;
	 DisplayImageOptions options;

	boolean isFirst;
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			ScrollView svScroller = (ScrollView) parent.findViewById(R.id.scroller_usr_confirmation);
			// Scrolls down by 120 pixels on each focus change, gaining and losing alike.
			svScroller.scrollBy(0, 120);

		}
	};

	private void setUserInformation() {
		User user = UserManager.getInstance(getActivity()).getUser();
		if (user != null) {
			etName.setText(user.firstName);
			etLastName.setText(user.lastName);
			etEmail.setText(user.email);
			// The watcher is attached before the text is set, so a stored number also passes
			// through the formatter. It is attached only when a user is signed in.
			etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
			// A phone stored as the literal text "null" is shown as an empty field.
			if (user.phone.equals("null")) {
				etPhone.setText("");
			} else
				etPhone.setText(user.phone);
		}

	}

	@Override
	public void onClick(View clicked) {
		switch (clicked.getId()) {
		case R.id.btn_usr_con_No:
			UtilsMethods.showAlertDialog(getActivity(), "Please correct your contact information and select Yes.").show();
			break;
		case R.id.btn_usr_con_Yes:
			// Written into the shared argument bundle, so it is sent as update_profile and also
			// carried on to the next screen.
			bundle.putString("user_status", "1"); // user confirm
													// contact
													// information
			requestForAppointment(bundle);
			break;
		}
	}

	ProgressDialog dialog;

	private void requestForAppointment(Bundle bundle) {
		dialog = ProgressDialog.show(getActivity(), null, "Please Wait...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoservice-app.example/webservice/forms/request_appointment/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		String vehicle_id = bundle.getString("id");
		String datetime_1 = bundle.getString("date_first_server") + " "
				+ bundle.getString("time_first_server");
		// The second slot is sent as an empty string unless both its date and time are present;
		// the first slot is always built as date, space, time.
		String datetime_2 = bundle.getString("date_second_server") != null
				&& bundle.getString("time_second_server") != null ? bundle
				.getString("date_second_server") + " "
				+ bundle.getString("time_second_server") : "";
		// Text of the shared selection from the services screen; one trailing comma is dropped, so
		// "4,9," becomes "4,9".
		String services = MakeAppointmentSelectServicesV2.selectedServicesIds.toString();
		if(services != null && services.length()>0){
			if(services.charAt(services.length()-1) == ','){
				services = services.substring(0,services.length()-1);
			}
		}
		String user_status = bundle.getString("user_status");
		String addInfo = bundle.getString("additinal_notes");

		String firstname = etName.getText().toString();
		String lastname = etLastName.getText().toString();
		String email = etEmail.getText().toString();
		String phone = etPhone.getText().toString();

		task.addParam("vehicle_id", vehicle_id);
		task.addParam("datetime_1", datetime_1);
		task.addParam("datetime_2", datetime_2);
		task.addParam("services", services);
		task.addParam("additional_notes", addInfo);
		task.addParam("first_name", firstname);
		task.addParam("last_name", lastname);
		task.addParam("email", email);
		task.addParam("phone", phone);
		task.addParam("update_profile", user_status);

		// Read from the field bundle, the same object onClick passes in; a missing "is_drop" reads
		// as false and sends "0".
		boolean isDrop = this.bundle.getBoolean("is_drop");
		if (isDrop) {
			task.addParam("drop_off", "1");
		} else
			task.addParam("drop_off", "0");

		task.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				// Points are awarded before moving on, and the next screen receives the bundle
				// with every value that was sent.
				getFragmentHelper().awardPoints("schedule-appointment"); 

				NapaBaseFragment fragm = new MakeAppointmentRequestReceive();
				fragm.setArguments(bundle);
				getFragmentHelper().addFragment(fragm, "name", true);
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_user_confirmation_makeappointment;
	}

	@Override
	public String getFragmentTag() {
		return "schedule-appointment";
	}
}
