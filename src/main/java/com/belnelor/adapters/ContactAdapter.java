/*
 * Shows contacts with a name, either an email or a phone number, and a checked or unchecked icon,
 * and supplies alphabetical sections for fast scrolling. The constructor maps each first letter to
 * the lowest position whose name starts with it and stores the sorted letters as sections.
 * getPositionForSection and getSectionForPosition translate between sections and positions through
 * those two structures.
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

public class ContactAdapter extends BaseAdapter implements SectionIndexer{

	ArrayList<ContactInfo> list;
	Context context;
	LayoutInflater inflater;
	String[] sections;
	/**
	 * Maps an upper-cased first letter to the first list position whose name starts with that
	 * letter.
	 */
	HashMap<String, Integer> map;
	boolean isEmailContact;
	String type;
	public ContactAdapter(Context context,
			ArrayList<ContactInfo> list,boolean isEmailContact){
		this.context= context;
		inflater = (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isEmailContact=isEmailContact;
		this.list= list;
		map=new HashMap<String, Integer>();

	     // Walking backward lets earlier positions overwrite later ones, so each letter keeps its
	     // lowest index. Example: Bob, Amy, Ann gives A→1 and B→0. Every name must be non-null and
	     // non-empty, since substring(0, 1) is taken.
	     for (int i = list.size() - 1; i >= 0; i--) {
	    	  String contact_name= list.get(i).getContact_name();
	    	  String section= contact_name.substring(0, 1).toUpperCase(Locale.getDefault()); 
	          map.put(section, i);
	     }
	     Iterator<String> itr= map.keySet().iterator();
	     ArrayList<String> mylist= new ArrayList<String>();
	     while(itr.hasNext()){
	    	 mylist.add(itr.next());
	     }
	     
	     // Sorted so the binarySearch in getSectionForPosition works; the example gives sections
	     // A, B.
	     Collections.sort(mylist);
		sections = new String[mylist.size()];
		mylist.toArray(sections);
		
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView ==null){
			convertView= inflater.inflate(R.layout.contact_list_item, null);
		}
		
		TextView name=(TextView) convertView.findViewById(R.id.tvContactName);
		TextView number= (TextView) convertView.findViewById(R.id.tvContactNumber);
		ImageView imageview= (ImageView) convertView.findViewById(R.id.imgChecked);
		name.setText(list.get(position).getContact_name());
		
		// Shows the email or the number depending on isEmailContact. A null value shows empty
		// text.
		if(isEmailContact){
			if(list.get(position).getContact_email()!=null)
			number.setText(list.get(position).getContact_email());
			else
			number.setText("");
		}else{
			
			if(list.get(position).getContact_number()!=null){
				number.setText(list.get(position).getContact_number());
			}else{
				number.setText("");
			}
			
		}
		if(list.get(position).isSelected()){
			imageview.setImageResource(R.drawable.checkbox_on);
		}else{
			imageview.setImageResource(R.drawable.checkbox_off);
		}
		
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
        String letter = sections[section];
        
        // Example: section 0 is A, which maps to position 1.
        return map.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the index of the section holding the first letter of this position's name.
		String letter = list.get(position).getContact_name().substring(0, 1).toUpperCase(Locale.getDefault());
		// A letter that is not found gives a negative search result, which is clamped to section
		// 0.
		return Math.max(0, Arrays.binarySearch(sections, letter));
	}

	@Override
	public Object[] getSections() {
		
		return sections;
	}

}
