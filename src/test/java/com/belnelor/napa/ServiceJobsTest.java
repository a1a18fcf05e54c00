/*
 * Drives the service screens of HomeActivity against standIn, each test starting the app through
 * ScreenTestBase, walking its screens with taps and typed text, then checking both the UI and the
 * requests standIn recorded. Private helpers carry the recurring steps: openAppointment and
 * chooseVehicle reach the appointment's services step, pickDate fills the date slider, and capture
 * and pickFromGallery answer activities a screen started for a result by writing files whose bytes
 * are later compared with what the service stored. Shared state lies in the DRIVER user's profile
 * and lists, which tests change before launch and read afterwards, and in the static
 * MakeAppointmentSelectServicesV2.mediaList, which appointment tests clear first.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belnelor.fragments.AddVehicleFragment;
import com.belnelor.fragments.AskMechanicFragment;
import com.belnelor.fragments.AskMechanicFragmentUpdated;
import com.belnelor.fragments.AskMechanicListingFragment;
import com.belnelor.fragments.AvailableServicesFragment;
import com.belnelor.fragments.DashboardLightsFragment;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.MakeAppointmentFragment;
import com.belnelor.fragments.MakeAppointmentSelectDtaes;
import com.belnelor.fragments.MakeAppointmentSelectServicesV2;
import com.belnelor.fragments.MakeAppointmentSelectedDetails;
import com.belnelor.fragments.RepairEstimatorFragment;
import com.belnelor.fragments.ServiceAssistanceDetailFragment;
import com.belnelor.fragments.ServiceAssistanceListFragment;
import com.codeslap.dateslider.DateSlider;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service jobs: schedule an appointment, available services, ask my shop, service assistance
 * and tips, the repair estimator and the dashboard warning lights.
 */
public class ServiceJobsTest extends ScreenTestBase {

	/**
	 * The seeded user the logged-in tests use; they expect its first vehicle to be "Blue Civic"
	 * with id 501, its first name "Pat" and its store number "1001".
	 */
	private static final String DRIVER = "driver@example.com";

	/** Picasso's requests, which are kept here rather than sent to the hosts the code names. */
	private final List<Uri> pictureRequests = new CopyOnWriteArrayList<>();

	private void keepPicassoOffline() throws Exception {
		// The downloader records every URI it is asked for and then fails with an IOException, so
		// no picture loads, yet tests can still check which picture a screen asked for.
		Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
			@Override
			public Response load(Uri uri, int networkPolicy) throws IOException {
				pictureRequests.add(uri);
				throw new IOException("offline");
			}

			@Override
			public void shutdown() {
			}
		}).build();
		// Installed through the static field Picasso keeps its shared instance in, so screens that
		// ask Picasso for its instance get this one.
		setPicasso(picasso);
	}

	/** Later tests get Picasso's own instance again. */
	@After
	public void forgetOfflinePicasso() throws Exception {
		// Nulling the field makes the next request for the shared instance build a default one
		// again.
		setPicasso(null);
	}

	private static void setPicasso(Picasso picasso) throws Exception {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, picasso);
	}

	private TextView row(String text) {
		// Searches breadth-first through the current fragment's views, as views() orders them, and
		// returns the first TextView whose text equals the given text exactly.
		for (View v : views(currentFragment().getView())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The stand-in user's garage: the seeded vehicles, the first the "Blue Civic" (id 501). */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> garage() {
		// Returns the list object held in the profile map itself, so clearing or refilling it
		// changes the garage standIn reports afterwards; the second appointment test relies on
		// this.
		return (List<Map<String, Object>>) standIn.userByEmail(DRIVER).profile.get("user_vehicles");
	}

	/** Ticks the rows of those titles in a list of services. */
	private void tick(int listId, String... titles) {
		ListView list = (ListView) currentFragment().getView().findViewById(listId);
		// The adapter is set only once the screen's services have arrived, so ticking earlier
		// would find an empty list.
		waitFor(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter with no recycled view, and its title is
			// matched exactly against the given titles; with no titles nothing is ticked.
			View row = list.getAdapter().getView(i, null, list);
			if (Arrays.asList(titles).contains(((TextView) row.findViewById(R.id.adpater_select_services_tv_name)).getText().toString())) {
				row.findViewById(R.id.adpater_select_services_checkbox).performClick();
			}
		}
	}

	/** From Available services, with those services ticked, to the appointment's vehicle list. */
	private void openAppointment(String... services) {
		openMenuOption(6);
		tick(R.id.lv_available_services, services);
		click(R.id.btn_maintenence_schedule);
		assertTrue(currentFragment() instanceof MakeAppointmentFragment);
		// Taking the negative button continues in the app, as the vehicle list the later steps use
		// shows.
		alert("Would you like to schedule your appointment with the app or call now?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/** Chooses the vehicle: the services step opens. */
	private void chooseVehicle() {
		ListView vehicles = (ListView) activity.findViewById(R.id.listView_makeappoint_list);
		// Clicks row 0 with a freshly built row view, position 0 and id 0, which the tests expect
		// to pick "Blue Civic".
		vehicles.performItemClick(vehicles.getAdapter().getView(0, null, vehicles), 0, 0);
		idle();
		assertTrue(currentFragment() instanceof MakeAppointmentSelectServicesV2);
		waitFor(() -> ((ListView) activity.findViewById(R.id.lvselect_services)).getAdapter() != null);
	}

	/** The shown alert of that message. */
	private static AlertDialog alert(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs still showing count, and String.valueOf turns a missing message into
			// "null" rather than failing, so such a dialog simply never matches.
			if (dialog instanceof AlertDialog && dialog.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no alert " + message);
	}

	/** A day after today of that weekday, at that time. */
	private static Calendar next(int weekday, int hour, int minute) {
		Calendar day = Calendar.getInstance();
		// At least one day is added before the weekday check, so the result is always after today:
		// called on a Tuesday, next(Calendar.TUESDAY, ...) gives the Tuesday seven days later.
		do {
			day.add(Calendar.DAY_OF_MONTH, 1);
		} while (day.get(Calendar.DAY_OF_WEEK) != weekday);
		// Only hour and minute are set; seconds and milliseconds stay as they were at the call.
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		return day;
	}

	/** Taps the button and sets that date and time in the date slider it opens. */
	@SuppressWarnings("deprecation")
	private void pickDate(int buttonId, Calendar when) {
		click(buttonId);
		// The latest dialog is assumed to be the DateSlider the button opened; any other dialog
		// fails the cast.
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		for (View v : views(slider.getWindow().getDecorView())) {
			if (v instanceof DatePicker) {
				((DatePicker) v).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
			} else if (v instanceof TimePicker) {
				((TimePicker) v).setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
				((TimePicker) v).setCurrentMinute(when.get(Calendar.MINUTE));
			}
		}
		for (View v : views(slider.getWindow().getDecorView())) {
			// The values take effect only when the slider's "Set" button is clicked, which is why
			// the pickers are filled first.
			if (v instanceof Button && ((Button) v).getText().toString().equals("Set")) {
				v.performClick();
			}
		}
		idle();
	}

	/** Answers the camera or recorder the screen started with a file of those bytes. */
	private void capture(String extra, String content) throws Exception {
		// The screen picks the output path itself and passes it in the intent extra, so the bytes
		// go to exactly the file the screen will read.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Files.write(new File(started.intent.getStringExtra(extra)).toPath(), content.getBytes());
		// The result carries no data intent, so the screen has only its own path to go by.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();
	}

	private String fileOf(Map<String, Object> media) throws Exception {
		// Reads back the bytes standIn stored under the media entry's filename, decoded with the
		// default charset.
		return new String(standIn.fileAt((String) media.get("filename")));
	}

	/** Answers the gallery the screen started with a picture of those bytes. */
	private void pickFromGallery(String name, String content) throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Files.write(picture.toPath(), content.getBytes());
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Fails unless the screen opened MultiImagePickerActivity, whose result lists picked paths
		// under "urls".
		assertEquals(MultiImagePickerActivity.class.getName(), started.getComponent().getClassName());
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(picture.getPath()))));
		idle();
	}

	/** The listing's row of the question, once the list has loaded. */
	private View questionRow() {
		waitFor(() -> currentFragment() instanceof AskMechanicListingFragment
				&& ((ListView) currentFragment().getView().findViewById(R.id.listView)).getAdapter() != null);
		ListView list = (ListView) currentFragment().getView().findViewById(R.id.listView);
		// Each test here sends a single question, so exactly one row is expected.
		assertEquals(1, list.getAdapter().getCount());
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void scheduleAppointmentFromAvailableServicesSendsVehicleServicesDatesAndFiles() throws Exception {
		startLoggedIn(DRIVER);
		// The media list is static and outlives a test, so items from an earlier test would
		// otherwise be sent too.
		MakeAppointmentSelectServicesV2.mediaList.clear();
		openAppointment("Oil and filter change", "Brake inspection");
		// Clearing first makes the next started activity at the calendar check the one the alert's
		// positive button started.
		shadowOf(activity).clearNextStartedActivities();
		click(R.id.btnAddAppointment);
		alert("Once your AutoCenter has confirmed your exact appointment day and time would you like to add this to your phone internal calendar?")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The intent opens the phone's calendar at a time; no appointment data is checked here.
		assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("content://com.android.calendar/time/"));
		chooseVehicle();
		assertEquals("Blue Civic", ((TextView) activity.findViewById(R.id.services_select_car_name)).getText().toString());
		ListView services = (ListView) activity.findViewById(R.id.lvselect_services);
		// The third service row is expected to be ticked already when the step opens.
		assertTrue(((CheckBox) services.getAdapter().getView(2, null, services).findViewById(R.id.adpater_select_services_checkbox)).isChecked());

		type(R.id.et_select_services_notes, "Rattle at the back");
		click(R.id.add_images);
		// Item 0 of the add-images menu starts an activity answered through its "file_path" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		capture("file_path", "picture-bytes");
		click(R.id.add_recording);
		capture("output_file_path", "video-bytes");
		// One picture and one recording give two media views.
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layoutMedia)).getChildCount());

		click(R.id.btn_select_services_next);
		assertTrue(currentFragment() instanceof MakeAppointmentSelectDtaes);
		Calendar first = next(Calendar.TUESDAY, 10, 30);
		Calendar second = next(Calendar.WEDNESDAY, 14, 30);
		pickDate(R.id.btn_select_date_date_one, first);
		pickDate(R.id.btn_select_date_date_two, second);
		click(R.id.btn_select_date_next);

		assertTrue(currentFragment() instanceof MakeAppointmentSelectedDetails);
		View details = currentFragment().getView();
		// The first choice shows as time with a lower-case "am", two spaces, then a date formatted
		// in the default locale.
		assertEquals("10:30 am  " + new SimpleDateFormat("MMM dd, yyyy").format(first.getTime()),
				((TextView) details.findViewById(R.id.tv_first_choice)).getText().toString());
		assertEquals("Oil and filter change\nBrake inspection\n", ((TextView) details.findViewById(R.id.tv_selected_services)).getText().toString());
		assertEquals(2, ((ViewGroup) details.findViewById(R.id.layoutMedia)).getChildCount());
		details.findViewById(R.id.radio_drop_yes).performClick();
		// The tap is not followed by idle(), because sending needs standIn's reply; waitFor below
		// runs the looper until home shows.
		details.findViewById(R.id.btn_details_next).performClick();

				waitFor(() -> currentFragment() instanceof HomeFragment);
		assertEquals("Appointment has been scheduled successfully", ShadowToast.getTextOfLatestToast());
		Map<String, Object> request = standIn.userByEmail(DRIVER).list("appointments").get(0);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("501", request.get("vehicle_id"));
		// The two ticked services are sent as their ids joined by a comma.
		assertEquals("1,3", request.get("services"));
		// Dates are sent as "yyyy-MM-dd" then the time, here 10:30 for the first choice.
		assertEquals(day.format(first.getTime()) + " 10:30", request.get("datetime_1"));
		assertEquals(day.format(second.getTime()) + " 14:30", request.get("datetime_2"));
		assertEquals("Rattle at the back", request.get("additional_notes"));
		// Drop-off is "1" because the yes radio button was tapped before sending.
		assertEquals("1", request.get("drop_off"));
		assertEquals("Pat", request.get("first_name"));
		assertEquals("1001", request.get("store_number"));
		List<Map<String, Object>> media = (List<Map<String, Object>>) request.get("media");
		assertEquals("image", media.get(0).get("filetype"));
		assertEquals("picture-bytes", fileOf(media.get(0)));
		assertEquals("video", media.get(1).get("filetype"));
		assertEquals("video-bytes", fileOf(media.get(1)));
		// A sent appointment leaves the static media list empty.
		assertTrue(MakeAppointmentSelectServicesV2.mediaList.isEmpty());
	}

	@Test
	public void appointmentStepsRefuseMissingChoicesAndTimesTheShopIsClosed() {
		List<Map<String, Object>> vehicles = garage();
		// Copies the seeded vehicles before any change so the garage can be refilled after the
		// refusal below.
		List<Map<String, Object>> seeded = new ArrayList<>(vehicles);
		startLoggedIn(DRIVER);
		MakeAppointmentSelectServicesV2.mediaList.clear();
		openAppointment();
		chooseVehicle();
		click(R.id.btn_select_services_next);
		// With no service ticked and no notes the step refuses to move on.
		assertEquals("Please select services from the list or add additional notes", ShadowToast.getTextOfLatestToast());
		assertTrue(currentFragment() instanceof MakeAppointmentSelectServicesV2);

		tick(R.id.lvselect_services, "Tire rotation");
		click(R.id.btn_select_services_next);
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to make any additional notes?", shadowOf(notes).getMessage());
		// Declining the notes offer goes straight to the date step.
		notes.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(currentFragment() instanceof MakeAppointmentSelectDtaes);

		click(R.id.btn_select_date_next);
		// A missing first date shows as an error on its field rather than a toast.
		assertEquals("Select Date One", ((EditText) activity.findViewById(R.id.et_select_date_date_one)).getError().toString());
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(R.id.btn_select_date_date_one, past);
		// A date before today is refused as soon as it is set in the slider.
		assertEquals("Date Should Be greater than current Date", ShadowToast.getTextOfLatestToast());
		Calendar sunday = next(Calendar.SUNDAY, 10, 0);
		pickDate(R.id.btn_select_date_date_one, sunday);
		click(R.id.btn_select_date_next);
		assertEquals("We are sorry! Your shop is closed on " + new SimpleDateFormat("MMM dd, yyyy").format(sunday.getTime()) + ".", latestAlert());
		pickDate(R.id.btn_select_date_date_one, next(Calendar.MONDAY, 18, 0));
		click(R.id.btn_select_date_next);
		// Worked boundary: 18:00 is refused with this message, while 8:00 below is accepted.
		assertEquals("Appointment Time must be between 8:00 AM and 6:00 PM", latestAlert());

		// The second choice may be left out.
		Calendar monday = next(Calendar.MONDAY, 8, 0);
		pickDate(R.id.btn_select_date_date_one, monday);
		click(R.id.btn_select_date_next);
		assertTrue(currentFragment() instanceof MakeAppointmentSelectedDetails);
		// A vehicle the shop does not know is refused, and the request can be sent again.
		vehicles.clear();
		click(R.id.btn_details_next);
		// waitFor lets the refusal arrive; the alert is read through latestAlert.
		waitFor(() -> latestAlert().equals("This vehicle is not in your garage."));
		assertTrue(standIn.userByEmail(DRIVER).list("appointments").isEmpty());
		vehicles.addAll(seeded);
		click(R.id.btn_details_next);
		waitFor(() -> !standIn.userByEmail(DRIVER).list("appointments").isEmpty());
		Map<String, Object> request = standIn.userByEmail(DRIVER).list("appointments").get(0);
		// The minute is expected unpadded, so 8:00 appears as "8:0".
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + " 8:0", request.get("datetime_1"));
		assertEquals("", request.get("datetime_2"));
		// Only "Tire rotation" was ticked, sent as id "2", and the untapped drop-off radio gives
		// "0".
		assertEquals("2", request.get("services"));
		assertEquals("0", request.get("drop_off"));
	}

	@Test
	public void anAppointmentSlotIsTakenOnADeviceInAnotherLanguage() {
		Locale before = Locale.getDefault();
		// The default locale is process-wide, so it is restored in the finally block for later
		// tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			startLoggedIn(DRIVER);
			MakeAppointmentSelectServicesV2.mediaList.clear();
			openAppointment();
			chooseVehicle();
			type(R.id.et_select_services_notes, "Rattle at the back");
			click(R.id.btn_select_services_next);
			assertTrue(currentFragment() instanceof MakeAppointmentSelectDtaes);
			pickDate(R.id.btn_select_date_date_one, next(Calendar.MONDAY, 10, 0));
			click(R.id.btn_select_date_next);
			// Reaching the details step shows a Monday 10:00 slot is accepted with German as the
			// default locale.
			assertTrue(currentFragment() instanceof MakeAppointmentSelectedDetails);
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void appointmentWithoutVehiclesSendsTheUserToAddOne() {
		// Emptied before login so the profile the app loads has no vehicles.
		garage().clear();
		startLoggedIn(DRIVER);
		openMenuOption(6);
		waitFor(() -> ((ListView) activity.findViewById(R.id.lv_available_services)).getAdapter() != null);
		click(R.id.btn_maintenence_schedule);
		alert("There is no vehicle .Please Add Vehicle first before making appointment.");
		// The app moves to adding a vehicle instead of the appointment steps.
		assertTrue(currentFragment() instanceof AddVehicleFragment);
	}

	@Test
	public void availableServicesOffersACallWhenTheShopTakesNoAppointmentsInTheApp() {
		// Store "1003" replaces the user's center before login, so the app loads that store.
		standIn.userByEmail(DRIVER).profile.put("user_center", standIn.store("1003"));
		startLoggedIn(DRIVER);
		openMenuOption(6);
		assertTrue(currentFragment() instanceof AvailableServicesFragment);
		tick(R.id.lv_available_services, "Battery test");
		click(R.id.btn_maintenence_schedule);
		assertEquals("Would you like to schedule your appointment with call now?", latestAlert());
		// With that store only the call offer appears and the screen stays on Available services.
		assertTrue(currentFragment() instanceof AvailableServicesFragment);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void askMyShopSendsQuestionWithFilesThenEditsAndDeletesIt() throws Exception {
		// Granting CAMERA up front lets a runtime permission check for it pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		startLoggedIn(DRIVER);
		openMenuOption(5);
		// No questions yet: the listing opens a new one.
		waitFor(() -> currentFragment() instanceof AskMechanicFragment);
		type(R.id.comments, "Squeak when braking");
		click(R.id.add_images);
		// Item 1 opens the gallery picker answered by pickFromGallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery("brake.jpg", "picture-bytes");
		click(R.id.add_recording);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		capture("output_file_path", "video-bytes");
		click(R.id.submit_ask_mechanic);

		View row = questionRow();
		Map<String, Object> question = standIn.userByEmail(DRIVER).list("questions").get(0);
		assertEquals("Squeak when braking", question.get("question"));
		assertEquals("1001", question.get("store_number"));
		List<Map<String, Object>> media = (List<Map<String, Object>>) question.get("media");
		// The stored media is expected with the video first and the picture second, though the
		// picture was added first.
		assertEquals("video", media.get(0).get("filetype"));
		assertEquals("video-bytes", fileOf(media.get(0)));
		assertEquals("image", media.get(1).get("filetype"));
		assertEquals("picture-bytes", fileOf(media.get(1)));
		assertEquals("Squeak when braking", ((TextView) row.findViewById(R.id.comments)).getText().toString());
		// The row counts one recording and one picture.
		assertEquals("1", ((TextView) row.findViewById(R.id.audios_count)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.images_count)).getText().toString());

		// A tap shows the question read-only.
		row.performClick();
		idle();
		assertTrue(currentFragment() instanceof AskMechanicFragmentUpdated);
		// A tapped question opens with its text field disabled.
		assertFalse(activity.findViewById(R.id.comments).isEnabled());
		// Submitting from the read-only view returns to the listing, where questionRow finds the
		// row again.
		click(R.id.submit_ask_mechanic);

		// Edit: new words, the video and the stored picture dropped, a second picture added.
		questionRow().findViewById(R.id.btn_ask_mechnic_edit).performClick();
		idle();
		assertEquals("UPDATE", ((Button) activity.findViewById(R.id.submit_ask_mechanic)).getText().toString());
		type(R.id.comments, "Squeak when braking, worse in the rain");
		click(R.id.delete_recording);
		// Confirms removing the recording in the dialog it opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GridView pictures = (GridView) activity.findViewById(R.id.gridView);
		// Deletes the first picture in the grid, the one already stored with the question.
		pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.btnDel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(R.id.add_images);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickFromGallery("rotor.jpg", "second-picture");
		click(R.id.submit_ask_mechanic);

		row = questionRow();
		// question and media were read before the edit; the assertions expect the service to have
		// updated those same objects in place.
		assertEquals("Squeak when braking, worse in the rain", question.get("question"));
		assertEquals(1, media.size());
		assertEquals("second-picture", fileOf(media.get(0)));
		assertEquals("0", ((TextView) row.findViewById(R.id.audios_count)).getText().toString());

		row.findViewById(R.id.btn_askmechanic_delete).performClick();
		alert("Are you sure you want to delete this record?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The expected toast matches exactly, including its trailing space.
		waitFor(() -> "Your Selected Report Deleted Sucessfully ".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(standIn.userByEmail(DRIVER).list("questions").isEmpty());
	}

	@Test
	public void askMyShopRefusesAnEmptyQuestion() {
		startLoggedIn(DRIVER);
		openMenuOption(5);
		waitFor(() -> currentFragment() instanceof AskMechanicFragment);
		click(R.id.submit_ask_mechanic);
		assertEquals("Comments are required", ShadowToast.getTextOfLatestToast());
		assertTrue(standIn.userByEmail(DRIVER).list("questions").isEmpty());
	}

	@Test
	public void serviceAssistanceShowsFirstCategoryArticleAndPlaysItsVideo() throws Exception {
		// Must run before the app starts, so every picture load goes through the recording
		// downloader.
		keepPicassoOffline();
		startApp();
		openMenuOption(67);
		waitFor(() -> texts(currentFragment().getView()).contains("Tire pressure"));
		assertTrue(currentFragment() instanceof ServiceAssistanceListFragment);
		assertEquals("SERVICE ASSISTANT", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
		// Only the first category's articles are listed on this screen.
		assertFalse(texts(currentFragment().getView()).contains("Brake care"));

		((View) row("Tire pressure").getParent()).performClick();
		idle();
		assertTrue(currentFragment() instanceof ServiceAssistanceDetailFragment);
		WebView page = (WebView) currentFragment().getView().findViewById(R.id.webView);
		// The article body is loaded as data with a base URL rather than from a URL.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("driver's door jamb"));
		assertEquals("Tire pressure", ((TextView) currentFragment().getView().findViewById(R.id.name)).getText().toString());
		// The thumbnail request is recorded though it fails, showing which video's picture was
		// asked for.
		waitFor(() -> pictureRequests.toString().contains("/vi/tirepress01/0.jpg"));

		currentFragment().getView().findViewById(R.id.btnYouTube).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(YouTubeVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getBooleanExtra("is_youtube", false));
		// Robolectric only records started intents, so the player is built by hand from the
		// captured intent to check the URL it loads.
		YouTubeVideoPlayerActivity player = Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, video).setup().get();
		assertTrue(shadowOf((WebView) player.findViewById(R.id.youtube_web_view)).getLastLoadedUrl().contains("/embed/tirepress01"));
	}

	@Test
	public void preventiveMaintenanceShowsTheSecondCategory() throws Exception {
		keepPicassoOffline();
		startApp();
		openMenuOption(22);
		// This screen lists the second category, so "Brake care" is shown and "Tire pressure" is
		// not.
		waitFor(() -> texts(currentFragment().getView()).contains("Brake care"));
		assertEquals("PREVENTIVE MAINTENANCE", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
		assertFalse(texts(currentFragment().getView()).contains("Tire pressure"));
	}

	@Test
	public void repairEstimatorShowsItsPageInline() {
		startApp();
		openMenuOption(42);
		assertTrue(currentFragment() instanceof RepairEstimatorFragment);
		WebView page = (WebView) currentFragment().getView().findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		// The estimator's page is loaded as inline data that includes a price row.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Brake pads, per axle"));
		assertEquals("Repair Estimator", ((TextView) currentFragment().getView().findViewById(R.id.title_bar)).getText().toString());
	}

	@Test
	public void dashboardLightsOpensThePageTheServiceNames() {
		startApp();
		openMenuOption(16);
		assertTrue(currentFragment() instanceof DashboardLightsFragment);
		WebView page = (WebView) currentFragment().getView().findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The page URL is built from the service's base URL, which ScreenTestBase points at
		// standIn.
		assertEquals(standIn.url() + "/webservice/app/dashboard_lights/page", shadowOf(page).getLastLoadedUrl());
		assertEquals("DASHBOARD LIGHTS", ((TextView) currentFragment().getView().findViewById(R.id.title_bar_)).getText().toString());
	}
}
