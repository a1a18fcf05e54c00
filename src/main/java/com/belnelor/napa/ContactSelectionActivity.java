/*
 * Lists the phone's contacts and returns the tapped one to the caller as the "pc" extra with
 * RESULT_OK. READ_CONTACTS is required: without it, onCreate requests the permission and stops.
 * The activity is recreated on grant and finished on denial. When the static cache
 * Constants.contactsList is non-empty it fills the list directly. Otherwise a background thread
 * calls ContactsUtil.loadContacts with this activity as the IContact callback. Both callbacks post
 * to the main-thread handler to update the adapter, and finsih also stores the adapter's list as
 * the cache for later launches.
 */
package com.belnelor.napa;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnelor.adapters.PhoneContactsAdatper;
import com.belnelor.bo.PhoneContact;
import com.belnelor.interfaces.IContact;
import com.belnelor.utils.Constants;
import com.belnelor.utils.ContactsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactSelectionActivity extends Activity implements AdapterView.OnItemClickListener, IContact {

	HashMap<String, PhoneContact> contacts;

	ListView listView;

	ArrayList<PhoneContact> list;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * loader thread run on the UI thread.
	 */
	Handler handler = new Handler();

	PhoneContactsAdatper adapter;

	private static final int REQUEST_CONTACT = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_selection);

		final boolean canAccessContacts = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
		if (!canAccessContacts) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CONTACT);
			// Returning here leaves listView and adapter null; recreate in
			// onRequestPermissionsResult builds them once access is granted.
			return;
		}

		listView = (ListView) findViewById(R.id.listView);
		contacts = new HashMap<String, PhoneContact>();
		listView.setOnItemClickListener(this);

		adapter = new PhoneContactsAdatper(this);

		listView.setAdapter(adapter);

		// An empty cache is treated like a missing one, so a phone with zero contacts reloads on
		// every launch.
		if (Constants.contactsList != null && Constants.contactsList.size() != 0) {
			adapter.addAll(Constants.contactsList);
		} else {
			Thread contactsThread = new ThreadLoadContacts();
			contactsThread.start();

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final PhoneContact pc = adapter.getItem(position);

		try {
			Intent intent = new Intent();

			intent.putExtra("pc", pc);

			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class ThreadLoadContacts extends Thread {
		/**
		 * Booleans are passed by value, so only its value at the moment of the loadContacts call
		 * reaches ContactsUtil.
		 */
		public boolean abort;

		@Override
		public void run() {
			try {
				ContactsUtil.loadContacts(ContactSelectionActivity.this, abort,
						((TelephonyManager) getSystemService(TELEPHONY_SERVICE)) == null, ContactSelectionActivity.this);
			} catch (Exception e) {
				// Copied into a final local so the posted runnable can show the message on the UI
				// thread.
				final Exception obj = e;
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ContactSelectionActivity.this, obj.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	};

	@Override
	public void addcontact(final List<PhoneContact> phoneContacts) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter.addAll(phoneContacts);
			}
		});
	}

	@Override
	public void finsih(final List<PhoneContact> phoneContacts) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter.addAll(phoneContacts);
				adapter.notifyDataSetChanged();
				// The cache is set only after the final list has been added, so a partial load is
				// never cached.
				Constants.contactsList = adapter.getList();
				Toast.makeText(getApplicationContext(), "All contacts loaded " + adapter.getCount(), Toast.LENGTH_LONG).show();

			}
		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CONTACT) {
			// An empty result array, as when the request is interrupted, is treated as denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				recreate();
			} else {
				finish();
			}
		}
	}
}
