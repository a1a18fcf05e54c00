/*
 * Read-only list adapter that fills item_redemption_history rows from PremiumOffersGetHistoryInfo
 * records. Rows have no click handling.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.PremiumOffersGetHistoryInfo;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * One row per redeemed premium offer: the offer title, the shop, the staff member who redeemed it
 * and the date, as the server sent them.
 */
public class RedemptionHistoryAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference; the adapter never changes it.
	 */
	private ArrayList<PremiumOffersGetHistoryInfo> list;
	LayoutInflater inflater;

	public RedemptionHistoryAdapter(Context context, ArrayList<PremiumOffersGetHistoryInfo> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PremiumOffersGetHistoryInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and all four text fields are overwritten on every bind, so no
		// old text remains.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_redemption_history, parent, false);
		PremiumOffersGetHistoryInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_history_title)).setText(item.campaign_title);
		((TextView) convertView.findViewById(R.id.tv_history_shop)).setText(item.shop_name);
		((TextView) convertView.findViewById(R.id.tv_history_staff)).setText("Redeemed with: " + item.staff_name);
		((TextView) convertView.findViewById(R.id.tv_history_date)).setText(item.redeem_date);
		return convertView;
	}
}
