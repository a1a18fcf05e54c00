/*
 * Tests that drive the vehicle screens of the Robolectric-run activity through side-menu options
 * 11, 3, 12 and 14. They fill forms, answer dialogs and hand back activity results, then check
 * both the views and the data standIn holds for DRIVER. row, tapRow, clickIn, answer, choose and
 * pickFromGallery wrap the list, dialog and picker steps, while garage, extra and recordDetails
 * read what standIn stored. Every test calls startLoggedIn(DRIVER) before touching the screen; a
 * few first change standIn's routes or profile, or a static field, so the app sees that change
 * from its first request.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnelor.fragments.AddVehicleFragment;
import com.belnelor.fragments.AddVehicleListFragment;
import com.belnelor.fragments.EditServiceRecordFragment;
import com.belnelor.fragments.MakeAppointmentSelectServicesV2;
import com.belnelor.fragments.RequiredMiantenenceFragment;
import com.belnelor.fragments.MyVehicleAddFragment;
import com.belnelor.fragments.MyVehicleListFragment;
import com.belnelor.fragments.NewServiceRecordFragment;
import com.belnelor.fragments.SelectServicesFragment;
import com.belnelor.fragments.ServiceHistoryListFragmentUpdated;
import com.belnelor.fragments.ServiceRecordFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebServiceStandIn;

/** Vehicle setup, adding and editing a vehicle, and the VIN lookup. */
public class VehicleJobsTest extends ScreenTestBase {

	/**
	 * Account every test logs in as; its garage starts with two vehicles, "Blue Civic" then "Work
	 * Truck", so a vehicle added by a test is read at index 2 and a rejected add leaves the size
	 * at 2.
	 */
	static final String DRIVER = "driver@example.com";

	/**
	 * Reads the vehicle list from the user's stored profile, so a test checks what the app
	 * actually sent, not only what it shows; the cast is unchecked because the profile holds
	 * untyped values.
	 */
	@SuppressWarnings("unchecked")
	List<Map<String, Object>> garage() {
		return (List<Map<String, Object>>) standIn.userByEmail(DRIVER).profile.get("user_vehicles");
	}

	/** The row the list shows at that position, with its listeners. */
	View row(int listId, int position) {
		// List rows arrive after asynchronous replies, so the wait needs an adapter whose count
		// exceeds position; for example, row(id, 2) waits for at least three items.
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		// Passing a null convertView makes the adapter build and bind a fresh view, so the row
		// carries the click listeners the adapter sets on its buttons.
		return list.getAdapter().getView(position, null, list);
	}

	void tapRow(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The row from row() also makes the wait for the list to fill happen first; the position
		// is passed as the id because the list's item handlers only get these values.
		list.performItemClick(row(listId, position), position, position);
		idle();
	}

	/**
	 * Used for buttons inside a built row or dialog, whose listeners the activity cannot reach
	 * through click(id).
	 */
	void clickIn(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	void answer(int button) {
		// Takes the most recently shown AlertDialog, so it must follow straight after the action
		// that opened it; button is a DialogInterface constant such as BUTTON_POSITIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Opens the choice list behind that button once it is enabled, and picks the item of that text. */
	void choose(int buttonId, String item) {
		// Each selector stays disabled until the earlier choice's list has loaded, so the wait
		// comes before the click.
		waitFor(() -> activity.findViewById(buttonId).isEnabled());
		click(buttonId);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			// Items are matched by their trimmed toString, so padding in the offered labels does
			// not matter.
			if (list.getListView().getAdapter().getItem(i).toString().trim().equals(item)) {
				shadowOf(list).clickOnItem(i);
				idle();
				return;
			}
		}
		// A missing option fails the test here instead of leaving the form on an earlier choice.
		throw new AssertionError(item + " not offered");
	}

	/** Answers the gallery picker started last with one new picture; returns its bytes. */
	byte[] pickFromGallery() throws Exception {
		// A real JPEG is written so the app can read and upload it; its bytes are kept for
		// comparison with the file standIn stored.
		File picture = File.createTempFile("picked", ".jpg");
		writePicture(picture.getPath());
		byte[] bytes = Files.readAllBytes(picture.toPath());
		// getNextStartedActivityForResult takes the latest pending start, which must be the
		// multi-image picker.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MultiImagePickerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<String> urls = new ArrayList<>();
		urls.add(picture.getPath());
		// Replies as the picker does, with RESULT_OK and the file path in the "urls" string list.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putStringArrayListExtra("urls", urls));
		idle();
		return bytes;
	}

	@Test
	public void vehicleSetupListsDeletesAndFallsBackToAddingWhenEmpty() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		assertTrue(currentFragment() instanceof AddVehicleListFragment);
		View row = row(R.id.listView_my_vehicles, 0);
		assertEquals("Blue Civic", ((TextView) row.findViewById(R.id.row_myvehicles_car_make)).getText().toString());
		assertEquals("2019 Honda Civic LX", ((TextView) row.findViewById(R.id.row_myvehicles_car_nicname)).getText().toString());
		assertEquals("Mileage : 42000", ((TextView) row.findViewById(R.id.row_myvehicles_car_mileage)).getText().toString());

		// The delete button's listener belongs to the row the adapter built, so the click goes
		// through that row; the positive answer confirms the delete.
		clickIn(row, R.id.btn_adpater_myvehicle_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ((ListView) activity.findViewById(R.id.listView_my_vehicles)).getCount() == 1);
		assertEquals("Work Truck", ((TextView) row(R.id.listView_my_vehicles, 0).findViewById(R.id.row_myvehicles_car_make)).getText().toString());
		clickIn(row(R.id.listView_my_vehicles, 0), R.id.btn_adpater_myvehicle_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> currentFragment() instanceof AddVehicleFragment);
		assertTrue(garage().isEmpty());
		assertTrue(standIn.userByEmail(DRIVER).list("service_records").isEmpty());
	}

	@Test
	public void addVehicleByYearMakeModelAndSubmodelWithAPhoto() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		click(R.id.add_new_vehicle_tolist);
		assertTrue(currentFragment() instanceof AddVehicleFragment);
		choose(R.id.btn_vehicle_select_year, "2019");
		choose(R.id.btn_vehicle_select_make, "Honda");
		choose(R.id.btn_vehicle_select_model, "Civic");
		choose(R.id.btn_vehicle_select_submodel, "EX");
		type(R.id.car_name, "Red Civic");
		type(R.id.milage, "1200");
		click(R.id.vehicle_pick_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		byte[] photo = pickFromGallery();
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> currentFragment() instanceof AddVehicleListFragment);
		assertEquals("Your car is Updated", ShadowToast.getTextOfLatestToast());
		// The new vehicle follows the two existing ones; make_model joins the four choices, giving
		// "2019 Honda Civic EX".
		Map<String, Object> added = garage().get(2);
		assertEquals("2019 Honda Civic EX", added.get("make_model"));
		assertEquals("1200", added.get("milage"));
		assertArrayEquals(photo, standIn.fileAt((String) added.get("image")));
		assertEquals("Red Civic", ((TextView) row(R.id.listView_my_vehicles, 2).findViewById(R.id.row_myvehicles_car_make)).getText().toString());
	}

	@Test
	public void aYearChosenAgainAfterTheSubModelAsksForTheModelAgain() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		click(R.id.add_new_vehicle_tolist);
		choose(R.id.btn_vehicle_select_year, "2019");
		choose(R.id.btn_vehicle_select_make, "Honda");
		choose(R.id.btn_vehicle_select_model, "Civic");
		choose(R.id.btn_vehicle_select_submodel, "EX");
		choose(R.id.btn_vehicle_select_year, "2017");
		type(R.id.car_name, "Camry");
		type(R.id.milage, "1200");
		click(R.id.btn_add_vechs_submit);
		waitFor(() -> "Please choose your vehicle's year, make and model, or enter its VIN.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, garage().size());
	}

	@Test
	public void schedulingFromMaintenanceWithoutAShopAsksForOne() {
		// Gives the user standIn's "no_store" center before login, so the app has no shop when
		// scheduling is asked for.
		standIn.userByEmail(DRIVER).profile.put("user_center", standIn.map("no_store"));
		startLoggedIn(DRIVER);
		openMenuOption(11);
		tapRow(R.id.listView_my_vehicles, 0);
		waitFor(() -> ((ExpandableListView) activity.findViewById(R.id.lv_maintenece)).getExpandableListAdapter() != null);
		click(R.id.btn_maintenence_schedule);
		assertEquals("Please select your AutoCare Center", latestAlert());
	}

	@Test
	public void editAVehicleFromTheSetupList() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		// The row's select button opens the form in edit mode, with the button reading UPDATE and
		// the fields filled; the later VIN check shows that an edit keeps values the form leaves
		// alone.
		clickIn(row(R.id.listView_my_vehicles, 0), R.id.btn_adpater_myvehicle_select);
		assertEquals("UPDATE", ((Button) activity.findViewById(R.id.btn_add_vechs_submit)).getText().toString());
		assertEquals("Blue Civic", ((EditText) activity.findViewById(R.id.car_name)).getText().toString());
		type(R.id.milage, "45500");
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> currentFragment() instanceof AddVehicleListFragment);
		assertEquals("45500", garage().get(0).get("milage"));
		assertEquals("2HGFC2F59KH500001", garage().get(0).get("vin"));
		assertEquals("Mileage : 45500", ((TextView) row(R.id.listView_my_vehicles, 0).findViewById(R.id.row_myvehicles_car_mileage)).getText().toString());
	}

	@Test
	public void aScannedVinFillsTheVehicle() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		click(R.id.add_new_vehicle_tolist);
		// Camera permission is granted before the scan, so confirming the dialog goes straight to
		// the scanner.
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		click(R.id.scan_vin);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(com.bees4honey.vinscanner.Scanner.class.getName(), scan.getComponent().getClassName());
		// The scanner answers with the code in "scanned_code"; the VIN decodes to a 2017 Toyota
		// Camry XSE, and the submodel button is waited on before the model is checked.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanned_code", "4T1BF1FK9HU000006"));
		waitFor(() -> ((Button) activity.findViewById(R.id.btn_vehicle_select_submodel)).getText().toString().equals("XSE"));
		assertEquals("Camry", ((Button) activity.findViewById(R.id.btn_vehicle_select_model)).getText().toString());
		type(R.id.car_name, "Camry");
		type(R.id.milage, "30000");
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> garage().size() == 3);
		assertEquals("2017 Toyota Camry XSE", garage().get(2).get("make_model"));
	}

	@Test
	public void aCameraDeniedForGoodIsNotAskedForAgain() {
		// No permission is granted here, so confirming the dialog makes the app request CAMERA.
		startLoggedIn(DRIVER);
		openMenuOption(11);
		click(R.id.add_new_vehicle_tolist);
		click(R.id.scan_vin);
		answer(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		// Pending starts are cleared so the null check below only sees starts caused by the
		// denial.
		shadowOf(activity).clearNextStartedActivities();
		// Feeding the denial straight to the activity; the same request object afterwards means no
		// new request was made, and no scanner was started.
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void addVehicleRefusesNoNameNoChoiceAndAnUnknownVin() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
		click(R.id.add_new_vehicle_tolist);
		click(R.id.btn_add_vechs_submit);
		assertEquals("Enter car name", ((EditText) activity.findViewById(R.id.car_name)).getError().toString());

		type(R.id.car_name, "Mystery");
		type(R.id.milage, "10");
		click(R.id.btn_add_vechs_submit);
		waitFor(() -> "Please choose your vehicle's year, make and model, or enter its VIN.".equals(ShadowToast.getTextOfLatestToast()));

		// The search IME action on the VIN field starts the lookup, as the keyboard's search key
		// would.
		type(R.id.etVin, "NOSUCHVIN");
		((EditText) activity.findViewById(R.id.etVin)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "We could not find a vehicle with this VIN.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, garage().size());
	}

	/**
	 * standIn keeps reminder data under "vehicle_extra", keyed by vehicle_id; this looks it up for
	 * the vehicle at that garage index.
	 */
	@SuppressWarnings("unchecked")
	Map<String, Object> extra(int index) {
		return ((Map<String, Map<String, Object>>) standIn.userByEmail(DRIVER).state.get("vehicle_extra")).get(garage().get(index).get("vehicle_id"));
	}

	@Test
	public void theMaintenanceReminderOpensMyVehiclesWhereAVehicleIsAddedWithItsReminder() {
		startLoggedIn(DRIVER);
		// The app asks for the menu and the user at once; the reminder needs the menu, so it comes on the next resume.
		standIn.userByEmail(DRIVER).state.put("recommended_reminder", 1);
		// Pausing and resuming gives the activity a new resume after the flag is set, which is
		// when the reminder check runs.
		controller.pause().resume();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& latestAlert().equals("You have a Recommended Maintenance reminder available.  Would you like to view it?"));
		// Yes opens the My Vehicles list, where the nickname and make views hold the opposite
		// values from the setup list.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentFragment() instanceof MyVehicleListFragment);
		View row = row(R.id.listView_my_vehicles, 0);
		assertEquals("Blue Civic", ((TextView) row.findViewById(R.id.row_myvehicles_car_nicname)).getText().toString());
		assertEquals("2019 Honda Civic LX", ((TextView) row.findViewById(R.id.row_myvehicles_car_make)).getText().toString());

		click(R.id.add_new_vehicle_tolist);
		assertTrue(currentFragment() instanceof MyVehicleAddFragment);
		// The lower-case VIN is accepted and fills the vehicle down to the EX submodel.
		type(R.id.etVin, "2hgfc1f79kh500002");
		((EditText) activity.findViewById(R.id.etVin)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> ((Button) activity.findViewById(R.id.btn_vehicle_select_submodel)).getText().toString().equals("EX"));
		type(R.id.car_name, "Commuter");
		type(R.id.milage, "8000");
		// The twice-yearly choice is stored as frequency "6"; the yearly one is stored as "12".
		click(R.id.rb_biyearly);
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> currentFragment() instanceof MyVehicleListFragment && ((ListView) activity.findViewById(R.id.listView_my_vehicles)).getCount() == 3);
		assertEquals("6", extra(2).get("frequency"));
		assertEquals("10002", extra(2).get("catalogue_id"));
		// The reward is checked on the user record, where standIn keeps the points total.
		waitFor(() -> standIn.userByEmail(DRIVER).points == 170);
	}

	@Test
	public void myVehiclesAddsTheModelChosenAgainAfterItsSubModelsLoaded() {
		startLoggedIn(DRIVER);
		openMenuOption(3);
		click(R.id.add_new_vehicle_tolist);
		assertTrue(currentFragment() instanceof MyVehicleAddFragment);
		choose(R.id.btn_vehicle_select_year, "2019");
		choose(R.id.btn_vehicle_select_make, "Honda");
		choose(R.id.btn_vehicle_select_model, "Civic");
		waitFor(() -> activity.findViewById(R.id.btn_vehicle_select_submodel).isEnabled());
		choose(R.id.btn_vehicle_select_model, "Accord");
		// The latest dialog must be dismissed before typing, so the form is not filled while the
		// model change is still loading.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(R.id.car_name, "Family Accord");
		type(R.id.milage, "500");
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> garage().size() == 3);
		assertEquals("2019 Honda Accord Sport", garage().get(2).get("make_model"));
	}

	@Test
	public void editMyVehicleItsReminderAndPhoto() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(3);
		tapRow(R.id.listView_my_vehicles, 0);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_quarterly)).isChecked());
		click(R.id.rb_yearly);
		assertFalse(((RadioButton) activity.findViewById(R.id.rb_quarterly)).isChecked());
		click(R.id.vehicle_pick_photo);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Dialog item 0 starts TakePictureActivity with the target path in "file_path"; the test
		// writes the picture there and replies RESULT_OK with no data, because the image is read
		// from that path.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TakePictureActivity.class.getName(), camera.getComponent().getClassName());
		writePicture(camera.getStringExtra("file_path"));
		byte[] photo = Files.readAllBytes(new File(camera.getStringExtra("file_path")).toPath());
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertEquals("Remove Photo", ((Button) activity.findViewById(R.id.vehicle_pick_photo)).getText().toString());
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> currentFragment() instanceof MyVehicleListFragment && "12".equals(extra(0).get("frequency")));
		assertArrayEquals(photo, standIn.fileAt((String) garage().get(0).get("image")));
		tapRow(R.id.listView_my_vehicles, 0);
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_yearly)).isChecked());
		// With a photo present the button reads "Remove Photo", and tapping it clears the stored
		// image at once, without a submit, and then resets the label.
		click(R.id.vehicle_pick_photo);
		waitFor(() -> garage().get(0).get("image") == null);
		waitFor(() -> "+ Photo".equals(((Button) activity.findViewById(R.id.vehicle_pick_photo)).getText().toString()));
	}

	@Test
	public void recommendedMaintenanceOfAVehicleLeadsToScheduling() {
		// Tapping a vehicle in the setup list opens its recommended maintenance, with the current
		// mileage in the title and description.
		startLoggedIn(DRIVER);
		openMenuOption(11);
		tapRow(R.id.listView_my_vehicles, 0);
		assertTrue(currentFragment() instanceof RequiredMiantenenceFragment);
		assertEquals("42000 MILES MAINTENANCE CHECK LIST", ((TextView) activity.findViewById(R.id.tv_mileage_checklist)).getText().toString());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_maintenece);
		waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals("Mileage: 42000", ((TextView) activity.findViewById(R.id.services_select_car_description)).getText().toString());
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		// Twelve mileage groups, where group 5 is the 30,000-mile one and group 8 is already
		// expanded when the list appears.
		assertEquals(12, groups.getGroupCount());
		assertEquals("30,000 Miles", ((TextView) groups.getGroupView(5, true, null, list).findViewById(R.id.tv_maintence_mileage_intervals)).getText().toString());
		// 30,000 miles: "Replace" (oil, air filter), "Rotate" (tires), "Inspect" (brakes), headers first.
		assertEquals(7, groups.getChildrenCount(5));
		assertTrue(list.isGroupExpanded(8));
		View airFilter = groups.getChildView(5, 2, false, null, list);
		assertEquals("Engine air filter", ((TextView) airFilter.findViewById(R.id.tv_maintenece_service)).getText().toString());
		// Ticking one child's checkbox is enough for scheduling to open the appointment screen,
		// with "501" passed as its "id" argument.
		clickIn(airFilter, R.id.chk_mileage_services);

		click(R.id.btn_maintenence_schedule);
		assertTrue(currentFragment() instanceof MakeAppointmentSelectServicesV2);
		assertEquals("501", currentFragment().getArguments().getString("id"));
	}

	@Test
	public void myVehiclesListEachVehiclesServicesDue() {
		startLoggedIn(DRIVER);
		openMenuOption(14);
		// Option 14 shows each vehicle's due services on its row, as action, service and interval.
		assertEquals("Replace Engine oil and filter (5000 miles)", text(row(R.id.listView_my_vehicles, 0), R.id.row_myvehicles_recommended_services));
		// The truck has no maintenance schedule, so nothing is due.
		assertEquals(View.GONE, row(R.id.listView_my_vehicles, 1).findViewById(R.id.row_myvehicles_recommended_services).getVisibility());
	}

	@Test
	public void aMaintenanceGroupNamedWithoutMilesIsListedToo() {
		// This route replaces standIn's maintenance reply with a single group at mileage "0" and
		// no jump target; the group must still be listed under its display text and shown
		// expanded.
		standIn.route("vehicle_maintenance/get_all", c -> {
			Map<String, Object> group = new HashMap<>();
			group.put("mileage_value", "0");
			group.put("mileage_display_text", "Every oil change");
			group.put("operation_types", new ArrayList<>());
			Map<String, Object> contents = new HashMap<>();
			contents.put("jump_to_mileage", "");
			// garage() runs when the app calls the route, so the reply carries the vehicle as
			// stored at that moment.
			contents.put("vehicle", garage().get(0));
			contents.put("mileage", Arrays.asList(group));
			return contents;
		});
		startLoggedIn(DRIVER);
		openMenuOption(11);
		tapRow(R.id.listView_my_vehicles, 0);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_maintenece);
		waitFor(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));
		assertEquals("Every oil change", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
				.findViewById(R.id.tv_maintence_mileage_intervals)).getText().toString());
	}

	@Test
	public void aVehicleWithoutAScheduleSaysSo() {
		// The second vehicle has no schedule, so an alert says so and the schedule button is
		// hidden as INVISIBLE rather than GONE.
		startLoggedIn(DRIVER);
		openMenuOption(11);
		tapRow(R.id.listView_my_vehicles, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& latestAlert().equals("Recommended maintenance for this vehicle is not available."));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_maintenence_schedule).getVisibility());
	}

	/**
	 * Writes a 20 by 20 bitmap as a JPEG at quality 90, giving a real image file at the path,
	 * which is what the pickers' paths need; it is static, so it needs no test instance.
	 */
	static void writePicture(String path) throws Exception {
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void addAServiceRecordWithServicesAndAnInvoice() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(12);
		assertTrue(currentFragment() instanceof ServiceHistoryListFragmentUpdated);
		assertEquals("Work Truck", text(row(R.id.lv_service_history, 1), R.id.row_serviceshistory_car_make));
		tapRow(R.id.lv_service_history, 1);
		assertTrue(currentFragment() instanceof ServiceRecordFragment);
		assertEquals("Brake inspection", text(row(R.id.lv_service_record, 0), R.id.tv_services_description));
		assertEquals("Work Truck", text(activity.findViewById(android.R.id.content), R.id.services_car_name));

		click(R.id.btn_services_service);
		assertTrue(currentFragment() instanceof NewServiceRecordFragment);
		String today = new java.text.SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date());
		assertEquals(today, ((Button) activity.findViewById(R.id.newservice_btn_date)).getText().toString());
		click(R.id.newservice_btn_select_services);
		assertTrue(currentFragment() instanceof SelectServicesFragment);
		clickIn(row(R.id.lvselect_services, 2), R.id.adpater_select_services_checkbox);
		clickIn(row(R.id.lvselect_services, 3), R.id.adpater_select_services_checkbox);
		click(R.id.btn_select_services_submit);
		assertEquals("Brake inspection,\nBattery test,\n", ((EditText) activity.findViewById(R.id.et_new_services_list)).getText().toString());
		type(R.id.et_newservices_milage, "43100");
		type(R.id.et_service_price, "120.50");
		type(R.id.et_newservices_comments, "Brakes checked");
		click(R.id.addInvoice);
		// Invoice dialog item 0 is the camera, answered the same way as the vehicle photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		writePicture(camera.getStringExtra("file_path"));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		click(R.id.newservice_btn_save);

		// Success means the record screen shows two entries for the vehicle; the stored record
		// also takes the center name from the user's shop.
		waitFor(() -> currentFragment() instanceof ServiceRecordFragment && ((ListView) activity.findViewById(R.id.lv_service_record)).getCount() == 2);
		Map<String, Object> record = standIn.userByEmail(DRIVER).list("service_records").get(0);
		assertEquals(garage().get(1).get("vehicle_id"), record.get("vehicle_id"));
		assertEquals(today, record.get("datestamp"));
		assertEquals("Maple Street Auto Care", record.get("center_name"));
		@SuppressWarnings("unchecked")
		Map<String, Object> details = (Map<String, Object>) record.get("details");
		assertEquals("120.50", details.get("cost"));
		assertEquals(2, ((List<?>) details.get("services")).size());
		assertEquals(1, ((List<?>) details.get("media")).size());
	}

	@Test
	public void serviceHistoryAskedForAVehicleNotInTheListShowsThemAll() {
		// The static selection survives into the next fragment, so setting an id no vehicle has
		// before launch makes the history list fall back to all vehicles and clear the field.
		ServiceHistoryListFragmentUpdated.vehicle_id_selected = "gone";
		startLoggedIn(DRIVER);
		openMenuOption(12);
		waitFor(() -> ((ListView) activity.findViewById(R.id.lv_service_history)).getAdapter() != null);
		assertEquals("Work Truck", text(row(R.id.lv_service_history, 1), R.id.row_serviceshistory_car_make));
		assertNull(ServiceHistoryListFragmentUpdated.vehicle_id_selected);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> recordDetails() {
		return (Map<String, Object>) standIn.userByEmail(DRIVER).list("service_records").get(0).get("details");
	}

	@Test
	public void editAServiceRecordAddingThenRemovingAnInvoice() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(12);
		tapRow(R.id.lv_service_history, 0);
		clickIn(row(R.id.lv_service_record, 0), R.id.btn_adpater_service_edit);
		assertTrue(currentFragment() instanceof EditServiceRecordFragment);
		assertEquals("Oil change and tire rotation", ((EditText) activity.findViewById(R.id.et_newservices_comments)).getText().toString());
		assertEquals("Oil and filter change, \nTire rotation, \n", ((EditText) activity.findViewById(R.id.et_new_services_list)).getText().toString());
		type(R.id.et_service_price, "95.00");
		click(R.id.addInvoice);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery();
		click(R.id.newservice_btn_save);
		waitFor(() -> "95.00".equals(recordDetails().get("cost")) && currentFragment() instanceof ServiceRecordFragment);
		assertEquals(1, ((List<?>) recordDetails().get("media")).size());
		assertEquals(2, ((List<?>) recordDetails().get("services")).size());

		clickIn(row(R.id.lv_service_record, 0), R.id.btn_adpater_service_edit);
		GridView invoices = (GridView) activity.findViewById(R.id.grid_view_invoice);
		// Each invoice cell has its own delete button; dialog item 0 confirms removal, and the
		// save then stores an empty media list.
		clickIn(invoices.getAdapter().getView(0, null, invoices), R.id.btnDel);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(R.id.newservice_btn_save);
		waitFor(() -> ((List<?>) recordDetails().get("media")).isEmpty());
	}

	@Test
	public void shareTheHistoryThenDeleteTheRecordAndTheVehicle() {
		startLoggedIn(DRIVER);
		openMenuOption(12);
		clickIn(row(R.id.lv_service_history, 0), R.id.imgBtnShare);
		View share = ShadowDialog.getLatestDialog().findViewById(R.id.btnSend);
		share.performClick();
		assertEquals("Please enter an email address!", ShadowToast.getTextOfLatestToast());
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmailOne)).setText("pat@example.com");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmailTwo)).setText("fleet@example.com");
		share.performClick();
		waitFor(() -> "Your request has been submitted to server!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[pat@example.com, fleet@example.com]",
				standIn.userByEmail(DRIVER).list("service_history_sent").get(0).get("emails").toString());

		tapRow(R.id.lv_service_history, 0);
		clickIn(row(R.id.lv_service_record, 0), R.id.btn_adpater_service_delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> standIn.userByEmail(DRIVER).list("service_records").size() == 1);

		openMenuOption(12);
		// Deletes the two vehicles from the history list one at a time; left is copied to count
		// because the lambdas can only capture effectively final locals.
		for (int left = 1; left >= 0; left--) {
			int count = left;
			// The row goes once the app has the service's answer; the next delete waits for that.
			waitFor(() -> ((ListView) activity.findViewById(R.id.lv_service_history)).getCount() == count + 1);
			clickIn(row(R.id.lv_service_history, 0), R.id.btn_adpater_myvehicle_delete);
			answer(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> garage().size() == count);
		}
		// With no vehicles left, the app shows the add form, and opening history again gives a "No
		// results." toast.
		waitFor(() -> currentFragment() instanceof AddVehicleFragment);
		assertTrue(garage().isEmpty());
		openMenuOption(12);
		waitFor(() -> currentFragment() instanceof AddVehicleFragment && "No results.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
