/*
 * Lists point entries by name and amount, coloring both texts red when the amount parses to a
 * negative number and black otherwise. Amounts are kept as strings and parsed only in getView, so
 * a non-numeric value throws NumberFormatException when its row is bound.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.bo.Points;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class MyPointsAdapter extends BaseAdapter{

	private ArrayList<Points> list;
	private Context context;
	LayoutInflater inflater;

	public MyPointsAdapter(Context context,ArrayList<Points> list)
	{
		this.list=list;
		this.context=context;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Points getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView==null)
			convertView=inflater.inflate(R.layout.rewards_my_points_list_item, null);

		Points item=getItem(position);

		// Looked up but not used further in this method.
		LinearLayout lyt_item=(LinearLayout)convertView.findViewById(R.id.lyt_item);


		TextView tv_points_name=((TextView)convertView.findViewById(R.id.tv_points_name));
		TextView tv_points=((TextView)convertView.findViewById(R.id.tv_points));

		tv_points_name.setText(item.point_name);
		tv_points.setText(item.points);
		
		// Both branches set a color because recycled rows keep the previous row's color; for
		// example, "-50" turns red and "0" or "25" stays black.
		if(Integer.parseInt(item.points) < 0)
		{
			tv_points_name.setTextColor(context.getResources().getColor(R.color.red));
			tv_points.setTextColor(context.getResources().getColor(R.color.red));
		}
		else
		{
			tv_points_name.setTextColor(context.getResources().getColor(R.color.black));
			tv_points.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		

		return convertView;
	}

}
