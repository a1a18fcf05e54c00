/*
 * Fetches a vehicle's recommended maintenance from a web service and shows it as an expandable
 * list grouped by mileage, with floating group headers, plus a button to go on to booking.
 * initViews sets up the image loader, then initviews reads the "miles", "thumbnail" and "id"
 * arguments, starts loadMaintenance and wires the schedule button. mListener receives the reply,
 * builds the adapter, expands the groups, selects the group matching the server's jump value and
 * fills the header texts. The schedule button passes that adapter's selected services on, so it
 * relies on state the reply sets.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belnelor.adapters.RequiredMainteneceListAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AboutUs;
import com.belnelor.bo.MainteneceBo;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.MaintenenceParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RequiredMiantenenceFragment extends NapaBaseFragment {

	View parent;
	LayoutInflater inflater;
	Bundle bundle;
	TextView tv_Name, tv_Make, tv_Milage, tv_Milage_Header;
	RequiredMainteneceListAdapter adapter;
	FloatingGroupExpandableListView lvMaintenance;
	WebView mWebView;
	ProgressDialog dialog;
	StringBuilder builderServices, builderServicesIds;

	ImageLoader loader;
	DisplayImageOptions options;
	/**
	 * Holds the "miles" argument, used only to build the checklist title.
	 */
	String milaeage;

	AboutUs aboutUs;
	Button btnscheduleAppoint;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);

		this.parent = parent;
		loader = ImageLoader.getInstance();
		// Thumbnails are cached in memory and on disk, and EXIF data is honoured so photos keep
		// their orientation.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory()
				.considerExifParams(true)
				.build();
		// Must run after loader and options are set, because initviews displays the thumbnail with
		// them.
		initviews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_get_required_maintenance;
	}

	private void initviews() {

		tv_Name = (TextView) parent
				.findViewById(R.id.maintenance_select_car_name);
		tv_Milage = (TextView) parent.findViewById(R.id.tv_mileage_checklist);
		tv_Make = (TextView) parent
				.findViewById(R.id.maintenance_select_car_make_model);
		tv_Milage_Header = (TextView) parent
				.findViewById(R.id.services_select_car_description);
		btnscheduleAppoint = (Button) parent.findViewById(R.id.btn_maintenence_schedule);

		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		inflater =  (LayoutInflater)getActivity().getSystemService("layout_inflater");

		lvMaintenance = (FloatingGroupExpandableListView) parent
				.findViewById(R.id.lv_maintenece);

		bundle = getArguments();
		// For miles "30000" the title reads "30000 MILES MAINTENANCE CHECK LIST".
		milaeage = bundle.getString("miles");
		tv_Milage.setText(milaeage+" MILES MAINTENANCE CHECK LIST");
		

		ImageView view = (ImageView) parent.findViewById(R.id.im_myvehicles);;
		// With no thumbnail argument the image view keeps whatever the layout gives it.
		if(bundle.getString("thumbnail") != null)
			loader.displayImage(bundle.getString("thumbnail"), view, options);

		loadMaintenance();

		//handling call for set appointment
		btnscheduleAppoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only registered users go on to pick services. Others with a shop get the
				// call-the-store dialog; a user with no shop is asked to choose one.
				if(UserManager.getInstance(getActivity()).getUser().userStore.isRegistered) {
					Bundle bundle = new Bundle();
					adapter.getselectedServices();
					// Points are awarded under the same key that getFragmentTag returns.
					getFragmentHelper().awardPoints("recommended-maintenance");
					bundle.putString("nicname", tv_Name.getText().toString());
					bundle.putString("makemodel", tv_Make.getText().toString());
					bundle.putString("id", RequiredMiantenenceFragment.this.bundle.getString("id"));
					bundle.putString("thumbnail",RequiredMiantenenceFragment.this.bundle.getString("thumbnail"));
					// Passes the header text as built by the reply, e.g. "Mileage: 42000", not the
					// bare number.
					bundle.putString("mileage", tv_Milage_Header.getText().toString());
					MakeAppointmentSelectServicesV2  selectservicesFragment = new MakeAppointmentSelectServicesV2();
					selectservicesFragment.setArguments(bundle);
					// The next fragment receives the services chosen in this checklist.
					selectservicesFragment.setSelectedServicesList(adapter.getselectedServices());
					getFragmentHelper().loadFragment(selectservicesFragment, "start",true);

				} else if (((HomeActivity) getActivity()).validateSession()) {
					makeCall();
				}
			}
		});

		lvMaintenance.setOnScrollFloatingGroupListener(new FloatingGroupExpandableListView.OnScrollFloatingGroupListener() {

			@Override
			public void onScrollFloatingGroupListener(View child, int scrollY) {
				float scrollProgress = -scrollY / (float) child.getHeight();

				float minRed = 162;
				float minGreen = 201;
				float minBlue = 85;

				float maxRed = 255;
				float maxGreen = 255;
				float maxBlue = 255;

				int color = Color.argb(255, (int) (maxRed - (1 - scrollProgress)
						* (maxRed - minRed)), (int) (maxGreen - (1 - scrollProgress)
								* (maxGreen - minGreen)), (int) (maxBlue - (1 - scrollProgress)
										* (maxBlue - minBlue)));

				int alpha = (int) ((1 - scrollProgress) * 255);

				Color.argb(255, alpha, alpha, alpha);
			}

		});

	}

	/**
	 * Sends vehicle_id to the maintenance endpoint with restricted OAuth; nothing is fetched when
	 * there are no arguments.
	 */
	private void loadMaintenance() {
		if(bundle != null) {
			String id = bundle.getString("id");
			// The progress dialog stays up until mListener dismisses it.
			dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
			HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/vehicle_maintenance/get_all/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new MaintenenceParser(),mListener);
			task.addParam("vehicle_id", id);
			task.execute();
		}
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(result.isSuccess()) {
				final MainteneceBo servicerequest = (MainteneceBo) result.getData();
				adapter = new RequiredMainteneceListAdapter(getActivity(), servicerequest.Mileages, lvMaintenance);
				// The floating-group list takes its adapter wrapped in
				// WrapperExpandableListAdapter, and the group count is read from that wrapper.
				WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);

				lvMaintenance.setAdapter(wrapperAdapter);
				// Every group is expanded. Each group whose mileage digits equal jumpValue is
				// selected, so if several match, the last one wins.
				for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
					// Every non-digit is stripped, so "30,000 Miles" becomes "30000". A display
					// text with no digits gives 0.
					String mileValue = servicerequest.Mileages.get(i).miles_display_txt.replaceAll("[\\D]", "");
					int mileIntValue = convertStringToInteger(mileValue);					
					// Comparing through String.valueOf drops leading zeros, so "030000" becomes
					// 30000, then "30000", and still matches a jumpValue of "30000".
					if(servicerequest.jumpValue.equalsIgnoreCase(String.valueOf(mileIntValue))) {
						lvMaintenance.setSelectedGroup(i);
					}
					lvMaintenance.expandGroup(i);
				}
				
				if(servicerequest != null) {
					tv_Name.setText(servicerequest.nickname);
					tv_Make.setText(servicerequest.make_model);
					tv_Milage_Header.setText("Mileage: "+servicerequest.milage);
					// An empty mileage list gets an alert whose Ok button only closes it, and the
					// schedule button is hidden because there is nothing to book.
					if(servicerequest.Mileages != null && servicerequest.Mileages.size() > 0) {
					} else {
						UtilsMethods.showAlertDialog(getActivity(), "Recommended maintenance for this vehicle is not available.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
						btnscheduleAppoint.setVisibility(View.INVISIBLE);
					}
				}

			} else {
				// On failure the server's message is shown and booking is hidden.
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
				btnscheduleAppoint.setVisibility(View.INVISIBLE);
				
			}

		}
	};

	/**
	 * Returns 0 for any string Integer.parseInt rejects, including text beyond the int range such
	 * as "99999999999".
	 */
	public int convertStringToInteger(String str) {
		int number = 0;
		try {
			number = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return number;
	}



	/**
	 * Shows the user's store name and formatted main phone number. "Yes" clears
	 * HomeActivity.reLoadUserInfo and opens the dialer with a tel: URI built from the unformatted
	 * number.
	 */
	private void makeCall() {
		final UserStore userstore = UserManager.getInstance(getActivity()).getUser().userStore;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.app_name));
		String number = userstore.main_phone;
		String formated_num = PhoneNumberUtils.formatNumber(number);
		builder.setMessage("Please call to schedule an appointment, " + userstore.storeName + " at " + formated_num);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HomeActivity.reLoadUserInfo = false;
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:"+userstore.main_phone));

				startActivity(callIntent);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alrtDialog = builder.create();
		// Back or a tap outside closes the dialog with no action, the same as "No".
		alrtDialog.setCancelable(true);
		alrtDialog.show();
	}

	@Override
	public String getFragmentTag() {
		return "recommended-maintenance";
	}

}
