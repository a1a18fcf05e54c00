/*
 * Fetches a page link and title from the auto-service-tips web service and shows that page in a
 * WebView under the title bar. initViews configures the WebView and title bar, then starts an
 * HTTPS request whose reply AboutUsParser turns into an AboutUs object for mListener. A progress
 * dialog stays up while the request runs. Both mListener and onDestroyView dismiss it, so it
 * closes whichever happens first.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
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

public class AutoServiceTipsFragment extends NapaBaseFragment {
    AboutUs aboutUs;
    TextView tv_title;
    WebView mWebView;
    ProgressDialog dialog;
    View parent;

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;
        initViews();
        loadRoadsideAssistanceData();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        mWebView = (WebView) parent.findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Overview mode together with a wide viewport makes pages open zoomed out to fit their
        // full width on the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLoadsImagesAutomatically(true);

        tv_title = (TextView) parent.findViewById(R.id.title_bar);
        tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_motoristtips, 0, 0, 0);
    }


    private void loadRoadsideAssistanceData() {
        String url;
        // ProgressDialog.show displays the dialog at once. It is kept in a field so the listener
        // and onDestroyView can close it later.
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        url = "https://www.carcare-app.example/webservice/app/auto_service_tips/";
        // Uses the basic OAuth request type, the same one AvailableServicesFragment uses for users
        // who are not logged in.
        new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener).execute();
    }

    AsyncTaskListener mListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult result) {
            // The dialog is dismissed before the isAdded check so it closes even when a detached
            // fragment ignores the reply.
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                AboutUs option = (AboutUs) result.getData();
                // The page is loaded from the URL the service returned, and the title bar text is
                // replaced by the returned title.
                mWebView.loadUrl(option.url);
                ((TextView) parent.findViewById(R.id.title_bar)).setText(option.title);
            } else {
                // On failure, the alert shows the task's own message.
                UtilsMethods.showAlertDialog(getActivity(), result.message).show();
            }
        }
    };


    @Override
    public int getLayoutId() {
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
