/*
 * Shows saved emergency contacts, each with send-alert, edit and delete buttons tagged with their
 * contact, so the shared listeners know which row was tapped. Send alert geocodes the contact's
 * address on a background task. On completion it needs the HomeActivity's current location and
 * launches an SMS intent and an email chooser, both carrying the same message with a map link from
 * user to contact. Edit loads an edit fragment through the helper. Delete confirms, then removes
 * the contact from the database and from the list at the position getView last stored on it. The
 * alert path requires the context to be a HomeActivity.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.bo.RunnableTask;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.fragments.EditEmergencyAlertContactFragment;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.TaskResult;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyEmergencyAlertContactsAdatper extends BaseAdapter{
	private ArrayList<EmergencyAlertContact> list;
	private Context context;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper helper;
	String SenderName = "";


	public MyEmergencyAlertContactsAdatper(Context context,NapaBaseFragment.FragmentHelper helper,ArrayList<EmergencyAlertContact> list)
	{
		this.helper = helper;
		this.list=list;
		this.context=context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public EmergencyAlertContact getItem(int position)
	{
		return list.get(position);
	}

	private View.OnClickListener mSendAlertListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			final EmergencyAlertContact contact= (EmergencyAlertContact) v.getTag();

			if(contact != null)
			{
				//send sms
				
				new BasicAsyncTask(new RunnableTask() {

					
					@Override
					public TaskResult executeTask() {
						
						TaskResult result = new TaskResult();
						try{
							// Only the geocoding branch sets code and data; the other branches
							// leave just a message, which onComplete shows as a toast. A null
							// address throws here and lands in the catch.
							if(!contact.getAddress().equalsIgnoreCase("")){
								LatLng contactLocation = MyEmergencyAlertContactsAdatper.getLocationFromAddress(context,contact.getAddress());
								result.code =  2;
								result.setData(contactLocation);
							}
							else{
								result.message = "Please Enter Address Manually ";
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
							result.message = "Invalid contact address.";
						}
						return result;
					}
				}, new AsyncTaskListener() {

					@Override
					public void onComplete(TaskResult result) {

						if(result.isSuccess()){
							LatLng contactLocation = (LatLng)result.getData();
							sendEmergencyAlert(contact, contactLocation);
						}else{
							Toast.makeText(context, result.message, Toast.LENGTH_LONG).show();
						}						
					}
				}).execute();
			}
		}
	};

	private View.OnClickListener mEditClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EmergencyAlertContact contact = (EmergencyAlertContact)v.getTag();

			if(contact!=null){
				EditEmergencyAlertContactFragment fragment = new EditEmergencyAlertContactFragment();
				fragment.setEmergencyContact(contact);
				helper.loadFragment(fragment, "", false);
			}
		}
	};

	private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EmergencyAlertContact contact = (EmergencyAlertContact)v.getTag();
			if(contact!=null)
				confirmDeleteContact(contact).show();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null)
			convertView =inflater.inflate(R.layout.emergency_contact_item_updated, null);

		EmergencyAlertContact contact=getItem(position);

		// The position is stored on the contact at each bind because delete removes by this index,
		// which is only accurate as of the last getView.
		contact.position = position;

		((TextView)convertView.findViewById(R.id.contact_name)).setText(contact.getName());
		((TextView)convertView.findViewById(R.id.contact_phone_numbers)).setText(contact.getPhoneNumber());

		if(contact.getSMSNumbersList() != null && contact.getSMSNumbersList().size() > 0)
			((TextView)convertView.findViewById(R.id.contact_sms)).setText(contact.getSMSNumbersList().get(0));
		else
			((TextView)convertView.findViewById(R.id.contact_sms)).setText("");


		if(contact.getEmailsList() != null && contact.getEmailsList().size() > 0)
			((TextView)convertView.findViewById(R.id.contact_email)).setText(contact.getEmailsList().get(0));
		else
			((TextView)convertView.findViewById(R.id.contact_email)).setText("");


		((TextView)convertView.findViewById(R.id.contact_address)).setText(contact.getAddress());
		// Listeners and tags are reset on every bind, so a recycled row's buttons act on the
		// contact now shown.
		convertView.findViewById(R.id.send_alert).setOnClickListener(mSendAlertListener);

		convertView.findViewById(R.id.send_alert).setTag(contact);
		((ImageButton)convertView.findViewById(R.id.edit_contact)).setOnClickListener(mEditClickListener);
		((ImageButton)convertView.findViewById(R.id.delete_contact)).setOnClickListener(mDeleteClickListener);

		((ImageButton)convertView.findViewById(R.id.edit_contact)).setTag(contact);
		((ImageButton)convertView.findViewById(R.id.delete_contact)).setTag(contact);

		return convertView;
	}

	private void sendEmergencyAlert(EmergencyAlertContact contact, LatLng contactLocation)
	{
		// The user's location is checked first and the contact's second; a null from
		// getLocationFromAddress stops here with a toast.
		if(((HomeActivity)context).getLocation() == null)
		{
			Toast.makeText(context, "Unable to get user location.", Toast.LENGTH_LONG).show();
			return;
		}

		if(contactLocation == null )
		{
			Toast.makeText(context, "Invalid contact address.", Toast.LENGTH_LONG).show();
			return;
		}

		LatLng userLocation = new LatLng(((HomeActivity)context).getLocation().getLatitude(), ((HomeActivity)context).getLocation().getLongitude());

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// An ACTION_VIEW on "sms:" with address and sms_body extras opens a messaging app with
		// recipients and text filled in. A missing app shows a toast, other exceptions are
		// ignored, and the email step runs either way.
		intent.setData(Uri.parse("sms:"));
		intent.putExtra("address", contact.getSMSNumbersString());
		intent.putExtra("sms_body", createSMSMessage(contact, userLocation, contactLocation));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "No SMS application found!", Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			/* Do nothing */
		}


		Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// EXTRA_EMAIL expects an array; here it holds the single string from getEmailsString.
		email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact.getEmailsString()});  
		email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Emergency Alert");
		email.putExtra(android.content.Intent.EXTRA_TEXT, createSMSMessage(contact, userLocation, contactLocation));  
		// The chooser lets the user pick the mail app for the same message text used for SMS.
		context.startActivity(Intent.createChooser(email, "Send Email"));
	}

	public static LatLng getLocationFromAddress(Context context,String strAddress) throws Exception
	{        
		// getFromLocationName can block on network I/O, which is why the caller runs this inside a
		// BasicAsyncTask. It asks for at most 1 result. A null list returns null, while an empty
		// list makes get(0) throw IndexOutOfBoundsException to the caller.
		Geocoder coder = new Geocoder(context);
		List<Address> address;

		address = coder.getFromLocationName(strAddress,1);
		if (address==null) {
			return null;
		}
		Address location=address.get(0);
		location.getLatitude();
		location.getLongitude();
		
	
		return new LatLng(location.getLatitude(), location.getLongitude() );  


	}

	/**
	 * The two messages differ only in the sender: the logged-in user's fullName, or "the sender"
	 * otherwise. For example, a user at 40.0,-75.0 and a contact at 41.0,-74.0 give
	 * saddr=40.0,-75.0&daddr=41.0,-74.0, so the map routes from user to contact.
	 */
	public String createSMSMessage(EmergencyAlertContact contact, LatLng userLocation, LatLng contactLocation)
	{
		if(UserManager.getInstance(context).isLoggedIn())
			return contact.getName() + ", this is an emergency alert from " + UserManager.getInstance(context).getUser().fullName + " on the Motorline Service Shops app. Please contact them ASAP. To see their location, click here: http://maps.google.com/maps?saddr="+userLocation.latitude+","+ userLocation.longitude+"&daddr="+contactLocation.latitude+"," +contactLocation.longitude;
		else
			return contact.getName() + ", this is an emergency alert from the sender on the Motorline Service Shops app. Please contact them ASAP. To see their location, click here: http://maps.google.com/maps?saddr="+userLocation.latitude+","+ userLocation.longitude+"&daddr="+contactLocation.latitude+"," +contactLocation.longitude;


	}
	/**
	 * Returns the builder rather than a dialog, and the delete listener calls show() on it. Unlike
	 * the gift dialog, it stays cancelable, and cancelling deletes nothing.
	 */
	public AlertDialog.Builder confirmDeleteContact(final EmergencyAlertContact emergency)
	{

		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) 
			{
				try {
					// Database failures are only logged, and the row is kept in the
					// list.
					DatabaseProcessor.getIntance(context).deleteEmergencyContact(emergency);
					// Removal is by the index stored in getView, after the database delete
					// succeeds, so an exception from the database skips both the removal and the
					// refresh.
					list.remove(emergency.position);
					notifyDataSetChanged();
				} catch (Exception e)

				{
					e.printStackTrace();
				}
			}
		};

		DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {}
		};


		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(context.getString(R.string.app_name))
				.setMessage("Are you sure to delete the '"+emergency.getName()+"' emergency contact ?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("No",noListener)
				.setPositiveButton("Yes", yesListener);

		return builder;
	}

}
