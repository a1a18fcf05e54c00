/*
 * Shows past gift-card giveaways, one card per entry with its period, redeemed points and entry
 * count, plus a button that lists the winners in a dialog. convertDate reformats the dates, and
 * resetData replaces the contents in place.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belnelor.bo.GiftPastCards;
import com.belnelor.napa.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GiftPastCardsAdapter extends ArrayAdapter<GiftPastCards> {
	ArrayList<GiftPastCards> list;
	Context context;
	LayoutInflater inflater;

	public GiftPastCardsAdapter(Context context, ArrayList<GiftPastCards> list) {
		// Resource id 0 is never used because getView inflates gift_cards_item itself; passing
		// list also makes it the ArrayAdapter's backing list.
		super(context, 0, list);
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GiftPastCards getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Empties and refills the existing list object rather than replacing it, so the ArrayAdapter's
	 * backing list stays the same one.
	 */
	public void resetData(ArrayList<GiftPastCards> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	View.OnClickListener mOnViewWinnerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// The tag is the row's gift, set in getView; its winners strings become the rows of
			// the dialog.
			GiftPastCards gift = (GiftPastCards) view.getTag();
			ArrayAdapter<String> adap = new ArrayAdapter<String>(context, R.layout.item_vehicle_adapters,gift.giftPastCardsWinnersList);
			showList(adap);
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and every field and the button tag are rewritten below, so
		// nothing from the previous gift remains.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.gift_cards_item, null);
		}
		GiftPastCards gift = getItem(position);

		// Entry period
		TextView textView = (TextView) convertView.findViewById(R.id.tv_giveaway_period);
		String from = convertDate(gift.start_date);
		
		String to = convertDate(gift.end_date);
		textView.setText("Giveaway Period: " + from + " - " + to);

		// Entry points title
		textView = (TextView) convertView.findViewById(R.id.tv_redeem_points_title);
		// Reuses the start date, so the points heading refers to the giveaway period's first day.
		textView.setText("Redeemed Points (as of " + from + ")");

		// Entry points count
		textView = (TextView) convertView.findViewById(R.id.tv_redeem_points_count);
		textView.setText(gift.reward_points_converted);

		// Total entries count
		textView = (TextView) convertView.findViewById(R.id.tv_total_entries_count);
		textView.setText(gift.user_entries);

		// View winners
		Button viewWinners=(Button) convertView.findViewById(R.id.btn_view_winners);
		viewWinners.setTag(gift);
		viewWinners.setOnClickListener(mOnViewWinnerClickListener);
		return convertView;
	}
	
	public void showList(ArrayAdapter<String> adapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Winners");
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		// A null click listener makes the winner rows display-only; only OK closes the dialog.
		builder.setAdapter(adapter, null);
		builder.show();
	}
	
	public String convertDate(String myDate) {
		
		SimpleDateFormat sdf = null, fmt = null;
		Date d = null;

		// Parses year-month-day text and rewrites it as month-day-year; both formatters are built
		// on each call, so no SimpleDateFormat instance is shared between calls.
		sdf = new SimpleDateFormat("yyy-MM-dd");
		fmt = new SimpleDateFormat("MM-dd-yyyy");

		try {
			d = sdf.parse(myDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// An unparseable date yields an empty string
		return d == null ? "" : fmt.format(d);
	}	
	
}
