/*
 * Shows the signed-in user's profile, lets the user switch the fields into editing, checks the
 * form and posts the changes to an update web service. On success the reply replaces the stored
 * user in the local database and in UserManager, GCM registration is checked, and the fragment
 * goes back. initViews must run before any handler fires, since it binds every view field and
 * listener used later. A second path loads districts on demand, caches them with an adapter and
 * shows a picker whose choice fills disctrict_id and either the INA or the GPC district field. The
 * five owner-type radio buttons are kept exclusive by hand and enable only the inputs for the
 * chosen type.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.GCMUtils;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.District;
import com.belnelor.bo.User;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.DistrictParser;
import com.belnelor.httpparsers.UserInfoParser;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Serves as its own click listener for the three buttons, the date field and the two district
 * fields, and as its own checked-change listener for the five owner-type radio buttons; onClick
 * and onCheckedChanged dispatch on the view id.
 */
public class MyinfoFragment extends NapaBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	public static final Pattern EMAIL_ADDRESS_PATTERN
	= Pattern.compile("[a-zA-Z0-9+._%-+\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
	
	/**
	 * matches() tests the whole string rather than a substring; validationChecks passes the
	 * trimmed field text.
	 */
	public static boolean isValidEmail(String address) {
		return EMAIL_ADDRESS_PATTERN.matcher(address).matches();
	}
	
	/**
	 * The two district views are EditTexts used as tap targets that open the district picker and
	 * then show the picked title.
	 */
	Button btnEdit,btnRegister,btnCancel;
	EditText btnInaDistrict,btnGpcDistrict;

	ArrayList<District> districtList;
	
	CheckBox cbRecommendedReminder;
	
	/**
	 * disctrict_id holds the id of the district last picked in the popup and is set back to null
	 * when a radio choice makes that pick stale.
	 */
	String user_code,emp_store_number,user_type,disctrict_id=null,user_level;
	/**
	 * isInaDistrict tells the popup which field receives the pick; gpcSelected records that the
	 * GPC employee choice owns the current district, so a later INA choice knows to clear it.
	 */
	boolean isInaDistrict = false,gpcSelected = false;
	View view;
	ScrollView scroller;
	EditText etFirstName,etLastName,etEmail,etZip,etPhone,etDOB,etPassword,etNaNumber,etconfPassword,etInaStoreNumber,etGpcNumber,etGpcStoreNumber;
	TextView tvpass;
	RadioGroup radioGrpUserType;
	ArrayAdapter<District> districtAdapter;
	Context context;
	RadioButton compRadio,ownRadio,naOwnRadio,naEmpRadio,inaOwnRadio,inaEmpRadio,gpcEmpRadio;
	LinearLayout lytUserTypeContainer;

	/**
	 * One progress dialog is shared by the update and district requests; each completion listener
	 * dismisses it.
	 */
	ProgressDialog dialog;
	
	String dateToSend = "";
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because validationChecks builds its alert dialogs from this context.
		context = getActivity();
    }

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Kept because initItems and the focus listener look views up by id on this root.
		this.view = view;
		initItems();
	}
	/**
	 * Binds every view and listener, then prefills email, names and phone from the UserManager
	 * user if one exists; zip and date of birth are not prefilled here.
	 */
	private void initItems() {
		cbRecommendedReminder  = (CheckBox)view.findViewById(R.id.cb_alert);
		scroller = (ScrollView)view.findViewById(R.id.scroller);
		User user = UserManager.getInstance(getActivity()).getUser();
		etEmail = (EditText)view.findViewById(R.id.etEmail);
		etFirstName= (EditText)view.findViewById(R.id.etFirstName);
		etLastName = (EditText)view.findViewById(R.id.etLastName);
		etZip = (EditText)view.findViewById(R.id.etZipCode);
		etPhone = (EditText)view.findViewById(R.id.etPhone);
		etDOB = (EditText)view.findViewById(R.id.etDOB);
		etPassword = (EditText)view.findViewById(R.id.et_usrpassword);
		etconfPassword = (EditText)view.findViewById(R.id.et_confirm_usrpassword);
		tvpass = (TextView)view.findViewById(R.id.tv_password);
		btnEdit = (Button)view.findViewById(R.id.btn_myinfo_edit);
		btnRegister = (Button)view.findViewById(R.id.btnRegister);
		btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnRegister.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		etDOB.setOnClickListener(this);
		etFirstName.setOnFocusChangeListener(mFocusChangeListener);
		etLastName.setOnFocusChangeListener(mFocusChangeListener);
		etZip.setOnFocusChangeListener(mFocusChangeListener);
		etPhone.setOnFocusChangeListener(mFocusChangeListener);
		etDOB.setOnFocusChangeListener(mFocusChangeListener);
		etconfPassword.setOnFocusChangeListener(mFocusChangeListener);

		radioGrpUserType = (RadioGroup)view.findViewById(R.id.radio_user_type);
		radioGrpUserType.setOnCheckedChangeListener(mRadioGroupListener);
		compRadio = (RadioButton)view.findViewById(R.id.radio_utype_customer);
		ownRadio = (RadioButton)view.findViewById(R.id.radio_utype_owner);

		naOwnRadio = (RadioButton)view.findViewById(R.id.rb_na_owner);
		naEmpRadio = (RadioButton)view.findViewById(R.id.rb_na_employee);
		inaOwnRadio = (RadioButton)view.findViewById(R.id.rb_ina_owner);
		inaEmpRadio = (RadioButton)view.findViewById(R.id.rb_ina_employee);
		gpcEmpRadio = (RadioButton)view.findViewById(R.id.rb_gpc_employee);

		naOwnRadio.setOnCheckedChangeListener(this);
		naEmpRadio.setOnCheckedChangeListener(this);
		inaOwnRadio.setOnCheckedChangeListener(this);
		inaEmpRadio.setOnCheckedChangeListener(this);
		gpcEmpRadio.setOnCheckedChangeListener(this);

		etNaNumber = (EditText)view.findViewById(R.id.et_na_number);
		etInaStoreNumber = (EditText)view.findViewById(R.id.et_ina_store_number);
		etGpcNumber = (EditText)view.findViewById(R.id.et_gpc_number);
		etGpcStoreNumber = (EditText)view.findViewById(R.id.et_gpc_store_number);

		btnInaDistrict= (EditText)view.findViewById(R.id.btn_ina_district);
		btnGpcDistrict = (EditText)view.findViewById(R.id.btn_gpc_district);

		btnInaDistrict.setOnClickListener(this);
		btnGpcDistrict.setOnClickListener(this);

		lytUserTypeContainer = (LinearLayout)view.findViewById(R.id.lytUserTypeContainer);
		if(user != null) {
			
			etEmail.setText(user.email);
			etFirstName.setText(user.firstName);
			etLastName.setText(user.lastName);
			// A stored phone equal to the text "null" is shown as an empty field.
			if(user.phone.equals("null"))
			etPhone.setText("");
			else
			etPhone.setText(user.phone);

			// The reminder checkbox follows Constants.RECOMMENDED_ALERT, not the user object: 0
			// leaves it unchecked, any other value checks it.
			if(Constants.RECOMMENDED_ALERT == 0){
				cbRecommendedReminder.setChecked(false);
			}else{
				cbRecommendedReminder.setChecked(true);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The edit button passes its current label so changetheFieldsState can toggle; each
		// district field first sets isInaDistrict, then reuses the cached list and adapter when
		// both exist and the list is non-empty, otherwise fetches districts, whose listener opens
		// the picker.
		switch (v.getId()) {
		case R.id.btnRegister:
			if(validationChecks()){
				UpdateUserInformation();
			}
			break;
		case R.id.btnCancel:
			getFragmentHelper().onBack();
			break;
		case R.id.btn_myinfo_edit:			
			changetheFieldsState(btnEdit.getText().toString());
			break;
		case R.id.btn_gpc_district:
			isInaDistrict = false;
			if(districtList!=null && districtList.size()>0 && districtAdapter!=null) showDistrictListPopup();
			else getDistricts();
			break;
		case R.id.btn_ina_district:			
			isInaDistrict = true;
			if(districtList!=null && districtList.size()>0 && districtAdapter!=null) showDistrictListPopup();
			else getDistricts();
			break;
		default:
			break;
		}

	}

	
	/**
	 * Parses a year-month-day string and reformats it as abbreviated month name, two-digit day and
	 * year, using the default locale for both formats.
	 */
	public String convertDate(String oldDate){
		SimpleDateFormat oldsdf = new SimpleDateFormat("yyy-MM-dd");
		SimpleDateFormat newsdf = new SimpleDateFormat("MMM dd, yyyy");	
		Date values = null;
		try {
			values = oldsdf.parse(oldDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String cnvrtValues = newsdf.format(values);
		return cnvrtValues;
	}
	
	/**
	 * Checks stop at the first failure in the order first name, last name, email present, email
	 * format, password, showing one alert for that failure and returning false.
	 */
	private boolean validationChecks(){
		if(etFirstName.getText().toString().trim().length()==0){
			UtilsMethods.showAlertDialog(context, "First Name is required").show();			
			return false;
		}
		if(etLastName.getText().toString().trim().length()==0){
			UtilsMethods.showAlertDialog(context, "Last Name is required").show();
			return false;
		}
		if(etEmail.getText().toString().trim().length()==0){
			UtilsMethods.showAlertDialog(context, "Email is required").show();
			return false;
		}
		if(!isValidEmail(etEmail.getText().toString().trim())){
			UtilsMethods.showAlertDialog(context, "Please enter valid email address").show();
			return false;
		}
		if(etPassword.getText().toString().trim().length()==0){
			UtilsMethods.showAlertDialog(context, "Password is required").show();
			return false;
		}
		return true;
	}
	private String fname,lname,email,zip,phone,dob,password;
	/**
	 * Reads every field into the instance strings, then shows a toast for the first empty one in
	 * order; the password and its confirmation are compared ignoring case, and a mismatch puts an
	 * error on the confirmation field instead of sending.
	 */
	private void performAction(String action){
		fname = etFirstName.getText().toString();
		lname = etLastName.getText().toString();
		email = etEmail.getText().toString();
		zip = etZip.getText().toString();
		phone = etPhone.getText().toString();
		dob = etDOB.getText().toString();
		password = etPassword.getText().toString();

		if(fname.length()==0){
			Toast.makeText(getActivity(), "Enter first name", Toast.LENGTH_SHORT).show();
		}
		else if(lname.length()==0){
			Toast.makeText(getActivity(), "Enter last name", Toast.LENGTH_SHORT).show();
		}
		else if(email.length()==0){
			Toast.makeText(getActivity(), "Enter email name", Toast.LENGTH_SHORT).show();
		}
		else if(zip.length()==0){
			Toast.makeText(getActivity(), "Enter zip", Toast.LENGTH_SHORT).show();
		}
		else if(phone.length()==0){
			Toast.makeText(getActivity(), "Enter phone name", Toast.LENGTH_SHORT).show();
		}
		else if(password.length()==0){
			Toast.makeText(getActivity(), "Enter password", Toast.LENGTH_SHORT).show();
		}else if(!password.toString().equalsIgnoreCase(etconfPassword.getText().toString())){
			etconfPassword.setError("Password did not mached");
		}
		else{
			UpdateUserInformation();
		}

	}

	/**
	 * Any-case "edit" unlocks the fields and relabels the edit button "Cancel"; any other label
	 * locks them again and restores "Edit". For example, tapping "Edit" enables the fields, and
	 * the next tap on the same button, now labeled "Cancel", disables them.
	 */
	private void changetheFieldsState(String str){
		if(str.equalsIgnoreCase("edit")){
			btnRegister.setText("Update");
			btnEdit.setText("Cancel");
			etEmail.setEnabled(true);
			etFirstName.setEnabled(true);
			etLastName.setEnabled(true);
			etDOB.setEnabled(true);
			etZip.setEnabled(true);
			etPhone.setEnabled(true);	
			etPassword.setVisibility(View.VISIBLE);
			tvpass.setVisibility(View.VISIBLE);
		}else{
			btnEdit.setText("Edit");
			btnRegister.setText("SUBMIT");
			etEmail.setEnabled(false);
			etFirstName.setEnabled(false);
			etLastName.setEnabled(false);
			etDOB.setEnabled(false);
			etZip.setEnabled(false);
			etPhone.setEnabled(false);	
			etPassword.setVisibility(View.GONE);
			tvpass.setVisibility(View.GONE);
		}
	}
	private AsyncTaskListener mUserInfoListner = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check so the spinner does not stay up when the fragment
			// is no longer attached.
			dialog.dismiss();

			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				User user = (User) result.getData();
				DatabaseProcessor databaseProcessor = DatabaseProcessor.getIntance(getActivity());
				// The old user row is deleted before the new one is added; if adding throws, the
				// error is only logged and UserManager is still updated from the reply.
				databaseProcessor.deleteDBUSER();
				try {
					databaseProcessor.addUserInfo(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
				UserManager.getInstance(getActivity()).initWithUser(user);
				GCMUtils.checkGCMRegistration(getActivity());
				getFragmentHelper().onBack();

			}else{
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Sends email, password, first and last name, phone and the reminder flag as "1" or "0"; zip,
	 * date of birth and the owner-type inputs are not sent. The request runs asynchronously and
	 * mUserInfoListner handles the reply.
	 */
	private void UpdateUserInformation(){

		dialog = ProgressDialog.show(getActivity(), null,"Updating Information...");

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/user/update/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UserInfoParser(getActivity()),mUserInfoListner);
		task.addParam("email", etEmail.getText().toString());
		task.addParam("password", etPassword.getText().toString());
		task.addParam("first_name", etFirstName.getText().toString());
		task.addParam("last_name", etLastName.getText().toString());
		task.addParam("phone", etPhone.getText().toString());
		if(cbRecommendedReminder.isChecked()){
			task.addParam("recommended_reminder", "1");
		}else{
			task.addParam("recommended_reminder", "0");
		}
		task.execute();

	}

	/**
	 * Fires on both gaining and losing focus, so each focus move across the bound fields scrolls
	 * the form down by 120 pixels.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scroller = (ScrollView) view.findViewById(R.id.scroller);
			scroller.scrollBy(0, 120);
		}
	};

	RadioGroup.OnCheckedChangeListener mRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The customer choice hides the owner-type inputs; the owner choice shows them and
			// scrolls to the bottom so they come into view. Any other id is ignored.
			if (checkedId == R.id.radio_utype_customer){
				lytUserTypeContainer.setVisibility(View.GONE);

			}
			else if (checkedId == R.id.radio_utype_owner){
				lytUserTypeContainer.setVisibility(View.VISIBLE);
				sendScroll();
			}
		}
	};
	/**
	 * Waits 100 ms on a background thread, then posts the scroll through a Handler created on the
	 * calling UI thread, so fullScroll runs on the UI thread after the newly shown container has
	 * had time to lay out. An interrupt skips the wait but the scroll is still posted.
	 */
	private void sendScroll(){
		 final Handler handler = new Handler();

		   new Thread(new Runnable() {
		      @Override public void run() {

		         try
		         {
		        	 Thread.sleep(100);
		         }
		         catch(InterruptedException ie) {}

		         // CALL GUI THREAD
		         handler.post(new Runnable() {
		            @Override public void run() {

		               scroller.fullScroll(ScrollView.FOCUS_DOWN);
		            }
		         });
		      }
		   }).start();
	}

	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_user_profile;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
		int id =buttonView.getId();
		if(isChecked){
			// Either NA choice enables only the NA number, resets both district labels and always
			// clears disctrict_id; gpcSelected is left unchanged in these branches.
			if(id == R.id.rb_na_owner){
				naEmpRadio.setChecked(false);
				inaOwnRadio.setChecked(false);
				inaEmpRadio.setChecked(false);
				gpcEmpRadio.setChecked(false);

				btnInaDistrict.setText("Select DC");
				btnGpcDistrict.setText("Select DC");

				etNaNumber.setEnabled(true);
				btnInaDistrict.setEnabled(false);
				etInaStoreNumber.setEnabled(false);
				etGpcNumber.setEnabled(false);
				btnGpcDistrict.setEnabled(false);
				etGpcStoreNumber.setEnabled(false);
				disctrict_id = null;
			}

			else if(id == R.id.rb_na_employee){
				naOwnRadio.setChecked(false);
				inaOwnRadio.setChecked(false);
				inaEmpRadio.setChecked(false);
				gpcEmpRadio.setChecked(false);

				btnInaDistrict.setText("Select DC");
				btnGpcDistrict.setText("Select DC");

				etNaNumber.setEnabled(true);
				btnInaDistrict.setEnabled(false);
				etInaStoreNumber.setEnabled(false);
				etGpcNumber.setEnabled(false);
				btnGpcDistrict.setEnabled(false);
				etGpcStoreNumber.setEnabled(false);
				disctrict_id = null;
			}

			else if(id == R.id.rb_ina_owner){
				// Either INA choice enables the INA district and store inputs and resets only the
				// GPC label; disctrict_id is cleared only when it came from a GPC pick, so an INA
				// district picked earlier survives switching between INA owner and INA employee.
				inaEmpRadio.setChecked(false);
				naOwnRadio.setChecked(false);
				naEmpRadio.setChecked(false);
				gpcEmpRadio.setChecked(false);

				btnInaDistrict.setEnabled(true);
				etInaStoreNumber.setEnabled(true);

				btnGpcDistrict.setText("Select DC");
				if(gpcSelected){
					gpcSelected = false;
					disctrict_id = null;
				}
				etNaNumber.setEnabled(false);
				etGpcNumber.setEnabled(false);
				btnGpcDistrict.setEnabled(false);
				etGpcStoreNumber.setEnabled(false);
			}

			else if(id == R.id.rb_ina_employee){
				inaOwnRadio.setChecked(false);
				naOwnRadio.setChecked(false);
				naEmpRadio.setChecked(false);
				gpcEmpRadio.setChecked(false);

				btnInaDistrict.setEnabled(true);
				etInaStoreNumber.setEnabled(true);

				btnGpcDistrict.setText("Select DC");
				if(gpcSelected){
					gpcSelected = false;
					disctrict_id = null;
				}
				etNaNumber.setEnabled(false);
				etGpcNumber.setEnabled(false);
				btnGpcDistrict.setEnabled(false);
				etGpcStoreNumber.setEnabled(false);
			}

			else if(id == R.id.rb_gpc_employee){
				// The GPC choice always clears disctrict_id and marks gpcSelected, so a later INA
				// choice knows the district belonged to GPC.
				naOwnRadio.setChecked(false);
				naEmpRadio.setChecked(false);
				inaOwnRadio.setChecked(false);
				inaEmpRadio.setChecked(false);

				etGpcNumber.setEnabled(true);
				btnGpcDistrict.setEnabled(true);
				etGpcStoreNumber.setEnabled(true);

				btnInaDistrict.setText("Select DC");

				gpcSelected = true;
				disctrict_id = null;
				etNaNumber.setEnabled(false);
				btnInaDistrict.setEnabled(false);
				etInaStoreNumber.setEnabled(false);
			}
		}
	}

	/**
	 * Fetches the district list with basic OAuth and no parameters; mListener caches the parsed
	 * result and opens the picker.
	 */
	private void getDistricts(){

		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask mAsyncTask = new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/districts/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH	, new DistrictParser(), mListener);
		mAsyncTask.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// On failure only the spinner is dismissed; no message is shown and the cache stays
			// empty, so the next tap fetches again.
			dialog.dismiss();

			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				// The parser's result is cast to a list of District without a check, and the
				// adapter is rebuilt over that same list.
				districtList  = (ArrayList<District>)result.getData();
				districtAdapter = new DistrictAdapter(getActivity(), districtList);
				showDistrictListPopup();
			}
		}
	};
	/**
	 * Lists districts from districtAdapter; a pick stores its id in disctrict_id and writes its
	 * title into the INA or GPC field according to isInaDistrict, and the dialog closes after the
	 * pick.
	 */
	public void showDistrictListPopup(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.napaicon);
		builder.setTitle("Select DC/District");
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setAdapter(districtAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				disctrict_id = districtAdapter.getItem(which).id;
				if(isInaDistrict){
					btnInaDistrict.setText(districtAdapter.getItem(which).title);	
				}else{
					btnGpcDistrict.setText(districtAdapter.getItem(which).title);
				}
			}
		});
		builder.show();
	}
	/**
	 * Keeps its own reference to the district list, so getCount and getItem read that list
	 * directly and item ids are simply positions.
	 */
	private class DistrictAdapter extends ArrayAdapter<District> {
		Context context;
		ArrayList<District> list;
		LayoutInflater inflater;
		DistrictAdapter(Context context,  ArrayList<District> list) {
			super(context,0, list);
			this.context = context;
			this.list = list;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public District getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Shared across calls and reassigned on every getView, so it is only meaningful within a
		 * single call.
		 */
		ViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =inflater.inflate(R.layout.custom_dialog_district, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag(); 
			}
			holder.title.setText(getItem(position).title);
			return convertView;
		}
		class ViewHolder{
			TextView title;
		}
	}
}
