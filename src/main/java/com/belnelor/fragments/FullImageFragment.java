/*
 * Shows a single image from a URL in a pinch-zoom view, loaded by Picasso when the view is built,
 * and restores the header and footer on detach.
 */
package com.belnelor.fragments;

import android.view.View;

import com.belnelor.napa.R;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

public class FullImageFragment extends NapaBaseFragment {
	/**
	 * Must be set through setUrl before the view is created, because initViews loads it at that
	 * point.
	 */
	String url;
	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		GestureImageView imageView=(GestureImageView)layout.findViewById(R.id.image);
		Picasso.with(getActivity()).load(url).into(imageView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.standard_image;
	}

	@Override
	public void onDetach() {
		getFragmentHelper().showHeaderFooter();
		super.onDetach();
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
