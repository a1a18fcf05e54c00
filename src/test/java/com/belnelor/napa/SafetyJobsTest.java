/*
 * Robolectric tests for emergency alert contacts, which are kept in the app's local
 * `DatabaseProcessor` database, and for accident reports, which go to the service that `standIn`
 * holds. Before each test, `device()` grants the permissions, installs the `PhoneContacts`
 * provider and gives `DeviceGeocoder` two known places. The tests then set a device location, fill
 * the forms and answer by hand every activity started for a result: the contact picker, picture
 * capture, gallery and recording. The resulting state is read from the database or the service,
 * and the shown rows from lists laid out by `rowOfList`.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnelor.bo.EmergencyAlertContact;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.fragments.AccidentReportFragment;
import com.belnelor.fragments.AccidentReportsListingFragment;
import com.belnelor.fragments.AddEmergencyAlertContactFragment;
import com.belnelor.fragments.EditEmergencyAlertContactFragment;
import com.belnelor.fragments.EmergencyAlertsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * `DeviceGeocoder` replaces the geocoder for every test in this class. Its places are static, so
 * `device()` clears them each time.
 */
@Config(shadows = DeviceGeocoder.class)
public class SafetyJobsTest extends ScreenTestBase {

	/** The phone's contacts: an id, a name, and one number or email a row, as the contacts provider has them. */
	public static class PhoneContacts extends PhoneContactsProvider {
		/**
		 * Each row holds a contact id, a name, a MIME type and a value. The first contact has a
		 * number and an email; the second has only an email.
		 */
		static final String[][] ROWS = {
				{ "1", "Alex Rivera", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "(404) 555-0123" },
				{ "1", "Alex Rivera", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "alex@example.com" },
				{ "2", "Sam Ortiz", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "sam@example.com" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : ROWS) {
				// Keeps a row only if the query's arguments name its MIME type. `selectionArgs`
				// has to be non-null, because `Arrays.asList` throws on null. The projection has
				// to be four columns in the order the rows use.
				if (Arrays.asList(selectionArgs).contains(row[2])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}
	}

	@Before
	public void device() {
		// Granting both permissions up front keeps the app from asking for them, and
		// `setupContentProvider` installs the contacts provider again for each test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// Cleared first, because the static list would otherwise keep the places added in earlier
		// tests.
		DeviceGeocoder.places.clear();
		// Geocoding either typed address resolves to these coordinates, and reverse geocoding the
		// first point gives the accident location text.
		DeviceGeocoder.add("12 Peach Street", "Atlanta", 33.7490, -84.3880);
		DeviceGeocoder.add("40 Oak Lane", "Decatur", 33.7748, -84.2963);
	}

	/** The device reports a fix at that point. */
	private void fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Opens the contact picker from the form, taps the contact at that position, and hands the choice back. */
	private void pickPhoneContact(int position) {
		click(R.id.pick_contact);
		// Consumes the picker intent the form started, then runs `ContactSelectionActivity` on it.
		// It waits for both contacts to be listed before tapping one.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(ContactSelectionActivity.class, pick.intent).setup().get();
		ListView contacts = (ListView) picker.findViewById(R.id.listView);
		waitFor(() -> contacts.getAdapter().getCount() == 2);
		contacts.performItemClick(null, position, position);
		// Sends the picker's own result code and data back to the form, as the system would.
		shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
	}

	private List<EmergencyAlertContact> storedContacts() {
		return DatabaseProcessor.getIntance(activity).getEmergencyAlertContacts();
	}

	private View rowOfList(int position) {
		// Measuring and laying out the list at a fixed size creates its row views. `getChildAt`
		// returns null for a position with no row, which the waits use to tell that the list has
		// loaded.
		ListView list = (ListView) currentFragment().getView().findViewById(R.id.listView);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 4000);
		return list.getChildAt(position);
	}

	/** Answers the capture activity the screen started last as the device would, after the test made its file. */
	private void answerCapture(Intent result) {
		// Consumes the next activity started for a result and answers it with `RESULT_OK`.
		// `result` can be null where the capture writes to a file whose path the app passed out.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
		idle();
	}

	/** Taps the entry of the chooser dialog shown last. */
	private void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** A picture file, as the camera or gallery leaves one. */
	private String picture(String path) throws IOException {
		// A 40×30 PNG written to the given path. The path is returned so it can feed the next
		// call.
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> media(Map<String, Object> report, String kind) {
		// The report's `media` map is keyed by kind. These tests use "image", "insurance" and
		// "audio".
		return (List<Map<String, Object>>) ((Map<String, Object>) report.get("media")).get(kind);
	}

	@Test
	public void emergencyContactPickedFromThePhoneIsSavedAlertedEditedAndDeleted() {
		// No login. The contacts are kept only on the device.
		startApp();
		fixAt(33.7490, -84.3880);
		openMenuOption(17);
		// No contact yet: the list hands over to the add form.
		assertTrue(currentFragment() instanceof AddEmergencyAlertContactFragment);

		// Position 0 is the contact with both a number and an email. The number is stored in
		// dashed 3-3-4 form.
		pickPhoneContact(0);
		assertEquals("Alex Rivera", ((EditText) activity.findViewById(R.id.emergency_alert_contact_name)).getText().toString());
		assertEquals("alex@example.com", ((EditText) activity.findViewById(R.id.emergency_alert_contact_email)).getText().toString());
		assertEquals("404-555-0123", ((EditText) activity.findViewById(R.id.emergency_alert_contact_sms)).getText().toString());

		type(R.id.emergency_alert_contact_address, "40 Oak Lane, Decatur");
		click(R.id.save_emergency_contact);
		assertTrue(currentFragment() instanceof EmergencyAlertsListFragment);
		assertEquals("Alex Rivera", storedContacts().get(0).getName());
		assertEquals("404-555-0123", storedContacts().get(0).getSMSNumbersString());
		// The device location 33.7490, −84.3880 is printed as 33.749,−84.388, because a double
		// drops its trailing zeros.
		assertTrue(((EmergencyAlertsListFragment) currentFragment()).createSMSMessage("Alex Rivera").endsWith("saddr=33.749,-84.388"));

		// Clears the earlier starts, so only what the alert starts is checked.
		shadowOf(activity).clearNextStartedActivities();
		rowOfList(0).findViewById(R.id.send_alert).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The SMS app first, then the choice of an email app; the latest comes first here.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("sms:"), sms.getData());
		assertEquals("404-555-0123", sms.getStringExtra("address"));
		// The SMS ends with a maps link whose start point is the device location and whose end
		// point is the geocoded point of the contact's address.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Alex Rivera, this is an emergency alert from the sender")
				&& sms.getStringExtra("sms_body").endsWith("maps?saddr=33.749,-84.388&daddr=33.7748,-84.2963"));
		assertEquals("alex@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(sms.getStringExtra("sms_body"), email.getStringExtra(Intent.EXTRA_TEXT));

		rowOfList(0).findViewById(R.id.edit_contact).performClick();
		idle();
		assertTrue(currentFragment() instanceof EditEmergencyAlertContactFragment);
		assertEquals("40 Oak Lane, Decatur", ((EditText) activity.findViewById(R.id.emergency_alert_contact_address)).getText().toString());
		// Ten digits typed without dashes are stored in the dashed form.
		type(R.id.emergency_alert_contact_sms, "4045550188");
		click(R.id.save_emergency_contact);
		assertTrue(currentFragment() instanceof EmergencyAlertsListFragment);
		assertEquals("404-555-0188", storedContacts().get(0).getSMSNumbersString());

		rowOfList(0).findViewById(R.id.delete_contact).performClick();
		// Deleting asks for confirmation, and the positive button removes the contact from the
		// database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, storedContacts().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void accidentReportIsFiledWithPlaceDetailsPhotosCardAndVideo() throws IOException {
		startLoggedIn("driver@example.com");
		fixAt(33.7490, -84.3880);
		openMenuOption(18);
		// The driver already has one report, so the list has a row at 0 before a new report is
		// made.
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(0) != null);
		click(R.id.create_new_accident_report);
		assertTrue(currentFragment() instanceof AccidentReportFragment);
		// The place of the current fix.
		assertEquals("12 Peach Street, Atlanta, Georgia, United States",
				((EditText) activity.findViewById(R.id.accident_location)).getText().toString());
		type(R.id.insurance_claim_number, "CLM-3090");
		type(R.id.comments, "Hit a pothole, flat tire.");

		click(R.id.radio_company);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.company_container).getVisibility());
		AutoCompleteTextView company = (AutoCompleteTextView) activity.findViewById(R.id.autocomplete);
		company.requestFocus();
		company.setText("quick");
		// Typing into the focused field asks for suggestions, and two come back for this prefix.
		// The first is picked, and its phone number is filled in later.
		waitFor(() -> company.getAdapter().getCount() == 2);
		assertEquals("Quick Lane Body Shop, 80 Mill Street, Springfield", company.getAdapter().getItem(1).toString());
		company.getOnItemClickListener().onItemClick(null, null, 0, 0);
		waitFor(() -> ((EditText) activity.findViewById(R.id.company_phone_no)).length() > 0);
		assertEquals("(404) 555-0142", ((EditText) activity.findViewById(R.id.company_phone_no)).getText().toString());
		type(R.id.company_email, "help@quicktow.example");

		click(R.id.add_images);
		// Entry 0 starts an activity with a `file_path` extra. The test writes the picture there
		// and answers with no data.
		choose(0);
		picture(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("file_path"));
		answerCapture(null);
		click(R.id.insurance_card);
		// Entry 1 answers with a `urls` list, the way the gallery picker does.
		choose(1);
		String card = picture(activity.getCacheDir() + "/card.png");
		answerCapture(new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(card))));
		click(R.id.add_recording);
		choose(0);
		// The recording entry passes `output_file_path`. Four bytes written there are enough for
		// one recording row to appear.
		Files.write(Paths.get(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("output_file_path")), new byte[] { 0, 0, 0, 24 });
		answerCapture(null);
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.recording_container)).getChildCount());

		click(R.id.submit_accident_report);
		// Sent once: a second tap while the photos are prepared finds Submit off.
		assertFalse(activity.findViewById(R.id.submit_accident_report).isEnabled());
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(1) != null);
		// The new report follows the one already there, at index 1, with one image, one insurance
		// card and one recording.
		Map<String, Object> report = standIn.userByEmail("driver@example.com").list("accident_reports").get(1);
		assertEquals("12 Peach Street, Atlanta, Georgia, United States", report.get("location"));
		assertEquals("CLM-3090", report.get("claim_number"));
		assertEquals("Quick Tow Recovery, 12 Harbor Road, Springfield", ((Map<String, Object>) report.get("company_info")).get("name"));
		assertEquals(1, media(report, "image").size());
		assertEquals(1, media(report, "insurance").size());
		assertEquals(1, media(report, "audio").size());
		assertEquals(Arrays.asList("Hit a pothole, flat tire.", "CLM-3090"), Arrays.asList(
				((TextView) rowOfList(1).findViewById(R.id.comments)).getText().toString(),
				((TextView) rowOfList(1).findViewById(R.id.claim_number)).getText().toString()));
	}

	@Test
	public void accidentReportIsViewedEditedAndDeleted() throws IOException {
		startLoggedIn("driver@example.com");
		openMenuOption(18);
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(0) != null);
		// The seeded report has a company, and the row shows its name and address.
		assertEquals("Riverside Collision Center, 5 River Drive, Shelbyville", ((TextView) rowOfList(0).findViewById(R.id.company)).getText().toString());

		// A row opens the report to read; its details come from the service.
		rowOfList(0).performClick();
		idle();
		EditText comments = (EditText) activity.findViewById(R.id.comments);
		waitFor(() -> comments.length() > 0);
		assertEquals("Rear-ended at a red light.", comments.getText().toString());
		// Viewing fills the form from the service with its fields disabled. It has 2 photos and 1
		// insurance card.
		assertTrue(!comments.isEnabled() && ((RadioButton) activity.findViewById(R.id.radio_company)).isChecked());
		assertEquals("desk@riverside.example", ((EditText) activity.findViewById(R.id.company_email)).getText().toString());
		GridView photos = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals(1, ((GridView) activity.findViewById(R.id.grid_view_insurance_card)).getAdapter().getCount());
		click(R.id.edit_submit_accident_report);
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(0) != null);

		// Edit: a new comment, the first photo and the stored insurance card removed, a new photo taken.
		rowOfList(0).findViewById(R.id.btn_adpater_accident_edit).performClick();
		idle();
		EditText editComments = (EditText) activity.findViewById(R.id.comments);
		waitFor(() -> editComments.length() > 0);
		editComments.setText("Rear-ended at a red light; bumper replaced.");
		GridView editPhotos = (GridView) activity.findViewById(R.id.gridView);
		// Tapping a photo and taking entry 0 of the chooser removes it.
		editPhotos.performItemClick(null, 0, 0);
		choose(0);
		GridView cards = (GridView) activity.findViewById(R.id.grid_view_insurance_card);
		// The card's view is built through the adapter, because the grid may not have laid it out.
		// Entry 0 then confirms its removal.
		cards.getAdapter().getView(0, null, cards).findViewById(R.id.btnDel).performClick();
		choose(0);
		click(R.id.add_images);
		choose(0);
		picture(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra("file_path"));
		answerCapture(null);
		click(R.id.edit_submit_accident_report);
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(0) != null);
		Map<String, Object> report = standIn.userByEmail("driver@example.com").list("accident_reports").get(0);
		assertEquals("Rear-ended at a red light; bumper replaced.", report.get("comments"));
		assertEquals("12", media(report, "image").get(0).get("media_id"));
		// 2 photos − 1 + 1 new = 2, and the kept stored photo stays first. Insurance goes from 1
		// to 0.
		assertEquals(2, media(report, "image").size());
		assertEquals(0, media(report, "insurance").size());

		// Deleting the only report empties the list, so the screen moves on to a new report form.
		rowOfList(0).findViewById(R.id.btn_adpater_accident_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The last report gone, the screen turns to a new report.
		assertTrue(currentFragment() instanceof AccidentReportFragment);
		waitFor(() -> standIn.userByEmail("driver@example.com").list("accident_reports").isEmpty());
	}

	@Test
	public void emergencyContactWithoutANumberOrWithABadEmailIsNotSaved() {
		startApp();
		openMenuOption(17);
		// Sam has an email and no number.
		pickPhoneContact(1);
		type(R.id.emergency_alert_contact_address, "40 Oak Lane, Decatur");
		click(R.id.save_emergency_contact);
		assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());

		type(R.id.emergency_alert_contact_phone_no, "4045550111");
		type(R.id.emergency_alert_contact_sms, "4045550111");
		// With the numbers filled in, an email with no domain is refused next, and nothing is
		// stored.
		type(R.id.emergency_alert_contact_email, "sam@");
		click(R.id.save_emergency_contact);
		assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
		assertTrue(currentFragment() instanceof AddEmergencyAlertContactFragment);
		assertEquals(0, storedContacts().size());
	}

	@Test
	public void alertNeedsAnAddressTheGeocoderFindsAndAFixOfTheUser() throws Exception {
		startApp();
		DatabaseProcessor db = DatabaseProcessor.getIntance(activity);
		// Rows are inserted straight into the database. The first address is not among the
		// geocoder's places; the second one is.
		db.addEmergencyAlertContact(new EmergencyAlertContact("Kim", "4045550122", "4045550122", "kim@example.com", "1 Nowhere Road"));
		db.addEmergencyAlertContact(new EmergencyAlertContact("Lee", "4045550133", "4045550133", "lee@example.com", "40 Oak Lane, Decatur"));
		openMenuOption(17);
		shadowOf(activity).clearNextStartedActivities();

		rowOfList(0).findViewById(R.id.send_alert).performClick();
		// An address the geocoder cannot find is refused first.
		waitFor(() -> "Invalid contact address.".equals(ShadowToast.getTextOfLatestToast()));
		// No fix of the user yet.
		rowOfList(1).findViewById(R.id.send_alert).performClick();
		// The second contact's address resolves, but no device location was simulated, so the
		// alert stops there and no activity is started.
		waitFor(() -> "Unable to get user location.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void accidentReportNeedsACompleteCompanyAndALocation() {
		startLoggedIn("driver@example.com");
		openMenuOption(18);
		waitFor(() -> rowOfList(0) != null);
		click(R.id.create_new_accident_report);
		// No fix: the location stays to be typed.
		assertEquals("", ((EditText) activity.findViewById(R.id.accident_location)).getText().toString());
		type(R.id.insurance_claim_number, "CLM-3091");
		type(R.id.comments, "Side mirror broken.");
		click(R.id.radio_company);
		// With a company chosen, its fields are checked in order: name (toast), then email
		// (alert), then phone (toast).
		click(R.id.submit_accident_report);
		assertEquals("Company name is required", ShadowToast.getTextOfLatestToast());

		type(R.id.autocomplete, "Riverside Collision Center");
		type(R.id.company_email, "desk@");
		click(R.id.submit_accident_report);
		assertEquals("Please enter a valid email address.", latestAlert());
		type(R.id.company_email, "claims-desk@riverside.example");
		click(R.id.submit_accident_report);
		assertEquals("Company phone number is required", ShadowToast.getTextOfLatestToast());

		// `radio_ac` leaves the company checks behind, and the empty location is what is refused
		// next. The service still holds only the seeded report.
		click(R.id.radio_ac);
		click(R.id.submit_accident_report);
		assertEquals("Accident location is required", ShadowToast.getTextOfLatestToast());
		assertTrue(currentFragment() instanceof AccidentReportFragment);
		assertEquals(1, standIn.userByEmail("driver@example.com").list("accident_reports").size());
	}

	@Test
	public void offlineTheListShowsTheCopyStoredAtTheLastOpening() {
		startLoggedIn("driver@example.com");
		// This first opening online stores the list on the device.
		openMenuOption(18);
		waitFor(() -> rowOfList(0) != null);
		click(R.id.home);

		// With no active network, opening the list again shows the stored copy: the seeded row's
		// location, status and claim number.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openMenuOption(18);
		waitFor(() -> currentFragment() instanceof AccidentReportsListingFragment && rowOfList(0) != null);
		assertEquals(Arrays.asList("Main Street and 3rd Avenue, Springfield", "In review", "CLM-2041"), Arrays.asList(
				((TextView) rowOfList(0).findViewById(R.id.location)).getText().toString(),
				((TextView) rowOfList(0).findViewById(R.id.status)).getText().toString(),
				((TextView) rowOfList(0).findViewById(R.id.claim_number)).getText().toString()));
	}
}
