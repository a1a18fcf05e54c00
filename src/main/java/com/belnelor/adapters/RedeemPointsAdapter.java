/*
 * Lists the punch cards a point redemption can target, with each card's name and cost per punch.
 * Every row is tagged with its card and shares one click listener. The listener builds a
 * RedeemPointsDetailFragment from the card, the redeem callback and the totalPoints string given
 * at construction, then adds it through the FragmentHelper. totalPoints is never updated
 * afterwards, so a new balance needs a new adapter.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnelor.bo.PunchCardGetCards;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.fragments.RedeemPointsDetailFragment;
import com.belnelor.fragments.RedeemPointsFragment;
import com.belnelor.napa.R;

import java.util.ArrayList;

/**
 * Lists the punch cards a punch can be bought for with points. Tapping a row opens
 * RedeemPointsDetailFragment for that card with the total the list was built with.
 */
public class RedeemPointsAdapter extends BaseAdapter {

	private ArrayList<PunchCardGetCards> list;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper mFragmentHelper;
	RedeemPointsFragment.OnRedeemInterface onRedeemInterface;
	/**
	 * Kept as the text it was given and passed on unchanged to each detail screen.
	 */
	String totalPoints;

	public RedeemPointsAdapter(Context context, NapaBaseFragment.FragmentHelper helper,
			RedeemPointsFragment.OnRedeemInterface onRedeemInterface, ArrayList<PunchCardGetCards> list,
			String totalPoints) {
		this.list = list;
		this.mFragmentHelper = helper;
		this.onRedeemInterface = onRedeemInterface;
		this.totalPoints = totalPoints;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PunchCardGetCards getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_redeem_points, parent, false);
		PunchCardGetCards card = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_card_name)).setText(card.name);
		((TextView) convertView.findViewById(R.id.tv_card_points)).setText(card.points + " points for a punch");
		// The tag is reset on every bind because rows are recycled, so a click always gets the
		// card the row currently shows.
		convertView.setTag(card);
		convertView.setOnClickListener(mOnCardClickListener);
		return convertView;
	}

	View.OnClickListener mOnCardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RedeemPointsDetailFragment fragment = new RedeemPointsDetailFragment();
			// The callback and the total are passed through unchanged; this adapter never reads
			// them.
			fragment.setRedemption_id((PunchCardGetCards) v.getTag(), onRedeemInterface, totalPoints);
			mFragmentHelper.addFragment(fragment, "", false);
		}
	};
}
