/*
 * Shows a document's images in a swipeable pager, one child fragment per image, with a close
 * control that goes back to the previous screen. The image list comes in through setDocument and
 * must be set before initViews runs, because the pager adapter captures that list when the views
 * are built. An inner AsyncTask can also fetch each image's bitmap over the network on a
 * background thread. It then adds one ImageView per decoded bitmap to a linear container on the UI
 * thread.
 */
package com.belnelor.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.bo.DocumentImage;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ViewDocumentImagesFragment extends NapaBaseFragment {

	DisplayImageOptions options;
	ImageLoader imageLoader;
	ArrayList<DocumentImage> images;
	View parent;
	ImageView showpic;
	LinearLayout container;

	private DocumentImagesPagerAdapter adapter;
	ViewPager viewPager;

	TextView close;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_view_document_images;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		InitViews();
	}

	private void InitViews() {
		container = (LinearLayout) parent.findViewById(R.id.container_images);
		close = (TextView) parent.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentHelper().onBack();
			}
		});

		viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
		// The child fragment manager is used because the page fragments are nested inside this
		// fragment. The adapter keeps the same list reference that setDocument stored.
		adapter = new DocumentImagesPagerAdapter(getChildFragmentManager(), images);
		viewPager.setAdapter(adapter);

	}

	private void downloadImage(ArrayList<DocumentImage> images) {
		if (images == null) {
			return;
		}

		new ImageDownloader(this.images).execute();
	}

	public void setDocument(ArrayList<DocumentImage> images) {
		this.images = images;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	class ImageDownloader extends AsyncTask<List<Bitmap>, Void, Bitmap> {

		ImageView bmImage;
		ArrayList<DocumentImage> imagess;
		List<Bitmap> listbt;

		public ImageDownloader(ArrayList<DocumentImage> imagess) {
			this.imagess = imagess;
		}

		@Override
		protected void onPreExecute() {

			// The list is created here on the UI thread. doInBackground fills it, and
			// onPostExecute reads it afterwards.
			listbt = new ArrayList<Bitmap>();

		}

		@SuppressWarnings("unchecked")
		@Override
		protected Bitmap doInBackground(List<Bitmap>... params) {
			// Each image is downloaded and decoded in turn. A failure on one is logged and
			// skipped, so listbt can hold fewer bitmaps than there are images, and the positions
			// no longer line up.
			for (int i = 0; i < imagess.size(); i++) {
				try {
					URL aURL = new URL(imagess.get(i).getFilePath());
					Bitmap mIcon11 = BitmapFactory.decodeStream(aURL.openStream());
					listbt.add(mIcon11);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
				}
			}
			// The bitmaps reach onPostExecute through listbt, so the task's own result is just
			// null.
			return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			for (int i = 0; i < listbt.size(); i++) {
				// Each bitmap gets its own ImageView that keeps its aspect ratio and has 10 px of
				// bottom padding. The views are stacked into the container in download order.
				ImageView image = new ImageView(getActivity());
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setPadding(0, 0, 0, 10);
				image.setAdjustViewBounds(true);
				image.setImageBitmap(listbt.get(i));

				container.addView(image);
			}
		}
	}

	private class DocumentImagesPagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<DocumentImage> items;

		public DocumentImagesPagerAdapter(FragmentManager fm, ArrayList<DocumentImage> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public Fragment getItem(int position) {
			// A new page fragment is built for each position the pager asks for.
			// FragmentStatePagerAdapter may destroy and recreate these as the user swipes.
			DocumentImagePagerFragment fragment = new DocumentImagePagerFragment();
			fragment.setImageItem(items.get(position));
			return fragment;
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

}
