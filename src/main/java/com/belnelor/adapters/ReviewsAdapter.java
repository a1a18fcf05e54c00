/*
 * Fills a list with user reviews, binding the author, source, review text and star rating of each
 * ReviewItem to a recycled row view. The date is shown as a parsed and reformatted timestamp.
 */
package com.belnelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnelor.bo.ReviewItem;
import com.belnelor.napa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ReviewsAdapter This adapter is set to list view which shows the different users reviews.
 * 
 */
public class ReviewsAdapter extends BaseAdapter{
	private ArrayList<ReviewItem> list;

	private Context context;
	LayoutInflater inflater;

	public ReviewsAdapter(Context context, ArrayList<ReviewItem> list)
	{
		this.list = list;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ReviewItem getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled, so every field is set on each call, including clearing the date, to
		// avoid showing the previous review's values.
		if (convertView == null)
		{
			convertView = inflater.inflate(
					R.layout.view_rating_item, null);
		}
		
		ReviewItem review = getItem(position);
		
		TextView no_review_author = (TextView) convertView.findViewById(R.id.author);
		TextView no_review_date = (TextView) convertView.findViewById(R.id.date);
		TextView review_source = (TextView) convertView.findViewById(R.id.source);
		TextView review_txt = (TextView) convertView.findViewById(R.id.review);
		RatingBar review_rating=(RatingBar)convertView.findViewById(R.id.ratingBar);
		// The rating arrives as a string and is parsed outside the try block, so a missing or
		// non-numeric rating throws here.
		review_rating.setRating(Float.parseFloat(review.rating));
		no_review_author.setText(review.author);
		review_source.setText("Provided by "+review.source);
		review_txt.setText(review.review);
		
		// When time is null, the date text is cleared.
		if (review.time!=null) {
			SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
			try 
			{ 
				// Date.parse accepts the loose date formats of the legacy Date API. Any failure
				// lands in the catch, which blanks the date instead of leaving a stale one.
				long date_long = Date.parse(review.time);
				// The result is prefixed with " - " so it reads as a suffix after the author.
				no_review_date.setText(" - "+formatter.format(date_long)); 
			} catch (Exception ex) { 
				no_review_date.setText(""); 
			}
		} else {
			no_review_date.setText("");
		}

		return convertView;
	}
}
