/*
 * Shows corporate social links to every user and store social links only to logged-in users, each
 * loaded from its own web service. initViews wires every icon to onClick and starts the corporate
 * request under a progress dialog. For a logged-in user it also starts the store request and may
 * show the store name. Each listener keeps its info object and hides the icons whose display flag
 * is off. A click on an enabled icon awards points and opens that link in a WebViewFragment.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.SocialCorporateInfo;
import com.belnelor.bo.SocialStoreInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.SocialCorporateParser;
import com.belnelor.httpparsers.SocialStoreParser;
import com.belnelor.napa.R;

public class FragmentFollowNapa extends NapaBaseFragment implements
		View.OnClickListener {
	View parent;
	/**
	 * Null until mListener succeeds; onClick ignores the corporate icons while it is null.
	 */
	SocialCorporateInfo corporateInfo;
	/**
	 * Null until mStoreListener succeeds.
	 */
	SocialStoreInfo storeInfo;
	/**
	 * Shown only for the corporate request, and dismissed by mListener.
	 */
	ProgressDialog dialog;
	LinearLayout lytStoreSocial;
	TextView tvStoreDesc, tvStoreName, tvCorporateDesc;

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		parent = layout;
		lytStoreSocial = (LinearLayout) layout.findViewById(R.id.lytStoreSocial);
		tvStoreDesc = (TextView) layout.findViewById(R.id.tv_social_desc);
		tvStoreName = (TextView) layout.findViewById(R.id.tv_store_name);
		tvCorporateDesc = (TextView) layout
				.findViewById(R.id.tv_corporate_desc);
		layout.findViewById(R.id.iv_store_facebook).setOnClickListener(this);
		layout.findViewById(R.id.iv_store_twitter).setOnClickListener(this);
		layout.findViewById(R.id.iv_corporate_facebook)
				.setOnClickListener(this);
		layout.findViewById(R.id.iv_corporate_twitter).setOnClickListener(this);
		layout.findViewById(R.id.iv_corporate_linkedin)
				.setOnClickListener(this);
		layout.findViewById(R.id.iv_corporate_youtube).setOnClickListener(this);
		// The corporate and store requests run at the same time, so their listeners can finish in
		// either order.
		getSocialCorporate();
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			getSocialStore();
			// The store name row is shown only for a registered store.
			if (UserManager.getInstance(getActivity()).getUser().userStore.isRegistered) {
				tvStoreName.setText("ACME "+
						UserManager.getInstance(getActivity()).getUser().userStore.storeName);
				tvStoreName.setVisibility(View.VISIBLE);
			}
		} else {
			// Logged-out users never request store info, so the store section stays hidden.
			lytStoreSocial.setVisibility(View.GONE);
		}
	}

	private void getSocialCorporate() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
				"https://www.autoshopapp.example/webservice/social/get_corporate/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
				new SocialCorporateParser(), mListener);
		asyncTask.execute();
	}

	private void getSocialStore() {
		// Sent with the restricted request type, unlike the corporate request, and started only
		// for logged-in users.
		HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
				"https://www.autoshopapp.example/webservice/social/get_store/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new SocialStoreParser(), mStoreListener);
		asyncTask.execute();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_follow_napa;
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {
			// The dialog is dismissed first, so it also closes on failure.
			dialog.dismiss();
			if (result.isSuccess()) {
				corporateInfo = (SocialCorporateInfo) result.getData();
				tvCorporateDesc.setText(corporateInfo.description);
				// Each icon whose display flag is off is hidden; the others keep the visibility
				// set in the layout.
				if (!corporateInfo.display_facebook) {
					parent.findViewById(R.id.iv_corporate_facebook)
							.setVisibility(View.GONE);
				}
				if (!corporateInfo.display_twitter) {
					parent.findViewById(R.id.iv_corporate_twitter)
							.setVisibility(View.GONE);
				}
				if (!corporateInfo.display_linkedin) {
					parent.findViewById(R.id.iv_corporate_linkedin)
							.setVisibility(View.GONE);
				}
				if (!corporateInfo.display_youtube) {
					parent.findViewById(R.id.iv_corporate_youtube)
							.setVisibility(View.GONE);
				}
			} else {
				// On failure the description stays empty and the corporate icons stay visible but
				// do nothing, because corporateInfo is still null.
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_SHORT).show();
			}

		}

	};

	AsyncTaskListener mStoreListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				// The store section is made visible only on success and hidden on failure.
				lytStoreSocial.setVisibility(View.VISIBLE);
				storeInfo = (SocialStoreInfo) result.getData();
				tvStoreDesc.setText(storeInfo.description);
				if (!storeInfo.display_facebook) {
					parent.findViewById(R.id.iv_store_facebook).setVisibility(
							View.GONE);
				}
				if (!storeInfo.display_twitter) {
					parent.findViewById(R.id.iv_store_twitter).setVisibility(
							View.GONE);
				}
				// Example: with facebook off and twitter on, the facebook icon is hidden and the
				// row holding the twitter icon is shown. With both off, the row keeps its layout
				// visibility.
				if (storeInfo.display_facebook || storeInfo.display_twitter) {
					parent.findViewById(R.id.lyt_social_items).setVisibility(
							View.VISIBLE);
				}
			} else {
				lytStoreSocial.setVisibility(View.GONE);
			}

		}

	};

	@Override
	public void onClick(View v) {
		// Corporate icons do nothing until corporate info has loaded; the store icons are not held
		// back by this check.
		if (corporateInfo == null && v.getId() != R.id.iv_store_facebook
				&& v.getId() != R.id.iv_store_twitter) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_store_facebook:
			// Each else branch hides an icon whose flag is off, matching what the listeners
			// already do.
			if (storeInfo.display_facebook) {
				getFragmentHelper().awardPoints(getFragmentTag());
				openUrl(storeInfo.facebook_url, "FACEBOOK", true);
			} else {
				parent.findViewById(R.id.iv_store_facebook).setVisibility(
						View.GONE);
			}
			break;
		case R.id.iv_store_twitter:
			if (storeInfo.display_twitter) {
				getFragmentHelper().awardPoints(getFragmentTag());
				openUrl(storeInfo.twitter_url, "TWITTER", true);
			} else {
				parent.findViewById(R.id.iv_store_twitter).setVisibility(
						View.GONE);
			}
			break;
		case R.id.iv_corporate_facebook:
			if (corporateInfo.display_facebook) {
				getFragmentHelper().awardPoints(getFragmentTag());
				openUrl(corporateInfo.facebook_url, "FACEBOOK", true);
			} else {
				parent.findViewById(R.id.iv_corporate_facebook).setVisibility(
						View.GONE);
			}
			break;
		case R.id.iv_corporate_twitter:
			if (corporateInfo.display_twitter) {
				getFragmentHelper().awardPoints(getFragmentTag());
				openUrl(corporateInfo.twitter_url, "TWITTER", true);
			} else {
				parent.findViewById(R.id.iv_corporate_twitter).setVisibility(
						View.GONE);
			}
			break;
		case R.id.iv_corporate_linkedin:
			if (corporateInfo.display_linkedin) {
				getFragmentHelper().awardPoints(getFragmentTag());
				openUrl(corporateInfo.linkedin_url, "LINKEDIN", true);
			} else {
				parent.findViewById(R.id.iv_corporate_linkedin).setVisibility(
						View.GONE);
			}
			break;
		case R.id.iv_corporate_youtube:
			if (corporateInfo.display_youtube) {
				// YouTube is the only link that hides the app header and footer and opens its page
				// without a header.
				getFragmentHelper().awardPoints(getFragmentTag());
				getFragmentHelper().hideHeaderFooter();
				openUrl(corporateInfo.youtube_url, "YOUTUBE", false);
			} else {
				parent.findViewById(R.id.iv_corporate_youtube).setVisibility(
						View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The title becomes 'FOLLOW US ON ' plus the network name, e.g. 'FOLLOW US ON TWITTER'.
	 */
	private void openUrl(String url, String title, boolean showHeader) {
		WebViewFragment webViewFragment = new WebViewFragment();
		webViewFragment.setTitle("FOLLOW US ON " + title);
		webViewFragment.setUrl(url);
		webViewFragment.showHeader(showHeader);
		getFragmentHelper().loadFragment(webViewFragment, null, false);
	}

	@Override
	public String getFragmentTag() {
		// Key passed to awardPoints on every click of an enabled link.
		return "follow-us";
	}
}
