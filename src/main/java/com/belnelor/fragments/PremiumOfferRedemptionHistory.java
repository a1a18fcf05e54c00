/*
 * Lists premium-offer redemption history handed in through setRedemptionHistory, which must run
 * before initViews; if no history was set, the list gets no adapter and stays empty.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.RedemptionHistoryAdapter;
import com.belnelor.bo.PremiumOffersGetHistoryInfo;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class PremiumOfferRedemptionHistory extends NapaBaseFragment {
	ArrayList<PremiumOffersGetHistoryInfo> mHistory;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		ListView listview = (ListView) view.findViewById(R.id.lv_redemption_history);

		if (mHistory != null) {
			listview.setAdapter(new RedemptionHistoryAdapter(getActivity(), mHistory));
		}
	}
	
	/**
	 * Only keeps the reference; the list is read when initViews builds the adapter.
	 */
	public void setRedemptionHistory(ArrayList<PremiumOffersGetHistoryInfo> mList) {
		this.mHistory = mList;
	}

	@Override
	public int getLayoutId() {
		return R.layout.premium_offers_history_fragment;
	}
}
