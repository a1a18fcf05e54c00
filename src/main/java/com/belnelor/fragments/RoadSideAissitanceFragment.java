/*
 * Fetches roadside towing details from a web service and offers a button to call the towing
 * number. initViews finds the views, wires the button and starts the fetch. mListener stores the
 * result in roadSide, which the button reads later, and fills the text views. onDestroyView
 * dismisses the progress dialog if the screen closes first.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnelor.bo.RoadSideAssistance;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.RoadSideAssistanceParser;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;

public class RoadSideAissitanceFragment extends NapaBaseFragment {

	View parent;
	TextView tvTowingText;
	Button btnCall;
	ProgressDialog dialog;

	RoadSideAssistance roadSide;
	public RoadSideAissitanceFragment() {
		// Required empty public constructor
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_roadside_assistance;
	}

	private void initViews() {

		tvTowingText = (TextView) parent.findViewById(R.id.tv_towing_text);
		// On tablets the call button is shrunk to zero size, which in effect hides it.
		boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
		btnCall = (Button) parent.findViewById(R.id.btnCall);
		if(isTablet) {
			btnCall.getLayoutParams().height = 0;
			btnCall.getLayoutParams().width = 0;
		}
		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button does nothing until a reply has stored a phone number.
				if(roadSide != null && roadSide.phone_number != null) {
					// A null Constants.DEVICE_ID is taken to mean the device cannot place the
					// call.
					if(Constants.DEVICE_ID != null) {
						// Points are awarded under the same key that getFragmentTag returns.
						getFragmentHelper().awardPoints("towing-assistance");
						Intent IntentLaunch = new Intent(Intent.ACTION_VIEW);
						IntentLaunch.setData(Uri.parse("tel:"+ roadSide.phone_number));
						startActivity(IntentLaunch);
					} else {
						UtilsMethods.showAlertDialog(getActivity(), "Your device does not support this function.").show();
					}

				}
			}
		});

		loadRoadsideAssistanceData();
	}

	private void loadRoadsideAssistanceData() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/app/roadside_assistance/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,new RoadSideAssistanceParser(), mListener);
		task.execute();
	}


	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			// The dialog is dismissed before this check, so it closes even when the reply is
			// dropped.
			if(!isAdded()){
				return;
			}
			if(result.isSuccess()) {
				roadSide = (RoadSideAssistance) result.getData();
				if(roadSide.text != null) {
					// The server text is rendered as HTML.
					tvTowingText.setText(Html.fromHtml(roadSide.text));
				}
				
				// A towing company of "null" leaves the layout's own text in place.
				if(!roadSide.towing_company.equals("null")) {
					TextView tvShopName = (TextView) parent.findViewById(R.id.tv_towing_company);
					tvShopName.setText(roadSide.towing_company);
				}
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};

	@Override
	public String getFragmentTag() {
		return "towing-assistance";
	}

	@Override
	public void onDestroyView() {
		// Closed while its window is still there; a late reply then finds it already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
}
