/*
 * Shows a list of available services, one title per row, reusing row views as the list scrolls.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AdapterServicesList extends BaseAdapter {

	private ArrayList<AvailableServicesBo> list;
	LayoutInflater inflater;
	private Context context;

	public AdapterServicesList(Context context,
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
		// Uses the row position as its id.
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent only when no recycled view is offered; otherwise the old
			// row is reused and its text is overwritten below.
			convertView = inflater.inflate(
					R.layout.adpater_services_list, null);

		}
		
		// Items come straight from the list held by reference, so changes made to it elsewhere
		// show after notifyDataSetChanged.
		AvailableServicesBo contact = getItem(position);
		TextView tv = (TextView) convertView.findViewById(R.id.dialog_services_name);
		CheckBox chk = (CheckBox)convertView.findViewById(R.id.dialog_services_chb);
		// A null title clears whatever text a recycled row already had.
		if(contact.title != null)
		{
			tv.setText(contact.title);
		} else {
			tv.setText("");
		}
		
		return convertView;
	}

}
