/*
 * Wires the layout's rate button to open this app's store listing.
 */
package com.belnelor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;

/**
 * Sends the user to this app's page in the store app.
 */
public class RateThisAppFragment extends NapaBaseFragment {

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		layout.findViewById(R.id.btn_rate_app).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears HomeActivity's shared static flag before the store app opens.
				HomeActivity.reLoadUserInfo = false;
				// The market: link names the app by this package's own name. Without an app to
				// handle it, startActivity throws ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_rate_this_app;
	}
}
