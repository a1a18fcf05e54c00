/*
 * Grid adapter that draws one item_punch_grid cell per PunchGridRedeemModel and picks the text and
 * colours from the redeemed flag alone. The list is kept by reference and there is no reset
 * method, so showing different data means notifying after editing that list or building a new
 * adapter.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.PunchGridRedeemModel;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * One green "Redeem" cell per completed card waiting to be redeemed, then the trailing grey cell
 * that stands for the card still being filled.
 */
public class PunchGridRedeemAdapter extends BaseAdapter {

	private ArrayList<PunchGridRedeemModel> list;
	LayoutInflater inflater;

	public PunchGridRedeemAdapter(Context context, ArrayList<PunchGridRedeemModel> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PunchGridRedeemModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, since the models carry none here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused. Both branches set the text and both colours, so none of the
		// earlier cell's style is left behind.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_punch_grid, parent, false);
		PunchGridRedeemModel item = getItem(position);
		TextView tvPunch = (TextView) convertView.findViewById(R.id.tv_punch);
		// true gives a green "Redeem" cell with white text, and false gives a grey "Not ready"
		// cell with dark grey text.
		if (item.redeemed) {
			tvPunch.setText("Redeem");
			tvPunch.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
			tvPunch.setTextColor(Color.WHITE);
		} else {
			tvPunch.setText("Not ready");
			tvPunch.setBackgroundColor(Color.LTGRAY);
			tvPunch.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}
}
