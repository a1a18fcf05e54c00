/*
 * Hosts a web page in a WebView with JavaScript and zoom enabled, under an optional header that
 * shows a title. Callers set the url, title, header visibility and customer-survey flag through
 * setters before initViews, which applies them and starts loading. While each page loads, the
 * inner client shows a reused progress dialog. When a page finishes, it picks a header icon and a
 * loading-complete code by matching words in the title. Back steps through the page history, and
 * onDetach stops loading and restores the host's header, footer and points layout.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnelor.napa.R;

public class WebViewFragment extends NapaBaseFragment {
	WebView mWebView;
	MyWebViewClient mWebViewClient;
	View parent;
	String url;
	String title;

	boolean showHeader = true;

	TextView titleTxt;

	boolean isCustomerSurvey = false;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initWebView();
	}

	private void initWebView() {

		// Header visibility is decided once, from the flag as it stands when the views are built.
		// Calling showHeader later does not change this view.
		if (showHeader) {
			parent.findViewById(R.id.header).setVisibility(View.VISIBLE);

		} else {
			parent.findViewById(R.id.header).setVisibility(View.GONE);

		}

		titleTxt = (TextView) parent.findViewById(R.id.title);
		titleTxt.setText(title == null ? "" : title);

		mWebView = (WebView) parent.findViewById(R.id.webView);
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		mWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mWebViewClient);

		// zoom out so the page fits the screen width
		webSettings.setLoadWithOverviewMode(true);
		// honour the viewport meta tag of the page
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadsImagesAutomatically(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// From API 16 on, pages loaded from file URLs cannot read other file URLs or other
		// origins, while general file access stays enabled above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		}

		// On API 17 and later, this lets media start playing without a tap.
		if (Build.VERSION.SDK_INT >= 17)
			mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		mWebView.loadUrl(url);

		// A title containing "website" awards points each time the views are created, and it also
		// changes this fragment's tag below.
		if (title.contains("website")) {
			getFragmentHelper().awardPoints("my-ac-website");
		}

		if (isCustomerSurvey) {
			getFragmentHelper().showHidePointsLayout(false);
		}
	}

	@Override
	public String getFragmentTag() {
		if (title.contains("website")) {
			return "my-ac-website";

		} else {

			return super.getFragmentTag();
		}
	}

	// OVERRIDE THE WEBVIEWCLIENT
	public class MyWebViewClient extends WebViewClient {
		ProgressDialog dialog;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// One dialog is created on the first page start and reused for later navigations, so
			// redirects and link clicks show the same dialog.
			if (dialog == null) {
				dialog = ProgressDialog.show(getActivity(), "", "Loading...");
				dialog.setCancelable(false);
			} else {
				dialog.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (dialog != null)
				dialog.dismiss();

			// The checks run in order and stop at the first match. For example, a title containing
			// both "CSI" and "website" gets the survey icon and code 10.
			if (title.contains("CSI")) {

				onLoadingComplete(10);
				titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customersurvey, 0, 0, 0);
			} else if (title.contains("website")) {

				onLoadingComplete(9);
				titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_myacwebsite, 0, 0, 0);

			} else if (title.contains("Telematics")) {

				titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_telematics, 0, 0, 0);
			} else if (title.contains("FAQs")) {

				onLoadingComplete(24);
				titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_faq, 0, 0, 0);
			} else if (title.contains("Virtual")) {

				titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_virtualadvisor, 0, 0, 0);
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load every link itself instead of handing it to
			// another app.
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the page has history; otherwise, returning false lets the
		// caller handle the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The customer survey is shown without the points layout.
	 */
	public void setIsCustomerSurvey(boolean b) {
		this.isCustomerSurvey = b;
	}

	public void showHeader(boolean b) {
		showHeader = b;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_webview;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (mWebView != null)
			mWebView.stopLoading();
		if (mWebViewClient != null && mWebViewClient.dialog != null)
			mWebViewClient.dialog.dismiss();

		getFragmentHelper().showHeaderFooter();
		getFragmentHelper().showHidePointsLayout(true);
	}
}
