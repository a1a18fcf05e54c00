/*
 * Shows the images of one user guide entry in a swipeable pager with a dot indicator. setData must
 * supply the entry before initViews, because the adapter is built from its imagesList right away.
 * The back button pops the fragment. The go-to-page button looks up the entry's menu_id in the
 * side menu held by the fragment helper and opens that option, or shows a message when it cannot.
 * Detaching restores the helper's header and footer.
 */
package com.belnelor.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.UserGuideChildrenInfo;
import com.belnelor.bo.UserGuideImagesInfo;
import com.belnelor.napa.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class UserGuideSwipeFragment extends NapaBaseFragment  implements View.OnClickListener{

	ViewPager mViewPager;
	ImagesPagerAdapter adapter;
	CirclePageIndicator mIndicator;
	ArrayList<SideMenuCategory> items;
	UserGuideChildrenInfo mChild;
	
	@Override
	public void initViews(View view) {
		super.initViews(view);
		view.findViewById(R.id.btn_user_guide).setOnClickListener(this);
		view.findViewById(R.id.btn_gotopage).setOnClickListener(this);
				
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager is used because the image pages are fragments nested inside
		// this one.
		adapter = new ImagesPagerAdapter(getChildFragmentManager(), mChild.imagesList);
		mViewPager.setAdapter(adapter);
		mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		mIndicator.setFillColor(getResources().getColor(R.color.dark_yellow));
		mIndicator.setViewPager(mViewPager);	
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.user_guide_swipe_fragment;
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
		// This runs on every detach, whichever route closed the screen, so the header and footer
		// always come back.
		getFragmentHelper().showHeaderFooter();
	}
	
	
	public void setData(UserGuideChildrenInfo mChild){
		this.mChild = mChild;
		
	}
	

	private class ImagesPagerAdapter extends FragmentStatePagerAdapter{

		ArrayList<UserGuideImagesInfo> items;
		public ImagesPagerAdapter(FragmentManager fm, ArrayList<UserGuideImagesInfo> items) {
			super(fm);
			this.items = items;
		}
		
		@Override
		public Fragment getItem(int position) {
			UserGuideSwipeItemFragment frag = new UserGuideSwipeItemFragment();
			frag.setImage(items.get(position));
			return frag;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.btn_user_guide:
			getFragmentHelper().onBack();
			break;
		case R.id.btn_gotopage:
			// The side menu list is fetched again on each tap and kept in items for
			// findSideMenuOption, and a null list ends the tap with nothing done. On a match the
			// lookup runs twice. When nothing matches, a logged-in user whose store number is the
			// text "null" is asked to choose an AutoCare Center. Everyone else sees "Not
			// Available!".
			items = getFragmentHelper().getSideMenuList();
			
			if(items!=null){
				if(findSideMenuOption(mChild.menu_id)!=null){
					getFragmentHelper().loadFragmentWithMenuOption(findSideMenuOption(mChild.menu_id));
				}else{
					if(UserManager.getInstance(getActivity()).isLoggedIn()){
						 if(UserManager.getInstance(getActivity()).getUser().userStore.storeNumber.equals("null")){
						    		getFragmentHelper().confirmAutoCenterDialog(getActivity()).show();
						    	 }else {
						    		 Toast.makeText(getActivity(), "Not Available!", Toast.LENGTH_SHORT).show();
						    	 }
					    	 
					}else{
						Toast.makeText(getActivity(), "Not Available!", Toast.LENGTH_SHORT).show();

					}
				
				}
			}
			break;
		}
	
	}
	
	/**
	 * Scans each category's options in order and returns the first whose id equals the given id.
	 * It returns null when the list is null or empty, or when nothing matches. Example: for
	 * categories holding options "a","b" and "c", the id "c" is found as the first option of the
	 * second category.
	 */
	private SideMenuOption findSideMenuOption(String id) {
		if(items == null || items.size()==0){
			return null;
		}
		for (SideMenuCategory category : items) {
			for (SideMenuOption mSideMenuOption: category.getOptionsList()) {
				if(mSideMenuOption.id.equals(id)){
					return mSideMenuOption;
				}
			}
		}
		return null;
	}
}
