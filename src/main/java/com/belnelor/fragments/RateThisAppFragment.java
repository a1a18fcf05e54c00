package com.belnelor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;

/**
 * Sends the user to this app's store page: the market app when one is installed, otherwise the
 * store's web page.
 */
public class RateThisAppFragment extends NapaBaseFragment {

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		layout.findViewById(R.id.btn_rate_app).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String packageName = getActivity().getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
				}
				HomeActivity.reLoadUserInfo = false;
				startActivity(intent);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_rate_this_app;
	}
}
