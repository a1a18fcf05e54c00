/*
 * Fetches the disclaimer from the web service and shows it in a WebView under a title bar.
 * initViews sets a first title and icon. The load then shows a progress dialog and runs a basic
 * OAuth request, parsed into an AboutUs. The listener either renders the returned HTML body or
 * loads the returned URL, then replaces the title with the one received and reports loading
 * complete. A failure shows the message in an alert dialog.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.bo.AboutUs;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class TermsOfServiceFragment extends NapaBaseFragment {
	
	View parent;
	WebView mWebView;
	AboutUs aboutUs;
	ProgressDialog dialog;
	TextView tv_title;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		this.parent = view;
		
		initViews();
		// The views must be found before this request starts, because the listener writes to
		// mWebView and the title bar.
		loadRoadsideAssistanceData();
	}

	
	private void initViews() {
		mWebView = (WebView) parent.findViewById(R.id.webView);
		tv_title = (TextView) parent.findViewById(R.id.title_bar);
		tv_title.setText("DISCLAIMER");
		tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_accidenttips, 0, 0, 0);

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_about_us;
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			
			if ( result.isSuccess() ) {
				AboutUs res = (AboutUs) result.getData();
				// When url contains the text "null", postBody is rendered as HTML with no base
				// URL. Otherwise the WebView navigates to url itself.
				if(res.url.contains("null")){
					mWebView.loadDataWithBaseURL(null, res.postBody, "text/html", "UTF-8", null);
				} else {
					mWebView.loadUrl(res.url);
				}

				((TextView)parent.findViewById(R.id.title_bar)).setText(res.title);
				onLoadingComplete(35);
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};
	
	
	private void loadRoadsideAssistanceData() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		
		new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/app/disclaimer/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener).execute();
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
