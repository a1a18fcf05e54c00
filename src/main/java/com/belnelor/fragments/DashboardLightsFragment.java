/*
 * Fetches a title and a page address from a web service, then shows that page in a WebView and
 * puts the title, in upper case, in the title bar. initViews sets up the WebView and starts the
 * request at once, with a progress dialog that the listener closes whatever the result. A failed
 * request shows the returned message as a toast.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.AboutUs;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.napa.R;

public class DashboardLightsFragment extends NapaBaseFragment {
	
	View parent;
	WebView mWebView;
	ProgressDialog dialog;
	AboutUs dashbordlights;

	
	public void initViews(View parent){
		super.initViews(parent);
		this.parent=parent;
		mWebView = (WebView) parent.findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A plain WebViewClient keeps links opened inside this WebView instead of handing them to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		loadDashBoardData();
	}
	
	private void loadDashBoardData(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		String url  = "https://www.napaacapp.com/webservice/app/dashboard_lights/";
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener);
		task.execute();
	}
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			// If the fragment was detached while loading, the result is dropped after the dialog
			// closes.
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				dashbordlights = (AboutUs) result.getData();
			    // The parsed result is cast to AboutUs, so the parser must return that type with
			    // url and title filled in.
			    mWebView.loadUrl(dashbordlights.url);
			    ((TextView)parent.findViewById(R.id.title_bar_)).setText(dashbordlights.title.toUpperCase());
			    onLoadingComplete(16);
			}else{
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_dashboard_lights;

	}

}
