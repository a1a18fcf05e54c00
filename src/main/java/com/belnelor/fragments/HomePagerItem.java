package com.belnelor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

/**
 * One carousel page that shows an image loaded from url with Picasso.
 */
public class HomePagerItem extends Fragment {

	View view;

	String url;

	/**
	 * url is kept in a field and in the saved instance state, not in the arguments, so setUrl must
	 * run before the view is first created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.about_pager_item, container, false);

		if (url == null && savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}

		ImageView mImageView = (ImageView)view.findViewById(R.id.viewpager_image);
		Picasso.with(getActivity()).load(url).into(mImageView);

		return view;
	}

	public void setUrl(String imageUrl) {
		url = imageUrl;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}
}
