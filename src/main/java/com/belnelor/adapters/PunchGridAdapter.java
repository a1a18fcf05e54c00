package com.belnelor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.PunchGridModel;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * One cell per punch slot: a punched slot is red with a tick, an open slot grey with its number.
 * The trailing "redeemed" cell of the old punch card reads "Redeem", green only when the card is
 * redeemable.
 */
public class PunchGridAdapter extends BaseAdapter {

	private ArrayList<PunchGridModel> list;
	LayoutInflater inflater;

	public PunchGridAdapter(Context context, ArrayList<PunchGridModel> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void resetData(ArrayList<PunchGridModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PunchGridModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_punch_grid, parent, false);
		PunchGridModel item = getItem(position);
		TextView tvPunch = (TextView) convertView.findViewById(R.id.tv_punch);
		if (item.type.equals("punched")) {
			tvPunch.setText("\u2713 " + item.number);
			tvPunch.setBackgroundColor(Color.rgb(0xD3, 0x2F, 0x2F));
			tvPunch.setTextColor(Color.WHITE);
		} else if (item.type.equals("redeemed")) {
			tvPunch.setText("Redeem");
			tvPunch.setBackgroundColor(item.redeemed ? Color.rgb(0x2E, 0x7D, 0x32) : Color.LTGRAY);
			tvPunch.setTextColor(item.redeemed ? Color.WHITE : Color.DKGRAY);
		} else {
			tvPunch.setText(item.number);
			tvPunch.setBackgroundColor(Color.LTGRAY);
			tvPunch.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
