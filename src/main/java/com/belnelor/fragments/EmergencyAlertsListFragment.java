/*
 * Lists the emergency alert contacts stored in the local database and, when there are none, goes
 * back and opens AddEmergencyAlertContactFragment instead. The add button opens the same screen.
 * sendEmergencyAlert collects the phone numbers and emails of every listed contact and starts an
 * SMS composer and then an email chooser, both carrying the text from createSMSMessage. The SMS
 * and email listeners only report results with toasts.
 */
package com.belnelor.fragments;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.MyEmergencyAlertContactsAdatper;
import com.belnelor.backgroundmaillibrary.BackgroundMail;
import com.belnelor.bl.SMSSender;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class EmergencyAlertsListFragment extends NapaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	View parent;
	ListView listView;
	private static final int MAX_CONTACTS_COUNT = 2;
	MyEmergencyAlertContactsAdatper adapter;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		this.parent.findViewById(R.id.add_new_emergency_alert).setOnClickListener(this);
		onLoadingComplete(17);
		listView = (ListView) this.parent.findViewById(R.id.listView);
		// The adapter is filled once, from the contacts read from DatabaseProcessor when the views
		// are built.
		adapter = new MyEmergencyAlertContactsAdatper(getActivity(), getFragmentHelper(), DatabaseProcessor.getIntance(getActivity().getApplicationContext()).getEmergencyAlertContacts());
		listView.setAdapter(adapter);
		if (adapter.getCount() == 0) {// IF There are no record in the database
									  // then directly forwared the user to add
									  // emergency contact
			listView.setVisibility(View.GONE);
			getFragmentHelper().onBack();
			AddEmergencyAlertContactFragment fragment = new AddEmergencyAlertContactFragment();
			getFragmentHelper().loadFragment(fragment, "AddEmergencyAlertContactFragment", true);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_emergency_alert_contants;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_new_emergency_alert:
			AddEmergencyAlertContactFragment fragment = new AddEmergencyAlertContactFragment();
			getFragmentHelper().loadFragment(fragment, "AddEmergencyAlertContactFragment", false);
			break;
		default:
			break;
		}
	}

	private SMSSender.OnSMSSentListener smsSendListener = new SMSSender.OnSMSSentListener() {
		@Override
		public void onComplete(int noOfSuccessCount) {
			// Reports how many numbers the SMS sender counted as sent.
			Toast.makeText(getActivity(), "SMS alert sent to " + noOfSuccessCount + " numbers.", Toast.LENGTH_LONG).show();
		}
	};

	/*
	 * Callbacks of the background email sending library
	 */
	private BackgroundMail.OnEmailSendListener onEmailSendListener = new BackgroundMail.OnEmailSendListener() {

		@Override
		public void onSuccess() {
			Toast.makeText(getActivity(), "Email sent", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFailure(String errorMessage) {
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		}
	};

	/*
	 * Opens an SMS composer addressed to all emergency contact phone numbers
	 * and an email chooser addressed to all emergency contact emails
	 */
	private void sendEmergencyAlert() {

		// With no contacts there is nothing to address, so the alert stops with a toast.
		if (adapter.getCount() == 0) {
			Toast.makeText(getActivity(), "Please add Emergency Contacts first", Toast.LENGTH_LONG).show();
			return;
		}
		EmergencyAlertContact contact = null;
		ArrayList<String> phoneNumbers = new ArrayList<String>();
		ArrayList<String> messages = new ArrayList<String>();
		ArrayList<String> emailList = new ArrayList<String>();

		// Blank or whitespace-only numbers are skipped; the emails of each contact are added
		// without any check.
		for (int i = 0; i < adapter.getCount(); i++) {
			contact = adapter.getItem(i);
			ArrayList<String> numbersList = contact.getSMSNumbersList();
			if (numbersList != null && numbersList.size() > 0) {
				for (int j = 0; j < numbersList.size(); j++) {
					String number = numbersList.get(j);
					if (number != null && number.trim().length() > 0) {
						phoneNumbers.add(number);
						messages.add(contact.getName() + ", " + "you have received an emergency message from " + contact.getName() + ". Here is their current location. "
								+ " http://maps.google.com/maps?saddr=" + 31.476106 + "," + 74.2763758);
					}

				}
			}
			emailList.addAll(contact.getEmailsList());

		}
		if (phoneNumbers.size() == 0) {
			Toast.makeText(getActivity(), "No number found in Emergency Alert contacts", Toast.LENGTH_LONG).show();
			return;
		}
		String delimeter = "; ";
		// Numbers are joined with "; " by default and with ", " when the device reports Samsung as
		// its manufacturer, so two numbers read "111; 222" or "111, 222".
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			delimeter = ", ";
		}

		// The numbers are joined with the chosen delimiter.
		String allNumbers = TextUtils.join(delimeter, phoneNumbers);
		Uri smsToUri = Uri.parse("smsto:" + allNumbers);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		// contact here is the last contact the loop read, so its name goes into both message
		// bodies.
		intent.putExtra("sms_body", createSMSMessage(contact.getName()));
		startActivity(intent);
		String allEmails = "";
		// The emails are trimmed and joined with commas, then split back into an array because
		// EXTRA_EMAIL takes a String array.
		for (int i = 0; i < emailList.size(); i++) {
			if (i == 0) {
				allEmails = "" + emailList.get(i).trim();
			} else {
				allEmails += "," + emailList.get(i).trim();
			}
		}
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type makes the chooser offer email apps.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, allEmails.split(","));
		i.putExtra(Intent.EXTRA_SUBJECT, "Emergency Alert");
		i.putExtra(Intent.EXTRA_TEXT, createSMSMessage(contact.getName()));
		startActivity(Intent.createChooser(i, "Send Email"));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		EmergencyAlertContact contact = (EmergencyAlertContact) this.adapter.getItem(position);
		
	}

	/**
	 * The same text is used for the SMS body and for the email body. Without a location fix it
	 * has no location link.
	 */
	public String createSMSMessage(String name) {
		Location location = getCurrentLocation();
		if (location == null)
			return "You have received an emergency message from " + name + ".";
		// With a fix, the link passes latitude and longitude, in that order, as the "saddr" value.
		return "You have received an emergency message from " + name + ". Here is their current location.  http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude();
	}

}
