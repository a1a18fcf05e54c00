package com.belnelor.napa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.fragments.AddVehicleFragment;
import com.belnelor.fragments.AddVehicleListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.WebServiceStandIn;

/** Vehicle setup, adding and editing a vehicle, and the VIN lookup. */
public class VehicleJobsTest extends ScreenTestBase {

	static final String DRIVER = "driver@example.com";

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> garage() {
		return (List<Map<String, Object>>) standIn.userByEmail(DRIVER).profile.get("user_vehicles");
	}

	/** The row the list shows at that position, with its listeners. */
	View row(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		return list.getAdapter().getView(position, null, list);
	}

	void tapRow(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(row(listId, position), position, position);
		idle();
	}

	void clickIn(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/** Opens the choice list behind that button once it is enabled, and picks the item of that text. */
	void choose(int buttonId, String item) {
		waitFor(() -> activity.findViewById(buttonId).isEnabled());
		click(buttonId);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			if (list.getListView().getAdapter().getItem(i).toString().trim().equals(item)) {
				shadowOf(list).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not offered");
	}

	/** Answers the gallery picker started last with one new picture; returns its bytes. */
	byte[] pickFromGallery() throws Exception {
		File picture = File.createTempFile("picked", ".jpg");
		byte[] bytes = { 1, 2, 3, 4 };
		Files.write(picture.toPath(), bytes);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MultiImagePickerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<String> urls = new ArrayList<>();
		urls.add(picture.getPath());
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

		clickIn(row, R.id.btn_adpater_myvehicle_delete);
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
		Map<String, Object> added = garage().get(1);
		assertEquals("2019 Honda Civic EX", added.get("make_model"));
		assertEquals("1200", added.get("milage"));
		assertArrayEquals(photo, standIn.fileAt((String) added.get("image")));
		assertEquals("Red Civic", ((TextView) row(R.id.listView_my_vehicles, 1).findViewById(R.id.row_myvehicles_car_make)).getText().toString());
	}

	@Test
	public void editAVehicleFromTheSetupList() {
		startLoggedIn(DRIVER);
		openMenuOption(11);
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
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		click(R.id.scan_vin);
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(com.bees4honey.vinscanner.Scanner.class.getName(), scan.getComponent().getClassName());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanned_code", "4T1BF1FK9HU000006"));
		waitFor(() -> ((Button) activity.findViewById(R.id.btn_vehicle_select_submodel)).getText().toString().equals("XSE"));
		assertEquals("Camry", ((Button) activity.findViewById(R.id.btn_vehicle_select_model)).getText().toString());
		type(R.id.car_name, "Camry");
		type(R.id.milage, "30000");
		click(R.id.btn_add_vechs_submit);

		waitFor(() -> garage().size() == 2);
		assertEquals("2017 Toyota Camry XSE", garage().get(1).get("make_model"));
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

		type(R.id.etVin, "NOSUCHVIN");
		((EditText) activity.findViewById(R.id.etVin)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> "We could not find a vehicle with this VIN.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, garage().size());
	}
}
