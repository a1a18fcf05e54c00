/*
 * Robolectric screen tests for finding and choosing an auto center, the map of the user's own
 * shop, the parked-car screen, profile editing and notification settings. Each test starts the app
 * through the ScreenTestBase helpers (startApp or startLoggedIn, openMenuOption, type, click,
 * waitFor, idle), drives its views and dialogs, and then checks both the screen and the records
 * that standIn holds, such as store numbers, points and saved settings. Tests that depend on
 * location set the device fix with locateAt before the screen that reads it. mapOf, titles and
 * tapDialogButton read back the GoogleMap and the latest alert, so assertions can compare markers,
 * routes and dialog outcomes.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.AutoCareCenter;
import com.belnelor.fragments.FindAutoCareFragment;
import com.belnelor.fragments.FindAutoCenterMapFragment;
import com.belnelor.fragments.FindMyCarFragment;
import com.belnelor.fragments.FindMyShopFragment;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.MyinfoFragment;
import com.belnelor.fragments.NotificationSetupFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.WebServiceStandIn;

public class CenterJobsTest extends ScreenTestBase {

	/** Grants the location permission and gives the device a fix there, as its GPS would. */
	private void locateAt(double latitude, double longitude) {
		// The permission is granted first so the app's location reads are allowed to see the fix
		// set below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the last known GPS fix is set and no live update is sent; calling this again
		// replaces the fix, as the parked-car test does before asking for directions.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * getMapAsync hands the map over in a callback, so the list collects it and waitFor spins
	 * until it arrives. The id must name a SupportMapFragment among the current screen's child
	 * fragments, or the cast or the null lookup fails.
	 */
	private GoogleMap mapOf(int id) {
		List<GoogleMap> map = new ArrayList<>();
		((SupportMapFragment) currentFragment().getChildFragmentManager().findFragmentById(id)).getMapAsync(map::add);
		waitFor(() -> !map.isEmpty());
		// Only the first map delivered is used.
		return map.get(0);
	}

	/**
	 * Titles are kept in getMarkers order, because the assertions compare ordered lists.
	 */
	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	/**
	 * which is a DialogInterface.BUTTON_ constant. The main looper is idled after the click so
	 * posted work, such as a change of screen, is done before the caller asserts.
	 */
	private static void tapDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of that view on the screen on top (an added screen leaves the one below in place), or in the header. */
	private String text(int id) {
		View view = currentFragment().getView().findViewById(id);
		// If neither the top fragment's view nor the activity has the id, the cast gets null and
		// the call ends in a NullPointerException.
		return ((TextView) (view != null ? view : activity.findViewById(id))).getText().toString();
	}

	/**
	 * Looked up again on every call rather than kept, so each check reads the user's latest points
	 * and profile.
	 */
	private WebServiceStandIn.User driver() {
		return standIn.userByEmail("driver@example.com");
	}

	// Find and choose my auto center.

	@Test
	public void findOnMapByZipAndSetTheShopFromItsMarker() {
		// The fix is set before start so it is already known when the search screen opens.
		locateAt(33.75, -84.39);
		startLoggedIn("driver@example.com");
		// Option 27 opens FindAutoCareFragment for this user, as the next assertion checks.
		openMenuOption(27);
		assertTrue(currentFragment() instanceof FindAutoCareFragment);

		type(R.id.delayAutoComplete, "30303");
		click(R.id.btnFindOnmap);
		assertTrue(currentFragment() instanceof FindAutoCenterMapFragment);
		// Markers are added only after the search reply, so the count is waited on rather than
		// read at once.
		GoogleMap map = mapOf(R.id.map);
		// The auto centers around that zip, nearest first; the collision and truck shops are left out.
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals(Arrays.asList("Maple Street Auto Care", "Hillside Auto Care"), titles(map));

		// Index 1 is the second marker in the order the previous assertion fixed.
		map.performInfoWindowClick(map.getMarkers().get(1));
		assertEquals("Are you sure you want to select the 'Hillside Auto Care' as your default shop?", latestAlert());
		// Confirming saves the chosen shop and returns home; the checks below then read it from
		// standIn, from the points and from the header.
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> currentFragment() instanceof HomeFragment);
		assertEquals("1004", standIn.storeNumber(driver()));
		assertEquals(145, driver().points);
		assertEquals("Hillside Auto Care", text(R.id.tv_center_name));
	}

	@Test
	public void initialSetupsYesToFindingTheShopNowStaysOnTheSearch() {
		startApp();
		FindAutoCareFragment search = new FindAutoCareFragment();
		// setFrominitial(true) makes the search screen open with the question asserted below.
		search.setFrominitial(true);
		activity.loadFragment(search, "", true);
		idle();
		assertEquals("Would you like to find your AutoCenter now ?", latestAlert());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Answering yes keeps the user on the search screen instead of moving on.
		assertTrue(currentFragment() instanceof FindAutoCareFragment);
	}

	@Test
	public void aUserWithNoShopChoosesOneByPhoneAndEarnsTheFirstShopPoints() {
		// A new user with no shop: for it option 26 prompts to select a center, whereas for the
		// driver the same option opens MyinfoFragment.
		standIn.addUser("new@example.com", "pass1234", "Nia", "New", "4045550111");
		startLoggedIn("new@example.com");
		openMenuOption(26);
		assertEquals("Please select your AutoCare Center", latestAlert());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		idle();
		assertTrue(currentFragment() instanceof FindAutoCareFragment);

		// A phone number alone is enough for the lookup; this one resolves to store 1004.
		type(R.id.etphone_number, "770-555-0104");
		click(R.id.btnAccept);
		// The points alert appears only after the lookup reply, so it is waited on.
		waitFor(() -> "You earned 100 points!".equals(latestAlert()));
		assertEquals("1004", standIn.storeNumber(standIn.userByEmail("new@example.com")));
		assertEquals(100, standIn.userByEmail("new@example.com").points);
		assertEquals("Hillside Auto Care", text(R.id.tv_center_name));
		// Dismissing the points alert is what leads to HomeFragment.
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		idle();
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void findByCodeRefusesAnEmptyFormAnUnknownCodeAndAsksFirstForATruckShop() {
		startLoggedIn("driver@example.com");
		openMenuOption(27);
		// With both fields empty the refusal is shown at once, with no wait needed.
		click(R.id.btnAccept);
		assertEquals("You should Enter Dealer Location code OR AutoCare Center Phone Number", latestAlert());

		type(R.id.etlocation_code, "9999");
		click(R.id.btnAccept);
		// The accept button is waited on being enabled again, which marks that the reply for the
		// unknown code has come.
		waitFor(() -> activity.findViewById(R.id.btnAccept).isEnabled());
		assertEquals("No AutoCare center matches this location code or phone number.", latestAlert());

		type(R.id.etlocation_code, "1003");
		click(R.id.btnAccept);
		// Store 1003 does not pass straight through: the app first recommends another app.
		waitFor(() -> latestAlert().startsWith("We recommend that you download"));
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Accepting starts a market intent for that other app.
		assertEquals("market://details?id=com.belnelor.napatruckservice", shadowOf(activity).getNextStartedActivity().getDataString());
		// The user's shop is still 1001 after this path.
		assertEquals("1001", standIn.storeNumber(driver()));
	}

	@Test
	public void aShopLookupCancelledBeforeItsRefusalLeavesTheUserWithoutAShop() {
		standIn.addUser("new@example.com", "pass1234", "Nia", "New", "4045550111");
		startLoggedIn("new@example.com");
		openMenuOption(26);
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		idle();
		// The refusal of that endpoint is released by the latch, so the lookup stays unanswered
		// while Cancel is pressed.
		CountDownLatch reply = refuseLater("centers/get_by_code_or_phone");
		type(R.id.etphone_number, "770-555-0104");
		click(R.id.btnAccept);
		click(R.id.btnCancel);
		reply.countDown();
		// Waits until standIn has been quiet for 300 ms, so any work started by the late refusal
		// has run before the checks.
		waitFor(() -> standIn.quietFor(300));
		assertFalse(currentFragment() instanceof FindAutoCareFragment);
		// The late refusal must neither bring the search screen back nor leave a shop set for the
		// user.
		assertFalse(UserManager.getInstance(activity).isStoreavailable());
	}

	@Test
	public void aCityTypedWithoutPickingASuggestionIsSearchedOnTheMap() {
		startLoggedIn("driver@example.com");
		openMenuOption(27);
		// The city is typed but no suggestion is picked; Find on map still searches by the text.
		type(R.id.delayAutoComplete, "Marietta");
		click(R.id.btnFindOnmap);
		GoogleMap map = mapOf(R.id.map);
		waitFor(() -> map.getMarkers().size() == 2);
		// The two markers come in the reverse of the order the zip search gives.
		assertEquals(Arrays.asList("Hillside Auto Care", "Maple Street Auto Care"), titles(map));
	}

	@Test
	public void aCityPickedFromTheSuggestionsOpensItsCentersAsAList() {
		locateAt(33.75, -84.39);
		startLoggedIn("driver@example.com");
		openMenuOption(27);
		AutoCompleteTextView city = activity.findViewById(R.id.delayAutoComplete);
		// The window must have focus and the field must be focused for the autocomplete to filter
		// and show suggestions.
		controller.windowFocusChanged(true);
		city.requestFocus();
		type(R.id.delayAutoComplete, "Mari");
		// Advancing the main looper by 800 ms lets the delayed filtering run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		waitFor(() -> city.getAdapter().getCount() == 1);
		// Robolectric reports the window as not visible, which keeps the drop-down shut; it opens as on a device.
		city.showDropDown();
		idle();
		// Selecting row 0 and completing acts like a tap on the suggestion: the map screen opens
		// at once and the field shows the picked city.
		city.setListSelection(0);
		city.performCompletion();
		idle();
		assertTrue(currentFragment() instanceof FindAutoCenterMapFragment);
		assertEquals("Marietta, GA", text(R.id.delayAutoComplete));

		GoogleMap map = mapOf(R.id.map);
		waitFor(() -> map.getMarkers().size() == 2);
		// The list toggle shows the same centers in a ListView, in the order asserted below.
		click(R.id.btn_map_list_view);
		ListView list = activity.findViewById(R.id.lv_center_list);
		assertTrue(list.isShown());
		assertEquals("Hillside Auto Care", ((AutoCareCenter) list.getItemAtPosition(0)).displayName);
		assertEquals("Maple Street Auto Care", ((AutoCareCenter) list.getItemAtPosition(1)).displayName);
	}

	@Test
	public void theMapShowsTheCentersNearTheDeviceByType() {
		// No zip is typed, so the search uses this device fix.
		locateAt(33.76, -84.37);
		startLoggedIn("driver@example.com");
		openMenuOption(27);
		click(R.id.btnFindOnmap);
		GoogleMap map = mapOf(R.id.map);
		waitFor(() -> map.getMarkers().size() == 2);
		assertEquals(Arrays.asList("Maple Street Auto Care", "Hillside Auto Care"), titles(map));

		// Each type button replaces the markers with only that type's centers once its reply
		// arrives, hence the waits.
		click(R.id.btn_map_byCollison);
		waitFor(() -> titles(map).equals(Arrays.asList("Riverside Collision")));
		click(R.id.btn_map_byTruck);
		waitFor(() -> titles(map).equals(Arrays.asList("Interstate Truck Service")));
	}

	@Test
	public void aZipWithNoCentersIsRefusedAndClearsTheField() {
		locateAt(33.75, -84.39);
		startLoggedIn("driver@example.com");
		openMenuOption(27);
		type(R.id.delayAutoComplete, "10001");
		click(R.id.btnFindOnmap);
		// The null check comes first so no alert text is read before any alert exists.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "No AutoCare centers found for zip code 10001.".equals(latestAlert()));
		// On refusal the field is emptied and the GPS button keeps its label.
		assertEquals("", text(R.id.delayAutoComplete));
		assertEquals("Use GPS", text(R.id.btn_map_use_gps));
	}

	// My shop on the map, with directions.

	@Test
	public void findMyShopDrawsTheRouteFromTheDeviceAndOpensDirections() {
		// The route runs from this device fix to the user's shop.
		locateAt(33.70, -84.30);
		startLoggedIn("driver@example.com");
		openMenuOption(4);
		assertTrue(currentFragment() instanceof FindMyShopFragment);
		GoogleMap map = mapOf(R.id.map);
		// The one polyline is the route, drawn after the directions reply.
		waitFor(() -> map.getPolylines().size() == 1);
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		// The route starts at the device latitude and ends at the shop's longitude, each within
		// 1e-5.
		assertEquals(33.70, route.get(0).latitude, 1e-5);
		assertEquals(-84.388, route.get(route.size() - 1).longitude, 1e-5);
		// Three markers: the first has no title, the second is titled with the device position to
		// five decimals, the third with the shop address.
		assertEquals(Arrays.asList(null, "33.70000,-84.30000", "100 Maple Street, Atlanta, GA 30303"), titles(map));
		assertEquals("9794", ((FindMyShopFragment) currentFragment()).DISTANCE);
		// Opening this screen also adds points, credited after the screen shows, so they are
		// waited on.
		waitFor(() -> driver().points == 145);

		// On this screen btn_map_list_view starts a directions intent from the device to the shop
		// instead of showing a list.
		click(R.id.btn_map_list_view);
		assertEquals("http://maps.google.com/maps?saddr=33.7,-84.3&daddr=33.749,-84.388",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void findMyShopTurnedBeforeTheRouteIsRefusedLeavesTheAppOnItsHomeScreen() {
		locateAt(33.70, -84.30);
		startLoggedIn("driver@example.com");
		// The directions request is refused only when the latch is released, so the rotation comes
		// first.
		CountDownLatch reply = refuseLater("maps/api/directions/xml");
		openMenuOption(4);
		rotateBeforeTheRefusal(reply);
		// After the rotation and the late refusal, the app is expected on HomeFragment.
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void withoutALocationTheMapScreensSaySo() {
		// No locateAt here, so the location manager has no last known fix.
		startLoggedIn("driver@example.com");
		openMenuOption(4);
		assertEquals("Could not find your location.", ShadowToast.getTextOfLatestToast());

		openMenuOption(15);
		// Option 15 is the parked-car screen; parking without a fix stores nothing in preferences.
		click(R.id.btnPark);
		assertEquals("Unable to Get Your Location!", ShadowToast.getTextOfLatestToast());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("latitude"));
	}

	// Find my parked car.

	@Test
	public void parkMyCarSavesTheSpotWithANoteAndAPhotoAndOpensDirections() throws Exception {
		locateAt(33.7612, -84.3925);
		// The camera permission lets Add Photo start the picture activity.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// Not logged in: the parked-car screen works without a user.
		startApp();
		openMenuOption(15);
		assertTrue(currentFragment() instanceof FindMyCarFragment);
		GoogleMap map = mapOf(R.id.map_car_parked);

		// Parking saves the fix in the default shared preferences as strings, flips the button to
		// Clear Location and puts a marker on the spot.
		click(R.id.btnPark);
		assertEquals("Clear Location", text(R.id.btnPark));
		assertEquals("33.7612", PreferenceManager.getDefaultSharedPreferences(activity).getString("latitude", null));
		assertEquals(new LatLng(33.7612, -84.3925), map.getMarkers().get(0).getPosition());

		type(R.id.etNote, "Level 3, row B");
		click(R.id.btnAddNote);
		assertEquals("Level 3, row B", text(R.id.tv_find_my_car_notes));

		click(R.id.btnAddPhoto);
		// The picture activity gets a file path; the test writes three bytes there to act as the
		// captured photo before returning RESULT_OK.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TakePictureActivity.class.getName(), camera.getComponent().getClassName());
		try (FileOutputStream out = new FileOutputStream(camera.getStringExtra("file_path"))) {
			out.write(new byte[] { 1, 2, 3 });
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		// The returned path is kept in preferences and the photo view is shown.
		assertEquals(camera.getStringExtra("file_path"), PreferenceManager.getDefaultSharedPreferences(activity).getString("file_path", null));
		assertTrue(activity.findViewById(R.id.im_photo).isShown());

		// A new fix before the map tap: directions go from this current point (33.75, -84.39) to
		// the saved spot (33.7612, -84.3925), as the URL shows.
		locateAt(33.75, -84.39);
		map.performMapClick(new LatLng(0, 0));
		// The started intent is a chooser that wraps the directions intent in EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=33.75,-84.39&daddr=33.7612,-84.3925",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}

	@Test
	public void theSecondSlotIsKeptApartAndClearingAsksFirst() {
		locateAt(33.7612, -84.3925);
		startApp();
		openMenuOption(15);
		click(R.id.btnPark);
		// The second slot is kept apart from the first: it shows as empty and Find My Car refuses.
		click(R.id.btn2ndLocation);
		assertEquals("Park My Car", text(R.id.btnPark));
		click(R.id.btnFindMyCar);
		assertEquals("Parked Location Not Found!", ShadowToast.getTextOfLatestToast());

		// Back on the first slot the saved spot remains, so tapping Park now asks to clear it.
		click(R.id.btn1stLocation);
		click(R.id.btnPark);
		assertEquals("Are you sure you want to clear the Parking Location?", latestAlert());
		tapDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Park My Car", text(R.id.btnPark));
		// Clearing removes the latitude key, not just its value.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("latitude"));
	}

	// Edit my profile.

	@Test
	public void editMyProfileSavesTheChangesWithTheService() {
		startLoggedIn("driver@example.com");
		openMenuOption(26);
		assertTrue(currentFragment() instanceof MyinfoFragment);
		assertEquals("Pat", text(R.id.etFirstName));
		// The fields stay disabled until Edit is tapped.
		assertFalse(activity.findViewById(R.id.etFirstName).isEnabled());

		click(R.id.btn_myinfo_edit);
		type(R.id.etFirstName, "Patricia");
		type(R.id.etPhone, "4045550177");
		type(R.id.et_usrpassword, "newpass99");
		click(R.id.radio_utype_owner);
		click(R.id.rb_ina_owner);
		click(R.id.btn_ina_district);
		// The district picker is a list dialog; both the dialog and its ListView are waited on
		// before an item is clicked.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		// Item 1 is the second district in the dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Jacksonville DC", text(R.id.btn_ina_district));
		click(R.id.btnRegister);

		waitFor(() -> "Profile Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Patricia", driver().profile.get("first_name"));
		assertEquals("newpass99", driver().password);
		// Pausing and resuming makes the user be read again; non-digits are stripped so any
		// formatting of the stored phone does not matter.
		controller.pause().resume();
		waitFor(() -> "4045550177".equals(UserManager.getInstance(activity).getUser().phone.replaceAll("\\D", "")));
		assertEquals("Patricia", UserManager.getInstance(activity).getUser().firstName);
	}

	@Test
	public void profileAsksForThePasswordAndRefusesAnotherUsersEmail() {
		standIn.addUser("other@example.com", "pass1234", "Olu", "Other", null);
		startLoggedIn("driver@example.com");
		openMenuOption(26);
		// Saving without a password is refused at once, even before Edit is tapped.
		click(R.id.btnRegister);
		assertEquals("Password is required", latestAlert());

		click(R.id.btn_myinfo_edit);
		// An email already held by another standIn user.
		type(R.id.etEmail, "other@example.com");
		type(R.id.et_usrpassword, "secret12");
		click(R.id.btnRegister);
		waitFor(() -> "An account with this email already exists.".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the driver's email is unchanged.
		assertEquals("driver@example.com", driver().email());
	}

	// Notification settings.

	private CheckBox box(int row, int id) {
		// getChildAt counts only the rows laid out, so row is a position among the visible rows
		// and the list must already have them.
		ListView list = currentFragment().getView().findViewById(R.id.list_notification);
		return list.getChildAt(row).findViewById(id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void notificationSettingsAreLoadedAndSavedWithThePhoneNumber() {
		startLoggedIn("driver@example.com");
		openMenuOption(28);
		assertTrue(currentFragment() instanceof NotificationSetupFragment);
		// The two setting rows arrive from the service before any box can be read.
		waitFor(() -> ((ListView) activity.findViewById(R.id.list_notification)).getChildCount() == 2);
		assertTrue(box(0, R.id.cbPush).isChecked());
		assertTrue(box(0, R.id.cbEmail).isChecked());
		assertFalse(box(1, R.id.cbEmail).isChecked());

		box(1, R.id.cbEmail).performClick();
		// Ticking phone opens a dialog prefilled with the profile phone; adding a new number keeps
		// the box ticked.
		box(0, R.id.cbPhone).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		assertEquals("404-555-0199", ((TextView) phone.findViewById(R.id.etPhone)).getText().toString());
		((TextView) phone.findViewById(R.id.etPhone)).setText("404-555-0123");
		phone.findViewById(R.id.btnAdd).performClick();
		idle();
		assertTrue(box(0, R.id.cbPhone).isChecked());
		// Continue saves: standIn stores the phone and, for each row, 1 or 0 per channel.
		click(R.id.btn_continue);

		waitFor(() -> "Successfully Updated".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> saved = (Map<String, Object>) driver().state.get("notifications");
		assertEquals("404-555-0123", saved.get("phone"));
		List<Map<String, Object>> items = (List<Map<String, Object>>) saved.get("item");
		assertEquals(1, ((Map<String, Object>) items.get(0).get("values")).get("phone"));
		assertEquals(1, ((Map<String, Object>) items.get(1).get("values")).get("email"));
		assertEquals(0, ((Map<String, Object>) items.get(1).get("values")).get("phone"));
	}

	@Test
	public void thePhoneDialogWantsANumberAndCancelLeavesPhoneOff() {
		// With no profile phone the dialog asks for a number, and its button reads Add.
		standIn.userByEmail("driver@example.com").profile.put("phone", null);
		startLoggedIn("driver@example.com");
		openMenuOption(28);
		waitFor(() -> ((ListView) activity.findViewById(R.id.list_notification)).getChildCount() == 2);
		box(1, R.id.cbPhone).performClick();
		Dialog phone = ShadowDialog.getLatestDialog();
		assertEquals("Add", ((TextView) phone.findViewById(R.id.btnAdd)).getText().toString());
		// Add with an empty field is refused by toast.
		phone.findViewById(R.id.btnAdd).performClick();
		assertEquals("Please enter phone number!", ShadowToast.getTextOfLatestToast());
		// Cancel closes the dialog and leaves the phone box unticked.
		phone.findViewById(R.id.btnCancel).performClick();
		idle();
		assertFalse(box(1, R.id.cbPhone).isChecked());
		assertFalse(phone.isShowing());
	}
}
