/*
 * Shows one premium offer and redeems it for a staff name the user enters, or hands it to the
 * contact-sharing screen. The caller sets the offer with setData and a callback with
 * setOnRedeemSuccessListener before the fragment is displayed, because initViews draws
 * currentOffer and mListener calls the callback on success. Redeem posts the offer id and staff
 * name over HTTPS. Both success and failure end by popping this fragment.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.PremiumOffersGetCurrentInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

public class PremiumOffersRedeemFragment extends NapaBaseFragment implements View.OnClickListener{
	
	ImageView ivPreImage;
	TextView tvPreText;
	EditText etStaffName;
	/**
	 * Set by setData. If it is still null at initViews, the image and text stay empty and
	 * redeemOffer sends nothing.
	 */
	PremiumOffersGetCurrentInfo currentOffer;
	
	ProgressDialog dialog;
	AsyncTaskListener mListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(!isAdded()){
				return;
			}
			if(result.isSuccess()){
				Toast.makeText(getActivity(), "Redeemed Successfully!", Toast.LENGTH_SHORT).show();
				// Notifies the opening screen, which fetches its list again, before this fragment
				// is popped.
				onSuccessRedeem.onRedeem();
				getFragmentHelper().onBack();
			}else{
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			}
		}
	};

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		ivPreImage = (ImageView) parent.findViewById(R.id.offer_image);
		tvPreText = (TextView) parent.findViewById(R.id.offer_text);
		etStaffName = (EditText) parent.findViewById(R.id.etStaffName);
		parent.findViewById(R.id.offer_close).setOnClickListener(this);
		parent.findViewById(R.id.btnRedeem).setOnClickListener(this);
		parent.findViewById(R.id.btnShare).setOnClickListener(this);
		if(currentOffer != null){
			Picasso.with(getActivity()).load(currentOffer.filepath).into(ivPreImage);;
			tvPreText.setText(currentOffer.post_body);
		}
	}
	
	public interface OnRedeemSuccessListener{
		
		public void onRedeem();
	}
	
	OnRedeemSuccessListener onSuccessRedeem;
	public PremiumOffersRedeemFragment(){

	}
	
	public void setData(PremiumOffersGetCurrentInfo currentOffer){
		this.currentOffer = currentOffer;
	}
	
	public void setOnRedeemSuccessListener(OnRedeemSuccessListener onSuccessRedeem){
		this.onSuccessRedeem = onSuccessRedeem;
	}

	@Override
	public int getLayoutId() {
		return R.layout.premium_offers_redeem_fragment;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.offer_close:
			getFragmentHelper().onBack();
			break;
		case R.id.btnRedeem:
			// Input made only of whitespace counts as empty, so "  " shows the toast; a valid name
			// is sent untrimmed by redeemOffer.
			if(etStaffName.getText().toString().trim().length() > 0){
				redeemOffer();
			}else{
				Toast.makeText(getActivity(), "Please Enter Staff Name!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnShare:
			ShareOfferContactFragment shareFragment = new ShareOfferContactFragment();
			// Forwards the offer id and its text_message to the share screen.
			shareFragment.setOfferData(currentOffer.id, currentOffer.text_message);
			getFragmentHelper().addFragment(shareFragment, null, false);
			break;
		}
	}
	
	private void redeemOffer() {
		if(currentOffer == null){
			return;
		}
		dialog = ProgressDialog.show(getActivity(), null,"Loading...");
		HttpsAsyncTask mTask = new HttpsAsyncTask(getActivity(), "https://www.service-host.example/webservice/premium_offers/redeem/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		// Sends the offer id and staff name. mListener uses only the success flag and message of
		// the parsed result.
		mTask.addParam("id", currentOffer.id);
		mTask.addParam("staff", etStaffName.getText().toString());
		mTask.execute();
	}

}
