/*
 * Edits one stored emergency alert contact and writes it back to the local database.
 * setEmergencyContact must be called before initViews, which fills the form from that contact and
 * from the logged-in user's full name. Contact fields can be typed in or filled from a contact
 * picked on another screen. Saving validates the fields and builds a new contact that carries the
 * original id. After a successful update, the screen returns to the alert list.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.bo.PhoneContact;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.ContactSelectionActivity;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class EditEmergencyAlertContactFragment extends NapaBaseFragment implements View.OnClickListener {

	View save, cancel, pickContact;
	View parent;
	EditText userNameTxt, contactNameTxt, phoneNumberTxt, smsNumberTxt, emailTxt, addressTxt;
	/**
	 * Request code for the contact selection screen; onActivityResult checks it.
	 */
	private static final int PICK_CONTACT_REQUEST_CODE = 100;
	EmergencyAlertContact contact;
	
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
		initUserFields();
	}

	/**
	 * Shows the logged-in user's full name, or an empty field when nobody is logged in or the name
	 * is null. Then fills the contact fields from contact.
	 */
	private void initUserFields() {
		if(UserManager.getInstance(getActivity().getApplicationContext()).isLoggedIn() && UserManager.getInstance(getActivity().getApplicationContext()).getUser().fullName!=null){
			String uname = UserManager.getInstance(getActivity().getApplicationContext()).getUser().fullName;
			userNameTxt.setText(uname);
		}else{
			userNameTxt.setText("");
		}
		
		contactNameTxt.setText(contact.getName());
		phoneNumberTxt.setText(contact.getPhoneNumber());
		smsNumberTxt.setText(contact.getSMSNumbersString());
		emailTxt.setText(contact.getEmailsString());
		addressTxt.setText(contact.getAddress());
	}

	/**
	 * Finds the form views and attaches US phone formatting to the phone and SMS fields. The focus
	 * listener is set on the lower fields only.
	 */
	private void initViews(){
		userNameTxt = (EditText) parent.findViewById(R.id.user_name);
		contactNameTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_name);
		phoneNumberTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_phone_no);
		smsNumberTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_sms);
		emailTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_email);
		addressTxt = (EditText) parent.findViewById(R.id.emergency_alert_contact_address);
		phoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		smsNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		save = parent.findViewById(R.id.save_emergency_contact);
		cancel = parent.findViewById(R.id.cancel);
		pickContact = parent.findViewById(R.id.pick_contact);
		save.setOnClickListener(this);
		cancel.setOnClickListener(this);
		pickContact.setOnClickListener(this);
		phoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		smsNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		emailTxt.setOnFocusChangeListener(mFocusChangeListener);
		addressTxt.setOnFocusChangeListener(mFocusChangeListener);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.add_new_emergency_alert){
		}
		else if(v.getId() == R.id.cancel){
			showClearPopup().show();
		}
		else if(v.getId()== R.id.save_emergency_contact){
			saveEmergencyAlertContact();
		}
		else if(v.getId()==R.id.pick_contact){
			HomeActivity.reLoadUserInfo=false;
			startActivityForResult(new Intent(getActivity(), ContactSelectionActivity.class), PICK_CONTACT_REQUEST_CODE);
		}
	}
	
	/**
	 * Returns quietly when validation fails, because validateFields has already shown the toast.
	 */
	private void saveEmergencyAlertContact() {
		if(!validateFields()){
			return;
		}
		try {
			String name = contactNameTxt.getText().toString();
			String number = phoneNumberTxt.getText().toString();
			String numbersForSMS = smsNumberTxt.getText().toString();
			String email = emailTxt.getText().toString();
			String address = addressTxt.getText().toString();
			EmergencyAlertContact contactDetails = new EmergencyAlertContact(name, number, numbersForSMS, email, address);
			// The update targets the stored record by this id, so the fresh object needs the
			// original contact's id.
			contactDetails.setId(contact.getId()); //don't forget to set id
			DatabaseProcessor dbProcessor = DatabaseProcessor.getIntance(getActivity().getApplicationContext());
			long id = dbProcessor.updateEmergencyAlertContact(contactDetails);
			// Only a positive result counts as success. Zero or less shows nothing and leaves the
			// user on this screen.
			if(id>0){
				Toast.makeText(getActivity(), "Emergency Alert Contact updated successfully", Toast.LENGTH_LONG).show();
				EmergencyAlertsListFragment fragment = new EmergencyAlertsListFragment();
				getFragmentHelper().loadFragment(fragment, "", true);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Checks the fields in order and stops at the first problem with a single toast. Lengths are
	 * not trimmed, so a field holding " " passes. The user name field is not checked. Email must
	 * be non-empty and also pass UtilsMethods.isValidEmail.
	 */
	private boolean validateFields() {
		if(contactNameTxt.getText().toString().length()==0){
			Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
			return false;
		}
		if(phoneNumberTxt.getText().toString().length()==0){
			Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
			return false;
		}
		if(smsNumberTxt.getText().toString().length()==0){
			Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
			return false;
		}
		if(emailTxt.getText().toString().length()==0){
			Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
			return false;
		}
		if(!UtilsMethods.isValidEmail(emailTxt.getText().toString())){
			Toast.makeText(getActivity(), "Please enter a valid email address.", Toast.LENGTH_LONG).show();
			return false;
		}
		if(addressTxt.getText().toString().length()==0){
			Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_edit_emergency_contact;
	}
	
	/**
	 * Scrolls 120 pixels down whether the field gained or lost focus.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scrollView = (ScrollView) parent.findViewById(R.id.scroller);
			int amount = 120;
			scrollView.scrollBy(0, amount);
			
		}
	}; 
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==PICK_CONTACT_REQUEST_CODE)
		{
			if(data != null && data.hasExtra("pc"))
			{
				PhoneContact contact = (PhoneContact) data.getExtras().getSerializable("pc");
				if(contact.email!=null)
				emailTxt.setText(contact.email);
				else
				emailTxt.setText("");
				
				if(contact.number!=null)
				{
					// Keeps only digits and lowercase x, so "(555) 123-4567 x12" becomes
					// "5551234567x12". A null number leaves both phone fields unchanged.
					phoneNumberTxt.setText(contact.number.replaceAll("[^x0-9]", ""));
					smsNumberTxt.setText(contact.number.replaceAll("[^x0-9]", ""));
				}
				
				if(contact.address==null)
				{
				addressTxt.setText("");
				}
				else
				{
				addressTxt.setText(contact.address);
					// The state is appended after a comma, e.g. "12 Main St" and "CA" give "12
					// Main St,CA".
					if(contact.state!=null)
					addressTxt.append(","+contact.state);
				}
				
				// An empty name clears the contact name field.
				if(contact.name.length()!=0)
				contactNameTxt.setText(contact.name);
				else
				contactNameTxt.setText("");
				
			}
		}
	}
	
	public void setEmergencyContact(EmergencyAlertContact contact) {
		this.contact = contact;
	}
	
	/**
	 * Returns a builder that the caller must show. Yes clears the five contact fields and leaves
	 * the user name. No just closes. The dialog is not cancelable, so one of the two buttons must
	 * be pressed.
	 */
	public AlertDialog.Builder showClearPopup() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(getActivity().getResources().getString(R.string.app_name));
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 5, 5, 5);
		tv.setText("Do you want to clear all the filled data?");
		// Tablets get larger message text.
		if(getActivity().getResources().getBoolean(R.bool.isTablet)){
			tv.setTextSize(24);
		}
		alertDialog.setView(tv);// set the message of the popup
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setCancelable(false);

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						contactNameTxt.setText("");
						phoneNumberTxt.setText("");
						smsNumberTxt.setText("");
						emailTxt.setText("");
						addressTxt.setText("");
					}
				});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return alertDialog;
	}
	
}
