/*
 * Starts the appointment flow: it first asks whether to call the store or schedule in the app,
 * then lists the signed-in user's vehicles. Tapping a vehicle packs its details into a bundle and
 * opens the service-selection screen, forwarding any rebate notes and preselected services given
 * earlier through the two setters. With no user or no vehicles it shows an alert and loads the
 * add-vehicle screen instead. A separate button offers to open the phone's calendar at the current
 * time.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.bo.Vehicle;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class MakeAppointmentFragment extends NapaBaseFragment implements AdapterView.OnItemClickListener {

	AdpaterVehicleList adapr;
	ListView lvMyVehicleList;
	String strRebateNotes;
	ArrayList<AvailableServicesBo> mSelectedAvailableServices;
	View parent;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		// The call-or-app dialog is shown before the list is built, so it appears whichever branch
		// follows, the add-vehicle redirect included.
		showCallPopup();
		initViews();
	}
	
	public void initViews() {
          lvMyVehicleList = (ListView) parent.findViewById(R.id.listView_makeappoint_list);
		ArrayList<Vehicle> list = null;

		// With no signed-in user the list stays null and takes the same branch as an empty vehicle
		// list.
		if (UserManager.getInstance(getActivity()).getUser() != null) {
			list = UserManager.getInstance(getActivity()).getUser().vehicles;
		}
		lvMyVehicleList.setOnItemClickListener(this);
		if (list != null && list.size() != 0) {
			// The adapter holds the user's own vehicles list, not a copy, so its remove changes
			// that list.
			adapr = new AdpaterVehicleList(getActivity(), list);
			lvMyVehicleList.setAdapter(adapr);
		} else {
			UtilsMethods.showAlertDialog(getActivity(), "There is no vehicle .Please Add Vehicle first before making appointment.").show();
			AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
			getFragmentHelper().loadFragment(addVehicleFragment, "fragmt", false);
		}
		onLoadingComplete(3);
		parent.findViewById(R.id.btnAddAppointment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCalendarPopup();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// adapr is created only when vehicles exist, which is the only case where rows can be
		// tapped.
		Vehicle v = adapr.getItem(pos);
		Bundle bundle = new Bundle();
		// These keys are the ones the confirmation screen later reads for its header and the
		// request.
		bundle.putString("nicname", v.nickName);
		bundle.putString("makemodel", v.makeModel);
		bundle.putString("mileage", v.milage);
		bundle.putString("thumbnail", v.thumbnailUrl);
		bundle.putString("id", v.vehicle_id);

		MakeAppointmentSelectServicesV2 fteServices = new MakeAppointmentSelectServicesV2();
		// Notes are set only when present; the services list is passed as is, null included.
		if (strRebateNotes != null)
			fteServices.setNotesFromRebates(strRebateNotes);
		fteServices.setSelectedAvailableServicesList(mSelectedAvailableServices);
		fteServices.setArguments(bundle);
		getFragmentHelper().loadFragment(fteServices, "new service", true);
	}

	private void showCalendarPopup() {
		AlertDialog.Builder builderDone = UtilsMethods
				.showAlertDialog(
						getActivity(),
						"Once your AutoCenter has confirmed your exact appointment day and time would you like to add this to your phone internal calendar?");

		builderDone.setPositiveButton("Yes: Open Phone Calendar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears the shared HomeActivity.reLoadUserInfo flag before handing control to the
				// calendar app; the Call button does the same.
				HomeActivity.reLoadUserInfo = false;

				Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
				builder.appendPath("time");
				// Builds a CalendarContract "time/<millis>" URI so the calendar opens at the
				// current moment; no event is created.
				ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
				startActivity(intent);
			}
		});
		builderDone.setNegativeButton(getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builderDone.show();
	}

	private void showCallPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getString(R.string.app_name));
		builder.setMessage("Would you like to schedule your appointment with the app or call now?");

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("Call", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				HomeActivity.reLoadUserInfo = false;
				// With no signed-in user, Call only closes the dialog, since there is no store
				// phone to dial.
				if (UserManager.getInstance(getActivity()).getUser() == null)
					return;
				// Dialing is offered only when Constants.DEVICE_ID is set; otherwise an alert says
				// the device can't do it.
				if (Constants.DEVICE_ID != null) {
					// ACTION_VIEW with a tel: URI opens the dialer with the store's main number
					// filled in rather than placing the call.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
							+ UserManager.getInstance(getActivity()).getUser().userStore.main_phone));
					startActivity(intent);
				} else {
					UtilsMethods.showAlertDialog(getActivity(), "Your device does not support this function.").show();
				}
			}
		});
		// Choosing the app just closes the dialog and leaves the vehicle list in place.
		builder.setNegativeButton("Schedule With App", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = builder.create();
		// Back also dismisses the dialog, with the same effect as Schedule With App.
		alert.setCancelable(true);
		alert.show();
	}

	/**
	 * Must be called before a vehicle is tapped; the value is read only in onItemClick.
	 */
	public void setSelectedAvailableServices(ArrayList<AvailableServicesBo> mSelectedAvailableServices) {
		this.mSelectedAvailableServices = mSelectedAvailableServices;
	}

	public void setNotesFromRebates(String strRebateNotes) {
		this.strRebateNotes = strRebateNotes;
	}

	/**
	 * Lists vehicles for selection only, so each row's delete and select buttons are hidden.
	 */
	public class AdpaterVehicleList extends BaseAdapter {

		private ArrayList<Vehicle> list;
		private Context context;
		LayoutInflater inflater;
		ImageLoader loader;
		DisplayImageOptions options;
		Button addbutton;

		public AdpaterVehicleList(Context context, ArrayList<Vehicle> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = ImageLoader.getInstance();

			options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Vehicle getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void remove(int index) {
			list.remove(index);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup group) {
			View row = convertView;
			// Rows are reused through convertView, so every view in a row is set again below, not
			// only on first inflation.
			if (row == null) {
				row = inflater.inflate(R.layout.adapter_my_vehicle_list, null);
			}

			Vehicle v = getItem(position);

			TextView tvMake = (TextView) row.findViewById(R.id.row_myvehicles_car_make);
			TextView tvNickName = (TextView) row.findViewById(R.id.row_myvehicles_car_nicname);
			TextView tvMilage = (TextView) row.findViewById(R.id.row_myvehicles_car_mileage);
			Button btnDelete = (Button) row.findViewById(R.id.btn_adpater_myvehicle_delete);
			Button btnSelect = (Button) row.findViewById(R.id.btn_adpater_myvehicle_select);

			btnSelect.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);

			ImageView im = (ImageView) row.findViewById(R.id.im_myvehicles);
			// The thumbnail is loaded for every row, with or without a nickname.
			loader.displayImage(v.thumbnailUrl, im, options);

			// The texts are filled only when the vehicle has a nickname; otherwise they are cleared.
			if (v.nickName != null) {
				tvMake.setText(v.nickName);
				tvNickName.setText(v.makeModel);
				tvMilage.setText("Mileage : " + v.milage);
			} else {
				tvMake.setText("");
				tvNickName.setText("");
				tvMilage.setText("");
			}
			return row;
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_make_appointment;
	}
	
	@Override
	public String getFragmentTag() {
		return "schedule-appointment";
	}
}
