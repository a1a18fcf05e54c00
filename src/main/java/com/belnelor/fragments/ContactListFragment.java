/*
 * Loads device contacts into an indexed list, either as phone numbers or as email addresses
 * depending on isEmailContact. The user ticks contacts or types extra ones in a popup, and Yes
 * either posts the selection to the server as an offer share or hands it to an email or SMS app.
 * Loading starts only once READ_CONTACTS is held, either straight from onActivityCreated or from
 * onRequestPermissionsResult, and LoadContact reports back through onComplete. The static
 * selectedContactList is the shared state that the item taps, the popup rows and every send path
 * read. When the messaging app returns, onActivityResult posts a contest entry count or a chain of
 * point awards, then clears all ticks.
 */
package com.belnelor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belnelor.adapters.ContactAdapter;
import com.belnelor.bl.LoadContact;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AwardPointsInfo;
import com.belnelor.bo.ContactInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AwardPointsParser;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.interfaces.OnPhoneContactComplete;
import com.belnelor.interfaces.OnSuccessfullySMSsent;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.indexer.android.widget.IndexableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ContactListFragment extends NapaBaseFragment implements
		OnPhoneContactComplete, OnClickListener {
	Button btnYes;
	Button btnLater;
	/**
	 * Picks email or phone mode throughout: which field gets joined, which input type popup rows
	 * get, and whether Yes sends email or SMS. It is set from the arguments in onCreate and forced
	 * to true by setOfferData.
	 */
	private boolean isEmailContact;
	/**
	 * Holds the loaded contacts shown by the adapter. It stays null until a non-empty load, and
	 * onActivityResult checks that before resetting ticks.
	 */
	ArrayList<ContactInfo> contact_list;
	Context context;
	String connections;
	/**
	 * Sent as the "id" parameter of the share request and set only through setOfferData.
	 */
	String offerId;
	/**
	 * Read in onActivityCreated to hide Add More, so setOfferData and setIfContest have to be
	 * called before that runs.
	 */
	boolean isOfferShare = false;
	boolean isContest = false;
	/**
	 * Static, so every instance shares one selection. It stays null until a non-empty contact load
	 * replaces it, or until Yes is pressed with the popup built.
	 */
	private static ArrayList<ContactInfo> selectedContactList;
	private IndexableListView listViewContacts;

	/**
	 * A true result pops the back stack and shows a toast. A false result does nothing.
	 */
	private OnSuccessfullySMSsent smsSentDidLoad = new OnSuccessfullySMSsent() {
		@Override
		public void onSentSMS(boolean isSent) {
			if (isSent) {
				getFragmentManager().popBackStack();
				Toast.makeText(context, "SMS SENT", Toast.LENGTH_LONG).show();
			}
		}
	};
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cached here and later used for toasts and for the package name inside
		// the message texts.
		context = getActivity();
		Bundle bundle = getArguments();
		// Arguments, when present, overwrite any value setOfferData gave, because a missing key
		// reads as false. Without arguments the earlier value stands.
		if (bundle != null) {
			isEmailContact = bundle.getBoolean("isEmailContact");
		}

	}

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Kept because onActivityCreated and onComplete find the list and buttons through this
		// view, so initViews must run before them.
		this.view = view;
	}

	@Override
	public String getFragmentTag() {
		return isContest ? super.getFragmentTag() : "share-app";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Ask for the contacts permission before loading contacts
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// The flag is cleared before control leaves for the permission dialog, just as it is
			// before each email or SMS app is launched.
			HomeActivity.reLoadUserInfo = false;
			// The request is made through the activity, so the result goes to the activity first.
			// This fragment's onRequestPermissionsResult sees it only if the activity passes it
			// on.
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION);
		} else {
			loadContacts();
		}

		listViewContacts = (IndexableListView) view
				.findViewById(R.id.listViewContacts);
		listViewContacts.setTextFilterEnabled(true);
		listViewContacts.setFastScrollEnabled(true);

		btnYes = (Button) view.findViewById(R.id.btnYes);
		btnLater = (Button) view.findViewById(R.id.btnLater);
		btnYes.setOnClickListener(this);
		btnLater.setOnClickListener(this);
		// The offer-share branch of Yes never reads popup rows, so the button is hidden there and
		// in contest mode.
		if (isOfferShare || isContest) {
			view.findViewById(R.id.btnAddMore).setVisibility(View.GONE);
		}
		view.findViewById(R.id.btnAddMore).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showInviteNewPopup();
					}
				});
	}

	/**
	 * Matched against the request code in onRequestPermissionsResult.
	 */
	private static final int REQUEST_PERMISSION = 101;

	private void loadContacts() {
		// This fragment is passed as the OnPhoneContactComplete callback, and isEmailContact tells
		// the loader which kind of contact to gather.
		new LoadContact(getActivity(), this, isEmailContact).execute("");

	}

	@Override
	public void onComplete(ArrayList<ContactInfo> contact_list) {
		// A null or empty result leaves the list without an adapter and keeps the previous
		// selection. A non-empty reload replaces the selection, dropping earlier ticks.
		if (contact_list != null && contact_list.size() > 0) {
			selectedContactList = new ArrayList<ContactInfo>();
			this.contact_list = contact_list;
			// The adapter field is also refreshed by onActivityResult after the ticks are reset.
			adapter = new ContactAdapter(getActivity(), contact_list,
					isEmailContact);
			IndexableListView lv = (IndexableListView) view
					.findViewById(R.id.listViewContacts);
			lv.setAdapter(adapter);
			lv.setFastScrollEnabled(true);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// Toggle the selection of the tapped contact
					if (contact_list.get(
							position).isSelected()) {
						contact_list.get(
								position).setSelected(
								false);
						// The selection holds the very objects taken from contact_list, so this
						// removes the entry added by the earlier tap.
						selectedContactList.remove(contact_list
								.get(position));
					} else {
						contact_list
								.get(position)
								.setSelected(true);
						selectedContactList.add(contact_list
								.get(position));
					}
					// Redraws the rows so each one's tick follows its isSelected flag.
					adapter.notifyDataSetChanged();

				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnYes:

				if (isOfferShare) {
					// An empty joined string is the only "nothing selected" test, and this branch
					// sends list ticks only.
					if (makeConnectionsString().equals("")) {
						Toast.makeText(context, "No Contact Selected",
								Toast.LENGTH_LONG).show();
					} else {
						submitShareContactsToServer();
					}
				} else {
					// The popup exists only once Add More has been opened. From then on, each Yes
					// press adds one selected entry per popup row, blank rows included. For
					// example, two ticked contacts plus the three starting rows give five
					// recipients.
					if (addNewInvitesdialog != null) {
						// The selection can still be null here if no non-empty load has happened
						// yet.
						if (selectedContactList == null) {
							selectedContactList = new ArrayList<ContactInfo>();
						}
						addInviteContacts();
					}
					// Values are joined with bare commas, so two numbers 555 and 777 give
					// "555,777".
					String conn = makeConnectionsString();
					if (conn.equals("")) {
						Toast.makeText(context, "No Contact Selected",
								Toast.LENGTH_LONG).show();
					} else {
						connections = conn;
						Log.e("Connection", connections);
						if (isEmailContact) {
							sendEmail();
						} else {
							sendSmsUpdated();
						}
					}
				}
				break;
			case R.id.btnLater:
				getFragmentManager().popBackStack();
				break;

			default:
				break;
		}
	}

	private void sendEmail() {

		HomeActivity.reLoadUserInfo = false;
		// Each selected entry's email goes into the EXTRA_EMAIL array, keeping the selection's
		// order.
		String[] mailto = new String[selectedContactList.size()];
		for (int i = 0; i < selectedContactList.size(); i++) {
			mailto[i] = selectedContactList.get(i).getContact_email();
		}
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Partsway Mobile App");
		emailIntent
				.putExtra(
						Intent.EXTRA_TEXT,
						"Partsway Garage now has a new app that gives you everything you need to get the most out of your vehicle!  Whether you need a way to stay in touch with your local Partsway Garage Center, keep up with your vehicle's service history, get help in case of an emergency, or remember where you parked your car, this app has it all.  Download it today from the app market!\nhttps://play.google.com/store/apps/details?id="+context.getPackageName());
		// The message/rfc822 type limits the chooser to apps that handle email messages.
		emailIntent.setType("message/rfc822");
		// Request code 100 is what lets onActivityResult reset the ticks after the app returns.
		startActivityForResult(
				Intent.createChooser(emailIntent, "Choose an Email client :"),
				100);

	}

	/**
	 * Puts every selected number into one smsto: URI, comma-joined, so 555 and 777 become
	 * "smsto:555,777". A null or empty selection returns without launching anything.
	 */
	private void sendSMS() {

		HomeActivity.reLoadUserInfo = false;
		if (selectedContactList == null || selectedContactList.size() == 0) {

			return;
		}
		String phones = "smsto:";
		boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("Samsung");
		StringBuilder sb = new StringBuilder();
		ArrayList<String> phoneList = new ArrayList<String>();
		for (int i = 0; i < selectedContactList.size(); i++) {
			sb.append(selectedContactList.get(i).getContact_number());
			if (i != selectedContactList.size() - 1) {
				sb.append(",");
			}
		}

		Uri uri = Uri.parse(phones + sb);

		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		intent.putExtra("sms_body", "Partsway Garage has a new app that gives you everything you need to get the most out of your driving experience!  Download it today from the app market!\nhttps://play.google.com/store/apps/details?id="+context.getPackageName());
		startActivityForResult(intent, 100);

	}

	/**
	 * Unlike sendSMS, recipients go in the "address" extra and the URI stays a bare "sms:".
	 * Numbers 555 and 777 become "555; 777", or "555, 777" for the one manufacturer matched.
	 */
	private void sendSmsUpdated() {
		HomeActivity.reLoadUserInfo = false;
		boolean isSamsung = Build.MANUFACTURER.equalsIgnoreCase("Samsung");

		// Samsung messaging apps expect a comma between recipients
		String separator = "; ";
		if (isSamsung) {
			separator = ", ";
		}

		String phones = "";
		for (int i = 0; i < selectedContactList.size(); i++) {
			// The first number is taken as is, so the string never starts with a separator.
			if (i == 0) {
				phones = selectedContactList.get(i).getContact_number();
			} else {
				phones += separator + selectedContactList.get(i).getContact_number();
			}
		}
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("address", phones);
		// In contest mode the text is shorter and carries no store link.
		if(isContest){
			sendIntent.putExtra("sms_body","Check out this great app from Partsway Garage!");
		}else{
			sendIntent.putExtra("sms_body","Partsway Garage has a new app that gives you everything you need to get the most out of your driving experience!  Download it today from the app market!\nhttps://play.google.com/store/apps/details?id="+context.getPackageName());
		}
		// When no app handles the sms: view, the user gets a toast. Any other exception is caught
		// and ignored.
		try {
			startActivityForResult(sendIntent, 100);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(),
					"No SMS application found!", Toast.LENGTH_SHORT).show();
		}catch(Exception e){

		}
	}

	/**
	 * Joins the email or the number of each selected entry with commas, depending on mode. It
	 * returns "" when the selection is null or empty, and callers treat that as no contact
	 * selected. The local variable hides the field of the same name.
	 */
	private String makeConnectionsString() {
		String connections = "";
		if (selectedContactList != null && selectedContactList.size() > 0) {
			for (int counter = 0; counter < selectedContactList.size(); counter++) {
				if (isEmailContact) {
					// The test is on the text built so far, not the index, so a first entry with
					// an empty value leaves no leading comma. Values "" then "a" give "a".
					if (connections.equals("")) {
						connections = selectedContactList.get(counter)
								.getContact_email();
					} else {
						connections += ","
								+ selectedContactList.get(counter)
								.getContact_email();
					}
				} else {
					if (connections.equals("")) {
						connections = selectedContactList.get(counter)
								.getContact_number();
					} else {
						connections += ","
								+ selectedContactList.get(counter)
								.getContact_number();
					}
				}
			}
		}
		return connections;
	}

	/**
	 * Runs for every request code and does not check resultCode, so the posts below happen even if
	 * the user backs out of the messaging app.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (isContest) {
			// A contest sends one entry request carrying the recipient count.
			submitEntries(selectedContactList.size());
		}else {
			// Three recipients set counter to 3, so awardPoints runs three times through its
			// listener.
			counter = selectedContactList.size();
			awardPoints();
		}

		// This has to come after the posts above, because they read the selection size before it
		// is cleared here.
		try {
			if (contact_list != null && requestCode == 100) {
				for (int i = 0; i < contact_list.size(); i++) {

					contact_list.get(i).setSelected(false);
				}
				adapter.notifyDataSetChanged();
			}

			if (selectedContactList != null) {
				// The shared list is cleared in place, so the item-click listener keeps adding to
				// the same object.
				selectedContactList.clear();
			}
		} catch (Exception ex) {
		}

	}

	ContactAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact_list;
	}

	/**
	 * Built on first use and then reused. Its mere existence makes Yes pull in the typed rows.
	 */
	Dialog addNewInvitesdialog = null;

	protected void showInviteNewPopup() {
		// The first open builds the dialog with three empty rows. Later opens show the same dialog
		// with its rows and text kept.
		if (addNewInvitesdialog == null) {
			addNewInvitesdialog = new Dialog(getActivity(),
					R.style.Theme_AppCompat_DayNight_Dialog);
			// Android requires window features to be requested before setContentView.
			addNewInvitesdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addNewInvitesdialog
					.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			addNewInvitesdialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));

			addNewInvitesdialog.setContentView(R.layout.new_contact_popup);

			addNewInvitesdialog.findViewById(R.id.add_new_invite)
					.setOnClickListener(mAddNewInviteListener);

			addNewInvitesdialog.findViewById(R.id.cancel_new_invites_request)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							addNewInvitesdialog.cancel();
						}
					});

			// Send only closes the popup. Its rows are read later, when Yes is pressed on the main
			// screen.
			addNewInvitesdialog.findViewById(R.id.send_new_invites_request)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							addNewInvitesdialog.cancel();
						}
					});
			addNewInvitesdialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			hideKeyboard();
			addNewInviteView();
			addNewInviteView();
			addNewInviteView();
			addNewInvitesdialog.show();
		} else {
			addNewInvitesdialog.show();
		}
		// Set on every open, replacing the earlier listener. On dismissal the activity's keyboard
		// is set back to hidden.
		addNewInvitesdialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				getActivity()
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}

	/**
	 * Turns each row in invites_container into a new ticked ContactInfo. The typed text goes in
	 * the email or the number field depending on mode, and the rows themselves are left in place.
	 */
	private void addInviteContacts() {
		LinearLayout inviteContainer = (LinearLayout) addNewInvitesdialog
				.findViewById(R.id.invites_container);
		for (int i = 0; i < inviteContainer.getChildCount(); i++) {
			View inviteView = inviteContainer.getChildAt(i);
			EditText email = (EditText) inviteView
					.findViewById(R.id.invite_email);
			ContactInfo ci = new ContactInfo();
			if (isEmailContact) {
				ci.setContact_email(email.getText().toString());
			} else {
				ci.setContact_number(email.getText().toString());
			}
			ci.setSelected(true);
			selectedContactList.add(ci);
		}
	}

	/**
	 * Each tap adds one more empty row to the popup.
	 */
	OnClickListener mAddNewInviteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addNewInviteView();
		}
	};

	OnEditorActionListener mEditActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView edittext, int actionId,
									  KeyEvent event) {
			// Keep the edited row visible inside the popup's scroll view
			View rw = (View) edittext.getParent().getParent().getParent();
			// The row is taken three parents up from the field, and the target is its top plus six
			// field heights. A row at 300 px with a 40 px field scrolls to 540.
			int height = rw.getTop() + (6 * edittext.getHeight());
			ScrollView inviteScrollView = (ScrollView) addNewInvitesdialog
					.findViewById(R.id.invite_views_scrollview);
			inviteScrollView.scrollTo(0, height);
			// Returning false leaves the action unconsumed, so the default handling still runs.
			return false;
		}
	};

	protected void addNewInviteView() {
		// Inflated without a parent, so the layout params are supplied at addView below.
		View inviteView = getActivity().getLayoutInflater().inflate(
				R.layout.new_invite_item, null);
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Converts 7 dp to pixels; at a density of 2.0 this is 14 px.
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 7, getResources()
						.getDisplayMetrics());
		lp.topMargin = margin;
		lp.leftMargin = margin;
		lp.rightMargin = margin;
		final LinearLayout inviteContainer = (LinearLayout) addNewInvitesdialog
				.findViewById(R.id.invites_container);

		inviteContainer.addView(inviteView, lp);
		final ScrollView mNewInvitesPopupScrollView = (ScrollView) addNewInvitesdialog
				.findViewById(R.id.invite_views_scrollview);
		// The 500 ms delay gives layout time to include the new row before the scroll goes to the
		// bottom.
		mNewInvitesPopupScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mNewInvitesPopupScrollView
						.fullScroll(ScrollView.FOCUS_DOWN);
			}
		}, 500);

		// The field id is shared by both modes, and only the hint and input type change.
		EditText email = (EditText) inviteView.findViewById(R.id.invite_email);

		if (isEmailContact) {
			email.setHint("Enter Email");
			email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_CLASS_TEXT);
		} else {
			email.setHint("Enter Phone");
			email.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		email.setOnEditorActionListener(mEditActionListener);
	}

	/**
	 * First step of the offer share. It sends the offer id and the selection as JSON, and on
	 * success mListener goes on to submitCounterToServer.
	 */
	private void submitShareContactsToServer() {
		// Stays up across both chained requests and is dismissed when the chain ends.
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.garageservice.example/webservice/premium_offers/share/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mListener);
		task.addParam("id", offerId);
		task.addParam("contacts", getContactsJson());
		task.execute();
	}

	ProgressDialog dialog;

	/**
	 * If the fragment is no longer attached, it only dismisses the dialog. On failure it
	 * dismisses, shows a toast and goes back. On success the dialog stays up for the counter
	 * request.
	 */
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if(!isAdded()){
				dialog.dismiss();
				return;
			}
			if (result.isSuccess()) {
				submitCounterToServer();
			} else {
				dialog.dismiss();
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			}
		}
	};

	/**
	 * Dismisses the dialog first in every case, and both outcomes leave the screen.
	 */
	AsyncTaskListener mCounterListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Shared Successfully!",
						Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			} else {
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			}
		}
	};

	/**
	 * One contact gives [{"name":"Ann","email":"a@x"}]. A null or empty selection gives "[]".
	 */
	private String getContactsJson() {

		JSONArray contacts = new JSONArray();
		try {
			if (selectedContactList != null && selectedContactList.size() > 0) {
				for (int i = 0; i < selectedContactList.size(); i++) {
					JSONObject cont = new JSONObject();
					cont.put("name", selectedContactList.get(i)
							.getContact_name());
					cont.put("email", selectedContactList.get(i)
							.getContact_email());
					contacts.put(cont);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contacts.toString();
	}

	/**
	 * Posts the number of shared contacts with the user's store number. A user without a store
	 * skips the request but still sees success and goes back.
	 */
	private void submitCounterToServer() {
		if (UserManager.getInstance(getActivity()).getUser().userStore == null) {
			dialog.dismiss();
			Toast.makeText(getActivity(), "Shared Successfully!",
					Toast.LENGTH_SHORT).show();
			getFragmentHelper().onBack();
			return;
		}
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.garageservice.example/webservice/app/update_share_count/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mCounterListener);
		task.addParam("count", "" + selectedContactList.size());
		task.addParam("shop_number", UserManager.getInstance(getActivity())
				.getUser().userStore.storeNumber);
		task.execute();
	}

	/**
	 * Switches to email mode for the offer share.
	 */
	public void setOfferData(String offerId, boolean isOfferShare) {
		this.offerId = offerId;
		this.isOfferShare = isOfferShare;
		isEmailContact = true;
	}

	/**
	 * Goes back only on success. A failed entry leaves the user on this screen without a message.
	 */
	AsyncTaskListener mContestEntryListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				getFragmentHelper().onBack();
			}
		}
	};

	/**
	 * The store number goes into the URL path. With no store, nothing is sent.
	 */
	private void submitEntries(int count) {
		if (UserManager.getInstance(getActivity()).getUser().userStore != null) {
			HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
					"https://www.garageservice.example/webservice/contest/post/"
							+ UserManager.getInstance(getActivity())
							.getUser().userStore.storeNumber + "/",
					HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
					new Baseparser(), mContestEntryListener);
			task.addParam("count", "" + count);
			task.execute();
		}
	}

	public void setIfContest(boolean isContest) {
		this.isContest = isContest;
	}

	/**
	 * Counts the award requests still to run. onActivityResult sets it to the number of recipients
	 * before the chain starts.
	 */
	int counter = 1;
	/**
	 * Adds up across chains and is not reset anywhere in this class.
	 */
	int totalPoints = 0;

	/**
	 * Sends one award request for the "share-app" slug. awardPointsListener calls this again until
	 * counter is down to 1.
	 */
	private void awardPoints() {
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://www.garageservice.example/webservice/rewards/award_points/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new AwardPointsParser(), awardPointsListener);
		task.addParam("slug", "share-app");
		task.execute();
	}

	AsyncTaskListener awardPointsListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {

				// Award points once per shared contact, then show the total
				AwardPointsInfo awardInfo = (AwardPointsInfo) result.getData();
				// Three requests each awarding "10" leave 30, which the popup shows with the last
				// reply's new_total. A failed reply ends the chain with no popup.
				totalPoints += Integer.parseInt(awardInfo.awarded);
				if (counter > 1) {
					counter--;
					awardPoints();
				} else {
					getFragmentHelper().showPointsAwardedPopup(
							totalPoints + "", awardInfo.new_total);
				}
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSION:
				// If permission is denied, the screen is left through the activity's back
				// handling.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadContacts();

				} else {
					((HomeActivity)getActivity()).onBackPressed();
				}
				return;
		}
	}
}
