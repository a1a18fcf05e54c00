/*
 * Shows a vehicle's details on a read-only screen with a single Finish button. initViews(View)
 * builds a disk-and-memory cached image loader and hides the keyboard. It then fills the name,
 * make/model and mileage labels and the thumbnail image from the fragment arguments under the keys
 * nicname, makemodel, mileage and thumbnail. Finish hands control back to the home fragment
 * through the fragment helper.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MakeAppointmentRequestReceive extends NapaBaseFragment implements View.OnClickListener {
	View parent;
	TextView tvName,tvMake;
	ListView lvServicesList;
	ProgressDialog dialog;
	ImageLoader loader;
	DisplayImageOptions options;
	boolean isFirst;
	Bundle bundle;
	TextView tvMileage;
	Button btnFinish;
	
    public int getLayoutId() {
        return R.layout.fragment_request_received_apointment;
    }

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		hideKeyboard();
		initViews();
	}
	
	/**
	 * To initialize the views
	 */
	private void initViews() {
		// The arguments are read without a null check, so this fragment must be created with them
		// set.
		bundle = getArguments();
		tvName=(TextView) parent.findViewById(R.id.request_select_car_name);
		tvMake=(TextView) parent.findViewById(R.id.request_car_make_model);
		tvMileage=(TextView) parent.findViewById(R.id.request_car_description);
		btnFinish=(Button) parent.findViewById(R.id.btn_finish);
		
		tvName.setText(bundle.getString("nicname"));
		tvMake.setText(bundle.getString("makemodel"));
		tvMileage.setText(bundle.getString("mileage"));
		
		ImageView imgView=(ImageView) parent.findViewById(R.id.im_myvehicles);
		 loader.displayImage(bundle.getString("thumbnail"), imgView, options);
		 btnFinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The only listener registered is btnFinish, so any click here returns to the home
		// fragment.
		getFragmentHelper().loadHomeFragment();
		
	}
}
