/*
 * Keeps the map and route in shared fields: map is null until the map callback fills it, and store
 * is read in initViews before the callback and the route button use it. The chain runs in this
 * order: initViews, then getMapAsync, then onMapReady, then showLocationOnMap, then
 * findDirections. GetDirectionsAsyncTask then loads the points off the main thread and draws them
 * through handleGetDirectionsResult. The background step also fills DISTANCE, START_ADDRESS and
 * END_ADDRESS, which become the marker titles.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.UserStore;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.maps.GMapV2Direction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Shows the user's store on a map with the driving route to it, fetched in the background through
 * findDirections, and opens an external route to it on button press.
 */
public class FindMyShopFragment extends NapaBaseFragment {

	/**
	 * Written on the background thread, and only when the route has at least one point; it holds
	 * the directions document's distance value as text.
	 */
	public String DISTANCE;
	/**
	 * Set on the background thread before onPostExecute reads them as the titles of the start and
	 * end markers.
	 */
	public String START_ADDRESS, END_ADDRESS;
	/**
	 * Null until onMapReady runs; both showLocationOnMap and handleGetDirectionsResult draw on it.
	 */
	GoogleMap map;
	/**
	 * Read in initViews and reused by the map callback and the route button, so initViews must run
	 * before either of them.
	 */
	UserStore store;
	View view;
	/**
	 * First route point; the start marker goes here and the camera first centres on it.
	 */
	private LatLng locationmap;

	/**
	 * Last route point, which holds the end marker; it equals locationmap when the route has a
	 * single point.
	 */
	private LatLng locationmap2;

	/*
	 * (non-Javadoc)
	 * @see
	 * com.belnelor.fragments.NapaBaseFragment#initViews(android.view.View)
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		// Kept so the private initViews can find the route button.
		this.view = view;
		initViews();
	}

	/**
	 * Method to initialize views
	 * 
	 */
	private void initViews() {
		// Points are awarded on every view setup, before any location or store check.
		getFragmentHelper().awardPoints(getFragmentTag());
		Location loc = getFragmentHelper().getLocation();
		store = UserManager.getInstance(getActivity()).getUser().userStore;
		// Without a device location nothing else is set up: no map, no route and no button
		// listener.
		if (loc == null) {
			Toast.makeText(
					getActivity(),
					"Could not find your location.",
					Toast.LENGTH_LONG).show();
			return;

		}
		// Only the latitude decides whether the map and button are set up.
		if (store.latitude != null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map);
			// The map arrives later on the main thread through onMapReadyCallback, which reads the
			// store set above.
			mapFragment.getMapAsync(onMapReadyCallback);

			view.findViewById(R.id.btn_map_list_view).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Opens the external maps app with a route from the user to the store
							if (getCurrentLocation() != null) {
								HomeActivity.reLoadUserInfo = false;
								// Location is read again at click time, so it can differ from the
								// one checked in initViews.
								String sourceLatitude = "" + getCurrentLocation().getLatitude();
								String sourceLongitude = ""
										+ getCurrentLocation().getLongitude();
								String  latitude = store.latitude;
								HomeActivity.reLoadUserInfo = false;
								String longitude = store.longitude;
								// saddr and daddr are lat,lng pairs, e.g.
								// saddr=40.1,-75.2&daddr=40.3,-75.0, and the VIEW intent goes to
								// whichever app handles the URL.
								Intent i = new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://maps.google.com/maps?saddr="
												+ sourceLatitude + ","
												+ sourceLongitude + "&daddr="
												+ latitude + "," + longitude));
								startActivity(i);

							} else {
								Toast.makeText(
										getActivity(),
										"Unable to get your location!",
										Toast.LENGTH_LONG).show();
							}
						}
					});

		} else {
			Toast.makeText(getActivity(), "We are Sorry! Store location not found!",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Method to show a location on map
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void showLocationOnMap(String latitude, String longitude) {
		// Any exception in this block is caught below and ends the method quietly. That includes
		// an unparsable coordinate string and a null current location inside the findDirections
		// call.
		try {
			LatLng pos = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			if (map != null) {
				// The camera jumps to the store at zoom 10, and the second zoom animation takes
				// over from the first, so the view settles at 12.
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 10));
				// Zoom in, animating the camera.
				map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
				map.addMarker(new MarkerOptions().position(pos).icon(
						BitmapDescriptorFactory
								.fromResource(R.drawable.pin_small)));
				map.getUiSettings().setZoomControlsEnabled(false);
				map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
				// The route is requested only once a map exists, from the device location to the
				// store in driving mode.
				findDirections(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude(), pos.latitude, pos.longitude, "driving");
			}
		} catch (Exception exception) {
		}

	}

	/**
	 * Get Directions Handler
	 * 
	 * @param directionPoints
	 */
	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
		// An empty route draws nothing and leaves the store marker from showLocationOnMap as it
		// was.
		boolean show = (directionPoints.size() == 0 ? false : true);
		if (!show)
			return;
		PolylineOptions rectLine = new PolylineOptions().width(5).color(
				Color.RED);

		// Example: with three points, i = 0 sets locationmap, i = 2 sets locationmap2, and all
		// three go into the red polyline of width 5.
		for (int i = 0; i < directionPoints.size(); i++) {
			if (i == 0) {
				locationmap = new LatLng(directionPoints.get(i).latitude,
						directionPoints.get(i).longitude);

				}
			if (i == directionPoints.size() - 1) {
				locationmap2 = new LatLng(directionPoints.get(i).latitude,
						directionPoints.get(i).longitude);

			}
			rectLine.add(directionPoints.get(i));
		}

		// The camera snaps to the route start at zoom 15, then animates out to 12.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(locationmap, 15));
		// Zoom in, animating the camera.
		map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
		map.addMarker(new MarkerOptions().position(locationmap)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
				.snippet("").title(START_ADDRESS));
		// The end marker sits on the last route point and is titled with the end address.
		map.addMarker(new MarkerOptions().position(locationmap2)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
				.snippet("").title(END_ADDRESS));
		map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);

		map.addPolyline(rectLine);
	}

	/**
	 * Find directions between two points in the given mode
	 * 
	 * @param fromPositionDoubleLat
	 *            source latitude
	 * @param fromPositionDoubleLong
	 *            source longitude
	 * @param toPositionDoubleLat
	 *            destination latitude
	 * @param toPositionDoubleLong
	 *            destination longitude
	 * @param mode
	 *            selected mode
	 */
	public void findDirections(double fromPositionDoubleLat,
			double fromPositionDoubleLong, double toPositionDoubleLat,
			double toPositionDoubleLong, String mode) {
		// This local map hides the GoogleMap field. It carries the coordinates as strings, keyed
		// by the task's constants, because the task takes a single Map parameter.
		Map<String, String> map = new HashMap<String, String>();
		map.put(GetDirectionsAsyncTask.USER_CURRENT_LAT,
				String.valueOf(fromPositionDoubleLat));
		map.put(GetDirectionsAsyncTask.USER_CURRENT_LONG,
				String.valueOf(fromPositionDoubleLong));
		map.put(GetDirectionsAsyncTask.DESTINATION_LAT,
				String.valueOf(toPositionDoubleLat));
		map.put(GetDirectionsAsyncTask.DESTINATION_LONG,
				String.valueOf(toPositionDoubleLong));
		map.put(GetDirectionsAsyncTask.DIRECTIONS_MODE, mode);

		GetDirectionsAsyncTask asyncTask = new GetDirectionsAsyncTask(
				getActivity());
		// Runs asynchronously; the result arrives in onPostExecute on the main thread.
		asyncTask.execute(map);
	}

	/**
	 * An inner, non-static class, so onPostExecute can call the fragment's isAdded and
	 * handleGetDirectionsResult and reach the shared address fields.
	 */
	public class GetDirectionsAsyncTask extends
			AsyncTask<Map<String, String>, Object, ArrayList<LatLng>> {
		public static final String USER_CURRENT_LAT = "user_current_lat";
		public static final String USER_CURRENT_LONG = "user_current_long";
		public static final String DESTINATION_LAT = "destination_lat";
		public static final String DESTINATION_LONG = "destination_long";
		public static final String DIRECTIONS_MODE = "directions_mode";
		private ProgressDialog progressDialog;
		private String url;
		/**
		 * Set only when doInBackground fails; onPostExecute uses it to choose between drawing the
		 * route and showing the error toast.
		 */
		private Exception exception;
		List<LatLng> list;
		Context ctx;

		public GetDirectionsAsyncTask(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public void onPreExecute() {
			// The dialog is dismissed in onPostExecute on both branches, as long as the fragment
			// is still added.
			progressDialog = new ProgressDialog(ctx);
			progressDialog.setMessage("please wait....");
			progressDialog.show();
		}

		@Override
		public void onPostExecute(ArrayList<LatLng> result) {
			// Once the user has left the screen, its map, dialog window and activity are gone.
			if (!isAdded()) {
				return;
			}
			if (exception == null) {

				// result is non-null here, because doInBackground returns null only after setting
				// exception.
				handleGetDirectionsResult(result);
				progressDialog.dismiss();
			} else {
				progressDialog.dismiss();
				processException();
			}
			onLoadingComplete(4);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
			// Only the first map is used; findDirections passes exactly one.
			Map<String, String> paramMap = params[0];
			try {
				// Double.valueOf throws on a missing key or on text that is not a number, and that
				// lands in the catch below.
				LatLng fromPosition = new LatLng(Double.valueOf(paramMap
						.get(USER_CURRENT_LAT)), Double.valueOf(paramMap
						.get(USER_CURRENT_LONG)));
				LatLng toPosition = new LatLng(Double.valueOf(paramMap
						.get(DESTINATION_LAT)), Double.valueOf(paramMap
						.get(DESTINATION_LONG)));
				GMapV2Direction md = new GMapV2Direction();

				Document doc = md.getDocument(fromPosition, toPosition,
						paramMap.get(DIRECTIONS_MODE));
				// Distance and addresses are read only when the route has points, so an empty
				// route leaves the earlier values in place.
				ArrayList<LatLng> directionPoint = md.getDirection(doc);
				if (directionPoint.size() > 0) {
					DISTANCE = "" + md.getDistanceValue(doc);
					START_ADDRESS = md.getStartAddress(doc);
					END_ADDRESS = md.getEndAddress(doc);
				}
				return directionPoint;
			} catch (Exception e) {
				// The exception is recorded rather than thrown so that onPostExecute can report it
				// on the main thread.
				exception = e;
				return null;
			}
		}

		private void processException() {
			// The same message is shown for every background failure, whatever the cause.
			Toast.makeText(getActivity(),
					"No map Found", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * 
	 * @see com.belnelor.fragments.NapaBaseFragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
		if (fragment != null) {
			getFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Assigned when the fragment is constructed, so it exists before initViews passes it to
	 * getMapAsync.
	 */
	OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {

		@Override
		public void onMapReady(GoogleMap googleMap) {
			// The map is stored before drawing, because showLocationOnMap does nothing while the
			// field is null.
			map = googleMap;
			showLocationOnMap(store.latitude, store.longitude);

		}
	};

	/**
	 * 
	 * @see
	 * com.belnelor.fragments.NapaBaseFragment#onDetach()
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		// Restores the header and footer whenever this screen detaches from its activity.
		getFragmentHelper().showHeaderFooter();
	}

	/**
	 * 
	 * @see com.belnelor.fragments.NapaBaseFragment#getLayoutId()
	 */
	@Override
	public int getLayoutId() {
		return R.layout.find_my_shop_map_fragment;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belnelor.fragments.NapaBaseFragment#getFragmentTag()
	 */
	@Override
	public String getFragmentTag() {
		// Also the key passed to awardPoints.
		return "find-an-autocare";
	}

}
