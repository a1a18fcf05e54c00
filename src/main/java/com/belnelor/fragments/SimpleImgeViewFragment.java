/*
 * Shows one image full-screen, and the caller must set the path with setimagePath before the view
 * is built, because initViews reads it straight away. A path containing "http" is fetched on a
 * background task that decodes the stream and passes the bitmap to the ImageView on the main
 * thread. Any other path is decoded synchronously through ImageUtil. The delete icon only pops
 * this fragment through the fragment helper.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belnelor.napa.R;
import com.belnelor.utils.ImageUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleImgeViewFragment extends NapaBaseFragment{

	
	View parent;
	ImageView imageView, imageDelete;
	
	String imagePath;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		parent = view;
		// A clickable root takes the touches itself, so taps do not fall through to views stacked
		// beneath this fragment.
		this.parent.setClickable(true);
		InitViews();
		
	}

	private void InitViews() {
		
		imageView = (ImageView) parent.findViewById(R.id.image_singleimage);
		imageDelete = (ImageView) parent.findViewById(R.id.image_delete);


		imageDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentHelper().onBack();
				
			}
		});
		
		
		// This is a substring test, so any path with "http" anywhere in it, including https, takes
		// the network branch.
		if(imagePath.contains("http")){
			new ImageDownloader(imageView).execute(imagePath);
			


}else{
	Bitmap Myimage = ImageUtil.getbitmapFromPath(imagePath);
	imageView.setImageBitmap(Myimage);
			}

}
	
	@Override
	public int getLayoutId() {

		return R.layout.simple_image_viewer;
	}
	
	
	
	
	@SuppressLint("NewApi")
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public ImageDownloader(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    /**
	     * Only the first URL is used. On any failure the error is logged and null is returned, and
	     * onPostExecute then sets that null, which leaves the view empty. The finally block closes
	     * the stream whether or not decoding succeeded.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon = null;
	        InputStream in = null;
	        try {
	            in = new URL(urldisplay).openStream();
	            mIcon = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	        } finally {
	            if (in != null) {
	                try {
	                    in.close();
	                } catch (IOException ignored) {
	                }
	            }
	        }
	        return mIcon;
	    }

	    /**
	     * AsyncTask runs this on the main thread after doInBackground, which is why the ImageView
	     * can be touched here.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	bmImage.animate();
	    	bmImage.setImageBitmap(result);
	    }
	}
	public void setimagePath(String imagePath){
		this.imagePath = imagePath;
	}
}
