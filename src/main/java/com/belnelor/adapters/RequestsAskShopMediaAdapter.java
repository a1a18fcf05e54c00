/*
 * Recycler adapter for the media attached to an ask-my-shop question. Each bind decides from the
 * filetype prefix whether the file is an image. An image shows its thumbnail and opens
 * FullImageFragment after the header and footer are hidden. Any other file shows its upper-cased
 * type with a play sign and starts AndroidVideoViewExample with the file path.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.RequestsAskMedia;
import com.belnelor.fragments.FullImageFragment;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.napa.AndroidVideoViewExample;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The files attached to an ask-my-shop question. An image type shows its thumbnail and opens full
 * screen; any other file type is labelled with its type and plays in the in-app player.
 */
public class RequestsAskShopMediaAdapter extends RecyclerView.Adapter<RequestsAskShopMediaAdapter.ViewHolder> {

	private ArrayList<RequestsAskMedia> mItems;
	Context mContext;
	NapaBaseFragment.FragmentHelper mHelper;

	public RequestsAskShopMediaAdapter(Context context, NapaBaseFragment.FragmentHelper helper, ArrayList<RequestsAskMedia> items) {
		mContext = context;
		mHelper = helper;
		mItems = items;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_request_media, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, int position) {
		final RequestsAskMedia media = mItems.get(position);
		// Prefix test on filetype; for example, "image/png" counts as an image and "video/mp4"
		// does not.
		final boolean isImage = media.filetype.startsWith("image");
		if (isImage) {
			// Each branch clears what the other one sets, so a recycled holder never shows both a
			// thumbnail and a type label.
			vh.tvType.setText("");
			ImageLoader.getInstance().displayImage(media.filepath, vh.ivMedia);
		} else {
			vh.ivMedia.setImageDrawable(null);
			// For example, "mp4" shows as "MP4" with a play triangle on the line below.
			vh.tvType.setText(media.filetype.toUpperCase() + "\n\u25B6");
		}
		// A new listener is made on every bind so it captures this row's media and isImage.
		vh.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isImage) {
					// The header and footer are hidden before the full-screen image is added;
					// nothing in this adapter shows them again.
					mHelper.hideHeaderFooter();
					FullImageFragment fragment = new FullImageFragment();
					fragment.setUrl(media.filepath);
					mHelper.addFragment(fragment, null, false);
				} else {
					// Cleared before leaving for the player, as CustomerContactAdapter does before
					// leaving for the dialer or mail app.
					HomeActivity.reLoadUserInfo = false;
					Intent intent = new Intent(mContext, AndroidVideoViewExample.class);
					// The player reads the file location from the "path" extra.
					intent.putExtra("path", media.filepath);
					mContext.startActivity(intent);
				}
			}
		});
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivMedia;
		TextView tvType;

		public ViewHolder(View itemView) {
			super(itemView);
			ivMedia = (ImageView) itemView.findViewById(R.id.iv_media);
			tvType = (TextView) itemView.findViewById(R.id.tv_media_type);
		}
	}
}
