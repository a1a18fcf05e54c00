/*
 * Binds customer records to recycler rows that expand when the name is tapped. The expanded state
 * is the isItemVisible flag on each ContactCustomersInfo, so it stays with the data rather than
 * the recycled view, and a tap flips it and rebinds the list. The call and email buttons build a
 * tel: or mailto: intent and hand it to startContact, which clears HomeActivity.reLoadUserInfo
 * before starting the outside activity.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.bo.ContactCustomersInfo;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * The shop's customers by name. Tapping a name opens or closes its details (kept in
 * isItemVisible): the vehicles, and a call or email button only where the customer allows it.
 */
public class CustomerContactAdapter extends RecyclerView.Adapter<CustomerContactAdapter.ViewHolder> {

	/**
	 * The caller's list reference is kept as is, so the caller's later edits show here once the
	 * adapter is notified.
	 */
	private ArrayList<ContactCustomersInfo> mItems;
	Context mContext;

	public CustomerContactAdapter(ArrayList<ContactCustomersInfo> items, Context context) {
		mItems = items;
		mContext = context;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_contact, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, int position) {
		final ContactCustomersInfo item = mItems.get(position);
		vh.tvName.setText(item.first_name + " " + item.last_name);
		// Visibility is read from the item on every bind, so a recycled holder never keeps another
		// row's open or closed state.
		vh.lytDetails.setVisibility(item.isItemVisible ? View.VISIBLE : View.GONE);
		// Only a null vehicles value gets the "No vehicles" text; an empty string is shown as
		// empty.
		vh.tvVehicles.setText(item.vehicles == null ? "No vehicles" : item.vehicles);
		vh.btnCall.setVisibility(item.is_phone_allowed ? View.VISIBLE : View.GONE);
		vh.btnCall.setText("Call " + item.phone);
		vh.btnEmail.setVisibility(item.is_email_allowed ? View.VISIBLE : View.GONE);
		vh.btnEmail.setText("Email " + item.email);
		vh.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag lives on the shared item, and notifyDataSetChanged rebinds every row,
				// not only the tapped one.
				item.isItemVisible = !item.isItemVisible;
				notifyDataSetChanged();
			}
		});
		vh.btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does
				// not place the call.
				startContact(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + item.phone)));
			}
		});
		vh.btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI limits the choice of apps to those that handle
				// email.
				startContact(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.email)));
			}
		});
	}

	private void startContact(Intent intent) {
		// The flag is set false before leaving for the dialer or mail app, the same step
		// RequestsAskShopMediaAdapter takes before opening its player.
		HomeActivity.reLoadUserInfo = false;
		mContext.startActivity(intent);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvName, tvVehicles;
		LinearLayout lytDetails;
		Button btnCall, btnEmail;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_customer_name);
			tvVehicles = (TextView) itemView.findViewById(R.id.tv_customer_vehicles);
			lytDetails = (LinearLayout) itemView.findViewById(R.id.lyt_customer_details);
			btnCall = (Button) itemView.findViewById(R.id.btn_customer_call);
			btnEmail = (Button) itemView.findViewById(R.id.btn_customer_email);
		}
	}
}
