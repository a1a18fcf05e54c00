/*
 * Base Fragment that screens extend to share inflation, analytics and a link back to the host
 * activity. A subclass supplies a layout through getLayoutId(). onCreateView inflates that layout
 * and picks a background from the logged-in user's store template. onViewCreated then passes the
 * view to the initViews hook. onAttach casts the host activity to FragmentHelper, keeps it in
 * navigator and sends a screen-view hit. onLoadingComplete shows a page description at most once
 * per page number, recording each shown number in preferences.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.UserStore;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.R;
import com.belnelor.utils.PrefrenceUtil;
import com.belnelor.utils.UtilsMethods;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

/*
 * This class hold all the methods and classes common to all the fragments
 */
public class NapaBaseFragment extends Fragment {
	/**
	 * Set in onAttach from the host activity or by setFragmentNavigator. It stays null until then,
	 * so getFragmentHelper() and getCurrentLocation() fail before attach.
	 */
	FragmentHelper navigator;
	/**
	 * Holds the preference value read by the latest onLoadingComplete call. Each call overwrites
	 * it.
	 */
	boolean isShown=false;

	/**
	 * Callbacks that fragments use to drive their host: navigation and back stack, header and
	 * footer, side menu, analytics tracker, location and user points. onAttach requires the host
	 * activity to implement it.
	 */
	public interface FragmentHelper {
		public void addFragment(NapaBaseFragment frag, String tag,
				boolean addToBackStack);

		public void loadFragment(NapaBaseFragment frag, String tag,
				boolean addToBackStack);
		
		public void loadFragment(int resourceId, String tag,
				boolean addToBackStack);
		
		public void loadHomeFragment();

		public void reloadSideMenu();
		
		public void loadFragmentWithMenuOption(SideMenuOption option);
		
		public void updateHeader();
		
		public void hideHeaderFooter();
		
		public void showHeaderFooter();

		public void	updateBottomHeader(int resourceId);
		
		public Tracker getTracker();
		
		public void onBack();
		
		public void getAvailableTagsList();
		
		public AlertDialog.Builder confirmAutoCenterDialog(final Context context);
		
		public Location getLocation();

		public ArrayList<SideMenuCategory> getSideMenuList();
		
		public void popBackStackUpto(String tag);
		
		public void getUserPoints();

		public void awardPoints(String awards);

		public void	showPointsAwardedPopup(String points, String title);
		
		public String getTotalPointsString();
		
		public void showUserGuidePopup();

		public void updatePointsText(String point);

		public void showHidePointsLayout(boolean visible);

		
	}
	
	public DatabaseProcessor getDatabaseProcessor()
	{
		// Uses the application context, but getActivity() is null when the fragment is detached,
		// so this works only while attached.
		return DatabaseProcessor.getIntance(getActivity().getApplicationContext());
	}


	public NapaBaseFragment() {
		super();
	}

	/**
	 * Subclasses must override this. 0 is not a valid layout resource, so inflating the default in
	 * onCreateView would fail.
	 */
	public int getLayoutId() {
		return 0;
	}
	
	public String getFragmentTag() {
		return "empty";
	}

	/*
     *  Inflates the layout given by getLayoutId() and sets the background
     *  matching the template of the logged in user's store.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
    	View common = inflater.inflate(getLayoutId(), null);
    	 // Debug log of the fragment instance being created.
    	 Log.d("onViewCreated", ""+this);
	    // A clickable root consumes touches, so taps on a fragment added over another do not reach
	    // the views underneath.
	    common.setClickable(true);
    	
	    // Template ids 1 to 4 map to their own backgrounds, 8 maps to template07_bg and 7 to
	    // template08_bg. Other non-zero ids such as 5 keep the layout's own background. Logged
	    // out, no user, a null store or id 0 all fall back to template01_bg. For example,
	    // template_id 8 gives template07_bg.
	    if (UserManager.getInstance(getActivity()).isLoggedIn())
		    {
		    	if (UserManager.getInstance(getActivity()).getUser() != null)
		    	{
		    		UserStore user =  UserManager.getInstance(getActivity()).getUser().userStore;
		    		
		    		if (user != null && user.template_id != 0)
		    		{
		    			if (user.template_id == 1)
		    			{
		    				common.setBackgroundResource(R.drawable.template01_bg);
		    			}
		    			else if (user.template_id == 2)
		    			{
		    				common.setBackgroundResource(R.drawable.template02_bg);
		    			}
		    			else if (user.template_id == 3)
		    			{
		    				common.setBackgroundResource(R.drawable.template03_bg);
		    			}
		    			else if (user.template_id == 4)
		    			{
		    				common.setBackgroundResource(R.drawable.template04_bg);
		    			}
		    			else if (user.template_id == 8)
		    			{
		    				common.setBackgroundResource(R.drawable.template07_bg);
		    			}
		    			else if (user.template_id == 7)
		    			{
		    				common.setBackgroundResource(R.drawable.template08_bg);
		    			}
		    		}
		    		else
		    		{
		    			common.setBackgroundResource(R.drawable.template01_bg);
		    		}
		    	}
		    	else
		    	{
		    		common.setBackgroundResource(R.drawable.template01_bg);
		    	}
		    }
		    else
		    {
		    	common.setBackgroundResource(R.drawable.template01_bg);
		    }

	    
	    return common;
    }
    
	
    /*
     *  For a good measure UI fragments should override onViewCreated and initialize 
     *  their view there so that sub-classed can get their view fully initialized before
     *  setting listeners and other classes on the view..
     *  
     */
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	// Runs after super, so initViews receives the fully inflated view returned by
    	// onCreateView.
    	initViews( view ) ;
    }
    
    /**
     * Hook for subclasses to find child views and set listeners. The default does nothing.
     */
    public void initViews(View v) {
    	
    }


	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		// Throws ClassCastException if the activity does not implement FragmentHelper. It must run
		// before the tracker calls below, because they go through navigator.
		navigator = (FragmentHelper) mActivity;
		
		// The screen name is set on the tracker first, so the hit sent next is attributed to it,
		// for example "HomeFragment - Android".
		getFragmentHelper().getTracker().setScreenName(getFragmentName());
		getFragmentHelper().getTracker().send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Built from the runtime class, so each subclass reports its own simple name without
	 * overriding this.
	 */
	public String getFragmentName() {
		return getClass().getSimpleName() + " - Android";
	}
	
	/**
	 * Lets a caller supply the helper directly. A later onAttach replaces it with the activity.
	 */
	public void setFragmentNavigator(FragmentHelper helper) {
		navigator = helper;
	}
	
	public FragmentHelper getFragmentHelper() {
		return navigator;
	}
	
	public Location getCurrentLocation() {
		return getFragmentHelper().getLocation();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Dismisses any soft keyboard opened from this screen when its view is torn down.
		hideKeyboard();
	}
	
	/*
	 *  Hide keyboard
	 */
	public void hideKeyboard() {
		// Requires an attached activity and a non-null fragment view, since the window token comes
		// from the fragment's root view.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}


	/*
	 *  Shows the description of the given page once; afterwards it is remembered in the preferences.
	 */
	public void onLoadingComplete(int fromView)
	{
		// Preferences and dialogs both need the activity, so a detached fragment does nothing.
		if(getActivity() == null){
			return;
		}
		// The preference key is the page number as text, for example page 5 uses key "5". True
		// means the description was already shown.
		isShown=PrefrenceUtil.getPrefrenceBoolean(getActivity(),fromView+"");
			
			if(!isShown)
			{
				// Each page number selects a description, some from string resources and some from
				// literal text. Numbers with no case, such as 8 or 36 to 40, show nothing.
				switch (fromView) {
				
			case 1:
				
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_aboutus)).show();
				
				break;
			case 2:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_contactus)).show();
				break;
				
			case 3:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_make_appointment)).show();
				break;
			case 4:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_find_my_shop)).show();
				break;
			case 5:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_ask_mechanic)).show();
				break;
			case 6:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_available_services)).show();
				break;
			case 7:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_make_specials)).show();
				break;
			
			case 9:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_my_ac_web)).show();
				break;
			case 10:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_customer_survey)	).show();
				break;
			case 11:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_suggested_maintenece)).show();
				break;
			case 12:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_service_history)).show();
				break;
			case 13:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_my_vehicle_document)).show();
				break;
			case 14:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_my_vehicle_setup)).show();
				break;
			case 15:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_find_my_car)).show();
				break;
			case 16:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_dashboard_lights)).show();
				break;
			case 17:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_emergency_responder)).show();	
				break;
			case 18:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_accident_report)).show();	
				break;
			case 19:
				UtilsMethods.showAlertDialog(getActivity(),"Road Side assistance Description ").show();
				break;
			case 20:
				UtilsMethods.showAlertDialog(getActivity(),"Accident Tips  ").show();
				break;
			case 21:
				UtilsMethods.showAlertDialog(getActivity(),"Auto Service Tips ").show();
				break;
			case 22:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_preventive_maintenence)).show();
				break;
			case 23:
				UtilsMethods.showAlertDialog(getActivity(),"Telematics page").show();
				break;
			case 24:
				UtilsMethods.showAlertDialog(getActivity(),"Ask Questions page").show();
				break;
			case 25:
				UtilsMethods.showAlertDialog(getActivity(),"Vitual advisor page").show();
				break;
			case 26:
				UtilsMethods.showAlertDialog(getActivity(),"My Profile").show();
				break;
			case 27:
				// Page 27 reuses the same find-my-shop description as page 4.
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_find_my_shop)).show();
				break;
			case 28:
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_notification_setup)).show();	
				break;
			case 29:
				UtilsMethods.showAlertDialog(getActivity(),"Application Instructions  ").show();	
				break;
			case 30:
				UtilsMethods.showAlertDialog(getActivity(),"Rate This App  ").show();	
				break;
			case 31:
				UtilsMethods.showAlertDialog(getActivity(),"Share This App with Your Friends  ").show();	
				break;
			case 32:
				UtilsMethods.showAlertDialog(getActivity(),"If you have comments or feedback you would like to share with your local NAPA shop, you can submit it here.").show();	
				break;
			case 33:
				UtilsMethods.showAlertDialog(getActivity(),"Co Operate Feed Back ").show();	
				break;
			case 34:
				UtilsMethods.showAlertDialog(getActivity(),"Privacy Policy  ").show();
				break;
			case 35:
				UtilsMethods.showAlertDialog(getActivity(),"Terms Of Service ").show();
				break;
			case 41: 
				//MotoritstHelp Page
				UtilsMethods.showAlertDialog(getActivity(),"Motorist Help ").show();
				break;
				
			case 42: 
				UtilsMethods.showAlertDialog(getActivity(),getResources().getString(R.string.des_repair_estimator)).show();
				break;			
			default:
				break;
			}
				
			// Saved after the switch, so each page's dialog appears at most once. The flag is
			// stored even when the default branch showed nothing, so an unlisted number is also
			// marked as shown.
			PrefrenceUtil.SavePrefrenceBoolean(getActivity(), fromView+"", true);
		}
	}

	
	/**
	 * Default answer for the host; subclasses may override it to return false.
	 */
	public boolean shouldClearBackStack() {
		return true;
	}
	
	/**
	 * The default reports the key as not handled. Subclasses override it to consume key events.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) {
		return false;
	}

	
    /**
     * Empty hook for subclasses to refresh their content.
     */
    public void onUpdate() {
		
	}
}
