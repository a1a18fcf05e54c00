/*
 * Signs a user in with email and password, then prepares the app for that user. Clicks route
 * through onClick: Login checks that both fields are non-empty and starts an HTTPS login request,
 * forgot-password and register swap in their fragments, and skip goes straight to the home screen.
 * The login listener stores the returned User and refreshes tags, points, push registration,
 * header and side menu. It may then offer the recommended-maintenance popup before loading home.
 * The progress dialog and the disabled Login button set in loginUser are undone in that listener,
 * so the two must stay paired.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.GCMUtils;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.SideMenuCategory;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UserInfoParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UserData;
import com.belnelor.utils.UtilsMethods;

public class LoginFragment extends NapaBaseFragment implements View.OnClickListener {

	private EditText etUsername, etPassword;
	private Button login, register, forgot;
	private View parent;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		// Kept so the no-argument initViews and the later lookups can reach child views.
		this.parent = parent;
		initViews();
	}

	private void initViews() {
		etUsername = (EditText) parent.findViewById(R.id.et_email);
		etPassword = (EditText) parent.findViewById(R.id.et_password);
		login = (Button) parent.findViewById(R.id.btn_login);
		
		forgot = (Button) parent.findViewById(R.id.btn_login_forgot);
		
		register = (Button) parent.findViewById(R.id.btn_login_register);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		forgot.setOnClickListener(this);

		parent.findViewById(R.id.btn_skip).setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:

			// Email is checked first, so with both fields empty only the email prompt appears.
			// length counts characters, so a field of only spaces passes and is sent as typed.
			if (etUsername.length() == 0) {
				Toast.makeText(getActivity(), "Enter Email Address", Toast.LENGTH_SHORT).show();
			} else if (etPassword.length() == 0) {
				Toast.makeText(getActivity(), "Enter Password", Toast.LENGTH_SHORT).show();
			}  else {
				loginUser();
			}
			break;
		case R.id.btn_login_forgot:
			ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
			getFragmentHelper().loadFragment(forgotPasswordFragment, "fragm,ernt", false);
			break;
		case R.id.btn_login_register:
			RegisterFragment registerFragment = new RegisterFragment();
			getFragmentHelper().loadFragment(registerFragment, "fragm,ernt", false);
			break;
		case R.id.btn_skip :
			((HomeActivity)getActivity()).loadHomeFragment();
			break;
		}
	}

	private AsyncTaskListener mUserLoginListner = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check so the progress dialog never outlives a fragment
			// that was detached while the request ran.
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}

			if (result.isSuccess()) {
				User user = (User) result.getData();
				// The user is stored first, so the helper calls below run with the new login in
				// place.
				UserManager.getInstance(getActivity()).initWithUser(user);

				// get tags list
				getFragmentHelper().getAvailableTagsList();
				getFragmentHelper().getUserPoints();
				GCMUtils.checkGCMRegistration(getActivity());
				
				getFragmentHelper().updateHeader();
				
				// clear cache
				AppCacheManager.getInstance(getActivity()).clearHomeScreenOptions();
				// The home-screen options cache was cleared just above, so the rebuilt side menu
				// reflects the newly logged-in user.
				getFragmentHelper().reloadSideMenu();
				Toast.makeText(getActivity(), "Logged in successfully", Toast.LENGTH_LONG).show();
				
				// offer the recommended maintenance reminder at most every 14 days
				if(Constants.IS_RECOMMENDED_AVAILABLE){
					if(Constants.RECOMMENDED_ALERT == 1){
						// With no stored "cached_time" the popup is offered at once and the time
						// is recorded; with one, the gap in whole days decides.
						if(UserData.getStringValue(getActivity(), "cached_time") != null){
						//REMINDER
						long remind = calculateRecommendedAlertDateDifference();
						// Strictly greater than 14: a gap of 14 days 23 hours truncates to 14 and
						// shows nothing, while 15 days shows the popup. When the gap is 14 or less
						// the stored time is left unchanged.
						if(remind > 14L){
							if(findSideMenuOption("14") != null){
								showRecommendedAvailablePopup();
							}
							// The timestamp resets even when side-menu option "14" is absent, so
							// the next offer waits another full interval.
							UserData.saveStringValue(getActivity(), System.currentTimeMillis()+"", "cached_time");
							}
						} else {
							//REMINDER
							if(findSideMenuOption("14") != null){
								showRecommendedAvailablePopup();
							}
							UserData.saveStringValue(getActivity(), System.currentTimeMillis()+"", "cached_time");
						}
					}	
				}				
				
				// Reached on every successful login whether or not the popup was shown; the popup
				// stays over the home screen.
				getFragmentHelper().loadHomeFragment();
					
			} else {
				// Re-enabled only on failure so the user can retry; on success the screen is
				// replaced instead.
				login.setEnabled(true);
				UtilsMethods.showAlertDialog(getActivity(), result.message.toString()).show();
			}
		}
	};

	ProgressDialog dialog;

	/**
	 * The blocking dialog and disabled button stay until mUserLoginListner answers, which keeps a
	 * second tap from starting a parallel request. Credentials go out as xauth parameters and the
	 * reply is parsed into a User by UserInfoParser.
	 */
	private void loginUser() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		login.setEnabled(false);
		String email = etUsername.getText().toString();
		String password = etPassword.getText().toString();
		
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://www.autoservice-app.example/webservice/xauth/login/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new UserInfoParser(getActivity()),
				mUserLoginListner);
		task.addParam("xauth_mode", "true");
		task.addParam("xauth_identifier", email);
		task.addParam("xauth_password", password);
		task.execute();
	}

	/**
	 * Fetches the current profile with the restricted-OAuth request type; its listener stores the
	 * user, refreshes the header and goes back. The Login button text doubles as a progress label.
	 */
	protected void loadUserInfo() {
		login.setText("Loading User info..");
		new HttpsAsyncTask(getActivity(), "https://www.autoservice-app.example/webservice/user/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new UserInfoParser(getActivity()), mUserInfoListner).execute();
	}

	private AsyncTaskListener mUserInfoListner = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				User user = (User) result.getData();
				UserManager.getInstance(getActivity()).initWithUser(user);
				getFragmentHelper().updateHeader();
				getFragmentHelper().onBack();
				Toast.makeText(getActivity(), "Loged-in successfully", Toast.LENGTH_SHORT).show();
			} else {
				UtilsMethods.showAlertDialog(getActivity(), result.message).show();
			}
		}
	};

	//**************************************DATE DIFFRENCE WITH PREVIOUS ALERT REMINDER*******************************************
		private SideMenuOption findSideMenuOption(String menuId) {
	        // Returns null when the side menu is absent or empty, so callers only test for null
	        // before offering the reminder.
	        if(getFragmentHelper().getSideMenuList() == null || getFragmentHelper().getSideMenuList().size() == 0)
	        	return null;
	        // Categories and their options are scanned in list order, and the first option whose
	        // id matches wins.
	        for(SideMenuCategory category : getFragmentHelper().getSideMenuList()) {
	            for (SideMenuOption option : category.getOptionsList()) {
	                if (option.id.equals(menuId)) {
	                    return option;
	                }
	            }
	        }
	        return null;
	    }
		
		
		/**
		 * Returns whole days since the stored millisecond timestamp; integer division truncates,
		 * so 86,399,999 ms gives 0 and 86,400,000 ms gives 1. Only called once "cached_time" is
		 * known to be set.
		 */
		private long calculateRecommendedAlertDateDifference(){
			String previousCachedTime = UserData.getStringValue(getActivity(), "cached_time");
			long previousTime = Long.parseLong(previousCachedTime);
			long current = System.currentTimeMillis();
			return(current-previousTime)/(1000*3600*24);
		}
	//**************************************DATE DIFFRENCE WITH PREVIOUS ALERT REMINDER*******************************************		
	
		//**************************************RECOMMENDED MAITENENCE AVAILABLE POPUP*******************************************
		private void showRecommendedAvailablePopup() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setTitle(getActivity().getString(R.string.app_name))
	                .setMessage("You have a Recommended Maintenance reminder available.  Would you like to view it?")
	                .setIcon(android.R.drawable.ic_dialog_info)
	                .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        //simply dismiss
	                    }
	                })
	                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        // The option is looked up again at tap time, so it matches the side
	                        // menu as it is when Yes is chosen.
	                        getFragmentHelper().loadFragmentWithMenuOption(findSideMenuOption("14"));
	                    }
	                });
	        builder.show();
	    }
		
	//**************************************RECOMMENDED MAITENENCE AVAILABLE POPUP*******************************************
}
