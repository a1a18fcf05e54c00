/*
 * Shows the privacy policy, bundled as a raw resource, in a WebView and records in app_prefs that
 * the first launch has passed. initViews(View) saves the root, reads the isFirstLaunch argument,
 * binds the views through the private initViews and then loads the content. The private overload
 * must run first, because loadPrivacyPolicyContent uses the bound WebView and progress bar. On a
 * first launch an OK button leads to the instructions screen; otherwise the button is hidden.
 * mListener renders a policy delivered by a task, caches it through saveToDB and clears the same
 * flag, or shows the error label on failure.
 */
package com.belnelor.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.PrivacyPolicy;
import com.belnelor.bo.RunnableTask;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.TaskResult;
import com.belnelor.napa.R;

import java.io.IOException;
import java.io.InputStream;

public class PrivacePolicyFragment extends NapaBaseFragment {
	/**
	 * Passed to updateBottomHeader when the OK button moves on from a first launch.
	 */
	public static int viewBottomBar = 2;
	WebView webView;
	View parent;
	TextView errorLabel;
	ProgressBar progressBar;

	/**
	 * Stays false when no arguments are supplied, which hides the OK button.
	 */
	boolean isFirstLaunch = false;

	AsyncTaskListener mListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			// Returns before touching any view when the fragment is detached, since getActivity
			// would then be null.
			if (!isAdded()) {
				return;
			}
			progressBar.setVisibility(View.GONE);
			if (result.isSuccess()) {
				PrivacyPolicy data = (PrivacyPolicy) result.getData();
				webView.loadDataWithBaseURL("https://www.service-host.example/", data.postBody, "text/html", "UTF-8", null);
				saveToDB(data.postBody);

				SharedPreferences prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_launch", false);
				editor.commit();
			} else {
				errorLabel.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		Bundle agrs = getArguments();
		if(agrs != null){
			isFirstLaunch = agrs.getBoolean("isFirstLaunch");
		}
		initViews();
		loadPrivacyPolicyContent();
	}
	
    public static String readJsonFromLocalRawFolder(Context context, int id) {
        try {
            InputStream is = context.getResources().openRawResource(id);
            // Sizes the buffer from available() and fills it with a single read. Any IOException
            // yields null, which the caller treats as nothing to show.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            return json;
        } catch (IOException ex) {
            return null;
        }

    }

	// loads the bundled policy from raw resources
	private void loadPrivacyPolicyContent() {
		// The progress bar that initViews made visible is hidden at once, because the local read
		// finishes before this method returns.
		progressBar.setVisibility(View.GONE);
		String data = readJsonFromLocalRawFolder(getActivity(), R.raw.privacy_policy);
		if(data != null)
		webView.loadDataWithBaseURL("https://www.service-host.example/", data, "text/html", "UTF-8", null);
		// Clears first_launch whether or not the resource could be read.
		getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
	}

	private void initViews() {
		webView = (WebView) parent.findViewById(R.id.webView);
		progressBar = (ProgressBar) parent.findViewById(R.id.progress_bar);
		errorLabel = (TextView) parent.findViewById(R.id.error_label);
		progressBar.setVisibility(View.VISIBLE);

		if (isFirstLaunch) {
			parent.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Moves the bottom header and replaces this screen with the instructions
					// fragment, passing isFirstLaunch as true.
					getFragmentHelper().updateBottomHeader(viewBottomBar);
					AppInstructionsFragment fragment = new AppInstructionsFragment();
					Bundle agrs = new Bundle();
					agrs.putBoolean("isFirstLaunch",true);
					fragment.setArguments(agrs);
					getFragmentHelper().loadFragment(fragment, null, true);
				}
			});
		} else {
			parent.findViewById(R.id.ok).setVisibility(View.GONE);
		}
	}

	private void saveToDB(final String postBody) {
		BasicAsyncTask basicAsyncTask = new BasicAsyncTask(new RunnableTask() {
			@Override
			public TaskResult executeTask() {
				// Database errors are swallowed and the task returns null. Its listener does
				// nothing, so the save runs without anything waiting on its result.
				try {
					DatabaseProcessor.getIntance(getActivity()).savePrivacyPolicy(postBody);
				} catch (Exception e) {
				}
				return null;
			}
		}, new AsyncTaskListener() {
			@Override
			public void onComplete(TaskResult result) {
			}
		});
		basicAsyncTask.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_privacy_policy;
	}
}
