/*
 * Shows the names of service assistants as single-line text rows, using the platform's built-in
 * simple_list_item_1 layout and its text1 view.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.ServiceAssistant;

import java.util.ArrayList;

/**
 * ServiceAssitanceListAdapter This adapter is used to display list of service assistance.
 * 
 */
public class ServiceAssitanceListAdapter extends BaseAdapter{

	private ArrayList<ServiceAssistant> list;

	private Context context;
	LayoutInflater inflater;
	
	
	/**
	 * The inflater is fetched once here and reused by getView.
	 */
	public ServiceAssitanceListAdapter(Context context, ArrayList<ServiceAssistant> list)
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
	public ServiceAssistant getItem(int position)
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
		// Recycled rows are reused as they are, so the text is set on every call.
		if (convertView == null)
		{
			convertView = inflater.inflate(
					android.R.layout.simple_list_item_1, null);
		}

		// Items are read from the list given to the constructor, so changes to that list show on
		// the next redraw.
		ServiceAssistant ets = getItem(position);

		TextView text = (TextView)convertView.findViewById(android.R.id.text1);
		// A null name clears the text view.
		if(ets.getName()!=null){
			text.setText(ets.getName());
		} else {
			text.setText("");
		}

		return convertView;
	}
}
