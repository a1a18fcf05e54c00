/*
 * Loads the user guide and lists it in a vertical RecyclerView. initViews sets up the list and
 * then calls getUserGuide at once. getUserGuide shows a progress dialog and requests the guide,
 * with restricted OAuth for logged-in users and basic OAuth otherwise. On success the parsed list
 * goes into a MainRecyclerAdapter along with the fragment helper and activity. On failure a toast
 * shows the message. The dialog is also dismissed when the view is torn down.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.belnelor.adapters.MainRecyclerAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UserGuideParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class UserGuideFragment extends NapaBaseFragment {

	ProgressDialog dialog;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerView;

	@Override
	public void initViews(View view) {
		super.initViews(view);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_rootview);
		mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(mLayoutManager);
		 // This tells RecyclerView that adapter changes do not alter its own size, so it can skip
		 // laying itself out again when items change.
		 mRecyclerView.setHasFixedSize(true);
		getUserGuide();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// The dialog is dismissed before the isAdded check, so it closes even if the fragment
			// is gone. onDestroyView may already have dismissed it by then.
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}

			if (result.isSuccess()) {
				// This is a raw ArrayList: its elements are whatever UserGuideParser produced, and
				// MainRecyclerAdapter is left to interpret them.
				ArrayList mRootList = (ArrayList) result.getData();
				MainRecyclerAdapter mRecyclerAdapter = new MainRecyclerAdapter(getFragmentHelper(), mRootList, getActivity());
				mRecyclerView.setAdapter(mRecyclerAdapter);

			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		}
	};


	
	private void getUserGuide(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask mAync =null;
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			mAync = new HttpsAsyncTask(getActivity(),  "https://www.service-app.example/webservice/user_guide/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UserGuideParser(), mListener);
		} else {
			mAync = new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/user_guide/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new UserGuideParser(), mListener);
		}

		mAync.execute();
		
	}
	@Override
	public int getLayoutId() {
		return R.layout.user_guide_fragment;
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		// Closed while its window is still there; a late reply then finds it already dismissed.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}
}
