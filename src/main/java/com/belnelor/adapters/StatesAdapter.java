/*
 * Shows state names as list rows by reusing the select-services row layout, with the row's
 * checkbox hidden, because states here are only displayed and not picked with a checkbox.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnelor.bo.States;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class StatesAdapter extends BaseAdapter{

	private ArrayList<States> list;

	private Context context;
	LayoutInflater inflater;
	
	public StatesAdapter(Context context, ArrayList<States> list)
	{
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public States getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The layout is shared with the select-services rows, so the ids below refer to that
			// layout.
			convertView = inflater.inflate(
					R.layout.adapter_select_services, null);
		}

		States ets = getItem(position);

		TextView text = (TextView)convertView.findViewById(R.id.adpater_select_services_tv_name);
		CheckBox mCehckBox = (CheckBox)convertView.findViewById(R.id.adpater_select_services_checkbox);
		// The name is set only when it is not null.
		if(ets.name!=null){
			text.setText(ets.name);
		}
		
		// INVISIBLE, unlike GONE, keeps the checkbox's space, so state rows line up with the
		// service rows that use the same layout.
		mCehckBox.setVisibility(View.INVISIBLE);

		return convertView;
	}

}
