/*
 * Shows the signed-in user's vehicles in a list and routes each row to the next screen based on
 * the origin code passed in the fragment arguments. initViews reads the user's vehicles from
 * UserManager and builds AdpaterVehicleList over them; with no vehicles it opens
 * AddVehicleFragment instead. The row adapter and the fragment share ORIGIN, which decides where
 * the select button and a row click lead. Deleting takes a confirmation dialog, then a remote
 * call, and only on success does mListener drop the row at the position the delete button recorded
 * in Itemposition. BaseparserMilage turns a mileage response into a list of strings for the
 * selection dialog.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.Vehicle;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.BaseParser;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleListFragment extends NapaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 1 for from vehicle setup ,2 for from make appointment and 3 for from
	// maintenance
	public int ORIGIN = 0;
	/**
	 * The origin codes chain from one another, so FROM_VEHICLE_SETUP is 1, FROM_MAKEAPOINTMENT is
	 * 2 and FROM_MAINTANCE is 3; the default ORIGIN of 0 matches none of them, so without
	 * arguments neither row clicks nor select buttons do anything.
	 */
	public static int FROM_VEHICLE_SETUP = 1;
	public static int FROM_MAKEAPOINTMENT = FROM_VEHICLE_SETUP + 1;
	public static int FROM_MAINTANCE = FROM_MAKEAPOINTMENT + 1;
	public AdpaterVehicleList adapr;
	ListView lvMyVehicleList;
	Button btnAdd;
	ProgressDialog dialog;
	String vehicleId;
	View parent;

	@Override
	public int getLayoutId() {

		return R.layout.fragment_add_vehicle_list;
	}

	/**
	 * Any exception thrown while setting up views is only logged, so a failure leaves the screen
	 * partly built instead of crashing it.
	 */
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		try {
			initViews();
		} catch (Exception e) {
			Log.d("add vehicle ", e.toString());
		}

	}
	
	@Override
	public String getFragmentTag() {
		
		// Only the maintenance origin gets its own tag; every other origin, including the default
		// 0, falls back to the base class tag.
		if(ORIGIN==FROM_MAINTANCE)
			return "recommended-maintenance";
		else
			return super.getFragmentTag();
	}
	
	public void initViews() {
		lvMyVehicleList = (ListView) parent.findViewById(R.id.listView_my_vehicles);
		btnAdd = (Button) parent.findViewById(R.id.add_new_vehicle_tolist);

		// The adapter keeps this same list object, not a copy, so later removals in the adapter
		// change this list too.
		ArrayList<Vehicle> list = UserManager.getInstance(getActivity()).getUser().vehicles;

		btnAdd.setOnClickListener(this);

		lvMyVehicleList.setOnItemClickListener(this);
		// A null or empty vehicle list skips the adapter entirely and opens the add-vehicle
		// screen, so adapr stays null in that case.
		if (list == null || list.size() == 0) {
			AddVehicleFragment fragment = new AddVehicleFragment();
			getFragmentHelper().loadFragment(fragment, "fragmt", true);
		} else {
			adapr = new AdpaterVehicleList(getActivity(), list);
			lvMyVehicleList.setAdapter(adapr);
		}
		// ORIGIN is read after the listeners are attached, but they read it only when clicked, so
		// the value set here is the one they use.
		Bundle args = getArguments();
		if (args != null) {
			ORIGIN = args.getInt("origin");
			if (ORIGIN == FROM_MAKEAPOINTMENT) {
				onLoadingComplete(3);
			} else if (ORIGIN == FROM_VEHICLE_SETUP) {
				onLoadingComplete(14);
			}else if(ORIGIN==FROM_MAINTANCE){
				onLoadingComplete(11);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The add button always opens a blank add-vehicle screen, whatever the origin.
		AddVehicleFragment fragment = new AddVehicleFragment();
		getFragmentHelper().loadFragment(fragment, "fragment", false);
	}

	/**
	 * Row adapter over the vehicle list; each row shows a thumbnail, nickname, make and model, and
	 * mileage, with delete and select buttons wired per row.
	 */
	public class AdpaterVehicleList extends BaseAdapter {
		private ArrayList<Vehicle> list;
		Button addbutton;
		private Context context;
		LayoutInflater inflater;
		ImageLoader loader;
		DisplayImageOptions options;

		public AdpaterVehicleList(Context context, ArrayList<Vehicle> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = ImageLoader.getInstance();
			// Thumbnails are cached both in memory and on disk, and EXIF data is honoured, so a
			// rotated photo is drawn upright.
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

		/**
		 * Removes by index from the shared list; the caller must call notifyDataSetChanged
		 * afterwards so the ListView redraws.
		 */
		public void remove(int Position) {
			list.remove(Position);
		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {

			// Rows are recycled, so views are inflated only when the ListView has none to reuse.
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.adapter_my_vehicle_list, null);
			}

			final Vehicle vehicle = getItem(position);

			TextView tvmake = (TextView) convertview.findViewById(R.id.row_myvehicles_car_make);
			TextView tvnicname = (TextView) convertview.findViewById(R.id.row_myvehicles_car_nicname);
			TextView tvmilage = (TextView) convertview.findViewById(R.id.row_myvehicles_car_mileage);
			Button delete = (Button) convertview.findViewById(R.id.btn_adpater_myvehicle_delete);
			Button select = (Button) convertview.findViewById(R.id.btn_adpater_myvehicle_select);
			ImageView imthumb = (ImageView) convertview.findViewById(R.id.im_myvehicles);

			// Loads the image on every bind, so a recycled row gets the current vehicle's
			// thumbnail rather than the previous one.
			loader.displayImage(vehicle.thumbnailUrl, imthumb, options);

			// The three texts are set for every row, so a reused row never keeps the texts it had
			// before.
			if (vehicle.nickName != null) {
				tvmake.setText(vehicle.nickName);
				tvnicname.setText(vehicle.makeModel);
				tvmilage.setText("Mileage : " + vehicle.milage);
			} else {
				tvmake.setText("");
				tvnicname.setText(vehicle.makeModel);
				tvmilage.setText("Mileage : " + vehicle.milage);
			}

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is stored when the delete button is tapped, before the user
					// confirms, and mListener reads it after the server call succeeds.
					ShowDialog(vehicle.nickName, vehicle.vehicle_id);
					Itemposition = position;
				}
			});
			select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In vehicle setup and maintenance, select opens the vehicle for editing with
					// the flag true, unlike a plain row click, which passes false; in
					// make-appointment it hands the vehicle's nickname, make and model, mileage
					// and id to the service-selection screen.
					if (ORIGIN == FROM_VEHICLE_SETUP) {
						AddVehicleFragment fragment = new AddVehicleFragment();
						fragment.setVehicleObject(vehicle, true);
						getFragmentHelper().loadFragment(fragment, "edit vehicle", false);
					} else if (ORIGIN == FROM_MAKEAPOINTMENT) {
						Bundle args = new Bundle();
						args.putString("nicname", vehicle.nickName);
						args.putString("makemodel", vehicle.makeModel);
						args.putString("mileage", vehicle.milage);
						args.putString("id", vehicle.vehicle_id);
						
						MakeAppointmentSelectServicesV2 fragment = new MakeAppointmentSelectServicesV2();
						fragment.setArguments(args);
						getFragmentHelper().loadFragment(fragment, "new service", false);
						
						Toast.makeText(getActivity(), vehicle.milage.toString(), Toast.LENGTH_SHORT).show();;
					}else if(ORIGIN==FROM_MAINTANCE){
						AddVehicleFragment fragment = new AddVehicleFragment();
						fragment.setVehicleObject(vehicle, true);
						getFragmentHelper().loadFragment(fragment, "edit vehicle", false);
					}
				}
			});
			return convertview;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Works only once the adapter is set, since the cast relies on getItem returning a
		// Vehicle.
		Vehicle vehicle = (Vehicle) parent.getItemAtPosition(position);

		// A row click acts only for vehicle setup and maintenance; in make-appointment it does
		// nothing, so only the select button moves on.
		if (ORIGIN == FROM_VEHICLE_SETUP) {
			AddVehicleFragment fragment = new AddVehicleFragment();
			fragment.setVehicleObject(vehicle, false);
			getFragmentHelper().loadFragment(fragment, "edit vehicle", false);
		} else if(ORIGIN==FROM_MAINTANCE){
			Bundle args = new Bundle();
			args.putString("id", vehicle.vehicle_id);
			args.putString("miles", vehicle.milage);
			args.putString("thumbnail", vehicle.thumbnailUrl);
			RequiredMiantenenceFragment fragment=new RequiredMiantenenceFragment();
			fragment.setArguments(args);
			getFragmentHelper().loadFragment(fragment, "yahoo", false);
		}

	}

	/**
	 * Index of the row awaiting deletion, shared between the delete button and mListener.
	 */
	int Itemposition;

	/**
	 * Asks for confirmation before deleting; the nickname argument is not used in the message, and
	 * "No" just closes the dialog.
	 */
	public void ShowDialog(final String nickName, final String id) {

		android.app.AlertDialog.Builder dailog = new AlertDialog.Builder(getActivity());
		dailog.setMessage("If you delete this vehicle, you will delete all information related to it including vehicle details, appointment requests, and service records. Are you sure you want to delete the vehicle?");
		// "Yes" only starts the remote removal; the row stays in the list until mListener hears
		// that the call succeeded.
		dailog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				removeVehicle(id);

			}
		});
		dailog.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		dailog.show();

	}

	/**
	 * Lists the mileage choices; picking one opens the maintenance screen with the chosen mileage
	 * string and the stored vehicle id.
	 */
	public void ShowDialog(final String[] mStringArray) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Make your selection");
		builder.setItems(mStringArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				Bundle args = new Bundle();
				args.putString("id", vehicleId);
				args.putString("miles", mStringArray[item]);

				RequiredMiantenenceFragment fragment = new RequiredMiantenenceFragment();
				fragment.setArguments(args);
				getFragmentHelper().loadFragment(fragment, "yahoo", false);
			}

		});
		android.app.AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * The progress dialog is stored in the shared field so mListener can dismiss it when the call
	 * completes.
	 */
	private void removeVehicle(String id) {
		dialog = ProgressDialog.show(getActivity(), null, "Please wait...");

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.vehicle-service.example/webservice/user/remove_vehicle/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mListener);
		task.addParam("vehicle_id", id);
		task.execute();
	}

	private void loadVehicleMialage(String id) {
		dialog = ProgressDialog.show(getActivity(), null, "Please wait loading mileage...");

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.vehicle-service.example/webservice/vehicle_maintenance/available_mileage/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new BaseparserMilage(), mListenerMilage);
		task.addParam("vehicle_id", id);
		task.execute();
	}

	AsyncTaskListener mListenerMilage = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismisses the shared progress dialog before checking the result, so it closes on
			// failure as well as success.
			dialog.dismiss();
			if (result.isSuccess()) {
				ArrayList<String> list = (ArrayList<String>) result.getData();
				// toArray fills a pre-sized array, giving one entry per mileage value returned by
				// the parser, in the same order.
				String[] mStringArray = new String[list.size()];
				mStringArray = list.toArray(mStringArray);

				ShowDialog(mStringArray);
				
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}

		}
	};

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {

				// Removes the row at the index the delete button recorded, then refreshes the
				// view.
				adapr.remove(Itemposition);
				adapr.notifyDataSetChanged();

				// Deleting the last vehicle leaves the list empty, so the user is sent to add a
				// vehicle just as on first load.
				if (adapr.list.size() == 0) {
					AddVehicleFragment fragment = new AddVehicleFragment();
					getFragmentHelper().loadFragment(fragment, "fragmt", true);
				}

			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Toast.makeText(getActivity(), "received", Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Parses a mileage response: a zero error code gives a list of strings from the contents
	 * array, anything else gives the server message.
	 */
	class BaseparserMilage implements BaseParser {
        
		@Override
		public TaskResult parse(String jsonStr) {
            TaskResult taskResult = new TaskResult();
            JSONObject json_node;
			try {
				json_node = new JSONObject(jsonStr);
				// A response with no error_code is read as 1, so it takes the error branch instead
				// of counting as success.
				int error = json_node.optInt("error_code", 1);
                if (error == 0) {
                   // Success is marked with code 2, while the error branch uses 1.
                   int resCode = 2;
                   ArrayList<String> listData=new ArrayList<String>();
                   
                   JSONArray contArray = json_node.getJSONArray("contents");
                   for(int i=0;i<contArray.length();i++){
                	   
                	   String value=contArray.getString(i);
                	   listData.add(value);
                   }
                   
                 
                   taskResult.code = resCode;
                   taskResult.setData(listData);
                } else {
                    // Falls back to "Error" when the server sends no error_message.
                    String message = json_node.optString("error_message", "Error");
                    taskResult.code = 1;
                    taskResult.message = message;
                }
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON only sets a message here, so the code and data keep whatever
				// TaskResult held when it was created.
				taskResult.message = "Data format error!";
			}
            
            return taskResult;
	}
	}

}
