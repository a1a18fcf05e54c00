package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.belnelor.bo.DocumentImage;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.fragments.SimpleImgeViewFragment;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of document images, each with a delete button. The list given is the one the
 * adapter edits, so callers holding it see the additions and removals. With a helper set, tapping
 * a thumbnail opens the image full screen.
 */
public class DocumentImageAdapter extends ArrayAdapter<DocumentImage> {

	/**
	 * Called only after a removal made through the delete dialog; removeItem does not call it.
	 */
	public interface RemoveListener {
		void onRemoved(String imagePath, String doc_id);
	}

	Context context;
	ArrayList<DocumentImage> images;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	NapaBaseFragment.FragmentHelper helper;
	RemoveListener removeListener;
	/**
	 * Starts false, so delete buttons show until isView(true) is called.
	 */
	boolean readOnly = false;
	/**
	 * Index 0 is the only entry, and it is the one the dialog handler checks for.
	 */
	String[] pick_remove_popup_options = { "Remove" };

	public DocumentImageAdapter(Context context, ArrayList<DocumentImage> images) {
		// The resource id is 0 because getView inflates its own layout. Passing images makes
		// ArrayAdapter work on that same list.
		super(context, 0, images);
		this.context = context;
		this.images = images;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// The memory cache keeps thumbnails from reloading as cells scroll back into view, and the
		// EXIF setting shows photos the right way up.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
	}

	public ArrayList<DocumentImage> getImages() {
		return images;
	}

	/**
	 * Read-only hides the delete buttons.
	 */
	public void isView(boolean readOnly) {
		this.readOnly = readOnly;
		notifyDataSetChanged();
	}

	/**
	 * Only cells bound after this call get the thumbnail click listener.
	 */
	public void setHelper(NapaBaseFragment.FragmentHelper helper) {
		this.helper = helper;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	/**
	 * Removes by position without telling the RemoveListener, unlike the dialog path.
	 */
	public void removeItem(int position) {
		images.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.document_image_item, parent, false);
		}
		DocumentImage image = getItem(position);

		Button btnDelete = (Button) convertView.findViewById(R.id.btnDel);
		btnDelete.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		// Not focusable, so a tap elsewhere on the row still reaches the grid's item click.
		btnDelete.setFocusable(false);
		// The tag tells the one shared listener which image to delete. It is set again on every
		// bind because cells are recycled.
		btnDelete.setTag(image);
		btnDelete.setOnClickListener(mDeleteClickListener);

		ImageView thumb = (ImageView) convertView.findViewById(R.id.image_thumb);
		// Clearing first stops a recycled cell from showing its previous image while the new one
		// loads.
		thumb.setImageBitmap(null);
		// Server images carry their URL; local ones a file path.
		String path = image.getFilePath();
		imageLoader.displayImage(path.contains("://") ? path : "file://" + path, thumb, options);
		if (helper != null) {
			thumb.setTag(image);
			thumb.setOnClickListener(mThumbClickListener);
		}
		return convertView;
	}

	View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final DocumentImage image = (DocumentImage) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// ArrayAdapter.remove takes the image out of the shared list and notifies
						// the grid; the listener is told only afterwards.
						remove(image);
						if (removeListener != null) {
							removeListener.onRemoved(image.getFilePath(), image.getId());
						}
					}
				}
			});
			builder.create().show();
		}
	};

	View.OnClickListener mThumbClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleImgeViewFragment fragment = new SimpleImgeViewFragment();
			fragment.setimagePath(((DocumentImage) v.getTag()).getFilePath());
			helper.addFragment(fragment, "", false);
		}
	};
}
