/*
 * Shows one image from mUrl in a pager page; setUrl has to be called before the view is built,
 * because initViews loads the image straight away.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ImageView;

import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScreenSlidePageFragment extends NapaBaseFragment {

	String mUrl;
	View parent;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		imageLoader = ImageLoader.getInstance();
		// Unlike the thumbnail options elsewhere, no caching is requested here; only EXIF
		// orientation is honoured.
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.build();
		ImageView view = (ImageView) this.parent.findViewById(R.id.viewpager_image);
		imageLoader.displayImage(mUrl, view, options);
	}

	@Override
	public int getLayoutId() {
		return R.layout.viewpager_image_item;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
}
