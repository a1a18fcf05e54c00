/*
 * Builds the home screen: a draggable grid of menu options above a banner that becomes a timed
 * carousel of specials. initViews picks a default banner from the user's store type, fills the
 * grid through onUpdate and requests specials. A non-empty response goes to manipulateBanners,
 * which fills a pager and starts locRunnable to advance it every five seconds. The specials list
 * is static and shared by all instances; onPause, onStop, onDetach and onResume each clear it and
 * cancel the pending slide.
 */
package com.belnelor.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.HomeScreenOption;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.Special;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.SpecialsParser;
import com.belnelor.napa.R;
import com.belnelor.views.DraggableGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeFragment extends NapaBaseFragment implements AdapterView.OnItemClickListener, DraggableGridView.OnRearrangeListener {

	DraggableGridView mDraggableGridView;
	LayoutInflater inflater;
	/**
	 * True once an option has been added, after which onUpdate leaves the grid alone; initViews
	 * resets it so a new view is filled.
	 */
	public boolean viewsAdded = false;
	View parent;

	/* Specials Carousel */

	/* Loaded from server */
	static ArrayList<Special> homeScreenSpecials;

	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Set in initViews only when a user is logged in; addItemToGridView styles each button from
	 * its template_id.
	 */
	UserStore store;

	ImageView ivBanner;

	ViewPager mPager;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		mPager = (ViewPager) parent.findViewById(R.id.vpBanner);

		/* Set up the drag and drop gridview */
		mDraggableGridView = (DraggableGridView) this.parent.findViewById(R.id.drag_drop_gridview);
		mDraggableGridView.setOnItemClickListener(this);
		mDraggableGridView.setOnRearrangeListener(this);
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewsAdded = false;

		ivBanner = (ImageView) this.parent.findViewById(R.id.ivBanner);
		imageLoader = ImageLoader.getInstance();
		options= new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();

		// Any exception while reading the user or store is swallowed, and the banner keeps its
		// layout background; so does any store_type other than the three listed.
		try {
			if (UserManager.getInstance(getActivity()).isLoggedIn()) {

				store = UserManager.getInstance(getActivity()).getUser().userStore;

				if (store != null) {
					if (store.store_type.equals("auto")) {
						ivBanner.setBackgroundResource(R.drawable.defaultadspace_auto);
					} else if (store.store_type.equals("collision")) {
						ivBanner.setBackgroundResource(R.drawable.defaultadspace_collision);
					} else if (store.store_type.equals("truck")) {
						ivBanner.setBackgroundResource(R.drawable.defaultadspace_truck);
					}
				}

			} else {
				ivBanner.setBackgroundResource(R.drawable.defaultadspace_auto);
			}

		} catch (Exception e) {}

		onUpdate();

		loadBottomBanners();
	}

    AsyncTaskListener mListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
			if (!isAdded())
				return;
			if (result.isSuccess()) {
				// Goes into the static field read by the pager and locRunnable; an empty or null
				// list leaves the static banner in place.
				homeScreenSpecials = (ArrayList<Special>) result.getData();

				if (homeScreenSpecials != null && homeScreenSpecials.size() > 0) {

					manipulateBanners();
				}
			}
        }
    };

	@Override
	public void onUpdate() {
		super.onUpdate();

		if (viewsAdded)
			return;

		if (getActivity() == null)
			return;

		mDraggableGridView.clear();

		ArrayList<HomeScreenOption> options = AppCacheManager.getInstance(getActivity().getApplicationContext()).getHomeScreenOptions();

		boolean isLoggedIn = UserManager.getInstance(getActivity()).isLoggedIn();

		if (!isLoggedIn) {
			// when not logged in, sort by order and move the ninth option to the top
			Collections.sort(options, new MenuOptionSorter());
			if (options.size() == 9) {
				options.add(0, options.get(8));
				options.remove(9);
			}
		}

        for (int i=0; i < options.size(); i++) {
            addItemToGridView(options.get(i));
            // Set inside the loop, so an empty option list keeps viewsAdded false and a later
            // onUpdate tries again.
            viewsAdded = true;
        }

	}

	/* Specials carousel functions */

	private void loadBottomBanners() {
		// Both branches call the same endpoint; only the authorization differs, restricted when
		// logged in and basic otherwise.
		if (UserManager.getInstance(getActivity()).isLoggedIn())
			new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/specials/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new SpecialsParser(), mListener).execute();
		else
			new HttpsAsyncTask(getActivity(), "https://www.shopapp.example/webservice/specials/get/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new SpecialsParser(), mListener).execute();
	}

	/**
	 * Orders by ascending sortOrder; equal values compare as 0, and Collections.sort keeps their
	 * existing order.
	 */
	public class MenuOptionSorter implements Comparator<HomeScreenOption> {
		@Override
		public int compare(HomeScreenOption lhs, HomeScreenOption rhs) {
			if (lhs.sortOrder > rhs.sortOrder) {
				return 1;
			} else if (lhs.sortOrder < rhs.sortOrder) {
				return -1;
			} else {
				return 0;
			}
		}
	}

	public void addItemToGridView(HomeScreenOption option) {

		View mView = inflater.inflate(R.layout.home_menu_item, null);

		LinearLayout mlytButton = (LinearLayout) mView.findViewById(R.id.lytMenuItemParent);
		TextView mTextView = (TextView)mView.findViewById(R.id.text);

		// A template_id of 0, or one not listed below, keeps the layout's default button
		// background and text colour.
		if (store != null && store.template_id != 0) {
			if (store.template_id == 1) {
				mlytButton.setBackgroundResource(R.drawable.template01_btn);
				mTextView.setTextColor(getResources().getColor(R.color.dark_blue));
			} else if (store.template_id == 2) {
				mlytButton.setBackgroundResource(R.drawable.template02_btn);
				mTextView.setTextColor(getResources().getColor(R.color.white));
			} else if (store.template_id == 3) {
				mlytButton.setBackgroundResource(R.drawable.template03_btn);
				mTextView.setTextColor(getResources().getColor(R.color.white));
			} else if (store.template_id == 4) {
				mlytButton.setBackgroundResource(R.drawable.template04_btn);
				mTextView.setTextColor(getResources().getColor(R.color.white));
			} else if (store.template_id == 8) {
				mlytButton.setBackgroundResource(R.drawable.template07_btn);
				mTextView.setTextColor(getResources().getColor(R.color.white));
			} else if (store.template_id == 7) {
				mlytButton.setBackgroundResource(R.drawable.template08_btn);
				mTextView.setTextColor(getResources().getColor(R.color.white));
			}
		}

		if (option.title.length() < 15) {
			mTextView.setText(option.title);
		} else {
			// Titles of 15 or more characters with several words are rebuilt so the last word sits
			// on its own line: Find My Nearest Store becomes a leading space, Find My Nearest, a
			// line break, then Store.
			String[] parts = option.title.split(" ");
			if (parts.length == 1) {		//if there is only one word in the string
				mTextView.setText(option.title);
			} else {
				String actualTitle = "";
				for (int i = 0; i < parts.length; i++) {
					if (i == parts.length-1) {
						actualTitle += "\n" + parts[i];
					} else {
						actualTitle += " " + parts[i];
					}
				}
				mTextView.setText(actualTitle);
			}
		}

		ImageView iv_home_icon = (ImageView) mView.findViewById(R.id.home_icon_image);

		ImageViewAware imageViewAware = new ImageViewAware(iv_home_icon, false);
		imageLoader.displayImage(option.icon_url, imageViewAware, options);

		mDraggableGridView.addView(mView);
		// The option is kept as the view's tag so onItemClick can recover it from the clicked
		// view.
		mView.setTag(option);
	}

	@Override
	public void onRearrange(int oldIndex, int newIndex) {
		// The indexes are not passed on; each rearrangement only triggers the cache update call.
		AppCacheManager.getInstance(getActivity().getApplicationContext()).updatePreferenceCache();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SideMenuOption option = (SideMenuOption) view.getTag();

		if (option != null) {
			try {
				// The parsed value is unused; an id that is not a whole number throws here, is
				// logged, and the option is not opened.
				int id2 = Integer.parseInt(option.id);
				getFragmentHelper().loadFragmentWithMenuOption(option);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}


	/* SLIDE TIMER */
	int index = 0;
	/**
	 * Each run clears the banner background, moves the pager to the next special, wrapping after
	 * the last, and reschedules itself in five seconds; with three specials the pages go 1, 2, 0,
	 * 1 and so on.
	 */
	Runnable locRunnable = new Runnable() {

		@Override
		public void run() {
			ivBanner.setBackgroundResource(0);		//remove the background image

			index = (index + 1) % homeScreenSpecials.size();
			if (index < homeScreenSpecials.size()) {
					mPager.setCurrentItem(index);
				ivBanner.postDelayed(locRunnable, 5000);
			}
		}
	};

	private void manipulateBanners() {
		ivBanner.setVisibility(View.GONE);
		mPager.setAdapter(new HomePagerAdapter(getChildFragmentManager(), homeScreenSpecials));
		mPager.postDelayed(locRunnable, 5000);
	}

	private class HomePagerAdapter extends FragmentPagerAdapter{

		ArrayList<Special> items;

		public HomePagerAdapter(FragmentManager fm, ArrayList<Special> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public Fragment getItem(int position) {

			HomePagerItem item = new HomePagerItem();
			// The zone 1 file name is preferred for the page image, with fileName used when it is
			// null.
			if (items.get(position).zone_1_fileName != null) {
				item.setUrl(items.get(position).zone_1_fileName);
			} else {
				item.setUrl(items.get(position).fileName);
			}
			return item;
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}

	@Override
	public void onPause() {
		// The specials are dropped and locRunnable is removed through the pager before the
		// superclass runs; the next three callbacks repeat these steps.
		homeScreenSpecials = null;
		if(mPager != null) {
			mPager.removeCallbacks(locRunnable);
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		homeScreenSpecials = null;
		if(mPager != null) {
			mPager.removeCallbacks(locRunnable);
		}
		super.onStop();
	}

	@Override
	public void onDetach() {
		homeScreenSpecials = null;
		if(mPager != null) {
			mPager.removeCallbacks(locRunnable);
		}
		super.onDetach();
	}

	@Override
	public void onResume() {
		homeScreenSpecials = null;
		if(mPager != null) {
			mPager.removeCallbacks(locRunnable);
		}
			super.onResume();
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_home_menu;
	}
}
