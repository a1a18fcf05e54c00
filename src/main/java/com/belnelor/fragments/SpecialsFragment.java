/*
 * Loads the specials from the web service and pages through them, with one SpecialItemFragment per
 * item. initViews finds the pager and then starts an HttpsAsyncTask. When the parsed list arrives,
 * its listener fills an adapter and hides the progress bar in every case. The shared appointment
 * button walks a chain of checks. A user who is not logged in gets HomeActivity's registration
 * dialog. A user with no store chosen is asked to pick a center. A registered store opens the
 * appointment form, and an unregistered one offers a phone call to the store.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.Special;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.SpecialsParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class SpecialsFragment extends NapaBaseFragment {

	View parent;
	
	ViewPager mViewPager;
	SpecialsPagerAdapter adapter;
	
	

	
	ArrayList<Special> specials;
	
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		this.parent = view;
		
		// The pager must be found before loadSpecials runs, because the listener sets the adapter
		// on mViewPager when the reply arrives.
		initViews();
		loadSpecials();
		
		parent.findViewById(R.id.btn_special_make_appoint).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(UserManager.getInstance(getActivity()).isLoggedIn()){
					
					 // The store number is compared with the literal text "null". When they match,
					 // the user is asked to choose an AutoCare Center before anything else.
					 if(UserManager.getInstance(getActivity()).getUser().userStore.storeNumber.equals("null")){
						    		confirmAutoCenterDialog(getActivity()).show();
					    	 }else {
							    	 if(UserManager.getInstance(getActivity()).getUser().userStore.isRegistered){
										    MakeAppointmentFragment mMakeAppointFrag  = new MakeAppointmentFragment();
										    getFragmentHelper().loadFragment(mMakeAppointFrag,"",true);
									    }else {
									    	makeCall();
									    }
					    	 }
				}else{
					
					((HomeActivity)getActivity()).confirmRegistrationDialog(getActivity()).show();
				}
				
			}
		});	
		
	}

	/**
	 * Runs when the request ends. isAdded returns early if the fragment has left its activity,
	 * since getActivity and getChildFragmentManager need an attached fragment. On success,
	 * "specials" points are awarded before the list is checked, and a null list shows the error
	 * label instead of an adapter. A failed request shows the server message in a toast and the
	 * same label. onLoadingComplete is reached on both outcomes.
	 */
	AsyncTaskListener mSpecialsListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) { 
			if(!isAdded()){
				return;
			}
			parent.findViewById(R.id.progress_bar).setVisibility(View.GONE);
			if ( result.isSuccess() ) {
				getFragmentHelper().awardPoints("specials");

				// This is an unchecked cast: the SpecialsParser result is taken to be an ArrayList
				// of Special.
				specials = (ArrayList<Special>) result.getData();
				if(specials != null){
					// The child fragment manager is used because the page fragments are nested
					// inside this fragment.
					adapter = new SpecialsPagerAdapter(getChildFragmentManager(), specials);
					mViewPager.setAdapter(adapter);					
				} else {
					parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
			}
			onLoadingComplete(7);
		} 
	};
	

	/**
	 * Logged-in users request with restricted OAuth and everyone else with basic OAuth. Both
	 * requests go to the same endpoint and report to the one shared listener.
	 */
	private void loadSpecials() {
		parent.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/specials/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, 
					new SpecialsParser(), mSpecialsListener).execute();
		} else {
			new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/specials/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, 
					new SpecialsParser(), mSpecialsListener).execute();
		}
	}
	
	
	private void initViews() {
		mViewPager = (ViewPager) parent.findViewById(R.id.viewpager);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}
	
	/**
	 * Builds a dialog that names the user's store and its formatted main phone. "Yes" awards
	 * "specials" points, sets HomeActivity.reLoadUserInfo to false and opens the dialer with a
	 * tel: URI through ACTION_VIEW. "No" only closes the dialog.
	 */
	private void makeCall() {
		final UserStore store = UserManager.getInstance(getActivity()).getUser().userStore;
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(getActivity().getString(R.string.app_name));
		dialog.setMessage("Please call to schedule an appointment, " + store.storeName + " at "+  PhoneNumberUtils.formatNumber(store.main_phone));
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getFragmentHelper().awardPoints("specials");

				HomeActivity.reLoadUserInfo = false;
				Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+store.main_phone));
				startActivity(call);
			}
		});
		dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog mAlertDialog = dialog.create();
		mAlertDialog.setCancelable(true);
		mAlertDialog.show();
	}
	
	/**
	 * Returns the builder without showing it, so the caller must call show(). OK opens
	 * FindAutoCareFragment through the fragment helper, and Cancel does nothing.
	 */
	public AlertDialog.Builder confirmAutoCenterDialog(Context context) {
		return new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.app_name))
			.setMessage("Please select your AutoCare Center")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					FindAutoCareFragment mFgtGetShopDetails = new FindAutoCareFragment();
					getFragmentHelper().loadFragment(mFgtGetShopDetails,null, true);
				}
			});
	}

	
	@Override
	public String getFragmentTag() {
		
		return "specials";
	}
	
	@Override
	public int getLayoutId() {
		
		return R.layout.fragment_specials;
	}
	
	/**
	 * getItem creates a fresh SpecialItemFragment for each position and hands it its Special
	 * before the pager attaches it. A state pager adapter may destroy off-screen pages and call
	 * getItem again for them later.
	 */
	private class SpecialsPagerAdapter extends FragmentStatePagerAdapter{

		ArrayList<Special> items;
		public SpecialsPagerAdapter(FragmentManager fm, ArrayList<Special> items) {
			super(fm);
			this.items = items;
		}
		
		@Override
		public Fragment getItem(int position) {
			SpecialItemFragment frag = new SpecialItemFragment();
			frag.setSpecialItem(items.get(position));
			return frag;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		
	}
}
