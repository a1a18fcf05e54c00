/*
 * Shows one pager page for a store image: either the image itself or a video placeholder that
 * opens a YouTube player when tapped. imageState turns the StoreImages passed to setStoreImage
 * into a Bundle holding type, image_url and youtube_url. onSaveInstanceState stores that Bundle,
 * and onCreate restores it when no StoreImages was set, so a page the system recreates still has
 * its data. onCreateView reads only this Bundle, never the StoreImages directly.
 */
package com.belnelor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelor.bo.StoreImages;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.YouTubeVideoPlayerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

public class AboutUsPagerItem extends Fragment {
	
	public AboutUsPagerItem() {
		
	}
	
	DisplayImageOptions options;
	ImageLoader imageLoader;
	View view;
	StoreImages mStoreImage;
	/**
	 * Holds the Bundle saved by an earlier instance; it is read only while mStoreImage is null.
	 */
	private Bundle mRestoredImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A StoreImages set through setStoreImage wins, so the saved Bundle is only read for a
		// page recreated without one.
		if (mStoreImage == null && savedInstanceState != null)
			mRestoredImage = savedInstanceState.getBundle("store_image");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle image = imageState();
		if (image != null)
			outState.putBundle("store_image", image);
	}

	/**
	 * Returns mRestoredImage when no StoreImages is set, which is null if no saved state was
	 * restored either.
	 */
	private Bundle imageState() {
		if (mStoreImage == null)
			return mRestoredImage;
		Bundle image = new Bundle();
		// Null fields are stored as null rather than the text "null", so a missing type takes the
		// video branch in onCreateView.
		image.putString("type", mStoreImage.type == null ? null : mStoreImage.type.toString());
		image.putString("image_url", mStoreImage.image_url == null ? null : mStoreImage.image_url.toString());
		image.putString("youtube_url", mStoreImage.youtube_url);
		return image;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.about_pager_item, container, false);
		
		imageLoader =ImageLoader.getInstance();
		
		options = new DisplayImageOptions.Builder().considerExifParams(true).build();
				
		ImageView img = (ImageView) view.findViewById(R.id.viewpager_image);
		
		// setStoreImage() must be called before the view is first created; the values are kept
		// when the page is recreated. Any type other than exactly "image" is treated as a video.
		final Bundle image = imageState();
		if("image".equals(image.getString("type")))	
			Picasso.with(getActivity()).load(image.getString("image_url")).into(img);
		else
		{
			Picasso.with(getActivity()).load(R.drawable.video_holder).into(img);
			
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Cleared on every tap, even when there is no video URL to open.
					HomeActivity.reLoadUserInfo=false;
					
					String url= image.getString("youtube_url");
					// A null or empty youtube_url leaves the tap without any further effect.
					if(url!=null && url.length()>0)
					{
						Intent i = new Intent(getActivity(),YouTubeVideoPlayerActivity.class);
						i.putExtra("youtube_video_id", url);
						i.putExtra("is_youtube", true);
						startActivity(i);
					}
				}
			});
		}
		
		return view;	
	}

	public void setStoreImage(StoreImages mStoreImage) {
		this.mStoreImage = mStoreImage;
	}
}
