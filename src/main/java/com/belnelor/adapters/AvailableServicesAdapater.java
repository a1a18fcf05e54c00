/*
 * Lists services with a checkbox per row and keeps each item's isSelected flag in step with its
 * checkbox; getSelectedServices then collects the ticked items. Row views are reused, so the
 * checkbox listener is rebound before the checked state is restored.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AvailableServicesAdapater extends BaseAdapter {

	private ArrayList<AvailableServicesBo> list;
	LayoutInflater inflater;
	private Context context;

	public AvailableServicesAdapater(Context context,
			ArrayList<AvailableServicesBo> list) {
		this.list = list;
		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AvailableServicesBo getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Returns a new list of the selected items in list order, empty when none are selected.
	 * Example: flags false, true, true give a two-item list.
	 */
	public ArrayList<AvailableServicesBo> getSelectedServices() {
		ArrayList<AvailableServicesBo> services = new ArrayList<AvailableServicesBo>();
		for (int i = 0; i < list.size(); i++) {
			AvailableServicesBo services2 = list.get(i);
			if (services2.isSelected) {
				services.add(services2);
			}
		}
		return services;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_select_services,
					null);

		}

		final AvailableServicesBo contact = getItem(position);
		TextView tv = (TextView) convertView
				.findViewById(R.id.adpater_select_services_tv_name);
		CheckBox chk = (CheckBox) convertView
				.findViewById(R.id.adpater_select_services_checkbox);
		if (contact.title != null) {
			tv.setText(contact.title);
		} else {
			tv.setText("");
		}

		// Set before setChecked below. A recycled checkbox still carries the previous item's
		// listener, and calling setChecked first would write the new state into that previous
		// item.
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// checked true if checked property is true or false otherwise
				if (isChecked) {
					contact.isSelected = true;
				} else {
					contact.isSelected = false;
				}
			}
		});
		// setChecked here fires the listener just set, which writes the same value back, so the
		// flag is unchanged.
		if (contact.isSelected) {
			chk.setChecked(true);
		} else {
			chk.setChecked(false);
		}

		return convertView;
	}

}
