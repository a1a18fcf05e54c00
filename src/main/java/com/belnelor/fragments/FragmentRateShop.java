/*
 * Lets the logged-in user rate their store and write a review. The rating bar listener keeps the
 * latest rating in rate. Publish checks the comment and the rating, then posts the store number,
 * review and rating to a reviews service under a progress dialog. On success the listener awards
 * points and opens the reviews list; on failure it shows the server message and goes back.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;

public class FragmentRateShop extends NapaBaseFragment {
	View parent;
	ProgressDialog dialog;
	RatingBar ratingBar_default;
	/**
	 * Latest rating from the bar; it starts at 0 and stays there until the bar changes.
	 */
	float rate;

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		parent = layout;
		ratingBar_default = (RatingBar) layout.findViewById(R.id.ratingBar);
		ratingBar_default.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rate = rating;

			}
		});
		// Reads the logged-in user's store and name directly, so this screen expects a user with a
		// store.
		String storeName = UserManager.getInstance(getActivity()).getUser().userStore.storeName;
		String fullName = UserManager.getInstance(getActivity()).getUser().fullName;
		((TextView) layout.findViewById(R.id.storeName)).setText(storeName);
		((TextView) layout.findViewById(R.id.tvUserName)).setText(Html
				.fromHtml("Your review will be posted on the web, under <b>"
						+ fullName + "</b>"));
		parent.findViewById(R.id.btnPublish).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitRating();

					}
				});
		parent.findViewById(R.id.btnCancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getFragmentHelper().onBack();

					}
				});

	}

	private void submitRating() {
		EditText etComment = (EditText) parent.findViewById(R.id.et_comment);
		// The comment is checked first, and only a non-empty comment leads on to the rating check.
		if (etComment.getText().toString().length() < 1) {
			etComment.setError("Enter Comment!");
		}

		else if (rate < 0.5) {
			// Ratings below 0.5 count as no rating, e.g. 0 when the bar was never touched.
			Toast.makeText(getActivity(), "Please Rate!", Toast.LENGTH_SHORT)
					.show();
		} else {
			dialog = ProgressDialog.show(getActivity(), null, "Loading...");
			HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
					"https://www.autoshopapp.example/webservice/reviews/submit/",
					HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
					new Baseparser(), mListener);
			asyncTask.addParam("store_number", UserManager.getInstance(getActivity()).getUser().userStore.storeNumber);
			asyncTask.addParam("review", etComment.getText().toString());
			// Sent as float text, e.g. 3.5 gives '3.5' and 4 gives '4.0'.
			asyncTask.addParam("rating", "" + rate);
			asyncTask.execute();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_rate_shop;
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check, so the dialog closes even after the user has
			// left the screen.
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				// Points are awarded only after the server accepts the review.
				getFragmentHelper().awardPoints(getFragmentTag());
				Toast.makeText(getActivity(), "Thank you!", Toast.LENGTH_SHORT)
						.show();
				getFragmentHelper()
						.loadFragment(new ReviewsListingFragment(), null, false);
			} else {
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			}

		}

	};

	@Override
	public String getFragmentTag() {
		return "review-our-autocare-center";
	}

}
