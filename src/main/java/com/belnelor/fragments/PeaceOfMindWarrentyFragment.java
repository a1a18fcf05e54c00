/*
 * Shows warranty text fetched from the server, with the seal image and title chosen from the
 * logged-in user's store type, and hides the call button on tablets. A user with a named store
 * triggers the restricted request; a logged-out user or one without a store triggers the basic
 * request. Both requests send the current latitude and longitude, or "0" and "0" when no location
 * is known. Both listeners keep the parsed PeaceOfMindWarranty in peace, which the call button
 * later reads for the number to dial.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.PeaceOfMindWarranty;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.PeaceOfMindWarrantyParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

public class PeaceOfMindWarrentyFragment extends NapaBaseFragment {
	View parent;
	TextView tv_title, tv_warranty_text;
	ImageView iv_seals;
	Button btn_call;
	PeaceOfMindWarranty peace;
	ProgressDialog dialog;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
	}

	private void initViews() {
		tv_title = (TextView) parent.findViewById(R.id.tvTitle);
		tv_warranty_text = (TextView) parent.findViewById(R.id.tv_warranty_text);
		iv_seals = (ImageView) parent.findViewById(R.id.iv_seals);

		boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

		btn_call = (Button) parent.findViewById(R.id.btnCall);
		if (isTablet) {
			btn_call.setVisibility(View.GONE);
		}

		if (UserManager.getInstance(getActivity()).isLoggedIn()) {// user is already logged in
			UserStore s = UserManager.getInstance(getActivity()).getUser().userStore;

			// A store whose name is the text "null" counts as no store; store types other than
			// auto, truck and collision keep the layout's own image and title.
			if (s != null && !s.storeName.equalsIgnoreCase("null")) {
				if (s.store_type.equals("auto")) {
					iv_seals.setImageResource(R.drawable.seals_auto);
				} else if (s.store_type.equals("truck")) {
					iv_seals.setImageResource(R.drawable.seals_truck);
					tv_title.setText("OVER THE ROAD WARRANTY");
				} else if (s.store_type.equals("collision")) {
					iv_seals.setImageResource(R.drawable.seals_collision);
					tv_title.setText("COLLISION & REFINISH WARRANTY");
				}
				loadPeaceOfMindWarrantyRestricted();
			} else {
				loadPeaceOfMindWarrantyBasic();
			}
		} else {// user is not logged in
			loadPeaceOfMindWarrantyBasic();
		}

		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping does nothing until a warranty with a number has loaded; a null
				// Constants.DEVICE_ID is treated as a device that cannot place calls.
				if (peace != null && peace.number != null) {
					if (Constants.DEVICE_ID != null) {
						HomeActivity.reLoadUserInfo = false;// do not reload information as this is just a call
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Opens the dialer with a tel: URI, so the user still has to place the
						// call.
						intent.setData(Uri.parse("tel:" + peace.number));
						startActivity(intent);
					} else {
						UtilsMethods.showAlertDialog(getActivity(), "Your device does not support this function.").show();
					}
				}
			}
		});
	}

	/**
	 * Uses HTTP_BASIC_OAUTH instead of the restricted type and reports to mListener rather than
	 * mListenerRestricted.
	 */
	private void loadPeaceOfMindWarrantyBasic() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask taks = new HttpsAsyncTask(getActivity(), "https://www.autoshop.example/webservice/app/warranty/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new PeaceOfMindWarrantyParser(), mListener);
		if (getCurrentLocation() != null) {
			taks.addParam("latitude", "" + getCurrentLocation().getLatitude());
			taks.addParam("longitude", "" + getCurrentLocation().getLongitude());
		} else {
			taks.addParam("latitude", "0");
			taks.addParam("longitude", "0");
		}
		taks.execute();
	}

	private void loadPeaceOfMindWarrantyRestricted() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask taks = new HttpsAsyncTask(getActivity(), "https://www.autoshop.example/webservice/app/warranty/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new PeaceOfMindWarrantyParser(), mListenerRestricted);
		if (getCurrentLocation() != null) {
			taks.addParam("latitude", "" + getCurrentLocation().getLatitude());
			taks.addParam("longitude", "" + getCurrentLocation().getLongitude());
		} else {
			taks.addParam("latitude", "0");
			taks.addParam("longitude", "0");
		}
		taks.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_warrenty;
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			
			if (isAdded() == false) {
				return;
			}
			
			// On failure the server's message is shown in an alert and onLoadingComplete is not
			// called.
			if (result.isSuccess()) {
				peace = (PeaceOfMindWarranty) result.getData();
				if (peace.text != null) {
					tv_warranty_text.setText(Html.fromHtml(peace.text));
				}
				onLoadingComplete(View.GONE);
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}

		}
	};
	/**
	 * Handles the restricted request exactly as mListener handles the basic one.
	 */
	AsyncTaskListener mListenerRestricted = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();

			if (isAdded() == false) {
				return;
			}

			if (result.isSuccess()) {
				peace = (PeaceOfMindWarranty) result.getData();
				if (peace.text != null) {
					tv_warranty_text.setText(Html.fromHtml(peace.text));
				}
				onLoadingComplete(View.GONE);
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};
}
