/*
 * Shows one user-guide page: Picasso loads an image from the info's file path, and the caption is
 * rendered from the info's HTML body. The caller must pass the info in through setImage before the
 * view is created, because onCreateView reads it directly.
 */
package com.belnelor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.UserGuideImagesInfo;
import com.belnelor.napa.R;
import com.squareup.picasso.Picasso;

public class UserGuideSwipeItemFragment extends Fragment {

	UserGuideImagesInfo mImageInfo;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_guide_swipe_item_fragment, container, false);

		ImageView localImageView = (ImageView) view.findViewById(R.id.image);
		TextView tip_text = (TextView) view.findViewById(R.id.text);

		Picasso.with(getActivity()).load(mImageInfo.filename_path).into(localImageView);
		tip_text.setText(Html.fromHtml(mImageInfo.post_body));

		return view;
	}

	/**
	 * Only stores the reference; it takes effect the next time onCreateView runs.
	 */
	public void setImage(UserGuideImagesInfo info) {
		this.mImageInfo = info;
	}

}
