/*
 * Shows a help page in a WebView, under a title taken from the fragment arguments. initViews
 * configures the WebView, then loadAboutUsData requests the content from a fixed endpoint and
 * picks the OAuth request type from the login state. mListener then either loads the returned URL
 * or renders the returned HTML body.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.AboutUs;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.napa.R;

public class PreventiveMaintanaceFragment extends NapaBaseFragment{
	
	ProgressDialog dialog;
	WebView mWebView;
	String title,url;
	View parent;
	AboutUs aboutUs;
	
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		
		mWebView = (WebView) this.parent.findViewById(R.id.webView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		
		mWebView.setWebChromeClient(new WebChromeClient() );
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);

		Bundle bundle = getArguments();
		// getArguments must be non-null here, and a missing title means nothing is loaded.
		title = bundle.getString("title");
		url = bundle.getString("url");
		// The url read from the arguments is replaced by this fixed endpoint, so only a missing
		// title skips the load.
		url = "https://www.service-host.example/webservice/app/motorist_help/";
		
		if(url != null && title != null){
			((TextView) this.parent.findViewById(R.id.title_bar)).setText(title.toUpperCase());
			loadAboutUsData(url);	
		}
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(result.isSuccess()){
				aboutUs = (AboutUs) result.getData();
				// A url field containing the text "null" counts as absent, so the HTML body is
				// rendered directly instead.
				if(aboutUs.url.contains("null")){// no url given, show the body instead
					mWebView.loadDataWithBaseURL(null, aboutUs.postBody, "text/html", "UTF-8", null);
				}else{
					mWebView.loadUrl(aboutUs.url);
				}
				// Both branches report completion with the same value, so the base fragment learns
				// that loading ended either way.
				onLoadingComplete(22);
			}else{
				onLoadingComplete(22);
				// The toast is shown only while an activity is attached.
				if(getActivity() != null){
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private void loadAboutUsData(String url) {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		// Logged-in users get the restricted request type and everyone else the basic one. Both
		// requests use the same parser and listener.
		if(UserManager.getInstance(getActivity()).isLoggedIn()){
			HttpsAsyncTask mTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AboutUsParser(), mListener);
			mTask.execute();
		}else{
			HttpsAsyncTask mTask = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener);
			mTask.execute();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_preventive_maintenance;
	}



}
