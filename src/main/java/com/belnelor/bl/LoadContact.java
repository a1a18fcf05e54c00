/*
 * Reads device contacts on a background thread and hands a name-sorted list of ContactInfo to an
 * OnPhoneContactComplete listener. The isEmailcontact flag chooses whether an entry needs an email
 * or a phone number to be kept. API level 14 and later use one query over email and phone data
 * rows, while older levels query each contact and then its phones and emails. A progress dialog is
 * opened at the start and dismissed when results arrive.
 */
package com.belnelor.bl;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.belnelor.bo.ContactInfo;
import com.belnelor.interfaces.OnPhoneContactComplete;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class LoadContact extends AsyncTask<String, Integer, ArrayList<ContactInfo>> {

	Context context;
	ArrayList<ContactInfo> contact_list;
	ContactInfo contact;
	OnPhoneContactComplete listener;
	private ProgressDialog waitDialog;
	boolean isEmailcontact = false;

	public LoadContact(Context ctx,OnPhoneContactComplete listener,boolean isemail) {
		super();
		this.context = ctx;
		contact_list = new ArrayList<ContactInfo>();
		this.listener=listener;
		this.isEmailcontact=isemail;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Leads to onProgressUpdate on the main thread, which opens the wait dialog.
		publishProgress(0);

	}

	@Override
	protected ArrayList<ContactInfo> doInBackground(String... params) {

		if(Build.VERSION.SDK_INT>=14){

			// One row per email or phone entry of contacts that have a phone number, ordered by
			// contact id; each row becomes its own ContactInfo, so a contact with two numbers can
			// appear twice.
			Cursor phones = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
					null,
					ContactsContract.Contacts.HAS_PHONE_NUMBER +//only contacts that have a phone number
					" !=0 AND (" + 
							ContactsContract.Data.MIMETYPE + "=? OR " + 
							ContactsContract.Data.MIMETYPE + "=?)", 
							new String[] { 
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, 
							ContactsContract.Data.CONTACT_ID); //This is for sorting....


			//This is the loop to get the data.
			while (phones.moveToNext()) {
				ContactInfo contact_info = new ContactInfo();

				long contactId = phones.getLong(
						phones.getColumnIndex(ContactsContract.Data.CONTACT_ID));
				String displayName = phones.getString(
						phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
				contact_info.setContact_name(displayName);

				String data1 = phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1));
				// A value containing @ is treated as an email, anything else as a phone number.
				if (data1.contains("@")) { //When your data type is a Email type.

					contact_info.setContact_email(data1);
					// Email rows are added in email mode only.
					if (isEmailcontact) {
						contact_list.add(contact_info);
					}

				}else{//When your data type is a Phone type.

					String type =  phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA2));
					// Phone rows whose DATA2 is "1" are skipped.
					if(!type.equals("1")){
						contact_info.setContact_number(data1);
						// The key is the number followed by the current time in milliseconds.
						contact_info.setHashKey(contact_info.getContact_number()+Calendar.getInstance().getTimeInMillis());
						
						/* Checking Validation */
						
						if(isEmailcontact){
							if(contact_info.getContact_email()!=null && contact_info.getContact_email().length()>0){
								contact_list.add(contact_info);
							}
						}else{
							if(contact_info.getContact_number()!=null && contact_info.getContact_number().length()>0){
								contact_list.add(contact_info);
							}
						}
						
						
					}
					// Prints every phone row to standard output, including the skipped ones.
					System.out.println(contactId + ", name=" + displayName + ", data1=" + data1 + ", type:" + type);

				}
			}//This is the end of while.

			//Close this object.
			try {
				phones.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			ContentResolver cr = context.getContentResolver(); // Read the contact
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);
			// With no contacts the loop is skipped and an empty list is returned.
			if (cur.getCount() > 0) {

				while (cur.moveToNext()) {
					ContactInfo contact = new ContactInfo();
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					String name = cur
							.getString(cur
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					contact.setContact_name(name);

					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = ?", new String[] { id }, null);

					// Each phone row overwrites the number and rebuilds the key, so the last phone
					// is kept; a contact appears at most once on this path.
					while (pCur.moveToNext()) {
						String phone  = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

						contact.setContact_number(phone);
						int phoneType = pCur
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

						if(contact.getContact_number() != null){
							contact.setHashKey(contact.getContact_number()+Calendar.getInstance().getTimeInMillis());

						}

					}

					pCur.close();

					Cursor emailCur = cr
							.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = ?", new String[] { id }, null);

					while (emailCur.moveToNext()) { 
						// Each row overwrites the previous one, so the last email is kept
						String email = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						String emailType = emailCur
								.getString(emailCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

						contact.setContact_email(email);

					}
					emailCur.close();
					
					// Kept only if the field the chosen mode needs is non-empty.
					if(isEmailcontact){
						if(contact.getContact_email()!=null && contact.getContact_email().length()>0){
							contact_list.add(contact);
						}
					}else{
						if(contact.getContact_number()!=null && contact.getContact_number().length()>0){
							contact_list.add(contact);
						}
					}
				}
			}
			cur.close();
		}
		return contact_list;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Each call makes a new dialog; this task publishes progress once.
		showWaitDialogue("Loading Friends..");
	}

	@Override
	protected void onPostExecute(ArrayList<ContactInfo> result) {

		// Sorts by display name ignoring case; result is the same list as contact_list, so the
		// sort carries over to what the listener receives.
		Collections.sort(contact_list,new Comparator<Object>() {

			@Override
			public int compare(Object lhs, Object rhs) {

				ContactInfo p1 = (ContactInfo) lhs;
				ContactInfo p2 = (ContactInfo) rhs;

				return p1.getContact_name().compareToIgnoreCase(p2.getContact_name());

			}
		});


		if(waitDialog!=null && waitDialog.isShowing()){
			waitDialog.dismiss();
		}
		contact_list = result;

		// An empty result calls no listener, so the caller gets no callback.
		if(contact_list!=null && contact_list.size()>0){

			listener.onComplete(contact_list);
		}
	}


	/**
	 * Not cancelable, so it stays open until onPostExecute dismisses it.
	 */
	private void showWaitDialogue(String msg){
		waitDialog = new ProgressDialog(context);
		waitDialog.setMessage(msg);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
		waitDialog.setIndeterminate(true);
		waitDialog.show();
	}


}
