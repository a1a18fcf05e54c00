/*
 * Shows the repair estimator in a WebView. initViews sets up the WebView and a placeholder title,
 * then loadRepairEstimator shows a progress dialog and requests the repair_estimator endpoint,
 * parsed as AboutUs. On success the listener loads either the returned URL or the inline HTML, and
 * sets the returned title. On failure it shows an alert. The progress dialog is closed either by
 * the listener or by onDestroyView, whichever comes first.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnelor.bo.AboutUs;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class RepairEstimatorFragment extends NapaBaseFragment {

    WebView mWebView;
    TextView tv_title;
    View parent;
    AboutUs aboutUs;
    ProgressDialog dialog;
    AsyncTaskListener mListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            // Dismissed before the isAdded check, so the dialog closes even when the fragment has
            // already gone.
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                AboutUs data = (AboutUs) result.getData();
                // No page URL: show the HTML body inline instead
                if (data.url.contains("null")) {
                    // A null base URL means relative links in postBody have no base to resolve
                    // against.
                    mWebView.loadDataWithBaseURL(null, data.postBody, "text/html", "UTF-8",
                            null);
                } else {
                    mWebView.loadUrl(data.url);
                }
                ((TextView) parent.findViewById(R.id.title_bar)).setText(data.title);
                onLoadingComplete(42);
            } else {
                UtilsMethods.showAlertDialog(getActivity(), result.message).show();
            }

        }
    };

    @Override
    public void initViews(View view) {
        super.initViews(view);
        parent = view;
        initViews();
        loadRepairEstimator();
    }

    @SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("deprecation")
    private void initViews() {
        mWebView = (WebView) parent.findViewById(R.id.webView);

        // Multi Touch, Zoom options
        WebSettings oSetting = mWebView.getSettings();
        oSetting.setJavaScriptEnabled(true);
        oSetting.setSupportZoom(true);
        oSetting.setBuiltInZoomControls(true);
        oSetting.setLoadWithOverviewMode(true);
        oSetting.setUseWideViewPort(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // With a plain WebViewClient set, links the user taps load inside this WebView instead of
        // being handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        tv_title = (TextView) parent.findViewById(R.id.title_bar);
        // Placeholder title that the listener replaces with data.title once the response arrives.
        tv_title.setText("Repair Estimator");
    }

    private void loadRepairEstimator() {
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
                "https://www.service-portal.example/webservice/app/repair_estimator/",
                HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener);
        task.execute();
    }

    @Override
    public int getLayoutId() {
        // Shares the About Us layout, which must provide the webView and title_bar ids this
        // fragment looks up.
        return R.layout.fragment_about_us;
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
