/*
 * Fetches the user's notification preferences from the server and shows one row per entry, each
 * with phone, push and email checkboxes. When the continue button is tapped, it posts the edited
 * flags back. The row checkboxes and the select-all button write straight into the Notifications
 * objects held in mList, so that list is the only source for the later update request. Turning on
 * phone or push for an entry whose flag is 0, and selecting all, first go through a phone-number
 * dialog. That dialog either commits the change and stores the number in str_phone, or reverts it.
 * After a successful update the stored number is copied onto the current user and push
 * registration is checked again.
 */
package com.belnelor.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.GCMUtils;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.Notifications;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.NotificationsGetParser;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;

import java.util.ArrayList;

public class NotificationSetupFragment extends NapaBaseFragment {
	View parent;
	ListView listview;
	/**
	 * Filled only by a successful load and null until then; getCount treats null as an empty list,
	 * and the continue button treats it as nothing to send.
	 */
	ArrayList<Notifications> mList;
	/**
	 * Progress dialog for whichever request is running; the load and the update each assign it,
	 * and their listeners dismiss it.
	 */
	Dialog dialog;
	AdapterNotification adapter;
	Button btnContinue, btnSelectAll;
	/**
	 * Number sent with the update, seeded from Constants.NOTIFICATION_PHONE_NUMBER after loading
	 * and replaced whenever the phone dialog is confirmed.
	 */
	String str_phone = "";

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		btnContinue = (Button) this.parent.findViewById(R.id.btn_continue);
		btnSelectAll = (Button) this.parent.findViewById(R.id.btnSelectAll);
		btnContinue.setOnClickListener(mOnClickListener);
		listview = (ListView) this.parent.findViewById(R.id.list_notification);
		// The adapter is created now but attached to the list only once data arrives in
		// mListenerFromWeb.
		adapter = new AdapterNotification();
		getNotifications();
		onLoadingComplete(28);
	}

	private void getNotifications() {
		// This progress dialog stays up until mListenerFromWeb dismisses it.
		dialog = ProgressDialog.show(getActivity(), null, "Loading Notification Settings...");
		HttpsAsyncTask getTask = new HttpsAsyncTask(getActivity(), "https://www.autoshop.example/webservice/notifications/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new NotificationsGetParser(), mListenerFromWeb);
		getTask.execute();
	}

	AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check so the progress dialog closes even if the
			// fragment was detached meanwhile; the remaining steps need a live activity.
			dialog.dismiss();
			
			if (isAdded() == false) {
				return;
			}

			if (result.isSuccess()) {
				// The parser's result is taken as the list of entries; the select-all listener is
				// attached only now because it iterates mList.
				mList = (ArrayList<Notifications>) result.getData();
				listview.setAdapter(adapter);
				str_phone = Constants.NOTIFICATION_PHONE_NUMBER;
				btnSelectAll.setOnClickListener(mOnSelectAllClickListener);
			} else {
				Toast.makeText(getActivity(), "There is some problem on server end!", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Binds each Notifications entry to a row; the checkbox listeners capture that entry and
	 * change its flags in place.
	 */
	public class AdapterNotification extends BaseAdapter {
		LayoutInflater inflater;

		public AdapterNotification() {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (mList != null) {
				return mList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Notifications getItem(int i) {
			return mList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup group) {
			// A fresh row is inflated on every call, so each row starts unticked and only flags
			// equal to 1 are ticked below.
			view = inflater.inflate(R.layout.adapter_notification, null);
			final Notifications noti = getItem(i);

			TextView tv_title = (TextView) view.findViewById(R.id.tv_noti_title);
			TextView tv_description = (TextView) view.findViewById(R.id.tv_noti_description);
			final CheckBox cbPhone = (CheckBox) view.findViewById(R.id.cbPhone);
			final CheckBox cbPush = (CheckBox) view.findViewById(R.id.cbPush);
			CheckBox cbEmail = (CheckBox) view.findViewById(R.id.cbEmail);

			if (noti.type != null) {
				tv_title.setText(noti.type);
			}

			if (noti.description != null) {
				tv_description.setText(noti.description);
			}

			if (noti.phone == 1) {
				cbPhone.setChecked(true);
			}

			if (noti.push == 1) {
				cbPush.setChecked(true);
			}

			if (noti.email == 1) {
				cbEmail.setChecked(true);
			}

			// The tag lets the phone dialog find the entry to change when it is confirmed or
			// cancelled.
			cbPhone.setTag(noti);
			cbPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A flag still at 0 means the box was just ticked, so the change waits for the
					// phone dialog, which sets the flag to 1 or unticks the box; otherwise the
					// flag follows the box, ticked gives 1 and cleared gives 0.
					if (noti.phone == 0) {
						showPhoneNumberDialog(cbPhone, true, false);
					} else {
						if (cbPhone.isChecked()) {
							noti.phone = 1;
						} else {
							noti.phone = 0;
						}
					}
				}
			});

			cbPush.setTag(noti);
			cbPush.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Same as the phone box, but the dialog is opened with isPhone false, so a
					// confirm or cancel changes push instead.
					if (noti.push == 0) {
						showPhoneNumberDialog(cbPush, false, false);
					} else {
						if (cbPush.isChecked()) {
							noti.push = 1;
						} else {
							noti.push = 0;
						}
					}

				}
			});

			// Email needs no phone number, so its flag simply follows the checked state.
			cbEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean flag) {
					if (compoundButton.isChecked()) {
						noti.email = 1;
					} else {
						noti.email = 0;
					}

				}
			});
			return view;
		}
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Nothing has loaded yet, so no request is made.
			if (mList == null) {
				return;
			}
			dialog = ProgressDialog.show(getActivity(), null, "Updating Settings...");
			HttpsAsyncTask updateTask = new HttpsAsyncTask(getActivity(), "https://www.autoshop.example/webservice/notifications/update/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new NotificationsGetParser(),
					mUpdateNotificationListener);
			for (int i = 0; i < mList.size(); i++) {

				// Only entries whose type is exactly "Appointment" or "Ask My Shop" add
				// parameters; each flag goes out as "1" when it equals 1 and "0" otherwise, e.g.
				// phone 1, push 0, email 1 gives appointment_phone=1, appointment_push=0,
				// appointment_email=1.
				if (mList.get(i).type.equals("Appointment")) {
					if (mList.get(i).phone == 1) {
						updateTask.addParam("appointment_phone", "1");
					} else {
						updateTask.addParam("appointment_phone", "0");
					}
					if (mList.get(i).push == 1) {
						updateTask.addParam("appointment_push", "1");
					} else {
						updateTask.addParam("appointment_push", "0");
					}
					if (mList.get(i).email == 1) {
						updateTask.addParam("appointment_email", "1");
					} else {
						updateTask.addParam("appointment_email", "0");
					}
				}

				if (mList.get(i).type.equals("Ask My Shop")) {

					if (mList.get(i).phone == 1) {
						updateTask.addParam("ask_mechanic_phone", "1");
					} else {
						updateTask.addParam("ask_mechanic_phone", "0");
					}
					if (mList.get(i).push == 1) {
						updateTask.addParam("ask_mechanic_push", "1");
					} else {
						updateTask.addParam("ask_mechanic_push", "0");
					}
					if (mList.get(i).email == 1) {
						updateTask.addParam("ask_mechanic_email", "1");
					} else {
						updateTask.addParam("ask_mechanic_email", "0");
					}
				}

				// The number is added only when str_phone is non-null and longer than five
				// characters, so an empty string is left out; this check runs once per entry.
				if (str_phone != null && str_phone.length() > 5) {
					updateTask.addParam("phone", str_phone);
				}
			}
			updateTask.execute();

		}
	};

	AsyncTaskListener mUpdateNotificationListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();

			if (isAdded() == false) {
				return;
			}

			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Successfully Updated", Toast.LENGTH_LONG).show();
				// On success the number just sent becomes the user's phone, the user is
				// re-initialised through UserManager, and then GCMUtils checks push registration.
				UserManager.getInstance(getActivity()).getUser().phone = str_phone;
				UserManager.getInstance(getActivity()).initWithUser(UserManager.getInstance(getActivity()).getUser());
				GCMUtils.checkGCMRegistration(getActivity());
			} else {
				Toast.makeText(getActivity(), "There is some problem on server end!", Toast.LENGTH_LONG).show();
			}
		}
	};

	View.OnClickListener mOnSelectAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The button's own label picks the direction: "Select All" sets every flag to 1 and
			// then asks for a number, any other label clears every flag and resets the label.
			if (btnSelectAll.getText().toString().equals("Select All")) {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).phone = 1;
					mList.get(i).push = 1;
					mList.get(i).email = 1;
				}
				btnSelectAll.setText("Deselect All");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// A null view is passed only together with fromSelectAll true, since the dialog
				// then works on mList instead of a checkbox.
				showPhoneNumberDialog(null, false, true);

			} else {
				for (int i = 0; i < mList.size(); i++) {
					mList.get(i).phone = 0;
					mList.get(i).push = 0;
					mList.get(i).email = 0;
				}
				btnSelectAll.setText("Select All");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Asks for a phone number before phone or push is enabled. With fromSelectAll, confirm sets
	 * every flag to 1 and cancel clears them all; otherwise view is the checkbox whose tag holds
	 * the entry, and isPhone picks whether phone or push is changed.
	 */
	private void showPhoneNumberDialog(final View view, final boolean isPhone, final boolean fromSelectAll) {
		// This local dialog is separate from the progress-dialog field, so dismissing it leaves
		// that field untouched.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.custom_dialog_add_phone, null);

		TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
		Button btnAdd = (Button) mView.findViewById(R.id.btnAdd);
		Button btnCancel = (Button) mView.findViewById(R.id.btnCancel);
		final EditText etPhone = (EditText) mView.findViewById(R.id.etPhone);
		etPhone.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		// A known number longer than five characters, other than the text "null", is prefilled and
		// the wording switches to confirming it.
		if (!str_phone.equals("null") && str_phone.length() > 5) {
			etPhone.setText(str_phone);
			btnAdd.setText("Confirm");
			tvTitle.setText("Update or Confirm your phone number for phone and/or text notifications.");
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (fromSelectAll) {
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).phone = 0;
						mList.get(i).push = 0;
						mList.get(i).email = 0;
					}
					btnSelectAll.setText("Select All");
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					((CheckBox) view).setChecked(false);

					if (isPhone) {
						((Notifications) view.getTag()).phone = 0;
					} else {
						((Notifications) view.getTag()).push = 0;
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				dialog.dismiss();
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a blank entry is rejected, and the dialog stays open; otherwise the text is
				// stored exactly as typed.
				if (etPhone.getText().toString().trim().length() < 1) {
					Toast.makeText(getActivity(), "Please enter phone number!", Toast.LENGTH_LONG).show();
				} else {
					str_phone = etPhone.getText().toString();

					if (fromSelectAll) {
						for (int i = 0; i < mList.size(); i++) {
							mList.get(i).phone = 1;
							mList.get(i).push = 1;
							mList.get(i).email = 1;
						}
						btnSelectAll.setText("Deselect All");
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					} else {
						((CheckBox) view).setChecked(true);

						if (isPhone) {
							((Notifications) view.getTag()).phone = 1;
						} else {
							((Notifications) view.getTag()).push = 1;
						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// hide virtual keyboard
				hideKeyboard();
			}
		});
		// Overrides the earlier setCancelable(true), so back or an outside tap cannot close the
		// dialog; the user must pick add or cancel, which keeps each checkbox and its flag in
		// step.
		dialog.setCancelable(false);
		dialog.setContentView(mView);
		dialog.show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_notification_setup;
	}
}
