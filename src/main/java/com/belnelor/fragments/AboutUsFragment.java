/*
 * Shows the about-us page as a web view with a title bar and an image pager beneath it. initViews
 * picks the web view font size by device type, starts one HTTPS request whose auth type depends on
 * whether the user is logged in, wires the left and right buttons to step the pager, and awards
 * points. When the response arrives, mListener dismisses the progress dialog, fills the web view
 * and title, and fills the pager with store images. If there are no store images it requests
 * specials instead, and mListenerSpecials fills the pager with banner pages.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.AboutUs;
import com.belnelor.bo.Special;
import com.belnelor.bo.StoreImages;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AboutUsParser;
import com.belnelor.httpparsers.SpecialsParser;
import com.belnelor.napa.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AboutUsFragment extends NapaBaseFragment {
	
	AboutUs aboutUs;
	WebView mWebView;
	ViewPager mViewPager;
	/**
	 * Created by whichever load method runs and dismissed by mListener; each load creates a new
	 * dialog rather than reusing one.
	 */
	ProgressDialog dialog;
	View parent;
	/**
	 * Set only when the response carries at least one store image; otherwise the pager may get a
	 * HomePagerAdapter or stay without an adapter.
	 */
	AboutUsPagerAdapter adapter;

	public AboutUsFragment() {}
	
	@Override
	public void initViews(View parent) 
	{
		super.initViews(parent);
		
		this.parent=parent;
		
		mWebView= (WebView) this.parent.findViewById(R.id.webView);
		
		// 30 for 10 inch tab, 18  for 8 inch tab, 12 for phone
		if(getActivity().getResources().getBoolean(R.bool.isTablet) && !getActivity().getResources().getBoolean(R.bool.is8Inches))
		{
			mWebView.getSettings().setDefaultFontSize(30);
		}
		else if(getActivity().getResources().getBoolean(R.bool.isTablet) && getActivity().getResources().getBoolean(R.bool.is8Inches))
		{
			mWebView.getSettings().setDefaultFontSize(18);
		}
		else
		{
			mWebView.getSettings().setDefaultFontSize(12);
		}

		// Both branches call the same URL with the same parser and listener; only the request type
		// differs, restricted OAuth for logged-in users and basic OAuth otherwise.
		if(UserManager.getInstance(getActivity()).isLoggedIn())
		{
			loadAboutUsDataRestricted();
		}
		else
		{
			loadAboutUsData();
		}		
		
		
		mViewPager=(ViewPager)this.parent.findViewById(R.id.viewpager);
		
		this.parent.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// On page 0 the tap does nothing, so the index never goes negative.
				if(mViewPager.getCurrentItem() > 0)
				{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
				}
				
			}
		});
		
		this.parent.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With no adapter the tap does nothing. With 3 pages, index 2 still passes (2 < 3)
				// and asks for page 3, which ViewPager clamps to the last page, so the tap has no
				// visible effect.
				if(mViewPager.getAdapter() != null && mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount())
				{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
				}
				
			}
		});
			
		// Uses the same "about-us" key that getFragmentTag returns.
		getFragmentHelper().awardPoints("about-us");
	}
	
	/**
	 * Load about us data for a logged in user
	 */
	private void loadAboutUsDataRestricted()
	{
		
		dialog=ProgressDialog.show(getActivity(), null, "Loading...");

		new HttpsAsyncTask(getActivity(), "https://www.repairshop.example/webservice/app/about_us/", 
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, 
				new AboutUsParser(), mListener).execute();
	}

	/**
	 * Load about us data
	 */
	private void loadAboutUsData()
	{
		
		dialog=ProgressDialog.show(getActivity(), null, "Loading...");

		new HttpsAsyncTask(getActivity(), "https://www.repairshop.example/webservice/app/about_us/", 
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, 
				new AboutUsParser(), mListener).execute();
	}
	
	/**
	 * Listener for responses
	 */
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onComplete(TaskResult result) {
			
			// Dismissed before the isAdded check so the dialog closes even when the fragment has
			// already been detached.
			dialog.dismiss();
			
			// After detach, getResources and getChildFragmentManager below would throw, so the
			// response is dropped.
			if(!isAdded())
			{
				return;
			}
			
			// On failure only the dialog is dismissed; no message is shown.
			if(result.isSuccess())
			{				
				aboutUs = (AboutUs) result.getData();
				
				// Loaded with a base URL, so '#' and '%' in the page stay as they are.
				mWebView.loadDataWithBaseURL(null, aboutUs.postBody, "text/html", "UTF-8", null);			
				
				// Clears the web view's own background so the layout behind it shows through the
				// page.
				mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
				
				((TextView)parent.findViewById(R.id.title_bar)).setText(aboutUs.title);
				
				onLoadingComplete(1);
				
				mWebView.setVisibility(View.VISIBLE);
				
				// Store images take priority; specials are only fetched when the list is null or
				// empty.
				if(aboutUs.mStoreImages != null && aboutUs.mStoreImages.size() > 0)
				{
					adapter = new AboutUsPagerAdapter(getChildFragmentManager(), aboutUs.mStoreImages);
					mViewPager.setAdapter(adapter);
				}
				else
				{
					loadBottomBanners();
				}
				
			}
			
		}
	};
	

	/**
	 * Load specials shown as bottom banners
	 */
	private void loadBottomBanners()
	{
		
		// No progress dialog is shown for this second request, and it always uses basic OAuth,
		// even for a logged-in user.
		new HttpsAsyncTask(getActivity(), "https://www.repairshop.example/webservice/specials/get/", 
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, 
				new SpecialsParser(), mListenerSpecials).execute();
	}
	
	/**
	 * Listener for specials
	 */
	AsyncTaskListener mListenerSpecials = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {

			if(!isAdded())
			{				
				return;
			}
			
			if(result.isSuccess())
			{
				// Assumes SpecialsParser puts an ArrayList of Special in the result; the cast is
				// unchecked.
				ArrayList<Special> list = (ArrayList<Special>) result.getData();

				// An empty or missing list leaves the pager without an adapter, so the left and
				// right buttons have nothing to move through.
				if(list != null && list.size() > 0)
				{
					
					mViewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), list));
				}
			}
			
		}
	};
	

	
	/**
	 * FragmentPagerAdapter keeps every created page fragment in the fragment manager, so each
	 * banner page is built only once per pager.
	 */
	private class HomePagerAdapter extends FragmentPagerAdapter
    {

    	ArrayList<Special> items;
    	
		public HomePagerAdapter(FragmentManager fragmentManager,ArrayList<Special> items) {
			super(fragmentManager);
			
			this.items = items;
		}

		@Override
		public Fragment getItem(int position) 
		{
			HomePagerItem item = new HomePagerItem();
			
			// Prefers zone_1_fileName and falls back to fileName only when it is null; an empty
			// zone_1_fileName is still used.
			if( items.get(position).zone_1_fileName !=null)
			item.setUrl(items.get(position).zone_1_fileName);
			else 
			item.setUrl(items.get(position).fileName);
			
			return item;
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}
    	
    }
	
	@Override
	public void onDetach() {
		
		super.onDetach();
	}
	
	/* (non-Javadoc)
	 * @see com.belnelor.fragments.NapaBaseFragment#getFragmentTag()
	 */
	@Override
	public String getFragmentTag() {
		
		return "about-us";
	}
		
	/* (non-Javadoc)
	 * @see com.belnelor.fragments.NapaBaseFragment#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		
		return R.layout.fragment_about_us_org;
	}
	
	/** A simple pager adapter that represents AboutUsPagerItem objects, in sequence. */
    private class AboutUsPagerAdapter extends FragmentStatePagerAdapter
    {

    	/**
    	 * Each page is an AboutUsPagerItem built by getItem.
    	 */
    	ArrayList<StoreImages> items;
    	
		public AboutUsPagerAdapter(FragmentManager fragmentManager,ArrayList<StoreImages> items) {
			super(fragmentManager);
			
			this.items = items;
		}

		@Override
		public Fragment getItem(int position) 
		{
			// The image is set before the fragment is added, which AboutUsPagerItem needs before
			// it creates its view.
			AboutUsPagerItem item = new AboutUsPagerItem();
			item.setStoreImage(items.get(position));
			
			return item;
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}
    	
    }
}
