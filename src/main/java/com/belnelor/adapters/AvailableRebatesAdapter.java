/*
 * Shows available rebates as rows, each with a name heading and an image that Picasso loads from
 * the rebate's image path.
 */
package com.belnelor.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.RebateBO;
import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AvailableRebatesAdapter extends ArrayAdapter<RebateBO> {

	List<RebateBO> list;
	Context context;
	LayoutInflater inflater;
	ProgressDialog dialog;

	public AvailableRebatesAdapter(Context context,
			ArrayList<RebateBO> list) {
		super(context, 0, list);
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
	public RebateBO getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView = inflater.inflate(
					R.layout.item_available_rebates, null);
		RebateBO object = getItem(position);
		// A null name and the literal string "null" both show as empty text, so a name of "null"
		// gives a blank heading.
		if(object.getName() != null && !object.getName().equals("null")) {
			((TextView) convertView.findViewById(R.id.heading)).setText(object.getName());
		} else {
			((TextView) convertView.findViewById(R.id.heading)).setText("");
		}
		ImageView iv_rebates = (ImageView) convertView.findViewById(R.id.iv_rebates);
		// Picasso fetches and sets the image asynchronously; the call returns before the image
		// appears.
		Picasso.with(context)
				.load(object.getImage_path())
				.into(iv_rebates);

		return convertView;
	}
}
