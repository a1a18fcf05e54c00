/*
 * Shows nearby service centers on a Google map and in a list, fetched from a web service by device
 * position, ZIP code or city and filtered by type (auto, truck or collision). initViews wires the
 * controls and asks for the map asynchronously; once the map is ready, showMapGPS either runs the
 * search handed in through setData or loads auto centers around the device. Every search result
 * lands in the static AutoCenterParser.auto_care list, which the listeners sort by distance before
 * drawing markers and filling the list adapter. Flags set by the search box's text watcher and by
 * the buttons decide whether a type button sends a new request or filters the current results.
 * Choosing a center leads logged-in users through store lookup, store update and points award to
 * the home screen; other users get directions or registration.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnelor.adapters.CitiesAutoCompleteAdapter;
import com.belnelor.adapters.FindAutoCareCenterAdapter;
import com.belnelor.bl.DelayAutoCompleteTextView;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AutoCareCenter;
import com.belnelor.bo.AwardPointsInfo;
import com.belnelor.bo.CitiesInfo;
import com.belnelor.bo.UserStore;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AutoCenterParser;
import com.belnelor.httpparsers.AwardPointsParser;
import com.belnelor.httpparsers.StoreinfoParser;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own click handler for the buttons, text watcher for the search box and item-click
 * listener for the result list, so onClick, onTextChanged and onItemClick all share the fields
 * below.
 */
public class FindAutoCenterMapFragment extends NapaBaseFragment implements
		View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
	/**
	 * Static and assigned only in onMapReady; showLocationOnMap and showCurrentLocationOnMap skip
	 * drawing while it is still null.
	 */
	private static GoogleMap map;
	/**
	 * The adapter last set on the list; onItemClick reads the tapped center from it, so it has to
	 * match what the list shows.
	 */
	FindAutoCareCenterAdapter adapter;
	/**
	 * isAuto, isTruck and isCollion mark a type request in flight and are cleared by
	 * mAutocareList; isZipcode is set by onTextChanged when the box holds typed text. While any of
	 * them is true, isAnyselected blocks new type requests.
	 */
	private boolean isAuto, isTruck, isCollion, isZipcode;
	/**
	 * True when the box is empty or holds the device address, so type buttons send a new request
	 * around the device; false means they only filter the results already loaded, through
	 * manipulateMap.
	 */
	private boolean gpsFlag = true;
	Button useGpsbtn;
	String strZipCode;
	/**
	 * Device address from reverse geocoding in initViews; it stays empty when there is no location
	 * or geocoding fails, and onTextChanged compares the box text with it to tell GPS mode from a
	 * typed search.
	 */
	String addressString = "";
	/**
	 * Decides which points award follows a store update: true means the user had a store number
	 * before this screen opened.
	 */
	boolean ifAlreadyStoreSelected = false;
	/**
	 * Set by setData and read once by showMapGPS, which clears it after running the passed-in
	 * search.
	 */
	boolean isFromFindCenterZip = false;
	/**
	 * The city suggestion picked in the box or passed to setData; getUserCityCenters sends its
	 * state and then sets it back to null.
	 */
	CitiesInfo city = null;
	Button getByTruck, getByAuto, getByCollion, backButton, MapviewButton,
			listViewButton;
	ImageButton btnClearZip;

	/**
	 * Static type name that manipulateMap filters by when the type buttons work on loaded results
	 * instead of asking the server.
	 */
	private static String zipCenterType = "";

	/**
	 * Stores the root view before the private initViews runs, because that method looks up every
	 * widget through this.view.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		this.view = view;
		initViews();
	}

	/**
	 * The first load only starts here, so markers are never drawn before the map exists.
	 */
	OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
		@Override
		public void onMapReady(GoogleMap googleMap) {
			map = googleMap;
			showMapGPS();

		}
	};

	private void initViews() {
		// A store number equal to the text "null" counts as no store selected.
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			if (UserManager.getInstance(getActivity()).getUser().userStore.storeNumber
					.equals("null")) {
				ifAlreadyStoreSelected = false;
			} else {
				ifAlreadyStoreSelected = true;
			}
		}
		((SupportMapFragment) getChildFragmentManager().findFragmentById(
				R.id.map)).getMapAsync(onMapReadyCallback);
		// Holds the markers of the current result set so zoomToFitMarkers can frame them; it is
		// cleared each time the results are redrawn.
		mList = new ArrayList<Marker>();
		framMap = (FrameLayout) view.findViewById(R.id.map_container);
		framList = (FrameLayout) view.findViewById(R.id.list_container);

		btnClearZip = (ImageButton) view.findViewById(R.id.btn_clear_zip);

		useGpsbtn = (Button) view.findViewById(R.id.btn_map_use_gps);
		backButton = (Button) view.findViewById(R.id.btn_map_back);
		MapviewButton = (Button) view.findViewById(R.id.btn_map_map_view);
		getByTruck = (Button) view.findViewById(R.id.btn_map_byTruck);
		getByAuto = (Button) view.findViewById(R.id.btn_map_byAuto);
		getByCollion = (Button) view.findViewById(R.id.btn_map_byCollison);
		listViewButton = (Button) view.findViewById(R.id.btn_map_list_view);
		list = (ListView) view.findViewById(R.id.lv_center_list);

		btnClearZip.setOnClickListener(this);
		useGpsbtn.setOnClickListener(this);
		backButton.setOnClickListener(this);
		getByAuto.setOnClickListener(this);
		getByCollion.setOnClickListener(this);
		getByTruck.setOnClickListener(this);
		MapviewButton.setOnClickListener(this);
		listViewButton.setOnClickListener(this);
		list.setOnItemClickListener(this);

		dacZipCity = (DelayAutoCompleteTextView) view
				.findViewById(R.id.delayAutoComplete);
		dacZipCity.setAdapter(new CitiesAutoCompleteAdapter(getActivity()));
		// Picking a suggestion sets the box to "City, ST", which fires onTextChanged and switches
		// to search mode, then runs a city search that also sends the picked state.
		dacZipCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
									int position, long id) {
				city = (CitiesInfo) adapterView.getItemAtPosition(position);
				dacZipCity.setText(city.city + ", " + city.state);
				getUserCityCenters(city.city);
				hideKeyboard();
			}
		});
		dacZipCity.addTextChangedListener(this);
		MapviewButton
				.setBackgroundResource(R.drawable.rounded_button_selector_blue);
		lytIndict = (RelativeLayout) view.findViewById(R.id.lyt_indict);

		// Only the first geocoder match is used, and an IOException leaves addresses null so
		// addressString stays empty. Example: address "12 Main St", locality "Springfield", admin
		// area "IL", country "United States" gives "12 Main St, Springfield, IL, United States";
		// with no country the text ends in ", ".
		if (getCurrentLocation() != null) {

			List<Address> addresses = null;
			Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());

			try {
				addresses = gcd.getFromLocation(
						getCurrentLocation().getLatitude(),
						getCurrentLocation().getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (addresses != null && addresses.size() > 0) {
				String address = addresses.get(0).getAddressLine(0);
				String city = addresses.get(0).getLocality();
				String state = addresses.get(0).getAdminArea();
				String country = addresses.get(0).getCountryName();

				if (address != null) {
					addressString = address + ", ";
				}
				if (city != null) {
					addressString += city + ", ";
				}
				if (state != null) {
					addressString += state + ", ";
				}
				if (country != null) {
					addressString += country;
				}
			}
		}
	}

	View view;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_clear_zip:
				// Setting the text to empty fires onTextChanged, which also restores GPS mode and
				// hides this button.
				dacZipCity.setText("");
				gpsFlag = true;
				break;
			case R.id.btn_map_use_gps:
				getFragmentHelper().updateBottomHeader(
						R.drawable.footer_autocarecenter);
				// In search mode this button is labelled "Go": text that parses as an int, such as
				// "60601", runs a ZIP search, and anything else, such as "Chicago", runs a city
				// search.
				if (isZipcode) {
					if (returnIfIntenger(dacZipCity.getText().toString())) {
						getUserZipCenters(dacZipCity.getText().toString());
					} else {
						getUserCityCenters(dacZipCity.getText().toString());
					}
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							dacZipCity.getWindowToken(), 0);
				} else {
					// Putting the address back makes onTextChanged return to GPS mode before the
					// auto centers near the device are reloaded.
					dacZipCity.setText(addressString);
					showMapGPS();
					useGpsbtn
							.setBackgroundResource(R.drawable.rounded_button_selector_blue);
					getByAuto
							.setBackgroundResource(R.drawable.rounded_button_selector_orange);
					getByCollion
							.setBackgroundResource(R.drawable.rounded_button_selector_orange);
					getByTruck
							.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				}

				break;
			case R.id.btn_map_byAuto:
				// In GPS mode each type button sends a fresh request around the device; after a
				// ZIP or city search it only filters the centers already loaded.
				if (gpsFlag) {
					getFragmentHelper().updateBottomHeader(
							R.drawable.footer_autocarecenter);
					getCentersByType("auto");
				} else {
					zipCenterType = "auto";
					manipulateMap();
				}
				break;
			case R.id.btn_map_byTruck:
				if (gpsFlag) {
					getFragmentHelper().updateBottomHeader(
							R.drawable.footer_truckcenter);
					getCentersByType("truck");
				} else {
					zipCenterType = "truck";
					manipulateMap();
				}
				break;
			case R.id.btn_map_byCollison:
				if (gpsFlag) {
					getFragmentHelper().updateBottomHeader(
							R.drawable.footer_collisioncenter);
					getCentersByType("collision");
				} else {
					zipCenterType = "collision";
					manipulateMap();
				}
				break;
			case R.id.btn_map_map_view:
				MapviewButton
						.setBackgroundResource(R.drawable.rounded_button_selector_blue);
				listViewButton
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				framList.setVisibility(View.GONE);
				framMap.setVisibility(View.VISIBLE);
				lytIndict.setVisibility(View.VISIBLE);
				break;
			case R.id.btn_map_list_view:
				// AutoCenterParser.auto_care stays null until a search has been parsed, so there
				// is nothing to list before then.
				if (AutoCenterParser.auto_care != null) {
					MapviewButton
							.setBackgroundResource(R.drawable.rounded_button_selector_orange);
					listViewButton
							.setBackgroundResource(R.drawable.rounded_button_selector_blue);
					framList.setVisibility(View.VISIBLE);
					framMap.setVisibility(View.GONE);

					lytIndict.setVisibility(View.GONE);
				} else {
					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(getActivity(), "No List Available", 0).show();
				}

				break;
			case R.id.btn_map_back:
				getFragmentHelper().onBack();
				break;
		}

	}

	/**
	 * Does nothing when no results are loaded, which leaves the map as it was. Otherwise it
	 * redraws only the centers whose store_type matches zipCenterType, sorts them by distance,
	 * frames their markers and shows the same subset in the list. With no match it shows an empty
	 * list and a toast.
	 */
	private void manipulateMap() {
		if (AutoCenterParser.auto_care != null
				&& AutoCenterParser.auto_care.size() > 0) {
			map.clear();
			mList.clear();
			ArrayList<AutoCareCenter> list = new ArrayList<AutoCareCenter>();
			for (int i = 0; i < AutoCenterParser.auto_care.size(); i++) {
				if (AutoCenterParser.auto_care.get(i).store_type
						.equals(zipCenterType)) {
					showLocationOnMap(AutoCenterParser.auto_care.get(i));
					list.add(AutoCenterParser.auto_care.get(i));
					String distanceString = AutoCenterParser.auto_care.get(i).distance;
					// The adapter is rebuilt for each match, and the one left after the loop wraps
					// the full filtered, sorted list.
					adapter = new FindAutoCareCenterAdapter(getActivity(), list);
					Collections.sort(list, sort);
					this.list.setAdapter(adapter);
				}
			}
			if (mList.size() > 0) {
				zoomToFitMarkers(mList);
			} else {
				adapter = new FindAutoCareCenterAdapter(getActivity(), list);
				this.list.setAdapter(adapter);
				Toast.makeText(getActivity(), "No Center Found!", 0).show();
			}
		}
	}

	/**
	 * Fits the camera to the bounds of all given markers with no padding. The early return checks
	 * mList; both callers pass mList itself.
	 */
	public void zoomToFitMarkers(ArrayList<Marker> markerList) {
		if (mList.size() < 1) {
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markerList) {
			builder.include(marker.getPosition());
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(),
				0);
		map.animateCamera(cu);
	}

	/**
	 * Resets the button highlights to GPS mode. A search passed through setData runs once: a
	 * picked city comes first, then a ZIP that parses as an int, and otherwise the text is sent as
	 * a city name. Without one, the box gets the device address and auto centers nearby are
	 * loaded.
	 */
	public void showMapGPS() {
		useGpsbtn.setBackgroundResource(R.drawable.rounded_button_selector_blue);
		getByAuto
				.setBackgroundResource(R.drawable.rounded_button_selector_orange);
		getByCollion
				.setBackgroundResource(R.drawable.rounded_button_selector_orange);
		getByTruck
				.setBackgroundResource(R.drawable.rounded_button_selector_orange);
		if (isFromFindCenterZip) {
			if (city != null) {
				dacZipCity.setText(city.city + ", " + city.state);
				getUserCityCenters(city.city);
			} else if (returnIfIntenger(strZipCode)) {
				dacZipCity.setText(strZipCode);
				getUserZipCenters(strZipCode);
			} else {
				getUserCityCenters(strZipCode);
			}
			isFromFindCenterZip = false;
		} else {
			dacZipCity.setText(addressString);
			initialCenterLaunch();
		}
	}

	/**
	 * Shared callback for type, ZIP, city and GPS requests. The flag still set shows which type
	 * was asked for; ZIP, city and GPS searches set none, so centerType stays null and only auto
	 * centers are shown. On success it re-enables the finished button and the GPS button, sorts
	 * the shared list by distance, clears the map and mList, and redraws.
	 */
	private AsyncTaskListener mAutocareList = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {

			if (result.isSuccess()) {
				String centerType = null;
				if (isAuto) {
					getByAuto.setEnabled(true);
					isAuto = false;
					centerType = "auto";
				} else if (isTruck) {
					getByTruck.setEnabled(true);
					isTruck = false;
					centerType = "truck";
				} else if (isCollion) {
					getByCollion.setEnabled(true);
					isCollion = false;
					centerType = "collision";
				} else if (isZipcode) {
				}
				useGpsbtn.setEnabled(true);
				AutoCareCenter center = (AutoCareCenter) result.getData();
				// Sorting the shared list also changes the order that manipulateMap later filters.
				// Example: distances "3.2", "0.5" and "12" end up as 0.5, 3.2, 12.
				Collections.sort(AutoCenterParser.auto_care, sort);
				map.clear();
				mList.clear();
				ArrayList<AutoCareCenter> list2 = new ArrayList<AutoCareCenter>();
				if (centerType != null) {
					for (int i = 0; i < AutoCenterParser.auto_care.size(); i++) {
						if (AutoCenterParser.auto_care.get(i).store_type.equals(centerType)) {
							showLocationOnMap(AutoCenterParser.auto_care.get(i));

							list2.add(AutoCenterParser.auto_care.get(i));
							String distanceString = AutoCenterParser.auto_care.get(i).distance;
							adapter = new FindAutoCareCenterAdapter(getActivity(), list2);
							Collections.sort(list2, sort);
							list.setAdapter(adapter);

						}

					}
				} else {
					for (int i = 0; i < AutoCenterParser.auto_care.size(); i++) {
						if (AutoCenterParser.auto_care.get(i).store_type.equals("auto")) {
							showLocationOnMap(AutoCenterParser.auto_care.get(i));

							list2.add(AutoCenterParser.auto_care.get(i));
							String distanceString = AutoCenterParser.auto_care.get(i).distance;
							adapter = new FindAutoCareCenterAdapter(getActivity(), list2);
							Collections.sort(list2, sort);
							list.setAdapter(adapter);

						}

					}
				}

			} else {
				// On failure the device position is pinned if known, the server message is shown,
				// and the pending flag is reset so its button works again.
				Location location = getCurrentLocation();
				if (location != null) {
					showCurrentLocationOnMap(location.getLatitude(),
							location.getLongitude());
				}
				useGpsbtn.setEnabled(true);
				UtilsMethods.showAlertDialog(getActivity(),
						result.message.toString()).show();
				if (isAuto) {
					getByAuto.setEnabled(true);
					isAuto = false;
				} else if (isTruck) {
					getByTruck.setEnabled(true);
					isTruck = false;
				} else if (isCollion) {
					getByCollion.setEnabled(true);
					isCollion = false;
				} else if (isZipcode) {
					isZipcode = false;
					// Emptying the box fires onTextChanged, which puts the screen back in GPS
					// mode.
					dacZipCity.setText("");
				}
			}

		}
	};

	/**
	 * Refuses while any request flag is set. Type buttons only reach here with gpsFlag true, and
	 * onTextChanged always sets isZipcode false when it sets gpsFlag true. Highlights the chosen
	 * button, marks the type in flight and sends latitude, longitude and type.
	 */
	public void getCentersByType(String type) {

		if (isAnyselected()) {
			Toast.makeText(getActivity(), "Please wait system is working ", 0)
					.show();
		} else {
			if (type.equalsIgnoreCase("auto")) {
				getByAuto
						.setBackgroundResource(R.drawable.rounded_button_selector_blue);
				getByCollion
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				getByTruck
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				useGpsbtn
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				isAuto = true;
			} else if (type.equalsIgnoreCase("truck")) {
				getByAuto
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				getByCollion
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				getByTruck
						.setBackgroundResource(R.drawable.rounded_button_selector_blue);
				useGpsbtn
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				isTruck = true;
			} else if (type.equalsIgnoreCase("collision")) {
				getByAuto
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				getByCollion
						.setBackgroundResource(R.drawable.rounded_button_selector_blue);
				getByTruck
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				useGpsbtn
						.setBackgroundResource(R.drawable.rounded_button_selector_orange);
				isCollion = true;
			}

			Location location = getCurrentLocation();
			if (location != null) {
				String latitude = Double.toString(location.getLatitude());
				String longitude = Double.toString(location.getLongitude());
				HttpsAsyncTask task = new HttpsAsyncTask(
						getActivity(),
						"https://api.shopfinder.example/webservice/centers/get_by_type/",
						HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AutoCenterParser(),
						mAutocareList);
				task.addParam("latitude", latitude);
				task.addParam("longitude", longitude);
				task.addParam("type", type);
				task.execute();

			} else {
				// With no location no request is sent, so the flags are cleared here; otherwise
				// isAnyselected would block every later tap.
				isAuto = isTruck = isCollion = false;
				Toast.makeText(getActivity(),
						"Unable to get your location!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void getUserZipCenters(String zipCode) {
		// The GPS button stays disabled until mAutocareList handles the reply, which prevents a
		// second search from starting meanwhile.
		useGpsbtn.setEnabled(false);
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://api.shopfinder.example/webservice/centers/get_stores_by_zip/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AutoCenterParser(),
				mAutocareList);
		task.addParam("value", zipCode);
		task.execute();
	}

	/**
	 * Sends the city name as "value" and adds "state_abbr" only when a suggestion was picked. city
	 * is cleared before the request runs, so a later free-text search goes out without a state.
	 */
	public void getUserCityCenters(String city) {
		useGpsbtn.setEnabled(false);
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://api.shopfinder.example/webservice/centers/get_stores_by_city/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AutoCenterParser(),
				mAutocareList);
		task.addParam("value", city);
		if (this.city != null) {
			task.addParam("state_abbr", this.city.state);
		}
		this.city = null;
		task.execute();
	}

	/**
	 * No type flag is set, so mAutocareList shows only the auto centers from this reply.
	 */
	public void getUserGPSCenters(double latitude, double longitude) {
		useGpsbtn.setEnabled(false);
		String lati = Double.toString(latitude);
		String longi = Double.toString(longitude);
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://api.shopfinder.example/webservice/centers/get_stores_by_gps/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AutoCenterParser(),
				mAutocareList);
		task.addParam("latitude", lati);

		task.addParam("longitude", longi);
		task.execute();
	}

	/**
	 * Each marker first moves the camera to its center at zoom 12, then animates out to zoom 8
	 * over 2000 ms. In manipulateMap, zoomToFitMarkers runs after all markers are drawn and
	 * decides the final view.
	 */
	private void showLocationOnMap(AutoCareCenter reg_center) {

		List<String> city = Arrays.asList(reg_center.address2.split(","));
		if (city.size() >= 2) {
			String zip2 = city.get(0).toString();
			String zip = city.get(1).toString();
		}
		Log.d("Locxation :::::", "" + reg_center.latitude
				+ reg_center.longitude);
		LatLng coordinate = new LatLng(reg_center.latitude,
				reg_center.longitude);
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12));
			map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);

			Marker marker = map.addMarker(new MarkerOptions()
					.position(coordinate)
					.snippet(reg_center.address1 + ", " + reg_center.city)
					.title(reg_center.displayName));

			// Marker colour follows store_type (red auto, purple truck, green collision) and the
			// icon variant follows pin_type. A pin_type outside the three known values keeps the
			// default marker.
			if (reg_center.store_type.equalsIgnoreCase("auto")) {
				if (reg_center.pin_type.equals("non_registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red_default));
				} else if (reg_center.pin_type.equals("registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red_registered));
				} else if (reg_center.pin_type.equals("rewards")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.red_rewards));
				}

			} else if (reg_center.store_type.equalsIgnoreCase("truck")) {
				if (reg_center.pin_type.equals("non_registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.purple_default));
				} else if (reg_center.pin_type.equals("registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.purple_registered));
				} else if (reg_center.pin_type.equals("rewards")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.purple_rewards));
				}

			} else if (reg_center.store_type.equalsIgnoreCase("collision")) {
				if (reg_center.pin_type.equals("non_registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green_default));
				} else if (reg_center.pin_type.equals("registered")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green_registered));
				} else if (reg_center.pin_type.equals("rewards")) {
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.green_rewards));
				}

			}

			// The map holds one info-window listener, so each call replaces it with an identical
			// one. The center is found through the markers map, and markers that are not in it are
			// ignored.
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker clickedMarker) {
					AutoCareCenter center = markers.get(clickedMarker);
					if (center == null)
						return;

					if (UserManager.getInstance(getActivity()).isLoggedIn()) {
						confirmRegistrationDialog(center.number,
								center.displayName, getActivity()).show();
					} else {
						confirmStoreSelectionOrDirectionsPopup(getActivity(),
								center).show();
					}
				}
			});
			// Registering the center lets info-window taps find it, and adding the marker to mList
			// lets zoomToFitMarkers frame it.
			markers.put(marker, reg_center);
			mList.add(marker);

		}

	}

	/**
	 * Pins the device position with its own icon, used when a search fails so the map still shows
	 * something.
	 */
	private void showCurrentLocationOnMap(double lat, double lon) {
		LatLng coordinate = new LatLng(lat, lon);
		if (map != null) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 12));
			map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000,
					null);
			Marker marker=map.addMarker(new MarkerOptions().position(coordinate).title("Your Location"));
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_current_location));

			map.animateCamera(CameraUpdateFactory.zoomTo(8), 2000, null);

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the fragment with the map container id from this fragment's manager when the
		// view goes away; onDestroy repeats the same step.
		Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));

		if (fragment != null)
			getFragmentManager().beginTransaction().remove(fragment).commit();

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	/**
	 * Sorts the box text into modes. Text equal to addressString means GPS mode ("Use GPS"). Other
	 * text, numeric like "60601" or not like "Chicago", means search mode ("Go"). Empty text also
	 * means GPS mode and hides the clear button. An empty addressString never matches because of
	 * the length check.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() > 0 && s.toString().equals(addressString)) {
			isZipcode = false;
			gpsFlag = true;
			useGpsbtn.setText("Use GPS");
			btnClearZip.setVisibility(View.VISIBLE);
		} else if (s.length() > 0 && returnIfIntenger(s.toString())) {
			useGpsbtn.setText("Go");
			isZipcode = true;
			gpsFlag = false;
			btnClearZip.setVisibility(View.VISIBLE);
		} else if (s.length() > 0 && !s.toString().equals(addressString)
				&& !returnIfIntenger(s.toString())) {
			isZipcode = true;
			gpsFlag = false;
			useGpsbtn.setText("Go");
			btnClearZip.setVisibility(View.VISIBLE);
		} else {
			isZipcode = false;
			gpsFlag = true;
			useGpsbtn.setText("Use GPS");
			btnClearZip.setVisibility(View.GONE);
		}
		// Keeps the keyboard down while a search passed in through setData fills the box, since
		// showMapGPS sets that text before it clears the flag.
		if (isFromFindCenterZip) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(dacZipCity.getWindowToken(), 0);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_map_car_park;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
		// Logged-in users are asked to confirm the center as their default shop; other users
		// choose between directions and registration.
		AutoCareCenter center = adapter.getItem(pos);
		if (UserManager.getInstance(getActivity()).isLoggedIn()) {
			confirmRegistrationDialog(center.number, center.displayName,
					getActivity()).show();
		} else {
			confirmStoreSelectionOrDirectionsPopup(getActivity(), center)
					.show();
		}
	}

	/**
	 * "Set" starts the store lookup chain with the center's number, and "No" only closes the
	 * dialog.
	 */
	public AlertDialog.Builder confirmRegistrationDialog(final String number,
														 String displayName, Context context) {
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(
						"Are you sure you want to select the '" + displayName
								+ "' as your default shop?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).setPositiveButton("Set", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loadStoreInfo(number);
					}
				});
	}

	/**
	 * Shared by the lookup and update callbacks, which dismiss it once the chain ends.
	 */
	ProgressDialog progressDialog;

	/**
	 * First step of a chain: store lookup, then mAutocareListner, then updateAutoCenter, then
	 * mStoreUpdateListner, then the points award, then the home screen.
	 */
	@SuppressWarnings("static-access")
	protected void loadStoreInfo(String striingNumber) {
		// Dismissed in mStoreUpdateListner, or in mAutocareListner when the lookup fails.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("please wait....");
		progressDialog.show();

		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://api.shopfinder.example/webservice/centers/get_by_code_or_phone/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new StoreinfoParser(),
				mAutocareListner);
		task.addParam("store_number", striingNumber);
		task.execute();
		hideKeyboard();
	}

	private AsyncTaskListener mAutocareListner = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {

				// The looked-up store is saved locally in UserManager before the server update;
				// the progress dialog stays up until the update replies.
				UserStore userStore = (UserStore) result.getData();
				UserManager.getInstance(getActivity()).setUserStore(userStore);

				updateAutoCenter(userStore.storeNumber);
			} else {
				progressDialog.dismiss();
				UtilsMethods.showAlertDialog(getActivity(),
						result.message.toString()).show();
			}

		}
	};
	/**
	 * On success it refreshes the header and side menu before awarding points, using
	 * ifAlreadyStoreSelected to choose the award for changing a shop or for a first registration.
	 */
	private AsyncTaskListener mStoreUpdateListner = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				progressDialog.dismiss();

				getFragmentHelper().updateHeader();
				getFragmentHelper().reloadSideMenu();
				Toast.makeText(getActivity(), "AutoCenter Updated", 0).show();
				if (ifAlreadyStoreSelected) {
					awardPointsChangeAuto();
				} else {
					awardPoints();
				}
			} else {
				progressDialog.dismiss();
				UtilsMethods.showAlertDialog(getActivity(),
						result.message.toString()).show();
			}

		}
	};

	// request to update the AutoCenter
	public void updateAutoCenter(String auto) {

		// Uses the restricted request type, unlike the center searches, which use basic requests.
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://api.shopfinder.example/webservice/user/update_store/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UpdateStoreParser(),
				mStoreUpdateListner);
		task.addParam("number", auto);
		task.execute();
	}

	public boolean isAnyselected() {
		// isZipcode counts too, so in search mode a type request cannot start.
		if (isAuto || isCollion || isTruck || isZipcode) {
			return true;
		}
		return false;

	}

	/**
	 * Orders centers by numeric distance, parsed from text on every comparison. Example: "0.5"
	 * against "3.2" returns -1. Equal distances return 0, and Collections.sort keeps their earlier
	 * order. A distance that is not a number makes parseDouble throw, which ends the sort.
	 */
	public Comparator<AutoCareCenter> sort = new Comparator<AutoCareCenter>() {

		@Override
		public int compare(AutoCareCenter f1, AutoCareCenter f2) {
			Double d1 = Double.parseDouble(f1.distance);
			Double d2 = Double.parseDouble(f2.distance);
			if (d1 < d2) {
				return -1;
			} else if (d1 > d2) {
				return 1;
			} else {
				return 0;
			}

		}
	};

	ArrayList<Marker> mList;
	ListView list;
	private FrameLayout framMap, framList;
	/**
	 * Links each drawn marker to its center for info-window taps; map.clear removes the markers
	 * from the map but not their entries here.
	 */
	HashMap<Marker, AutoCareCenter> markers = new HashMap<Marker, AutoCareCenter>();
	RelativeLayout lytIndict;
	DelayAutoCompleteTextView dacZipCity;

	@Override
	public void onDetach() {
		// The header is refreshed before the fragment detaches, while the fragment helper can
		// still be reached.
		getFragmentHelper().updateHeader();
		super.onDetach();
	}

	/**
	 * Loads auto centers near the device through mAutocareListener, which does not touch the type
	 * flags, so isAnyselected is unaffected by this first load.
	 */
	private void initialCenterLaunch() {
		useGpsbtn.setEnabled(false);

		Location location = getCurrentLocation();
		if (location != null) {
			String latitude = Double.toString(location.getLatitude());
			String longitude = Double.toString(location.getLongitude());
			HttpsAsyncTask task = new HttpsAsyncTask(
					getActivity(),
					"https://api.shopfinder.example/webservice/centers/get_by_type/",
					HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH, new AutoCenterParser(),
					mAutocareListener);
			task.addParam("latitude", latitude);
			task.addParam("longitude", longitude);
			task.addParam("type", "auto");
			task.execute();

		} else {
			Toast.makeText(getActivity(),
					"Unable to get your location!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Same drawing as the default path of mAutocareList, but it always shows auto centers and does
	 * not frame the markers.
	 */
	private AsyncTaskListener mAutocareListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {

			if (result.isSuccess()) {
				useGpsbtn.setEnabled(true);
				AutoCareCenter center = (AutoCareCenter) result.getData();
				Collections.sort(AutoCenterParser.auto_care, sort);
				map.clear();
				mList.clear();
				ArrayList<AutoCareCenter> list2 = new ArrayList<AutoCareCenter>();

				for (int i = 0; i < AutoCenterParser.auto_care.size(); i++) {
					if (AutoCenterParser.auto_care.get(i).store_type
							.equals("auto")) {
						showLocationOnMap(AutoCenterParser.auto_care.get(i));

						list2.add(AutoCenterParser.auto_care.get(i));
						String distanceString = AutoCenterParser.auto_care.get(i).distance;
						adapter = new FindAutoCareCenterAdapter(getActivity(),
								list2);
						Collections.sort(list2, sort);
						list.setAdapter(adapter);

					}

				}
			} else {
				Location location = getCurrentLocation();
				showCurrentLocationOnMap(location.getLatitude(),
						location.getLongitude());
				useGpsbtn.setEnabled(true);
				UtilsMethods.showAlertDialog(getActivity(),
						result.message.toString()).show();
			}

		}
	};

	/**
	 * Has to run before the map becomes ready, because showMapGPS reads these values only once. A
	 * non-null city wins over the ZIP text.
	 */
	public void setData(String zipCode, CitiesInfo city) {
		strZipCode = zipCode;
		isFromFindCenterZip = true;
		this.city = city;
	}

	/**
	 * True only when parseInt accepts the text: "60601" and "-5" pass, while "606A1" fails. Values
	 * past the int range such as "12345678901" also fail and are treated as city names.
	 */
	private boolean returnIfIntenger(String zip) {
		try {
			Integer.parseInt(zip);
		} catch (NumberFormatException e) {
			return false;
		}
		// only got here if we didn't return false
		return true;
	}

	public AlertDialog.Builder showUserGuideDialog(Context context) {
		// Not cancelable, so one of the two buttons must be pressed, and each loads a new
		// fragment.
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage("Would you like to view our interactive App Instructions Guide?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						HomeFragment fragment = new HomeFragment();
						getFragmentHelper().loadFragment(fragment, null, true);

					}
				})
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								UserGuideFragment fragment = new UserGuideFragment();
								getFragmentHelper().loadFragment(fragment, null, true);

							}
						});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));

		if (fragment != null)
			getFragmentManager().beginTransaction().remove(fragment).commit();

	}

	// //////////////////points section

	private void awardPoints() {

		// Award for a first store registration. awardPointsListener shows the points and then a
		// dialog whose OK goes home; on failure it goes home straight away.
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://api.shopfinder.example/webservice/rewards/award_points/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AwardPointsParser(),
				awardPointsListener);
		task.addParam("slug", "register-account-on-app");
		task.execute();
	}

	AsyncTaskListener awardPointsListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {

			if (result.isSuccess()) {

				AwardPointsInfo awardPointsInfo = (AwardPointsInfo) result
						.getData();
				// The points popup comes first, then the server's return_text in a dialog that
				// cannot be cancelled.
				getFragmentHelper().showPointsAwardedPopup(
						awardPointsInfo.awarded + "",
						awardPointsInfo.new_total);

				showRegistrationPointsAwardedPopup(getActivity(),
						awardPointsInfo.return_text).show();

			} else {
				HomeFragment fragment = new HomeFragment();
				getFragmentHelper().loadFragment(fragment, null, true);
			}
		}
	};

	public AlertDialog.Builder showRegistrationPointsAwardedPopup(Context context,
													  String return_text) {

		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(return_text)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								HomeFragment fragment = new HomeFragment();
								getFragmentHelper().loadFragment(fragment, null,
										true);
							}
						});
	}

	private void awardPointsChangeAuto() {

		// Award for changing an existing shop. Success and failure both end on the home screen,
		// with the points popup shown first on success.
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://api.shopfinder.example/webservice/rewards/award_points/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AwardPointsParser(),
				awardPointsChangeListener);
		task.addParam("slug", "find-an-autocare");
		task.execute();
	}

	AsyncTaskListener awardPointsChangeListener = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {

			if (result.isSuccess()) {

				AwardPointsInfo awardPointsInfo = (AwardPointsInfo) result
						.getData();
				getFragmentHelper().showPointsAwardedPopup(
						awardPointsInfo.awarded + "",
						awardPointsInfo.new_total);
				HomeFragment fragment = new HomeFragment();
				getFragmentHelper().loadFragment(fragment, null, true);
			} else {
				HomeFragment fragment = new HomeFragment();
				getFragmentHelper().loadFragment(fragment, null, true);

			}
		}
	};

	// ///////////////////map dialog info window
	public AlertDialog.Builder confirmStoreSelectionOrDirectionsPopup(
			Context context, final AutoCareCenter store) {
		// Shown to users who are not logged in. "Get Directions" opens a maps view from the device
		// position to the store, and "Set Shop" opens registration with this store preselected.
		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage(
						"Would you like to make this your shop?  or would you like directions?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("Get Directions",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								if (getCurrentLocation() != null) {
									HomeActivity.reLoadUserInfo = false;

									String latitude = getCurrentLocation()
											.getLatitude() + "";
									String longitude = getCurrentLocation()
											.getLongitude() + "";
									// Source and destination are both passed as
									// "latitude,longitude" text, built from the device's current
									// fix and the store's coordinates.
									Intent intent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("http://maps.google.com/maps?saddr="
													+ latitude
													+ ","
													+ longitude
													+ "&daddr="
													+ store.latitude
													+ ","
													+ store.longitude));
									startActivity(intent);
								} else {
									Toast.makeText(
											getActivity(),
											"Unable to get your location!",
											Toast.LENGTH_LONG).show();
								}
							}
						})
				.setPositiveButton("Set Shop",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								RegisterFragment fragment = new RegisterFragment();
								// The store number is handed to the registration screen along with
								// a true flag, and that screen is added on top of this one.
								fragment.setStoreNumber(store.number, true);
								getFragmentHelper().addFragment(fragment, "", true);
							}
						});
	}

}
