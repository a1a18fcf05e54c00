/*
 * Shows the user's shop with one average rating and a list of reviews. initViews fetches reviews
 * only for a logged-in user with a store, sending its store number. mListener ignores the reply
 * once the fragment is detached. manipulateReviews either averages the Google, Yelp and individual
 * review ratings into the rating bar, or alerts the user and goes back when there are none.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnelor.adapters.ReviewsAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.Review;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.ReviewsGetParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class ReviewsListingFragment extends NapaBaseFragment {

	View parent;
	RatingBar ratingBar_default;
	ProgressDialog dialog;
	Review review;

	public ReviewsListingFragment() {
		// Required empty public constructor
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		ratingBar_default = (RatingBar) parent.findViewById(R.id.ratingBar);
		// Without a logged-in user who has a store, nothing is requested and the rating bar keeps
		// its default.
		if(UserManager.getInstance(getActivity()).isLoggedIn() && UserManager.getInstance(getActivity()).getUser().userStore != null)
		{
			String storeName = UserManager.getInstance(getActivity()).getUser().userStore.storeName;
			TextView tv  = (TextView) parent.findViewById(R.id.storeName);
			tv.setText(storeName);

			loadReviews();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_view_ratings;
	}

	private void loadReviews() {
		dialog =ProgressDialog.show(getActivity(), null,"Loading..." );
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/reviews/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new ReviewsGetParser(),mListener);
		task.addParam("store_number", UserManager.getInstance(getActivity()).getUser().userStore.storeNumber);
		task.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			// The dialog is dismissed before this check, so it closes even when the reply is
			// dropped.
			if(!isAdded()) {
			return;
		}
			// A failed request leaves the screen unchanged and shows no message.
			if(result.isSuccess())
			{
				review = (Review) result.getData();
				manipulateReviews();
			}
		}
	};

	private void manipulateReviews()
	{
		if(review!= null)
		{

			// A missing site rating arrives as the string "null", not as a Java null.
			if(review.google_place_rating.equals("null") && review.yelp_rating.equals("null") && review.mList.size() < 1){
				UtilsMethods.showAlertDialog(getActivity(), "There are no ratings currently for this shop").show();
				getFragmentHelper().onBack();
			} else
			{
				// Each present site rating and each review counts once. Google "4.0", Yelp "null"
				// and reviews rated 5 and 3 give (4 + 5 + 3) / 3 = 4.0.
				float avgRatings=0;
				float avgRating =0;
				int count = 0;
				if(!review.google_place_rating.equals("null"))
				{
					float googlePlaceRating = Float.parseFloat(review.google_place_rating);
					avgRatings = googlePlaceRating ;
					count += 1;
				}
				if(!review.yelp_rating.equals("null"))
				{
					float yelpRating = Float.parseFloat(review.yelp_rating);
					avgRatings = avgRatings + yelpRating;
					count += 1;
				}
				if(review.mList != null && review.mList.size() > 0)
				{
					for (int j = 0; j < review.mList.size(); j++) {
						float rating = Float.parseFloat(review.mList.get(j).rating);
						avgRatings = avgRatings + rating;
					}
					count += review.mList.size();
				}
				avgRating = avgRatings/count;
				ratingBar_default.setRating(avgRating);
				ListView listView  = (ListView) parent.findViewById(R.id.lvReviews);
				// The list gets an adapter only when there are individual reviews to show.
				if(review.mList != null && review.mList.size() > 0)
					listView.setAdapter(new ReviewsAdapter(getActivity(), review.mList));
			}
		} else {
			// A null result is handled the same way as a shop with no ratings.
			UtilsMethods.showAlertDialog(getActivity(), "There are no ratings currently for this shop").show();
			getFragmentHelper().onBack();
		}

	}


}
