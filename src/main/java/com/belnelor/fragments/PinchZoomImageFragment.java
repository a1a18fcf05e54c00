/*
 * Shows one DocumentImage in an ImageView filled by Picasso; setDocument has to be called before
 * the view is created, because onCreateView reads the image.
 */
package com.belnelor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelor.bo.DocumentImage;
import com.belnelor.napa.R;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

public class PinchZoomImageFragment extends Fragment {
	DocumentImage image;
	GestureImageView imageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.standard_image, null);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		if (image.id != null) {// fetch from server
			Picasso.with(getActivity()).load(image.getFilePath()).into(imageView);
		} else {// fetch from local memory
			Picasso.with(getActivity()).load(new StringBuilder("file:///").append(image.getFilePath()).toString()).into(imageView);
		}

		return view;

	}

	public void setDocument(DocumentImage image) {
		this.image = image;
	}
}
