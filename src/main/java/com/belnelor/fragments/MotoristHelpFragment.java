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

/**
 * Loads motorist help content from the server and reuses the about-us layout and parser.
 */
public class MotoristHelpFragment extends NapaBaseFragment {
	ProgressDialog dialog;

	AboutUs aboutUs;

	WebView mWebView;

	TextView tv_title;

	View parent;
	
	@Override
	public void initViews(View v) {
		super.initViews(v);
		parent=v;
		initViews();
		loadRoadsideAssistanceData();

	}

	private void initViews() {
		mWebView = (WebView) parent.findViewById(R.id.webView);

		tv_title = (TextView) parent.findViewById(R.id.title_bar);
		// This placeholder title is replaced by the server's title after a successful load.
		tv_title.setText("Motorist Help");
		tv_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_motoristhelp,0, 0, 0);

	}
	
	private void loadRoadsideAssistanceData(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		String url = "https://www.service-backend.example/webservice/app/motorist_help/";
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), url,
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AboutUsParser(), mListener);
		task.execute();
	}

	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				AboutUs data = (AboutUs) result.getData();
				// Any URL containing the text "null" is treated as having no page, so the HTML
				// body is rendered inline instead.
				if (data.url.contains("null")) {
					// The body is loaded as plain UTF-8 text, so characters such as '#' and '%'
					// are kept as they are.
					mWebView.loadDataWithBaseURL(null, data.postBody, "text/html",
							"UTF-8", null);
				} else {
					mWebView.loadUrl(data.url);
				}
				TextView titleTv = (TextView) parent.findViewById(R.id.title_bar);
				titleTv.setText(data.title);
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message)
						.show();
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
