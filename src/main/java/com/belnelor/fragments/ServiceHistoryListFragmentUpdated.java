/*
 * Shows the user's vehicles with a summary of their service history, fetched from a web service
 * when the views are set up, and sends taps to the record, new-record, edit-vehicle or add-vehicle
 * screens. The load, delete and share requests all share the single progress dialog field. Each of
 * their listeners dismisses it first, then returns early if the fragment is no longer attached. A
 * static selected-vehicle id lets other code make the next load open that vehicle's records
 * directly. Deleting a vehicle records the tapped row in Itemposition, so the delete listener can
 * drop that row once the server confirms.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.ServiceHistoryBoUpdated;
import com.belnelor.bo.Vehicle;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.ServicesHistoryParser;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.interfaces.Onupdate;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceHistoryListFragmentUpdated extends NapaBaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, Onupdate {
	Button btnAddcar;
	private ListView listServiceHistory;
	AdpaterServicesHistory adapter;
	View parent;
	ProgressDialog dialog;
	/**
	 * Row index of the vehicle whose delete button was last tapped. It is written in the row's
	 * delete handler and read in mListenerr after the server answers, so it only ever holds the
	 * latest tap.
	 */
	int Itemposition;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Kept so the private overload can look up child views after this method returns.
		this.parent = view;
		// make the parent view clickable
		this.parent.setClickable(true);
		// Calls the private no-argument overload, not this method again. That overload wires the
		// listeners and starts the first load.
		initViews();
	}

	private void initViews() {
		listServiceHistory = (ListView) parent.findViewById(R.id.lv_service_history);
		btnAddcar = (Button) parent.findViewById(R.id.btn_services_add_vehicle);
		btnAddcar.setOnClickListener(this);
		listServiceHistory.setOnItemClickListener(this);
		// The list is requested every time the views are initialised, so each time this screen is
		// shown it reflects the server's current data.
		loadServicesListData();
	}

	@Override
	public void onClick(View view) {
		// Only btnAddcar registers this fragment as its click listener, so any click here opens
		// the add-vehicle screen.
		AddVehicleFragment addVehicle = new AddVehicleFragment();

		getFragmentHelper().loadFragment(addVehicle, "", false);

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_service_history;
	}

	@Override
	public String getFragmentTag() {
		return "service-history";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only after a successful load has set the adapter, so the adapter is non-null
		// whenever an item can be tapped.
		ServiceHistoryBoUpdated boUpdated = adapter.getItem(position);
		Bundle extras = new Bundle();
		extras.putSerializable("servicehistoryobject", boUpdated);
		// A vehicle with at least one service record opens ServiceRecordFragment with its id. Any
		// other vehicle opens NewServiceRecordFragment and shows a toast. Both screens get the
		// whole item under "servicehistoryobject".
		if (boUpdated.serviceHistoryRecord != null && boUpdated.serviceHistoryRecord.size() > 0) {
			ServiceRecordFragment fragment = new ServiceRecordFragment();
			fragment.setData(boUpdated.vehicle_id);
			fragment.setArguments(extras);
			getFragmentHelper().loadFragment(fragment, "service", false);
		} else {
			NewServiceRecordFragment fragment = new NewServiceRecordFragment();
			fragment.setArguments(extras);
			getFragmentHelper().loadFragment(fragment, "service", false);
			Toast.makeText(getActivity(), "No Record Found",
					Toast.LENGTH_LONG).show();

		}
	}

	private void loadServicesListData() {
		// Shown before the request starts and dismissed by mListener when the result arrives.
		dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
		HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
				"https://www.vehicleapp.example/webservice/service_records/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new ServicesHistoryParser(), mListener);
		asyncTask.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the attachment check, so the progress dialog closes even if the
			// fragment has been detached in the meantime.
			dialog.dismiss();
			if (!isAdded())
				return;

			if (result.isSuccess()) {
				// The parser's data is treated as a list of ServiceHistoryBoUpdated. A null list
				// skips both the jump and the list display.
				@SuppressWarnings("unchecked")
				List<ServiceHistoryBoUpdated> list = (List<ServiceHistoryBoUpdated>) result
						.getData();
				if (list != null) {
					// A set vehicle_id_selected makes this load skip the list and open that
					// vehicle's records at once. The field is cleared, so the jump happens once. If
					// no vehicle matches, the list is shown.
					String selected = vehicle_id_selected;
					if (vehicle_id_selected != null) {
						for (int i = 0; i < list.size(); i++) {
							if (vehicle_id_selected.equals(list.get(i).vehicle_id)) {
								vehicle_id_selected = null;
								Bundle extras = new Bundle();
								extras.putSerializable("servicehistoryobject", list.get(i));
								ServiceRecordFragment fragment = new ServiceRecordFragment();
								fragment.setData(list.get(i).vehicle_id);
								fragment.setArguments(extras);
								getFragmentHelper().loadFragment(fragment, "service", false);
								break;
							}
						}
					}
					// The list is built when no selection was set, or when a selection was set but
					// no vehicle matched it. Example: with selected "7" and ids "3","7", the loop
					// matches at i=1 and nulls the field. Since selected is then non-null, the
					// adapter is left untouched and only the record screen opens.
					if (vehicle_id_selected != null || selected == null) {
						// Clears an unmatched selection so it cannot affect later loads.
						vehicle_id_selected = null;
						if (getActivity() != null) {
							adapter = new AdpaterServicesHistory(
									getActivity(), list);
							listServiceHistory.setAdapter(adapter);
						}
					}
				}
				if (getActivity() != null) {
					// Runs after every successful load, whether or not a list came back or a jump
					// happened.
					onLoadingComplete(12);
				}
			} else {
				// A failure whose message is "No results." (case ignored) also sends the user to
				// add a vehicle. Every failure then toasts the server's message.
				if (result.message.equalsIgnoreCase("No results.")) {
					AddVehicleFragment addVehicle = new AddVehicleFragment();
					getFragmentHelper().loadFragment(addVehicle, "", false);

				}
				Toast.makeText(getActivity(), result.message.toString(),
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
	};
	/**
	 * Static, so the value is shared by every instance and survives this fragment being recreated.
	 * mListener reads and clears it on the next successful load.
	 */
	public static String vehicle_id_selected;

	/**
	 * Holds the list it is given, not a copy, so remove() changes the list that was loaded.
	 */
	public class AdpaterServicesHistory extends BaseAdapter {
		Button addbutton;

		public void setAddbutton(Button addbutton) {
			this.addbutton = addbutton;
		}

		public Button GetAddbutton() {
			return addbutton;
		}

		private List<ServiceHistoryBoUpdated> list;
		private Context context;
		LayoutInflater inflater;
		ImageLoader loader;
		DisplayImageOptions options;

		public AdpaterServicesHistory(Context context,
				List<ServiceHistoryBoUpdated> list) {
			this.list = list;
			this.context = context;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader=ImageLoader.getInstance();
			// Images are cached on disk and in memory, and EXIF orientation is applied when they
			// are decoded.
			options=new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			return list.size();
		}


		/**
		 * Does not refresh the view itself. Callers must call notifyDataSetChanged afterwards, as
		 * mListenerr does.
		 */
		public void remove(int position) {
			list.remove(position);
		}

		@Override
		public ServiceHistoryBoUpdated getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored. Because of this, a
			// share button hidden for one vehicle never stays hidden on a reused row for another
			// vehicle.
			convertView = inflater.inflate(R.layout.row_services_history,
					null);
			final ServiceHistoryBoUpdated boUpdated = getItem(position);
			TextView tv_make_name = (TextView) convertView
					.findViewById(R.id.row_serviceshistory_car_make);
			TextView tv_nicname = (TextView) convertView
					.findViewById(R.id.row_serviceshistory_car_nicname);
			TextView tv_mileage = (TextView) convertView
					.findViewById(R.id.row_serviceshistory_car_mileage);
			Button selectService = (Button) convertView
					.findViewById(R.id.btn_adpater_myvehicle_select);
			Button delete = (Button) convertView
					.findViewById(R.id.btn_adpater_myvehicle_delete);
			Button share = (Button) convertView.findViewById(R.id.imgBtnShare);
			// Share is offered only for vehicles that have at least one service record.
			if (boUpdated.serviceHistoryRecord == null || boUpdated.serviceHistoryRecord.size() <= 0) {
				share.setVisibility(View.GONE);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.im_myvehicles);
			loader.displayImage(boUpdated.thumbnail, image, options);
			// The text fields are filled only when a nickname is present. Otherwise the row keeps
			// the layout's default text.
			if (boUpdated.nickname != null) {
				tv_make_name.setText(boUpdated.nickname);
				tv_nicname.setText(boUpdated.official_name);
				tv_mileage.setText("Mileage : " + boUpdated.mileage);
			}
			selectService.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the row's name, nickname, id, VIN and mileage into a Vehicle and
					// opens AddVehicleFragment with it under the tag "edit vehicle".
					Vehicle vehicle = new Vehicle();
					vehicle.makeModel = boUpdated.official_name;
					vehicle.nickName = boUpdated.nickname;
					vehicle.vehicle_id=boUpdated.vehicle_id;
					vehicle.vin = boUpdated.vin;
					vehicle.milage = boUpdated.mileage;
					AddVehicleFragment fragment = new AddVehicleFragment();
					fragment.setVehicleObject(vehicle, true);
					getFragmentHelper().loadFragment(fragment, "edit vehicle", false);
				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDialog(boUpdated.nickname, boUpdated.vehicle_id);
					// builder.show() does not block, so the position is recorded as soon as the
					// dialog appears, before the user answers.
					Itemposition = position;
				}
			});
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareDialog(boUpdated.vehicle_id);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onupdate(String key) {

	}

	/**
	 * Asks for confirmation before deleting. Yes starts the server request and updates the cached
	 * user data; No only closes the dialog.
	 */
	public void ShowDialog(final String name, final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Are You Sure To Delete " + name + " ? ");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Starts the remove request, whose result is handled by mListenerr.
				removeVehicle(id);
				// The cached user's vehicle with this id is removed as soon as Yes is pressed,
				// before the server answers.
				UserManager.getInstance(getActivity()).deleteCachedCar(id);

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	AsyncTaskListener mListenerr = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded())
				return;
			// On success the row at Itemposition is removed and the list redrawn. Example: with
			// one vehicle left, deleting it leaves size 0 and opens the add-vehicle screen.
			if (result.isSuccess()) {
				adapter.remove(Itemposition);
				adapter.notifyDataSetChanged();
				// The private list field can be read here because the adapter is an inner class of
				// this fragment.
				if (adapter.list.size() == 0) {
					AddVehicleFragment addVehicleFragment = new AddVehicleFragment();
					getFragmentHelper().loadFragment(addVehicleFragment, "fragmt",
							true);
				}
			} else {
				// On failure the list is left as it is and the server's message is shown in an
				// alert.
				UtilsMethods
						.showAlertDialog(getActivity(), result.message)
						.show();
			}
		}
	};

	/**
	 * Sends the vehicle id as the "vehicle_id" parameter. The progress dialog is dismissed by
	 * mListenerr.
	 */
	private void removeVehicle(String id) {
		dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
		HttpsAsyncTask removeAsynctask = new HttpsAsyncTask(getActivity(),
				"https://www.vehicleapp.example/webservice/user/remove_vehicle/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(),
				mListenerr);
		removeAsynctask.addParam("vehicle_id", id);
		removeAsynctask.execute();
	}

	AsyncTaskListener mSubmitEmailsListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult taskResult) {
			dialog.dismiss();
			if (!isAdded()) return;
			if (taskResult.isSuccess()) {
				Toast.makeText(getActivity(), "Your request has been submitted to server!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), taskResult.message, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Builds a borderless, cancellable dialog with two email fields that asks the server to send
	 * the vehicle's service history to those addresses.
	 */
	private void showShareDialog(final String vehicleId) {
		final Dialog mDialog = new Dialog(getActivity());
		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dialog_share_car_history, null);
		final EditText etEmailOne = (EditText) v.findViewById(R.id.etEmailOne);
		final EditText etEmailTwo = (EditText) v.findViewById(R.id.etEmailTwo);
		((Button) v.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		Button send = (Button) v.findViewById(R.id.btnSend);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one field must have non-blank text. If only one field is filled, its
				// text is sent alone; if both are, they are joined with a comma, so "A" and "B"
				// become "A,B". Trimming is used only for these checks, and the text is sent
				// untrimmed.
				if (etEmailOne.getText().toString().trim().length() == 0
						&& etEmailTwo.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "Please enter an email address!", Toast.LENGTH_LONG).show();
				} else {
					String emails;
					if (etEmailOne.getText().toString().trim().length() == 0 && etEmailTwo.getText().toString().trim().length() > 0) {
						emails = etEmailTwo.getText().toString();
					} else if (etEmailOne.getText().toString().trim().length() > 0 && etEmailTwo.getText().toString().trim().length() == 0) {
						emails = etEmailOne.getText().toString();
					} else {
						emails = etEmailOne.getText().toString() + "," + etEmailTwo.getText().toString();
					}
					dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
					HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
							"https://www.vehicleapp.example/webservice/service_records/send_pdf/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
							new UpdateStoreParser(), mSubmitEmailsListener);
					asyncTask.addParam("email", emails);
					asyncTask.addParam("vehicle_id", vehicleId);
					// The email dialog closes before the request starts. The progress dialog stays
					// open until mSubmitEmailsListener dismisses it.
					mDialog.dismiss();
					asyncTask.execute();
				}
			}
		});
		mDialog.setContentView(v);
		mDialog.show();
	}

}
