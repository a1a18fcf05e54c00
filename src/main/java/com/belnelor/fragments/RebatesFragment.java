/*
 * Rebates home screen: once its view is built it starts two authenticated requests at the same
 * time, one for the user's submitted rebates behind a progress dialog and one for miscellaneous
 * data holding the login link, the FAQ list and the contact phone. Submitted rebates are drawn as
 * rows with a reformatted submission date, and a user with none is sent once to the
 * available-rebates list. The Login, FAQ and Contact buttons need the miscellaneous data and do
 * nothing until that request succeeds, while Find Rebates works at any time.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.RebatesGetMe;
import com.belnelor.bo.RebatesGetMeRebates;
import com.belnelor.bo.RebatesMisc;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.RebatesGetMeParser;
import com.belnelor.httpparsers.RebatesMiscParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.PdfActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RebatesFragment extends NapaBaseFragment implements View.OnClickListener{

	Button btnLogin;
	View parent;
	RebatesGetMe rebatesUser;
	RebatesMisc rebatesMisc;
	ProgressDialog dialog;
	ImageLoader imageLoader;
	Context context;
	/**
	 * Static, so it is shared by all instances, and every constructor call resets it; the
	 * automatic jump for a user with no submissions fires at most once until another
	 * RebatesFragment is constructed.
	 */
	public static boolean isLoaded = false;
	public RebatesFragment() {
		isLoaded = false;
	}
	
	DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true).build();
		
	}
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		parent = view;
		init();
	}


	private void init() {
		btnLogin = (Button) parent.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		parent.findViewById(R.id.btnFrequentlyAskQuestions).setOnClickListener(
				this);
		parent.findViewById(R.id.btnFindRebates).setOnClickListener(this);
		parent.findViewById(R.id.btnContact).setOnClickListener(this);

		// Both requests run concurrently; only the first one shows the progress dialog, and
		// onUserGetListener dismisses it.
		getRebateUserInformation();
		getRebatesMisc();
	}

	AsyncTaskListener onUserGetListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check, so the dialog closes even when the reply arrives
			// after the fragment has been detached.
			dialog.dismiss();
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				rebatesUser = ((RebatesGetMe) result.getData());
				if (rebatesUser.rebatesGetMeRebatesArrayList.size() > 0) {
					manipulateRebatesGetMeRebates();	
				}else{
					// With no submitted rebates, a click on Find Rebates is simulated, which loads
					// AvailableRebates through the fragment helper.
					if(!isLoaded){
						parent.findViewById(R.id.btnFindRebates).performClick();
						isLoaded = true;
					}
				}
			} else {
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnLogin:
			// This guard and the two below keep taps silent until mMiscListener has stored the
			// miscellaneous data.
			if(rebatesMisc == null){
				return;
			}
			HomeActivity.reLoadUserInfo = false;
			Intent intent = new Intent(context, PdfActivity.class);
			intent.putExtra("url", rebatesMisc.login.url);
			startActivity(intent);
			break;
		case R.id.btnFrequentlyAskQuestions:
			if(rebatesMisc == null){
				return;
			}
			RebatesFAQFragment fragment = new RebatesFAQFragment();
			fragment.setData(rebatesMisc.faq);
			getFragmentHelper().addFragment(fragment, "", false);
			break;
		case R.id.btnContact:
			if(rebatesMisc == null){
				return;
			}
			// The phone number opens as a tel: URI only when Constants.DEVICE_ID is set; otherwise
			// an alert is shown.
			if (Constants.DEVICE_ID != null) {
				HomeActivity.reLoadUserInfo = false;
				Intent callIntent = new Intent(Intent.ACTION_VIEW);
				callIntent.setData(Uri.parse("tel:"+ rebatesMisc.contact.phone));
				startActivity(callIntent);
			} else {
				UtilsMethods
						.showAlertDialog(
								getActivity(),
								"Your device does not support this function.")
						.show();
			}
			break;
		case R.id.btnFindRebates:
			AvailableRebates frag = new AvailableRebates();
			getFragmentHelper().loadFragment(frag, "rebates_list", false);
			break;

		default:
			break;
		}
	}

	private void getRebateUserInformation() {
		dialog = ProgressDialog.show(getActivity(), "", "Loading...");
		String REBATES_GET_ME_URL = "https://api.service.example/webservice/rebates/me/";
		new HttpsAsyncTask(getActivity(), REBATES_GET_ME_URL,
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new RebatesGetMeParser(),
				onUserGetListener).execute();
	}

	/**
	 * Tries the pattern with milliseconds first, then the same pattern without them, and returns
	 * the input unchanged if neither one parses. Example: "2013-06-18T10:57:00.000" and
	 * "2013-06-18T10:57:00" both become "06/18/13", while "n/a" comes back as "n/a".
	 */
	private static String convertDate(String dateStr) {
		String date = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		SimpleDateFormat outputFormat = new SimpleDateFormat("MM/dd/yy");
		Date date1 = null;
		try {
			// format 2013-06-18T10:57:00.000
			date1 = fmt.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				date1 = fmt.parse(dateStr);
			} catch (ParseException e1) {
				e1.printStackTrace();
				return dateStr;
			}

		}
		date = outputFormat.format(date1);
		return date;
	}

	private void manipulateRebatesGetMeRebates() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		LinearLayout lltMain = (LinearLayout) parent
				.findViewById(R.id.lyt_rebates_get_me_rebates_container);
		// Clearing first stops rows from piling up if the list is drawn again.
		lltMain.removeAllViews();
		for (int i = 0; i < rebatesUser.rebatesGetMeRebatesArrayList.size(); i++) {

			RebatesGetMeRebates items = rebatesUser.rebatesGetMeRebatesArrayList
					.get(i);
			View rowView = inflater.inflate(R.layout.rebates_get_me_rebates_item, null);
			
			TextView tvOfferNumber = (TextView) rowView.findViewById(R.id.tv_offer_number);
			TextView tvOfferDate = (TextView) rowView.findViewById(R.id.tv_offer_date);
			TextView tvStatus = (TextView) rowView.findViewById(R.id.tv_status);
			TextView tvStatusDetail = (TextView) rowView.findViewById(R.id.tv_status_detail);

			// Each row shows the offer number with a reference prefix, the converted submission
			// date, the status in upper case and the status detail text.
			tvOfferNumber.setText("Rebates Reference #"+items.offerNumber);
			tvOfferDate.setText("Submitted: "+convertDate(items.submissionDate));
			tvStatus.setText(items.status.toUpperCase());
			tvStatusDetail.setText(items.statusDetail);
			lltMain.addView(rowView);
		}
	}

	private void getRebatesMisc() {
		String REBATES_GET_ME_URL = "https://api.service.example/webservice/rebates/miscellaneous/";
		new HttpsAsyncTask(getActivity(), REBATES_GET_ME_URL,
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new RebatesMiscParser(),
				mMiscListener).execute();
	}

	AsyncTaskListener mMiscListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {

			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				// Stored only on success; after a failure the field stays null and the guarded
				// buttons stay inert.
				rebatesMisc = (RebatesMisc) result.getData();

			}

		}
	};
	
	@Override
	public void onDestroyView() {
		// Closed while its window is still there; a late reply then finds it already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_rebates;
	}
}
