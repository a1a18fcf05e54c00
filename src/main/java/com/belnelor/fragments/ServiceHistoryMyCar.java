/*
 * Shows a car's nickname, taken from the fragment arguments, above a fixed list of four
 * heading-and-description rows built in code, without any network request. The adapter shows each
 * row's heading and description from the list it is given.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceHistoryMyCar extends NapaBaseFragment {
	TextView tvModel, tv_name;
	private ListView listServiceHistory;
	AdpaterServicesHistory adapter;
	Button btnAddServices;
	ProgressDialog dialog;

	View parent;
	String car_name, car_id, record_id;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		parent = view;
		
		initViews();
	}

	private void initViews() {
		listServiceHistory = (ListView) parent
				.findViewById(R.id.lv_service_record_mycar);
		tv_name = (TextView) parent.findViewById(R.id.services_car_name_mycar);
		tvModel = (TextView) parent
				.findViewById(R.id.services_car_make_model_mycar);
		// The fragment must be created with arguments. Its "nicname", "id" and "recordid" entries
		// are read here.
		Bundle b = getArguments();
		car_name = b.getString("nicname");
		car_id = b.getString("id");
		record_id = b.getString("recordid");
		tv_name.setText(car_name);
	

		// The rows come from ShowtheList, not from the car's stored data, so every car shows the
		// same four entries.
		adapter = new AdpaterServicesHistory(getActivity(), ShowtheList());
		listServiceHistory.setAdapter(adapter);

	}

	/**
	 * Keeps the list passed to it and draws each entry as a heading and a description.
	 */
	public class AdpaterServicesHistory extends BaseAdapter {
		Button addbutton;

		public void setAddbutton(Button addbutton) {
			this.addbutton = addbutton;
		}

		public Button GetAddbutton() {
			return addbutton;
		}

		private List<ServiceDeataisl> list;
		private Context context;
		LayoutInflater inflater;

		public AdpaterServicesHistory(Context context,
				List<ServiceDeataisl> list) {
			this.list = list;
			this.context = context;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public ServiceDeataisl getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Recycled row views are reused. Each call sets both text views, so no text from an
			// earlier row remains.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_services_history_my,
						null);
			}
			
			final ServiceDeataisl boUpdated = getItem(position);
			TextView tv_heading = (TextView) convertView
					.findViewById(R.id.adapter_tv_txt_heading);
			TextView tv_description = (TextView) convertView
					.findViewById(R.id.adapter_tv_txt_description);
			tv_heading.setText(boUpdated.Name);
			tv_description.setText(boUpdated.Descripotion);
			return convertView;
		}
	}

	/**
	 * Returns a new list on each call, always holding the same four entries in the same order.
	 */
	public List<ServiceDeataisl> ShowtheList() {
		List<ServiceDeataisl> list = new ArrayList<ServiceHistoryMyCar.ServiceDeataisl>();
		ServiceDeataisl ob1 = new ServiceDeataisl(
				"Download Service Records",
				" Retrive Service Records for service ,Performed by FireStone ");
		ServiceDeataisl ob2 = new ServiceDeataisl(
				"Add Service Record",
				" Create a service record for any work done by you , or someone else.");
		ServiceDeataisl ob3 = new ServiceDeataisl("Service Records",
				" this is my new car fine ");
		ServiceDeataisl ob4 = new ServiceDeataisl("View Service Records",
				" View retrived and recorded service records ");
		list.add(ob1);
		list.add(ob2);
		list.add(ob3);
		list.add(ob4);
		return list;

	}

	/**
	 * Holds the heading and description for one row.
	 */
	class ServiceDeataisl {
		public ServiceDeataisl(String heading, String discr) {
			this.Name = heading;
			this.Descripotion = discr;
		}

		public String Name;
		public String Descripotion;
	}

	@Override
	public int getLayoutId() {

		return R.layout.fragment_service_history_mycar;
	}

}
