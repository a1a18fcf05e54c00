/*
 * Lets a user pick an auto care center by location code, by phone number, or by searching a map by
 * zip or city. For a logged-in user, Accept looks the center up over HTTPS, may warn that it is a
 * truck center, then saves the store on the server and awards reward points. Each step starts the
 * next from its listener, and each listener checks isAdded before touching the UI. For a guest,
 * Accept hands the entered value to the registration screen instead. setFrominitial and
 * setStoreNumber must be called before the view is built, because init reads both.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.adapters.CitiesAutoCompleteAdapter;
import com.belnelor.bl.DelayAutoCompleteTextView;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AwardPointsInfo;
import com.belnelor.bo.CitiesInfo;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AwardPointsParser;
import com.belnelor.httpparsers.StoreinfoParser;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class FindAutoCareFragment extends NapaBaseFragment implements View.OnClickListener
{

	EditText txtlocation_code;
	EditText txtlocation_number;
	Button btnAccept, btnFindOnMap, btnCancel;
	/**
	 * Set by loadStoreInfo to the code, or the phone without dashes, that was last sent to the
	 * lookup service.
	 */
	String Storenumber = "";
	/**
	 * When true, init shows the initial setup dialog; set through setFrominitial before the view
	 * is created.
	 */
	public boolean isfromInitial = false;
	/**
	 * Last city picked from the suggestion list; btnFindOnmap reuses it only while the field still
	 * shows exactly "City, State".
	 */
	CitiesInfo city = null;
	/**
	 * Worked out in init from the logged-in user's stored store. After a successful update it
	 * picks the award slug: true gives the find-an-autocare award, false gives the
	 * register-account-on-app award.
	 */
	boolean ifAlreadyStoreSelected = false; // Whether the user has already selected a store
	/**
	 * Value handed back from registration; when not null, init refills a field with it and submits
	 * it.
	 */
	String storeNumberFromRegistration = null;
	/**
	 * True puts storeNumberFromRegistration into the location code field, false into the phone
	 * field.
	 */
	boolean isStoreNumber = true;
	
	View parent;
	DelayAutoCompleteTextView dacZipCity;

	@Override
	public void initViews(View parent)
	{
		super.initViews(parent);
		// Kept because init and its listeners look up every view through this root.
		this.parent = parent;
		init();
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_find_center;
	}

	private void init()
	{

		txtlocation_code = (EditText) parent.findViewById(R.id.etlocation_code);
		txtlocation_number = (EditText) parent.findViewById(R.id.etphone_number);
		dacZipCity = (DelayAutoCompleteTextView) parent.findViewById(R.id.delayAutoComplete);

		btnAccept = (Button) parent.findViewById(R.id.btnAccept);
		btnFindOnMap = (Button) parent.findViewById(R.id.btnFindOnmap);
		btnCancel = (Button) parent.findViewById(R.id.btnCancel);

		btnAccept.setOnClickListener(this);
		btnFindOnMap.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// The number is typed into this field, but loadStoreInfo strips any dashes before sending
		// it.
		txtlocation_number.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

		if (isfromInitial)
		{
			initialsequenceDialog().show(); 
		} else {
			onLoadingComplete(27);
		}

		

		dacZipCity.setAdapter(new CitiesAutoCompleteAdapter(getActivity()));

		dacZipCity.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Picking a suggestion opens the map at once. It writes the same "City, State"
				// text that btnFindOnmap later compares against.
				city = (CitiesInfo) adapterView.getItemAtPosition(position);
				dacZipCity.setText(city.city + ", " + city.state);
				hideKeyboard();
				if (!dacZipCity.getText().toString().equalsIgnoreCase(""))
				{
					FindAutoCenterMapFragment mapFragment = new FindAutoCenterMapFragment();

					if (city != null)
					{
						mapFragment.setData(city.city, city);
					}
					getFragmentHelper().addFragment(mapFragment, null, false);
				}
			}
		});

		// Guest path returning from registration: the value goes back into the matching field, and
		// performClick runs it through onClick exactly as a tap on Accept would.
		if(storeNumberFromRegistration != null){
			if(isStoreNumber)
				txtlocation_code.setText(storeNumberFromRegistration);
			else
				txtlocation_number.setText(storeNumberFromRegistration);
			btnAccept.performClick();
		}
		
		
		if (UserManager.getInstance(getActivity()).isLoggedIn())
		{
			if (UserManager.getInstance(getActivity()).getUser().userStore != null)
			{
				// A store number of the literal text "null" counts as no store chosen. Any other
				// value marks the store as already selected. If the user has no userStore, the
				// flag stays false.
				if (UserManager.getInstance(getActivity()).getUser().userStore.storeNumber.equals("null"))
					ifAlreadyStoreSelected = false;
				else
					ifAlreadyStoreSelected = true;
			}
		}

	}

	/**
	 * Handles the lookup result. A truck store gets a dialog. OK re-enables Accept and opens the
	 * store listing for the truck app without saving the store. Cancel saves it and carries on
	 * with the update. Dismissing the dialog only re-enables Accept. Any other store is saved
	 * locally and then sent to the server. On failure, Accept is re-enabled and the server message
	 * is shown.
	 */
	private AsyncTaskListener mAutocareListner = new AsyncTaskListener()
	{

		@Override
		public void onComplete(TaskResult result)
		{
			// Results can arrive after the fragment has been detached, when getActivity would
			// return null.
			if (!isAdded())
				return;
			if (result.isSuccess())
			{
				final UserStore store = (UserStore) result.getData();
				if (store.store_type.equals("truck"))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

					alertDialogBuilder.setMessage("We recommend that you download Roadline\u2019s Truck Center app.");

					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							btnAccept.setEnabled(true);
							HomeActivity.reLoadUserInfo = false;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.belnelor.napatruckservice"));
							getActivity().startActivity(intent);
						}
					});
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							UserManager.getInstance(getActivity()).setUserStore(store);
							updateAutoCenter(store.storeNumber);
						}
					});
					alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							btnAccept.setEnabled(true);
						}
					});
					alertDialogBuilder.show();
				} else {
					UserManager.getInstance(getActivity()).setUserStore(store);
					updateAutoCenter(store.storeNumber);
				}

			} else {
				btnAccept.setEnabled(true);
				UtilsMethods.showAlertDialog(getActivity(), result.message.toString()).show();
			}

		}
	};
	/**
	 * On success, refreshes the header and side menu, then claims points. The claim is the change
	 * award if a store was already set, otherwise the registration award. On failure, restores the
	 * Accept label and state that updateAutoCenter changed and shows the message.
	 */
	private AsyncTaskListener mStoreUpdateListner = new AsyncTaskListener()
	{

		@Override
		public void onComplete(TaskResult result)
		{
			if (!isAdded())
				return;
			if (result.isSuccess())
			{

				Toast.makeText(getActivity(), "AutoCenter Received", Toast.LENGTH_SHORT).show();
				getFragmentHelper().updateHeader();
				getFragmentHelper().reloadSideMenu();
				if(ifAlreadyStoreSelected == true){
					awardPointsChangeAuto();
				}
				else {
					awardPoints();
				}
			} else {
				btnAccept.setText("Accept");
				btnAccept.setEnabled(true);
				UtilsMethods.showAlertDialog(getActivity(), result.message.toString()).show();
			}

		}
	};
	/**
	 * Success shows the points popup, then the registration popup, whose OK loads home. Failure
	 * loads home directly, so both outcomes leave this screen.
	 */
	AsyncTaskListener awardPointsListener = new AsyncTaskListener()
	{
		@Override
		public void onComplete(TaskResult result)
		{
			if (!isAdded())
				return;
			if (result.isSuccess())
			{
				AwardPointsInfo pointsInfo = (AwardPointsInfo) result.getData();
				getFragmentHelper().showPointsAwardedPopup("" + pointsInfo.awarded, pointsInfo.new_total);
				showRegistrationPointsAwardedPopup(getActivity(), pointsInfo.return_text).show();
				
			} else {
				HomeFragment homeFragment = new HomeFragment();
				getFragmentHelper().loadFragment(homeFragment, null, true);
			}
		}

		

		
	};

	/**
	 * Both outcomes load home; only success first shows the points popup.
	 */
	AsyncTaskListener awardPointsChangeListener = new AsyncTaskListener()
	{
		@Override
		public void onComplete(TaskResult result)
		{
			if (!isAdded())
				return;
			if (result.isSuccess())
			{
				AwardPointsInfo pointsInfo = (AwardPointsInfo) result.getData();
				getFragmentHelper().showPointsAwardedPopup("" + pointsInfo.awarded, pointsInfo.new_total);
				HomeFragment homeFragment = new HomeFragment();
				getFragmentHelper().loadFragment(homeFragment, null, true);
			} else {
				HomeFragment homeFragment = new HomeFragment();
				getFragmentHelper().loadFragment(homeFragment, null, true);
			}
		}

		

		
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		case R.id.btnAccept:

				String storeNumber = txtlocation_code.getText().toString();
				String phoneNumber = txtlocation_number.getText().toString();
				boolean isStoreNum = false;
				
			// When logged in, a non-empty location code takes precedence over the phone; the phone
			// is only used when the code is empty.
			if(UserManager.getInstance(getActivity()).isLoggedIn()){
				
				
				 if(!storeNumber.equalsIgnoreCase(""))
					loadStoreInfo(storeNumber, false);
				else if(!phoneNumber.equalsIgnoreCase(""))
					loadStoreInfo(phoneNumber, true);
				else
					UtilsMethods.showAlertDialog(getActivity(), "You should Enter Dealer Location code OR AutoCare Center Phone Number").show();
				
			} else {
				
				// Guest case. A non-empty code is passed with isStoreNum true. An empty code with
				// a phone passes the phone with isStoreNum false. When both are empty, null is
				// passed with isStoreNum true.
				if (storeNumber
						.equalsIgnoreCase(""))
					if (!phoneNumber.equalsIgnoreCase("")) {
						storeNumber = phoneNumber;
					} else {
						storeNumber = null;
						isStoreNum = true;
					}
				else
					isStoreNum = true;
			RegisterFragment regFragment = new RegisterFragment();
			regFragment.setStoreNumber(storeNumber,
					isStoreNum);
			getFragmentHelper().addFragment(regFragment, "",
					true);
			}
			break;

		case R.id.btnFindOnmap:
			if (!dacZipCity.getText().toString().equalsIgnoreCase(""))
			{
				FindAutoCenterMapFragment mapFragment = new FindAutoCenterMapFragment();
				// Text that parses as an int, such as "90210", goes to the map as a search term
				// with no city. Otherwise the city last picked from the list is used while the
				// field still shows it, and any other text is searched as a city name. Spaces or a
				// value past the int range fail the parse.
				if (returnIfIntenger(dacZipCity.getText().toString()))
				{
					mapFragment.setData(dacZipCity.getText().toString(), null);
				} else if (city != null && dacZipCity.getText().toString().equals(city.city + ", " + city.state))
				{
					mapFragment.setData(city.city, city);
				} else
				{
					mapFragment.setData(dacZipCity.getText().toString(), null);
				}
				getFragmentHelper().addFragment(mapFragment, null, false);
			} else {
				// With an empty field, the map opens without any search data.
				FindAutoCenterMapFragment mapFragment = new FindAutoCenterMapFragment();
				getFragmentHelper().loadFragment(mapFragment, null, false);
			}

			break;

		// Last case, so it needs no break.
		case R.id.btnCancel:
			getFragmentHelper().onBack();

		}

	}

	/**
	 * flag true means a phone number: dashes are removed, so "555-123-4567" is sent as phone
	 * "5551234567". Otherwise the value is sent unchanged as store_number. Accept stays disabled
	 * until mAutocareListner re-enables it on failure or from the truck dialog.
	 */
	protected void loadStoreInfo(String storenumber, boolean flag)
	{
		if (flag)
		{
			storenumber = storenumber.replace("-", "");
			Storenumber = storenumber;
		} else{
			Storenumber = storenumber;
		}
		btnAccept.setEnabled(false);

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autocare-service.example/webservice/centers/get_by_code_or_phone/", HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new StoreinfoParser(), mAutocareListner);

		if (flag)
		{
			task.addParam("phone", storenumber);
		}
		else
			task.addParam("store_number", storenumber);
		task.execute();
		hideKeyboard();

	}

	public void updateAutoCenter(String storeNumber)
	{
		// The label set below is restored only on failure. On success, the award flow moves to
		// another screen.
		btnAccept.setEnabled(false);
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autocare-service.example/webservice/user/update_store/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UpdateStoreParser(), mStoreUpdateListner);

		task.addParam("number", storeNumber);

		task.execute();
		btnAccept.setText("Updating Autocare..");
	}

	public void setFrominitial(boolean isfrom)
	{
		isfromInitial = isfrom;
	}

	/**
	 * Returned unshown; init calls show on it when isfromInitial is true.
	 */
	public AlertDialog.Builder initialsequenceDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// "Later" goes on to the vehicle step of initial setup; "Yes" stays on this store search.
		builder.setMessage("Would you like to find your AutoCenter now ?").setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("Later", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{

						AddVehicleFragment addvehiclefragment = new AddVehicleFragment();
						addvehiclefragment.isfromInitialSetup(true);
						getFragmentHelper().loadFragment(addvehiclefragment, "", true);

					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		return builder;
	}

	/**
	 * Removes whatever fragment sits in the R.id.map container when this view is torn down. If
	 * nothing is there, nothing is done.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
		if (null != fragment)
		{
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Cannot be cancelled, so the user must choose. No loads home and Yes opens the user guide.
	 */
	public AlertDialog.Builder showUserGuideDialog(Context mContext)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setTitle(mContext.getString(R.string.app_name))

				.setMessage("Would you like to view our interactive App Instructions Guide?").setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

						HomeFragment homeFragment = new HomeFragment();
						getFragmentHelper().loadFragment(homeFragment, null, true);
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						UserGuideFragment userGuideFragment = new UserGuideFragment();
						getFragmentHelper().loadFragment(userGuideFragment, null, true);

					}
				});
		return alertDialogBuilder;
	}

	/**
	 * True only when Integer.parseInt accepts the whole string. A leading sign passes, so "-5"
	 * counts as an integer, while "90210 " or "" fail.
	 */
	private boolean returnIfIntenger(String inttext)
	{
		try
		{
			Integer.parseInt(inttext);
			return true;
		} catch (NumberFormatException nfe)
		{

		}
		return false;
	}

	/**
	 * Claims the award for a user choosing a store for the first time; awardPointsListener handles
	 * the reply.
	 */
	private void awardPoints()
	{
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autocare-service.example/webservice/rewards/award_points/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AwardPointsParser(), awardPointsListener);
		task.addParam("slug", "register-account-on-app");
		task.execute();
	}
	
	/**
	 * Cannot be cancelled, so its only exit is OK, which loads home.
	 */
	public AlertDialog.Builder showRegistrationPointsAwardedPopup(Context mContext , String message)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder
				.setTitle(mContext.getString(R.string.app_name))

				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						HomeFragment homeFragment = new HomeFragment();
						getFragmentHelper().loadFragment(homeFragment, null,	true);

					}
				});
		
		return alertDialogBuilder;
	}
	
	/**
	 * Claims the award for changing an existing store; awardPointsChangeListener handles the reply
	 * and always goes home.
	 */
	private void awardPointsChangeAuto()
	{
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autocare-service.example/webservice/rewards/award_points/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AwardPointsParser(), awardPointsChangeListener);
		task.addParam("slug", "find-an-autocare");
		task.execute();
	}
	
	/**
	 * Must run before the view is created, because init reads these fields. A null number leaves
	 * automatic submission off.
	 */
	public void setStoreNumber(String number, boolean isStoreNum){
		this.storeNumberFromRegistration = number;
		isStoreNumber = isStoreNum;
	}

}
