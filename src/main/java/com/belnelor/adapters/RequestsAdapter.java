/*
 * Fills item_request rows with the requester's name, text, date and icon. Each row is tagged with
 * its RequestsInfo and shares one click listener. That listener picks the detail fragment by
 * record_type, gives it only the request id, and shows it through FragmentHelper.loadFragment.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.RequestsInfo;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.fragments.RequestsAppointmentFragment;
import com.belnelor.fragments.RequestsAskShopFragment;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Lists the shop's customer requests. A row opens the appointment screen when its record_type is
 * "appointment" and the ask-my-shop screen when it is "ask_mechanic"; other types open nothing.
 * The detail replaces this list, so coming back rebuilds it and reloads the requests.
 */
public class RequestsAdapter extends BaseAdapter {

	/**
	 * Held by reference; the adapter only reads it.
	 */
	private List<RequestsInfo> list;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper mFragmentHelper;

	public RequestsAdapter(Context context, List<RequestsInfo> list, NapaBaseFragment.FragmentHelper helper) {
		this.list = list;
		this.mFragmentHelper = helper;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RequestsInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_request, parent, false);
		RequestsInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_request_name)).setText(item.first_name + " " + item.last_name);
		((TextView) convertView.findViewById(R.id.tv_request_text)).setText(item.text_string);
		((TextView) convertView.findViewById(R.id.tv_request_date)).setText(item.created_on);
		// The icon is loaded through the shared ImageLoader with its default display options.
		ImageLoader.getInstance().displayImage(item.icon_path, (ImageView) convertView.findViewById(R.id.iv_request_icon));
		// The tag is set again on every bind because rows are recycled, so the listener always
		// gets the request currently shown.
		convertView.setTag(item);
		convertView.setOnClickListener(mOnRequestClickListener);
		return convertView;
	}

	View.OnClickListener mOnRequestClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestsInfo item = (RequestsInfo) v.getTag();
			// The comparison is exact and case-sensitive, so "Appointment" would match neither
			// branch.
			if (item.record_type.equals("appointment")) {
				RequestsAppointmentFragment fragment = new RequestsAppointmentFragment();
				// Only the request id is handed to the detail screen.
				fragment.setData(item.id);
				mFragmentHelper.loadFragment(fragment, "", false);
			} else if (item.record_type.equals("ask_mechanic")) {
				RequestsAskShopFragment fragment = new RequestsAskShopFragment();
				fragment.setData(item.id);
				mFragmentHelper.loadFragment(fragment, "", false);
			}
		}
	};
}
