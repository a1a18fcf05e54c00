/*
 * Robolectric tests for HomeActivity's shop tool screens (menu board posting, customer contacts
 * and customer requests), and also for push notifications, pushed document downloads and the
 * launcher badge. The tests run against the HTTP server at standIn.url() and check both what the
 * screens show and what the server stored. Each test starts the app with startLoggedIn or a tapped
 * notification, moves between screens with openMenuOption, and polls with waitFor because replies
 * arrive asynchronously. postAsDriver seeds requests by posting the same multipart forms the
 * driver's app sends, and the shop-side screens then read them back. No real picker, camera or
 * service runs, so the tests hand activity results and service starts over through Robolectric
 * shadows.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.bl.DownloadServicePDF;
import com.belnelor.fragments.FullImageFragment;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.MenuBoardFragment;
import com.belnelor.fragments.RequestsAppointmentFragment;
import com.belnelor.fragments.RequestsAskShopFragment;
import com.belnelor.fragments.RequestsFragment;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.List;
import java.util.Map;

/**
 * The activity, controller and standIn used throughout are inherited, and tap replaces activity
 * and controller, so later helpers act on the newly built activity.
 */
public class ShopToolJobsTest extends ScreenTestBase {

	/**
	 * The single account used to log in, sign posts and look up stored lists, so the shop side and
	 * the customer side are the same user here.
	 */
	private static final String DRIVER = "driver@example.com";

	/** A picture's bytes, as the camera or the gallery gives it. */
	private static byte[] picture() throws Exception {
		// Each call reads the resource again, so every caller gets its own array. If the resource
		// is absent, getResourceAsStream returns null and readAllBytes throws.
		try (InputStream in = ShopToolJobsTest.class.getResourceAsStream("/images/documents/insurance-card.png")) {
			return in.readAllBytes();
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> menuBoard() {
		// The list is read again on each call, so its size counts the posts the server has kept so
		// far.
		return (List<Map<String, Object>>) standIn.map("shop_tools").get("menu_board");
	}

	private List<Map<String, Object>> stored(String list) {
		// The list is the driver's stored list by name, such as "appointments" or "questions".
		// Tests change it in place (put a status, clear it) to alter server state behind the app's
		// back.
		return standIn.userByEmail(DRIVER).list(list);
	}

	/**
	 * Runs the gallery activity the screen started, answers its device request with a picture, and
	 * hands its result back to the screen.
	 */
	private void answerGallery() throws Exception {
		// This takes the oldest pending request for a result, so the click must have started the
		// gallery before anything else.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Built from the screen's own intent so the picker sees the same extras. setup runs create
		// through resume, during which the picker starts its own device request.
		Activity gallery = Robolectric.buildActivity(SingleImagePickerActivity.class, request.intent).setup().get();
		File file = File.createTempFile("gallery", ".png");
		Files.write(file.toPath(), picture());
		// Answers the picker's outgoing request with a file URI to the temp copy of the picture.
		shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(file)));
		// Keyed by the screen's original request intent, so the screen's result handler matches
		// its request code and gets whatever code and data the picker set.
		shadowOf(activity).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// Lets the screen process the result on the main looper before the test types or clicks.
		idle();
	}

	/** Answers the camera the screen started: a picture in the file it named. */
	private void answerCamera() throws Exception {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The result carries no data, so the screen must read the picture from the "file_path" it
		// chose itself, which is where the next line writes it.
		assertEquals(TakePictureActivity.class.getName(), request.intent.getComponent().getClassName());
		Files.write(new File(request.intent.getStringExtra("file_path")).toPath(), picture());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Posts to the stand-in as the driver's app does: fields, and files as upload[0], upload[1], ... */
	private void postAsDriver(String path, String[] fields, byte[]... files) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(standIn.url() + "/webservice/" + path).openConnection();
		http.setDoOutput(true);
		// The driver's token makes the server file the post under the driver, where stored(...)
		// later finds it.
		http.setRequestProperty("Authorization", "OAuth oauth_token=\"" + standIn.userByEmail(DRIVER).token + "\"");
		// The boundary XyZ must match the delimiters written below. Field text containing it would
		// split parts wrongly.
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Fields are a flat name/value array. For example, {"question", "Is ..."} yields one part,
		// and an odd length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// File i is sent as upload[i]. Only the first gets a .png name and every later one .m4a,
		// so askQuestion's second file arrives as audio.
		for (int i = 0; i < files.length; i++) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"upload[" + i + "]\"; filename=\"file" + i
					+ (i == 0 ? ".png" : ".m4a") + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			body.write(files[i]);
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing delimiter has a trailing "--", which ends the multipart body.
		body.write("--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toByteArray());
		}
		// getInputStream throws on an HTTP error status. Otherwise the JSON reply must report
		// error_code 0.
		assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"error_code\":0"));
	}

	private void requestAppointment() throws Exception {
		// Uses the driver's first profile vehicle. services "1,2", drop_off "1" and an empty
		// datetime_2 are what the detail screen later shows as two service names, "Yes" and an
		// empty second date.
		String vehicle = (String) ((List<Map<String, Object>>) standIn.userByEmail(DRIVER).profile.get("user_vehicles")).get(0).get("vehicle_id");
		postAsDriver("forms/request_appointment/", new String[] { "vehicle_id", vehicle, "datetime_1", "2026-12-21 9:30",
				"datetime_2", "", "services", "1,2", "additional_notes", "Squeak from the front brakes", "first_name", "Pat",
				"last_name", "Driver", "email", DRIVER, "phone", "4045550199", "drop_off", "1" });
	}

	private void askQuestion() throws Exception {
		// The picture becomes upload[0] and the three bytes become upload[1], which the question
		// screen is expected to offer as audio.
		postAsDriver("forms/ask_mechanic/", new String[] { "question", "Is a flashing oil light serious?" }, picture(), new byte[] { 1, 2, 3 });
	}

	/** Opens Customer Requests and waits for that many rows. */
	private ListView openRequests(int rows) {
		openMenuOption(1015);
		assertTrue(currentFragment() instanceof RequestsFragment);
		ListView list = (ListView) activity.findViewById(R.id.lv_requests);
		// Both the adapter count and the child count must reach rows. The adapter can hold rows
		// before the ListView lays them out, and getChildAt would then return null.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private String text(int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void menuBoardPostsAGalleryPictureWithItsText() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(1013);
		assertTrue(currentFragment() instanceof MenuBoardFragment);
		// The gallery button starts the picker for a result, which answerGallery then answers.
		click(R.id.btn_gallery);
		answerGallery();
		type(R.id.et_text, "Winter tires in stock");
		click(R.id.btn_done);

		// Posting is asynchronous, so the test polls for the success toast. Afterwards the screen
		// is expected to leave MenuBoardFragment.
		waitFor(() -> "Successfully added.".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertFalse(currentFragment() instanceof MenuBoardFragment);
		assertEquals(1, menuBoard().size());
		Map<String, Object> stored = menuBoard().get(0);
		assertEquals(Arrays.asList("1001", "Winter tires in stock", "image"), Arrays.asList(stored.get("store_number"), stored.get("text"), stored.get("type")));
		// The stored image_url must resolve to a non-empty file on the server.
		assertTrue(standIn.fileAt((String) stored.get("image_url")).length > 0);

		openMenuOption(1);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The home pager is expected to have three pages, and the third is where the posted
		// picture should appear.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2);
		// The posted picture is told from the shop's own by its size.
		Bitmap posted = BitmapFactory.decodeByteArray(picture(), 0, picture().length);
		waitFor(() -> {
			// Each poll advances the main looper by 100 ms so image loading can progress between
			// checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (View v : views(pager)) {
				Drawable shown = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
				if (shown != null && shown.getIntrinsicWidth() == posted.getWidth() && shown.getIntrinsicHeight() == posted.getHeight()) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void menuBoardNeedsAPictureAndADestination() throws Exception {
		startLoggedIn(DRIVER);
		openMenuOption(1013);
		// With no picture picked, the refusal toast is shown at once, so no waiting is needed.
		click(R.id.btn_done);
		assertEquals("Please add image.", ShadowToast.getTextOfLatestToast());

		click(R.id.btn_camera);
		answerCamera();
		((CheckBox) activity.findViewById(R.id.cb_menu_board)).setChecked(false);
		((CheckBox) activity.findViewById(R.id.cb_aboutus_page)).setChecked(false);
		// A camera picture is present but both destinations are unchecked. The screen must refuse,
		// stay put and post nothing.
		click(R.id.btn_done);
		waitFor(() -> "Please choose the menu board or the About Us page.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentFragment() instanceof MenuBoardFragment);
		assertTrue(menuBoard().isEmpty());
	}

	@Test
	public void customerContactsListTheShopsCustomersAndReachThemAsAllowed() {
		startLoggedIn(DRIVER);
		openMenuOption(1014);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_customercontacts);
		// Two contacts are expected. Tapping a name expands that row's details, and the second
		// row's details being shown marks that both taps took effect.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals(Arrays.asList("Pat Driver", "Lee Walker"), texts(list));

		list.getChildAt(0).findViewById(R.id.tv_customer_name).performClick();
		list.getChildAt(1).findViewById(R.id.tv_customer_name).performClick();
		waitFor(() -> list.getChildAt(1).findViewById(R.id.lyt_customer_details).isShown());
		assertEquals(Arrays.asList("Pat Driver", "2019 Honda Civic LX\n2019 Ford F-150 XLT", "Call 4045550199", "Email driver@example.com"),
				texts(list.getChildAt(0)));
		// A contact without a phone has no call line, only the email one, and its vehicles read
		// "No vehicles".
		assertEquals(Arrays.asList("Lee Walker", "No vehicles", "Email lee.walker@example.com"), texts(list.getChildAt(1)));
		// The call button starts a tel: intent and the email button a mailto: intent, each with
		// that contact's own number or address.
		list.getChildAt(0).findViewById(R.id.btn_customer_call).performClick();
		assertEquals(Uri.parse("tel:4045550199"), shadowOf(activity).getNextStartedActivity().getData());
		list.getChildAt(1).findViewById(R.id.btn_customer_email).performClick();
		assertEquals(Uri.parse("mailto:lee.walker@example.com"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void customerContactsShowTheRefusal() {
		// Pointing the profile's user_center at the "no_store" map makes the server refuse the
		// contacts request.
		standIn.userByEmail(DRIVER).profile.put("user_center", standIn.map("no_store"));
		startLoggedIn(DRIVER);
		openMenuOption(1014);
		waitFor(() -> "No such shop.".equals(ShadowToast.getTextOfLatestToast()));

		// Turned before the refusal arrives.
		CountDownLatch reply = refuseLater("contact_customers/get");
		// The refusal is held by the latch while the screen is turned, and the test expects to end
		// on HomeFragment once it arrives.
		openMenuOption(1014);
		rotateBeforeTheRefusal(reply);
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void anAppointmentRequestShowsItsDetailsReachesTheCustomerAndCloses() throws Exception {
		startLoggedIn(DRIVER);
		requestAppointment();
		ListView list = openRequests(1);
		assertEquals("Pat Driver", texts(list.getChildAt(0)).get(0));
		assertEquals("Appointment request for 2026-12-21 9:30", texts(list.getChildAt(0)).get(1));

		// Opening the detail marks the request viewed on the server, as the "viewed" check below
		// confirms.
		list.getChildAt(0).performClick();
		idle();
		assertTrue(currentFragment() instanceof RequestsAppointmentFragment);
		waitFor(() -> text(R.id.tv_name).equals("Pat Driver"));
		assertEquals(Arrays.asList("2026-12-21 9:30", "", "Squeak from the front brakes", "Yes", "Open", "2019 Honda Civic LX",
				"Nickname: Blue Civic", "VIN: 2HGFC2F59KH500001", "Mileage: 42000", "Oil and filter change, Tire rotation"),
				Arrays.asList(text(R.id.tv_date_1), text(R.id.tv_date_2), text(R.id.tv_notes), text(R.id.tv_dropoff), text(R.id.tv_status),
						text(R.id.tv_vehicle_name), text(R.id.tv_nickname), text(R.id.tv_vin), text(R.id.tv_mileage), text(R.id.tv_services)));
		assertEquals("1", stored("appointments").get(0).get("viewed"));

		click(R.id.btn_call);
		assertEquals(Uri.parse("tel:4045550199"), shadowOf(activity).getNextStartedActivity().getData());
		click(R.id.btn_text);
		assertEquals(Uri.parse("smsto:4045550199"), shadowOf(activity).getNextStartedActivity().getData());
		click(R.id.btn_email);
		// The email button starts a chooser, so the real email intent sits inside EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { DRIVER }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Closing sets the server status to "Closed" and returns to the list.
		click(R.id.btn_close);
		waitFor(() -> currentFragment() instanceof RequestsFragment);
		assertEquals("Closed", stored("appointments").get(0).get("status"));
	}

	@Test
	public void requestActionsTheShopDoesNotOfferAreRefusedAndDeleteRemovesTheRequest() throws Exception {
		startLoggedIn(DRIVER);
		requestAppointment();
		// Only the server's status changes here, so the detail screen loads it as "Closed".
		stored("appointments").get(0).put("status", "Closed");
		openRequests(1).getChildAt(0).performClick();
		waitFor(() -> text(R.id.tv_status).equals("Closed"));

		// Closing an already closed request is refused with "Missing action." and the screen
		// stays. Opening succeeds and returns to the list.
		click(R.id.btn_close);
		waitFor(() -> "Missing action.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentFragment() instanceof RequestsAppointmentFragment);
		click(R.id.btn_open);
		waitFor(() -> currentFragment() instanceof RequestsFragment);
		assertEquals("Open", stored("appointments").get(0).get("status"));

		openRequests(1).getChildAt(0).performClick();
		waitFor(() -> text(R.id.tv_status).equals("Open"));
		// Deleting removes the stored appointment and returns to the list.
		click(R.id.btn_delete);
		waitFor(() -> stored("appointments").isEmpty() && currentFragment() instanceof RequestsFragment);
	}

	@Test
	public void aQuestionShowsItsMediaAndDeletes() throws Exception {
		startLoggedIn(DRIVER);
		askQuestion();
		openRequests(1).getChildAt(0).performClick();
		idle();
		assertTrue(currentFragment() instanceof RequestsAskShopFragment);
		waitFor(() -> text(R.id.tv_question).equals("Is a flashing oil light serious?"));
		RecyclerView media = (RecyclerView) activity.findViewById(R.id.recyclerView_row);
		// Two media rows are expected, the picture and the audio, and only the audio row
		// contributes text.
		waitFor(() -> media.getChildCount() == 2);
		assertEquals(Arrays.asList("AUDIO\n\u25B6"), texts(media));

		// The audio row starts AndroidVideoViewExample with a "path" extra naming the stored three
		// bytes. The picture row opens FullImageFragment, and back returns to the question.
		media.getChildAt(1).performClick();
		Intent player = shadowOf(activity).getNextStartedActivity();
		assertEquals(AndroidVideoViewExample.class.getName(), player.getComponent().getClassName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, standIn.fileAt(player.getStringExtra("path")));
		media.getChildAt(0).performClick();
		idle();
		assertTrue(currentFragment() instanceof FullImageFragment);
		activity.onBackPressed();
		idle();

		click(R.id.btnDel);
		waitFor(() -> stored("questions").isEmpty() && currentFragment() instanceof RequestsFragment);
	}

	@Test
	public void aRequestGoneMeanwhileShowsWhyAndGoesBack() throws Exception {
		startLoggedIn(DRIVER);
		askQuestion();
		ListView list = openRequests(1);
		// The request is removed on the server after the list has loaded, so the row still shows
		// but fetching its details fails.
		stored("questions").clear();
		list.getChildAt(0).performClick();
		waitFor(() -> "This request was not found.".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertTrue(currentFragment() instanceof RequestsFragment);
	}

	// Push notifications

	private static RemoteMessage message(String... data) {
		// Flat key/value pairs become the data map. Without a "message" key the notification shows
		// the fixed body, as aPushWithAVideoOpensThePlayer asserts.
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < data.length; i += 2) {
			map.put(data[i], data[i + 1]);
		}
		return new RemoteMessage(map, new RemoteMessage.Notification("Maple Street Auto Care", "Body text"));
	}

	/** Hands the message to the push service and returns the notification it shows. */
	private static Notification notify(RemoteMessage message) {
		// A fresh service instance handles each message. The last notification shown is returned,
		// and get throws if none was posted.
		Robolectric.setupService(GCMIntentService.class).onMessageReceived(message);
		List<Notification> shown = shadowOf(notificationManager()).getAllNotifications();
		return shown.get(shown.size() - 1);
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The intent that started an activity of that class, among those the app started. */
	private Intent started(Class<? extends Activity> started) {
		// Started intents are consumed in order, and those skipped before the match are lost to
		// later calls.
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
				return intent;
			}
		}
		throw new AssertionError(started.getName() + " was not started");
	}

	/** Starts the app as a tap on the notification does. */
	private void tap(Notification notification) {
		// The pending intent must target HomeActivity. Building from its saved intent replaces
		// activity and controller, as a cold start from the tap would.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		activity = controller.get();
	}

	@Test
	public void aPushWithAMenuIdOpensThatScreenOnceTheUserIsLoaded() {
		startLoggedIn(DRIVER);
		String[] token = new String[1];
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
		// Waits until the Firebase token equals the device_token the server keeps for the driver,
		// so the app has registered it since login.
		waitFor(() -> token[0] != null && token[0].equals(standIn.userByEmail(DRIVER).state.get("device_token")));

		Notification notification = notify(message("message", "A customer asked a question", "menu_id", "1015"));
		assertEquals("A customer asked a question", notification.extras.getString(Notification.EXTRA_TEXT));
		tap(notification);
		assertEquals("1015", activity.getIntent().getStringExtra("menu_id"));
		// The menu option exists only once the user has loaded. The extra second of looper time
		// lets the delayed switch to the requested screen run.
		waitFor(() -> currentFragment() != null && activity.findSideMenuOption(1015) != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> currentFragment() instanceof RequestsFragment);
	}

	@Test
	public void aPushWithAVideoOpensThePlayer() {
		// No login happens first. The message has no "message" key, so the fixed body is shown,
		// and the video id must reach YouTubeVideoPlayerActivity.
		Notification notification = notify(message("video_id", "oilcheck001"));
		assertEquals("Body text", notification.extras.getString(Notification.EXTRA_TEXT));
		prefs().edit().putBoolean("first_launch", false).commit();
		tap(notification);
		Intent video = started(YouTubeVideoPlayerActivity.class);
		assertEquals("oilcheck001", video.getStringExtra("youtube_video_id"));
	}

	/** Taps a push linking to that address and runs the PdfActivity it opens. */
	private Activity openPushedDocument(String url, boolean storageAllowed) {
		prefs().edit().putBoolean("first_launch", false).commit();
		tap(notify(message("message", "Our winter special", "url", url)));
		Intent pdf = started(PdfActivity.class);
		assertEquals(url, pdf.getStringExtra("url"));
		// Permission is granted before PdfActivity is built, so its setup already sees it. When
		// false, nothing is granted here.
		if (storageAllowed) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return Robolectric.buildActivity(PdfActivity.class, pdf).setup().get();
	}

	/** Runs the download the activity started, as the system runs its service. */
	private static void runDownload(Activity pdf) {
		Intent download = shadowOf(pdf).getNextStartedService();
		assertEquals(DownloadServicePDF.class.getName(), download.getComponent().getClassName());
		// Runs the service as the system would, with flags 0 and start id 1.
		Robolectric.buildService(DownloadServicePDF.class, download).create().startCommand(0, 1);
	}

	private static String downloadNotice() {
		// The title of the notification the download posts under id 0x0DF. This throws if no such
		// notification exists.
		return shadowOf(notificationManager()).getNotification(0x0DF).extras.getString(Notification.EXTRA_TITLE);
	}

	@Test
	public void aPushedDocumentIsDownloadedAndHandedToThePdfViewer() throws Exception {
		Activity pdf = openPushedDocument(standIn.url() + "/webservice/push_documents/winter-check.pdf", true);
		runDownload(pdf);
		waitFor(() -> shadowOf(pdf).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(pdf).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(pdf.isFinishing());
		assertEquals("Document downloaded", downloadNotice());
		File saved = new File(Environment.getExternalStorageDirectory(), "NAPAAutoCare/winter-check.pdf");
		byte[] document = ((String) ((Map<?, ?>) standIn.map("shop_tools").get("documents")).get("winter-check.pdf")).getBytes(StandardCharsets.UTF_8);
		// The saved file under external storage must hold exactly the server's stored document in
		// UTF-8.
		assertArrayEquals(document, Files.readAllBytes(saved.toPath()));
		// The viewer gets a FileProvider content URI rather than the file path, and the activity
		// finishes after handing off.
		assertEquals(Uri.parse("content://com.belnelor.napa.fileprovider/documents/winter-check.pdf"), viewer.getData());
	}

	@Test
	public void aDocumentThatCannotBeDownloadedOrStoredIsNotShown() {
		Activity pdf = openPushedDocument(standIn.url() + "/webservice/push_documents/missing.pdf", true);
		runDownload(pdf);
		// A missing document makes the activity finish with a failure toast and a failure notice.
		waitFor(() -> pdf.isFinishing());
		assertEquals("The document could not be downloaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("Document download failed", downloadNotice());

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity refused = Robolectric.buildActivity(PdfActivity.class, pdf.getIntent()).setup().get();
		// A fresh activity receives a denied result (-1 is PERMISSION_DENIED) for the storage
		// request and must finish with the permission toast.
		refused.onRequestPermissionsResult(0x0DF, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[] { -1 });
		assertTrue(refused.isFinishing());
		assertEquals("Storage permission is needed to open the document.", ShadowToast.getTextOfLatestToast());
	}

	// Launcher badge

	@Test
	public void theLauncherBadgeShowsTheSideMenusBadgeTotal() {
		// A resolver for BADGE_COUNT_UPDATE lets the app find a receiver for its badge broadcasts.
		// The badge should read 3 after login and 1 after opening option 7.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
		startLoggedIn(DRIVER);
		waitFor(() -> badge() == 3);
		openMenuOption(7);
		waitFor(() -> badge() == 1);
	}

	/** The count of the latest badge broadcast, or -1. */
	private static int badge() {
		// Every broadcast is scanned and the last badge update wins. -1 means none was sent, or it
		// lacked "badge_count".
		int count = -1;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) {
				count = sent.getIntExtra("badge_count", -1);
			}
		}
		return count;
	}
}
