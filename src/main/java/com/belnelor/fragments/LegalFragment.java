/*
 * Fetches legal entries with basic authorization and shows one of them as HTML in a web view,
 * under the title LEGAL. setData chooses which entry is shown; isPunch is read only when the
 * response arrives, so setData must run before then.
 */
package com.belnelor.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelor.bo.Legal;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.LegalParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class LegalFragment extends NapaBaseFragment {

	/**
	 * Stays empty unless the response holds more than one entry, in which case an empty page is
	 * loaded.
	 */
	String text = "";
	boolean isPunch = false;

	@BindView(R.id.title)
	TextView title;

	@BindView(R.id.webView)
	WebView webView;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);

		ButterKnife.bind(this, parent);

		title.setText("LEGAL");
		getLegal();
	}
	
	AsyncTaskListener mOnLegalListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			
			if(!isAdded())
				return;
			
			if(result.isSuccess()){
				
				ArrayList<Legal> mLegals = (ArrayList<Legal>) result.getData();
				
				// With two or more entries, isPunch picks the first and otherwise the second, with
				// its title in bold above its text.
				if(mLegals.size() > 1){
					if(isPunch)
						text = "<strong>" + mLegals.get(0).title + "</strong><br/>" + mLegals.get(0).legal_text + "<br/>";
					else
						text = "<strong>" + mLegals.get(1).title + "</strong><br/>" + mLegals.get(1).legal_text + "<br/>";
				}
				// A failed request skips this, so the web view keeps what it showed before.
				webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
			}
		}
	};
	
	private void getLegal() {
		new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/legal/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new LegalParser(), mOnLegalListener).execute();
	}
	
	public void setData(boolean isPunch) {
		this.isPunch = isPunch;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_webview;
	}
}
