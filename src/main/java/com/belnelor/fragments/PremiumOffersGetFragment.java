/*
 * Shows up to two current premium offers fetched from the server and lets the user open the
 * redemption history or redeem either offer. initViews stores the root view, wires the buttons and
 * then calls getPremiumOffers, whose HTTPS task reports back through mListener; the listener fills
 * pInfo and the two offer slots. The buttons read pInfo, so they can act only after a fetch has
 * finished. A redeem screen opened from a slot is given onSuccessRedeem, which runs the fetch
 * again so the slots match the server after a redemption.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.PremiumOffersGetInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.PremiumOffersGetParserInfo;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.squareup.picasso.Picasso;

public class PremiumOffersGetFragment extends NapaBaseFragment {

	/**
	 * Holds the latest parsed response. It is null until the first successful fetch and is
	 * replaced on each refresh.
	 */
	PremiumOffersGetInfo pInfo;
	ProgressDialog dialog;
	View parent;
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// The dialog is dismissed before the isAdded check, so it closes even when the
			// fragment has already left its activity.
			dialog.dismiss();
			if(!isAdded()){
				return;
			}
			if(result.isSuccess()){
				pInfo = (PremiumOffersGetInfo)result.getData();
				// Slots fill by index: one offer shows only the first slot, two or more show both,
				// and any offer after the second is not displayed.
				if(pInfo.currentList.size() > 0){
					parent.findViewById(R.id.lyt_1).setVisibility(View.VISIBLE);
					Picasso.with(getActivity()).load(pInfo.currentList.get(0).filepath).into((ImageView) parent.findViewById(R.id.iv_1));
					((TextView) parent.findViewById(R.id.tv_1)).setText(pInfo.currentList.get(0).post_body);
					
					if(pInfo.currentList.size() > 1){
						parent.findViewById(R.id.lyt_2).setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(pInfo.currentList.get(1).filepath).into((ImageView) parent.findViewById(R.id.iv_2));
						((TextView) parent.findViewById(R.id.tv_2)).setText(pInfo.currentList.get(1).post_body);
					}
				}else{
					UtilsMethods.showAlertDialog(getActivity(), "There are no offers available.").show();
				}
			}else{
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
				// On failure the server message is shown and the fragment pops itself.
				getFragmentHelper().onBack();
			}
		}
	};

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		parent.findViewById(R.id.btn_see__history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the first fetch completes do nothing, and a loaded but empty history
				// gives a toast instead of an empty screen.
				if(pInfo != null){
					if(pInfo.historyList != null && pInfo.historyList.size() > 0){
						PremiumOfferRedemptionHistory history = new PremiumOfferRedemptionHistory();
						history.setRedemptionHistory(pInfo.historyList);
						getFragmentHelper().addFragment(history, null, false);
					}else{
						Toast.makeText(getActivity(), "Redemption History Not Found!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		parent.findViewById(R.id.lyt_more_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pInfo.currentList != null && pInfo.currentList.size() > 0){
					PremiumOffersRedeemFragment redeemFragment = new PremiumOffersRedeemFragment();
					// Slot one redeems the first offer in the list and slot two the second,
					// matching what mListener drew in each slot.
					redeemFragment.setData(pInfo.currentList.get(0));
					redeemFragment.setOnRedeemSuccessListener(onSuccessRedeem);
					getFragmentHelper().addFragment(redeemFragment, null, false);
				}
			}
		});
		parent.findViewById(R.id.lyt_more_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(pInfo.currentList != null && pInfo.currentList.size() > 1){
					PremiumOffersRedeemFragment redeemFragment = new PremiumOffersRedeemFragment();
					redeemFragment.setData(pInfo.currentList.get(1));
					redeemFragment.setOnRedeemSuccessListener(onSuccessRedeem);
					getFragmentHelper().addFragment(redeemFragment, null, false);
				}
			}
		});
		getPremiumOffers();
	}
	
	PremiumOffersRedeemFragment.OnRedeemSuccessListener onSuccessRedeem = new PremiumOffersRedeemFragment.OnRedeemSuccessListener() {
		@Override
		public void onRedeem() {
			// Refreshes the offers after a redemption so the list and history are current.
			getPremiumOffers();
		}
	};
	
	private void getPremiumOffers() {
		// Each call replaces the dialog field, so mListener dismisses the most recently shown
		// dialog.
		dialog = ProgressDialog.show(getActivity(), null,"Loading...");
		HttpsAsyncTask mTask = new HttpsAsyncTask(getActivity(), "https://www.service-host.example/webservice/premium_offers/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new PremiumOffersGetParserInfo(), mListener);
		mTask.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.premium_offers_current_fragment;
	}


}
