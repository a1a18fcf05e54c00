/*
 * Lists contacts for offer sharing, each row showing the name, optional email and phone, and a
 * checkbox image that reflects the contact's selected flag. The constructor maps every upper-cased
 * first letter of a contact name to the first position with that initial, and keeps the sorted
 * letters as the fast-scroll sections. The section methods use this map and array to move between
 * letters and positions.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnelor.bo.ContactInfo;
import com.belnelor.napa.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * 
 * ShareOfferContactsAdapter class is used to display contact info (phone number & email) to user to
 * share offer.
 */

public class ShareOfferContactsAdapter extends BaseAdapter implements SectionIndexer {

	ArrayList<ContactInfo> list;
	Context context;
	LayoutInflater inflater;
	String type;
	/**
	 * Maps each initial letter to the lowest list index whose name starts with it.
	 */
	HashMap<String, Integer> map;
	String[] sections;

	public ShareOfferContactsAdapter(Context context, ArrayList<ContactInfo> list) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		map = new HashMap<String, Integer>();
		// The loop runs backwards, so each put overwrites with a smaller index and the first
		// occurrence wins. For example, with "Ann", "Bob", "Amy", the map ends as A→0 and B→1. An
		// empty contact name makes substring throw.
		for (int j = list.size() - 1; j >= 0; j--) {
			String name = list.get(j).getContact_name();
			String key = name.substring(0, 1).toUpperCase(Locale.getDefault());
			map.put(key, j);
		}

		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			keyList.add(key);
		}

		// The letters are sorted, so getSectionForPosition can use a binary search on the array.
		Collections.sort(keyList);
		sections = new String[keyList.size()];
		keyList.toArray(sections);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_offer_contact_item, null);
		}

		TextView name = (TextView) convertView.findViewById(R.id.tvContactName);
		TextView email = (TextView) convertView.findViewById(R.id.tvContactEmail);
		TextView phone = (TextView) convertView.findViewById(R.id.tvContactNumber);
		
		ImageView imgChecked = (ImageView) convertView.findViewById(R.id.imgChecked);

		name.setText(list.get(position).getContact_name());
		if (list.get(position).getContact_email() != null) {
			email.setText(list.get(position).getContact_email());
			// Clearing the min and max height undoes an earlier setHeight(0) from when this
			// recycled row showed a contact without an email.
			email.setMinHeight(0);
			email.setMaxHeight(Integer.MAX_VALUE);
		} else
			email.setHeight(0);

		if (list.get(position).getContact_number() != null) {
			phone.setText(list.get(position).getContact_number());
			phone.setMinHeight(0);
			phone.setMaxHeight(Integer.MAX_VALUE);
		} else
			phone.setHeight(0);

		if (list.get(position).isSelected()) {
			imgChecked.setImageResource(R.drawable.checkbox_on);
		} else {
			imgChecked.setImageResource(R.drawable.checkbox_off);
		}
		return convertView;

	}

	@Override
	public int getPositionForSection(int section) {
		String letter = sections[section];
		// Returns the first position for that letter. For example, section 0 ("A") gives 0 in the
		// example above.
		return map.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		String key = list.get(position).getContact_name().substring(0, 1).toUpperCase(Locale.getDefault());
		// The initial is found in the sorted sections array. It is present because every name's
		// initial was added to the map.
		return Arrays.binarySearch(sections, key);
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

}
