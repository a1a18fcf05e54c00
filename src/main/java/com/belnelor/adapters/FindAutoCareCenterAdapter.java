/*
 * Lists auto care centers with name, first address line, US-formatted phone and distance. The list
 * can be emptied in place with reSetAdapter or swapped for another with setData, each refreshing
 * the view.
 */
package com.belnelor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.AutoCareCenter;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.List;

public class FindAutoCareCenterAdapter extends BaseAdapter {
	List<AutoCareCenter> list;
	LayoutInflater inflater;
	boolean isEdit = false;
	public FindAutoCareCenterAdapter(Activity activity, List<AutoCareCenter> list) {
		super();
		this.list = list;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AutoCareCenter getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Clears the current list object itself, so any other holder of that same list sees it emptied
	 * too.
	 */
	public void reSetAdapter() {
		list.clear();
		notifyDataSetChanged();
	}
	public void setData(List<AutoCareCenter> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		// Inflated against the parent without attaching, so the row's layout parameters take
		// effect.
		View view = inflater.inflate(R.layout.adapter_autocare, parentView, false);
		
		TextView centerName = (TextView) view.findViewById(R.id.tv_adapter_center_name);
		TextView centeraddress = (TextView) view.findViewById(R.id.tv_adapter_center_address);
		TextView centerphone = (TextView) view.findViewById(R.id.tv_adapter_center_phone);
		TextView centerDistance = (TextView) view.findViewById(R.id.tv_adapter_centerDistance);
		
		AutoCareCenter center = list.get(position);

		centerName.setText(center.displayName);
		centeraddress.setText(center.address1);
		centerphone.setText(UtilsMethods.convertNumberToUsFormate(center.mainPhone).toString());
		// Distance arrives as text, and a non-numeric value makes parseDouble throw. It is shown
		// with two decimals in the default locale, so "3.456" becomes "3.46 miles".
		double miles = Double.parseDouble(center.distance);
		centerDistance.setText(String.format("%.2f", miles) + " miles");
		
		return view;
	}

}
