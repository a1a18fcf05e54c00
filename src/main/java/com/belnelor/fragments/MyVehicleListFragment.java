package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.bo.MyVehicle;
import com.belnelor.bo.VehicleRecommendedServices;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.MyVehicleParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Lists the signed-in user's vehicles with their maintenance reminders, as the server keeps them.
 * A row opens the vehicle for editing; the add button, or an empty list, opens the add screen.
 */
public class MyVehicleListFragment extends NapaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	ListView lvMyVehicleList;
	Button btnAdd;
	ProgressDialog dialog;
	View parent;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_add_vehicle_list;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		lvMyVehicleList = (ListView) parent.findViewById(R.id.listView_my_vehicles);
		btnAdd = (Button) parent.findViewById(R.id.add_new_vehicle_tolist);

		btnAdd.setOnClickListener(this);
		lvMyVehicleList.setOnItemClickListener(this);
		// The view is rebuilt on every return from the add/edit screen, so the list is fetched
		// again then.
		loadMyVehicles();
	}

	private void loadMyVehicles() {
		dialog = ProgressDialog.show(getActivity(), null, "Please wait...");

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.vehicle-care.example/webservice/vehicle_maintenance/my_vehicles/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new MyVehicleParser(), mListener);
		task.execute();
	}

	/**
	 * Handles the my-vehicles response, the ArrayList<MyVehicle> built by MyVehicleParser.
	 */
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				ArrayList<MyVehicle> list = (ArrayList<MyVehicle>) result.getData();
				// With no vehicles, the add-vehicle screen is loaded instead, as AddVehicleListFragment
				// does.
				if (list.size() == 0) {
					MyVehicleAddFragment fragment = new MyVehicleAddFragment();
					getFragmentHelper().loadFragment(fragment, "fragmt", true);
				} else {
					lvMyVehicleList.setAdapter(new AdapterMyVehicleList(getActivity(), list));
					onLoadingComplete(14);
				}
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};

	/**
	 * Registered only on btnAdd, so any click here means adding a new vehicle.
	 */
	@Override
	public void onClick(View v) {
		MyVehicleAddFragment fragment = new MyVehicleAddFragment();
		getFragmentHelper().loadFragment(fragment, "fragment", false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyVehicle vehicle = (MyVehicle) parent.getItemAtPosition(position);

		MyVehicleAddFragment fragment = new MyVehicleAddFragment();
		fragment.setVehicleObject(vehicle, true);
		getFragmentHelper().loadFragment(fragment, "edit vehicle", false);
	}

	public class AdapterMyVehicleList extends BaseAdapter {
		private ArrayList<MyVehicle> list;
		LayoutInflater inflater;
		ImageLoader loader;
		DisplayImageOptions options;

		public AdapterMyVehicleList(Context context, ArrayList<MyVehicle> list) {
			this.list = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MyVehicle getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.adapter_my_vehicle_row, null);
			}

			MyVehicle vehicle = getItem(position);

			TextView tvnicname = (TextView) convertview.findViewById(R.id.row_myvehicles_car_nicname);
			TextView tvmake = (TextView) convertview.findViewById(R.id.row_myvehicles_car_make);
			TextView tvmilage = (TextView) convertview.findViewById(R.id.row_myvehicles_car_mileage);
			ImageView imthumb = (ImageView) convertview.findViewById(R.id.im_myvehicles);
			TextView tvservices = (TextView) convertview.findViewById(R.id.row_myvehicles_recommended_services);

			tvnicname.setText(vehicle.nickname);
			tvmake.setText(vehicle.name);
			tvmilage.setText("Mileage : " + vehicle.mileage);
			// The services due, one a line as the server sends them; none leaves the line hidden.
			StringBuilder services = new StringBuilder();
			for (VehicleRecommendedServices service : vehicle.recommendedServicesList) {
				services.append(services.length() > 0 ? "\n" : "").append(service.component)
						.append(" (").append(service.mileage_interval).append(" miles)");
			}
			tvservices.setText(services);
			tvservices.setVisibility(services.length() > 0 ? View.VISIBLE : View.GONE);
			// The server sends the text "null" for a vehicle without a photo; a null uri clears a
			// recycled row's image.
			loader.displayImage("null".equals(vehicle.image_path) ? null : vehicle.image_path, imthumb, options);
			return convertview;
		}
	}
}
