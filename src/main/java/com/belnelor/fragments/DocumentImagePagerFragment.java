/*
 * Shows a single document image, loaded asynchronously by Universal Image Loader from the image's
 * file path, with EXIF orientation applied and disk caching on.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belnelor.bo.DocumentImage;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DocumentImagePagerFragment extends NapaBaseFragment {
	View parent;
	DocumentImage mDocumentImage;
	Button btnMakeAppointment;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	
	public void initViews(View parent){
		super.initViews(parent);
		this.parent = parent;
		ImageView view = (ImageView)this.parent.findViewById(R.id.viewpager_image);
		imageLoader=ImageLoader.getInstance(); 
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.cacheOnDisk(true)
		.build();
		
		imageLoader.displayImage(mDocumentImage.getFilePath(), view, options);
	}
	/**
	 * Must be called before initViews, which reads mDocumentImage to choose the image to display.
	 */
	public void setImageItem(DocumentImage mDocumentImage) {
		this.mDocumentImage = mDocumentImage;
		
	}	
	@Override
	public int getLayoutId() {
		return R.layout.document_image_pager_item;
	}
}
