/*
 * Holds phone contacts for a list that shows name, email and number in three text views. addAll
 * appends to both the displayed list and the public copylist. The first constructor puts its given
 * list only in list, so copylist holds just what addAll has added.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.PhoneContact;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactsAdatper extends BaseAdapter{

	private ArrayList<PhoneContact> list;
	private Context context;
	public List<PhoneContact> copylist;
	LayoutInflater inflater;

	public PhoneContactsAdatper(Context context,ArrayList<PhoneContact> list)
	{
		// The given list is kept by reference, not copied, and copylist starts empty.
		this.list=list;
		this.context=context;
		copylist = new ArrayList<PhoneContact>();
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public PhoneContactsAdatper(Context context)
	{
		this.list= new ArrayList<PhoneContact>();
		copylist = new ArrayList<PhoneContact>();
		this.context=context;
		inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	/**
	 * Returns the live backing list, so changes made through it appear only after
	 * notifyDataSetChanged.
	 */
	public List<PhoneContact> getList()
	{
		return list;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public PhoneContact getItem(int position)
	{
		return list.get(position);
	}

	public void addAll(List<PhoneContact> list)
	{
		// Appends to both lists and then refreshes, so new rows follow existing ones.
		this.list.addAll(list);
		copylist.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView==null)
			convertView=inflater.inflate(R.layout.pick_contact_item, null);

		PhoneContact item=getItem(position);

		((TextView)convertView.findViewById(R.id.text1)).setText(item.name);
		// A null email clears the text so a recycled row does not keep the previous contact's
		// email.
		if(item.email != null)
		((TextView)convertView.findViewById(R.id.text2)).setText(item.email);
		else
			((TextView)convertView.findViewById(R.id.text2)).setText("");
		
		((TextView)convertView.findViewById(R.id.text3)).setText(item.number);

		return convertView;
	}

}
