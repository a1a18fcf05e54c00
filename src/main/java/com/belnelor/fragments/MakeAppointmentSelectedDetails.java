package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AppointmentMedia;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Last step of the appointment flow: shows what was picked and sends the request. Services and
 * media come from static state on MakeAppointmentSelectServicesV2; vehicle and date details come
 * from the fragment arguments.
 */
public class MakeAppointmentSelectedDetails extends NapaBaseFragment implements
		View.OnClickListener {

	private TextView tvCarMake;
	private EditText etName, etLastName,  etEmail, etPhone;

	Bundle bundle;
	ProgressDialog dialog;
	ImageLoader loader;
	DisplayImageOptions options;
	
	EditText et_DateTimeDetails, et_ServicesDetails, et_notes,
			et_storeDetails;

	boolean isFirst;

	ListView lvServicesList;

	Button btnMakeAppointment;

	View parent;
	
	TextView tvFirstChoice,tvSecondChoice;
	
	TextView tvName, tvMake, tvServices,tvDescription,tvAdditionalNotes;
	RadioButton radioDropYes, radioDropNo;
	
	boolean isFromMaintenance=false;
	
	@Override
	public void initViews(View v) {
		super.initViews(v);
		parent = v;
		loader=ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory().considerExifParams(true).build();

		// Order matters. InitViews puts the bundle's "nicname" into etName, and setUserInformation
		// then replaces it with the stored user's first name when a user exists.
		InitViews();
		setUserInformation();
		showImagesVideosList();
	}
	
	
	private void InitViews() {
		bundle = getArguments();
		btnMakeAppointment = (Button) parent.findViewById(R.id.btn_details_next);
		tvName = (TextView)parent.findViewById(R.id.detail_car_name);
		tvMake=(TextView)parent.findViewById(R.id.detail_car_make_model);
		tvFirstChoice=(TextView)parent.findViewById(R.id.tv_first_choice);
		tvSecondChoice=(TextView)parent.findViewById(R.id.tv_second_choice);
		tvServices = (TextView)parent.findViewById(R.id.tv_selected_services);
		tvDescription=(TextView)parent.findViewById(R.id.detail_car_description);
		et_notes=(EditText)parent.findViewById(R.id.et_detail_notes);
	
		// The selected services are stored as HTML markup and rendered here.
		tvServices.setText(Html.fromHtml(MakeAppointmentSelectServicesV2.selectedServices.toString()));
		tvAdditionalNotes=(TextView)parent.findViewById(R.id.tvAdditionalNotesTitle);
		radioDropYes=(RadioButton)parent.findViewById(R.id.radio_drop_yes);
		radioDropNo=(RadioButton)parent.findViewById(R.id.radio_drop_no);
		
		btnMakeAppointment.setOnClickListener(this);
		parent.findViewById(R.id.btnEditDate).setOnClickListener(this);
		parent.findViewById(R.id.btnEditService).setOnClickListener(this);
		parent.findViewById(R.id.btnEditMedia).setOnClickListener(this);
		
		if (bundle != null) {
			ImageView thumbView = (ImageView) parent
					.findViewById(R.id.im_myvehicles);
			loader.displayImage(bundle.getString("thumbnail"),thumbView, options);
			// Stays false when there are no arguments, so the maintenance title below only applies
			// to maintenance requests.
			isFromMaintenance = bundle.getBoolean("isMaintenance");
			tvName.setText(bundle.getString("nicname"));
			tvMake.setText(bundle.getString("makemodel"));
			tvDescription.setText(bundle.getString("mileage"));
			if(bundle.getString("notes")!=null){
				et_notes.setText(Html.fromHtml(bundle.getString("notes")));
			}
		}

		if (isFromMaintenance) {
			tvAdditionalNotes.setText("Recommended Maintenance items:");
		}

		et_notes.setOnFocusChangeListener(mFocusChangeListener);

		
		setDateInformation();
		// From here tvName points at the user-section view. The vehicle name was already written
		// to the detail view above.
		tvName=(TextView)parent.findViewById(R.id.usr_select_car_name);
		tvCarMake=(TextView)parent.findViewById(R.id.usr_select_car_make_model);
		TextView tvCarDescription=(TextView)parent.findViewById(R.id.usr_select_car_description);
		
		etName = (EditText) parent.findViewById(R.id.et_usr_con_FirstName);
		etLastName = (EditText)parent.findViewById(R.id.et_usr_con_LastName);
		etEmail = (EditText) parent.findViewById(R.id.et_usr_con_Email);
		EditText etZipCode = (EditText)parent.findViewById(R.id.et_usr_con_ZipCode);
		etPhone = (EditText)parent.findViewById(R.id.et_usr_con_PhoneNumber);

		etLastName.setOnFocusChangeListener(mFocusChangeListener);
		etEmail.setOnFocusChangeListener(mFocusChangeListener);
		etZipCode.setOnFocusChangeListener(mFocusChangeListener);
		etPhone.setOnFocusChangeListener(mFocusChangeListener);
		
		if (bundle != null) {
			etName.setText(bundle.getString("nicname"));
		}
		
	}
	
	/**
	 * arg1 is ignored, so the scroll happens both when a field gains focus and when it loses it.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		
		public void onFocusChange(View arg0, boolean arg1) {
			ScrollView scroller = (ScrollView) parent
					.findViewById(R.id.scroller_details_appointment);
			scroller.scrollBy(0, scroller.getBottom());

		}
	};
	
	private void setUserInformation(){
		User user = UserManager.getInstance(getActivity()).getUser();
		if(user!=null){
			etName.setText(user.firstName);
			etLastName.setText(user.lastName);
			etEmail.setText(user.email);
			// The watcher is attached before setText, so the stored phone number is formatted as
			// well.
			etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
			// A stored literal "null" string means no phone number, so the field is left empty.
			if(user.phone.equals("null")){
				etPhone.setText("");
			}else{
				etPhone.setText(user.phone);
			}
		}
	}
	
	
	
	/**
	 * The text is the time, two spaces, then the date. The second choice is shown only when both
	 * its time and date are present.
	 */
	private void setDateInformation() {
		if (bundle == null) {
			return;
		}
		String ch1date = bundle.getString("date_first");
		String ch2date = bundle.getString("date_second");
		String ch1time = bundle.getString("time_first");
		String ch2time = bundle.getString("time_second");
		tvFirstChoice.setText(ch1time + "  " + ch1date);
		if (ch2time != null && ch2date != null) {
			tvSecondChoice.setText(ch2time + "  "+ ch2date);
		}
	}

	private void setStoreInformation() {
		User user = UserManager.getInstance(getActivity()).getUser();
		et_storeDetails.setText(" " + user.userStore.storeName + "\n" + user.userStore.address1 + "," + user.userStore.city + "\n" + user.userStore.storeNumber);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_details_next:
			MakAppointmentUserConfirmtaion userConfirmtaion = new MakAppointmentUserConfirmtaion();
			
			// These values are written into the arguments bundle itself. requestForAppointment
			// reads them back under the same keys, so the key spellings must match.
			bundle.putString("additinal_notes", et_notes.getText().toString());
			
			if(radioDropYes.isChecked()){
				bundle.putBoolean("is_drop", true);
			}else {
				bundle.putBoolean("is_drop", false);
			}
			
			requestForAppointment(bundle);

			break;
		case R.id.btnEditDate:
			// Edit date goes back one screen. Edit services and edit media each go back two
			// screens and land on the same earlier step.
			getFragmentHelper().onBack();
			break;
		case R.id.btnEditService:
			getFragmentHelper().onBack();
			getFragmentHelper().onBack();
			break;
		case R.id.btnEditMedia:
			getFragmentHelper().onBack();
			getFragmentHelper().onBack();
			break;
		}
	}
	
	/**
	 * Rebuilds every row from the shared mediaList. A delete removes by its captured index and
	 * then redraws everything, so the indices of the remaining rows are rebound.
	 */
	private void showImagesVideosList() {
		LinearLayout viewList = (LinearLayout) parent
				.findViewById(R.id.layoutMedia);
		viewList.removeAllViews();
		for (int i = 0; i < MakeAppointmentSelectServicesV2.mediaList.size(); i++) {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.document_image_item, null);
			ImageView thumb = (ImageView) v.findViewById(R.id.image_thumb);
			Button delBtn = (Button) v.findViewById(R.id.btnDel);
			final AppointmentMedia media = MakeAppointmentSelectServicesV2.mediaList
					.get(i);
			// Video thumbnails are decoded from the file on this thread. createVideoThumbnail
			// returns null for an unreadable file, which leaves the thumbnail blank.
			if (media.getType() == AppointmentMedia.MediaType.VIDEO){
				thumb.setImageBitmap(android.media.ThumbnailUtils.createVideoThumbnail(
		                media.getFilePath(),
		                MediaStore.Video.Thumbnails.MINI_KIND));
			}else {
				loader.displayImage("file:///" + media.getFilePath(), thumb, options);
			}
			final int finalI = i;
			delBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					MakeAppointmentSelectServicesV2.mediaList.remove(finalI);
					showImagesVideosList();
				}
			});
			viewList.addView(v);
		}
	}
	
    
    private void requestForAppointment(Bundle bundle){
		dialog = ProgressDialog.show(getActivity(), null, "Please Wait...");
		String url="https://www.service-backend.example/webservice/forms/request_appointment/";
		HttpsAsyncTask task=new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART, new Baseparser(), mListener);
		String vehicle_id = bundle.getString("id");
		// The server-format keys differ from the display keys used in setDateInformation. The date
		// and time are joined with one space. datetime_2 is sent as "" unless both second-choice
		// parts exist.
		String datetime1 = bundle.getString("date_first_server") + " " + bundle.getString("time_first_server");
		String datetime2 = bundle.getString("date_second_server") != null && bundle.getString("time_second_server") != null ? 
				bundle.getString("date_second_server") + " " + bundle.getString("time_second_server") : "";
		// Strips one trailing comma from the ID list, for example "3,7," becomes "3,7".
		String services = MakeAppointmentSelectServicesV2.selectedServicesIds.toString();
		if(services != null && services.length() > 0 ){
			if( services.charAt(services.length() - 1) == ',' ){
				services = services.substring(0, services.length()-1);
			}
		}
		// The value for "update_profile" is taken from the "user_status" argument.
		String sendDropCarNotification=bundle.getString("user_status");
		String notes=bundle.getString("additinal_notes");
		String firstName=etName.getText().toString();
		String lastName=etLastName.getText().toString();
		String email = etEmail.getText().toString();
		String phone = etPhone.getText().toString();

		task.addParam("vehicle_id", vehicle_id);
		task.addParam("datetime_1", datetime1);
		task.addParam("datetime_2", datetime2);
		task.addParam("services", services);
		task.addParam("additional_notes", notes);
		task.addParam("first_name", firstName);
		task.addParam("last_name",lastName);
		task.addParam("email", email);
		task.addParam("phone", phone);
		task.addParam("update_profile", sendDropCarNotification);

		if(bundle.getBoolean("is_drop")){
			task.addParam("drop_off", "1");
		}else{
			task.addParam("drop_off", "0");
		}
		// The pictures and videos shown above go with the request, as the ask-my-shop form sends its files.
		for (AppointmentMedia media : MakeAppointmentSelectServicesV2.mediaList) {
			task.addFile("upload", media.getFilePath());
		}

		task.execute();
	}
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		// Dismisses the dialog before anything else so it closes on failure too. On success it
		// returns to the home screen.
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				MakeAppointmentSelectServicesV2.mediaList.clear();
				getFragmentHelper().loadHomeFragment();
				Toast.makeText(getActivity(), "Appointment has been scheduled successfully", Toast.LENGTH_SHORT).show();
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message)
						.show();
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_show_details_appointment_updated;
	}

	@Override
	public String getFragmentTag() {
		return "schedule-appointment";
	}
}
