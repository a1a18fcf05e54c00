/*
 * Shows accident tips in a web view. initViews sets zoom, JavaScript, file access, plugin and
 * wide-viewport options and gives the title bar a placeholder title and icon, then requests the
 * tips over basic OAuth through the same AboutUsParser used by the about-us page. The listener
 * loads the returned url, or the returned HTML when the url contains "null", and replaces the
 * title with the returned one. On failure it shows an alert if the fragment still has an activity.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.bo.AboutUs;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class AccidentTipsFragment extends NapaBaseFragment{
	
	AboutUs aboutUs;
	WebView mWebView;
	TextView tv_title;
	ProgressDialog dialog;
	View parent;
	
	public AccidentTipsFragment(){}

	@Override
	public void initViews(View parent) {
		
		super.initViews(parent);
		
		this.parent=parent;
		
		// Calls the private no-argument overload, which needs parent to be set on the line above.
		initViews();
		
		loadRoadsideAssistanceData();
	}

	private void initViews() 
	{
		mWebView= (WebView) parent.findViewById(R.id.webView);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);
		
		tv_title = (TextView) parent.findViewById(R.id.title_bar);
		// Placeholder title shown while loading; a successful response overwrites it.
		tv_title.setText("Accident Tips");
		tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_accidenttips, 0, 0, 0);
	}
	
	/**
	 * Load accident tips data
	 */
	private void loadRoadsideAssistanceData()
	{
		
		dialog=ProgressDialog.show(getActivity(), null, "Loading...");
		
		new HttpsAsyncTask(getActivity(), "https://www.repairshop.example/webservice/app/accident_tips/", 
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, 
				new AboutUsParser(), mListener).execute();
	}
	

	@Override
	public int getLayoutId() {
		
		return R.layout.fragment_about_us;
	}
		
	/**
	 * Listener for responses
	 */
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			
			// Dismissed before any result handling, on success and failure alike.
			dialog.dismiss();
			
			if(result.isSuccess())
			{				
				AboutUs aboutUs = (AboutUs) result.getData();
				
				// Any url containing the text "null", including the literal string "null", takes
				// the inline HTML path; any other url is loaded directly.
				if(aboutUs.url.contains("null"))
				{
					mWebView.loadDataWithBaseURL(null, aboutUs.postBody, "text/html", "UTF-8", null);
				}
				else
				{
					mWebView.loadUrl(aboutUs.url);
				}
				
				((TextView)parent.findViewById(R.id.title_bar)).setText(aboutUs.title);
				
			}
			else if(getActivity()!=null)
			{
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
			
		}
	};	
	
}
