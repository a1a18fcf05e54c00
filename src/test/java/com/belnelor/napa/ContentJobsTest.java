/*
 * Robolectric screen tests for the content screens: about us, specials, shop ratings and reviews,
 * feedback and contact forms, social links, warranty and roadside pages, tips and policy pages,
 * the user guide and the share options. Like the other screen tests they drive the app through
 * ScreenTestBase helpers and then check the views, the intents the activity started and what
 * standIn recorded, such as posts in its content inbox, stored reviews and the user's points.
 * driverAt moves the test user to another shop before login, and refuseLater with
 * rotateBeforeTheRefusal checks that screens whose request fails after a rotation leave the app on
 * HomeFragment. PhoneBook gives the share-by-SMS screen a fixed set of contact rows.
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnelor.bo.ContactUsBo;
import com.belnelor.bo.ReviewItem;
import com.belnelor.fragments.AboutUsFragment;
import com.belnelor.fragments.AppInstructionsFragment;
import com.belnelor.fragments.ContactListFragment;
import com.belnelor.fragments.ContactUsSubmitEmailfragment;
import com.belnelor.fragments.FragmentFollowNapa;
import com.belnelor.fragments.FragmentRateShop;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.HomePagerItem;
import com.belnelor.fragments.LoginFragment;
import com.belnelor.fragments.MakeAppointmentFragment;
import com.belnelor.fragments.PrivacePolicyFragment;
import com.belnelor.fragments.ReviewsListingFragment;
import com.belnelor.fragments.SpecialsFragment;
import com.belnelor.fragments.UserGuideFragment;
import com.belnelor.fragments.UserGuideSwipeFragment;
import com.belnelor.fragments.WebViewFragment;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.WebServiceStandIn;

public class ContentJobsTest extends ScreenTestBase {

	private static final String DRIVER = "driver@example.com";

	private WebServiceStandIn.User driver() {
		return standIn.userByEmail(DRIVER);
	}

	/** The driver's shop is another one of the stand-in's shops. */
	private void driverAt(String store) {
		// Tests call it before startLoggedIn, so the app reads the new shop at login.
		driver().profile.put("user_center", standIn.store(store));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> lastPost() {
		// Form posts collect in the inbox of standIn's content map; the newest is last, and null
		// means nothing was posted.
		List<Map<String, Object>> inbox = (List<Map<String, Object>>) standIn.map("content").get("inbox");
		return inbox.isEmpty() ? null : inbox.get(inbox.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// Searches only the top fragment's view, not the activity; the cast is unchecked, so a
		// wrong T fails where the result is used.
		return (T) currentFragment().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Walks views(root) and returns the first TextView whose text equals the given text exactly,
	 * failing the test if none does.
	 */
	private View withText(View root, String text) {
		for (View v : views(root)) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	private Intent nextIntent() {
		// Takes the next started intent off the queue, so each call sees a later one; it is null
		// if none was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void aboutUsShowsThePageWithTheShopsPictureAndVideo() {
		startLoggedIn(DRIVER);
		openMenuOption(1);
		// The title changes once the page has loaded, so it is the sign waited on.
		waitFor(() -> "About Us".equals(text(R.id.title_bar)));
		WebView page = view(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Your neighbourhood car-care shop"));
		ViewPager pager = view(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// Opening the screen adds points, credited after it shows.
		waitFor(() -> driver().points == 130);

		// Turns to the second page, where the video image is.
		click(R.id.btnRight);
		View video = null;
		// The last ImageView with a click listener is taken as the video.
		for (View v : views(pager)) {
			video = v instanceof ImageView && v.hasOnClickListeners() ? v : video;
		}
		video.performClick();
		Intent player = nextIntent();
		assertEquals(YouTubeVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("shop-tour-01", player.getStringExtra("youtube_video_id"));
		// Building the player activity from that intent checks that it embeds the same video id.
		YouTubeVideoPlayerActivity playing = Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, player).setup().get();
		assertTrue(shadowOf((WebView) playing.findViewById(R.id.youtube_web_view)).getLastLoadedUrl().contains("/embed/shop-tour-01"));
	}

	@Test
	public void aboutUsWithoutShopPicturesShowsTheSpecials() {
		// Logged out, so the pager is filled with HomePagerItem pages, as the checks below show.
		startApp();
		openMenuOption(1);
		waitFor(() -> "About Us".equals(text(R.id.title_bar)));
		AboutUsFragment about = (AboutUsFragment) currentFragment();
		waitFor(() -> about.getChildFragmentManager().getFragments().size() > 0);
		assertTrue(about.getChildFragmentManager().getFragments().get(0) instanceof HomePagerItem);
		assertEquals(2, ((ViewPager) view(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void aboutUsOfflineLeavesTheArrowsWithNoPageToTurn() {
		startApp();
		// With no active network the pager gets no adapter, and tapping the arrow must not fail.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openMenuOption(1);
		assertTrue(currentFragment() instanceof AboutUsFragment);
		view(R.id.btnRight).performClick();
		assertNull(((ViewPager) view(R.id.viewpager)).getAdapter());
	}

	@Test
	public void specialsScheduleOpensTheAppointmentScreen() {
		startLoggedIn(DRIVER);
		openMenuOption(7);
		ViewPager pager = view(R.id.viewpager);
		// The pager needs both an adapter and a laid-out page before its button can be found.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		pager.findViewById(R.id.btn_special_make_appoint).performClick();
		idle();
		assertTrue(currentFragment() instanceof MakeAppointmentFragment);
	}

	@Test
	public void specialsAtAShopNotBookingInTheAppOffersACall() {
		// At shop 1003 the app does not book, so scheduling offers a call instead.
		driverAt("1003");
		startLoggedIn(DRIVER);
		openMenuOption(7);
		SpecialsFragment specials = (SpecialsFragment) currentFragment();
		waitFor(() -> ((ViewPager) view(R.id.viewpager)).getAdapter() != null);
		specials.getView().findViewById(R.id.btn_special_make_appoint).performClick();
		assertTrue(latestAlert().startsWith("Please call to schedule an appointment, Interstate Truck Service at "));
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The call goes to the shop's number as plain digits.
		assertEquals("tel:4045550103", nextIntent().getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rateMyShopStoresTheReviewAndListsIt() {
		startLoggedIn(DRIVER);
		// Option 47 first asks a question: the negative answer leads to the rating form, the
		// positive one to the reviews list, as the next test uses.
		openMenuOption(47);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(currentFragment() instanceof FragmentRateShop);
		assertEquals("Maple Street Auto Care", text(R.id.storeName));

		// The checks run in order: the comment is required first, then the rating.
		click(R.id.btnPublish);
		assertEquals("Enter Comment!", ((EditText) view(R.id.et_comment)).getError().toString());
		((EditText) view(R.id.et_comment)).setText("Brakes fixed the same day.");
		click(R.id.btnPublish);
		assertEquals("Please Rate!", ShadowToast.getTextOfLatestToast());
		((RatingBar) view(R.id.ratingBar)).setRating(4);
		click(R.id.btnPublish);

		// After publishing the app moves to the shop's reviews list, which is waited on with its
		// adapter.
		waitFor(() -> currentFragment() instanceof ReviewsListingFragment && ((ListView) view(R.id.lvReviews)).getAdapter() != null);
		ListView list = view(R.id.lvReviews);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Brakes fixed the same day.", ((ReviewItem) list.getAdapter().getItem(0)).review);
		// The bar shows the shop's rating after the new review, not the 4 just given.
		assertEquals(4.5f, ((RatingBar) view(R.id.ratingBar)).getRating(), 0.01f);
		// The review is stored under store 1001 with the rating as a decimal string and the
		// author's full name.
		Map<String, Object> stored = ((List<Map<String, Object>>) ((Map<String, Map<String, Object>>) standIn.map("content")
				.get("reviews")).get("1001").get("reviews")).get(0);
		assertEquals("4.0", stored.get("rating"));
		assertEquals("Pat Driver", stored.get("author"));
		waitFor(() -> driver().points == 145);
	}

	@Test
	public void reviewsOfAShopWithoutAnyLeaveTheScreen() {
		// Shop 1004 has no reviews in standIn, so choosing the list gives an alert and the screen
		// is not opened.
		driverAt("1004");
		startLoggedIn(DRIVER);
		openMenuOption(47);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "There are no ratings currently for this shop".equals(latestAlert()));
		assertFalse(currentFragment() instanceof ReviewsListingFragment);
	}

	@Test
	public void shopFeedbackIsSentToTheShop() {
		startLoggedIn(DRIVER);
		openMenuOption(32);
		// An empty comment is refused at once by toast.
		click(R.id.btn_storeFeedback_submit);
		assertEquals("Fill the fields!! ", ShadowToast.getTextOfLatestToast());
		type(R.id.et_storefeedback_comments, "Please open earlier on Saturdays.");
		click(R.id.btn_storeFeedback_submit);
		waitFor(() -> "Thank you for your valuable comments!".equals(ShadowToast.getTextOfLatestToast()));
		// The post carries the user's shop number and email.
		assertEquals("1001", lastPost().get("store_number"));
		assertEquals("Please open earlier on Saturdays.", lastPost().get("message"));
		assertEquals(DRIVER, lastPost().get("from"));
	}

	@Test
	public void corporateFeedbackIsSentLoggedOut() {
		startApp();
		openMenuOption(33);
		type(R.id.et_corporat_flname, "Jo");
		type(R.id.et_corporat_lname, "Guest");
		type(R.id.et_corporate_email, "jo@example.com");
		// Names and email alone are refused; comments are required too.
		click(R.id.btn_storeFeedback_submit);
		assertEquals("Fill the fields!! ", ShadowToast.getTextOfLatestToast());
		type(R.id.et_corporat_comments, "The app is easy to use.");
		click(R.id.btn_storeFeedback_submit);
		waitFor(() -> "Your Feed-Back Submitted  ".equals(ShadowToast.getTextOfLatestToast()));
		// Sent logged out, the post is marked as corporate feedback and uses the typed email.
		assertEquals("corporate_feedback", lastPost().get("form"));
		assertEquals("jo@example.com", lastPost().get("from"));
		assertEquals("The app is easy to use.", lastPost().get("message"));
	}
	@Test
	public void contactUsCallsTextsAndWritesToTheShopsStaff() {
		startLoggedIn(DRIVER);
		openMenuOption(2);
		// The contacts arrive from the service, so a known name is waited on.
		waitFor(() -> texts(currentFragment().getView()).contains("Dana Wrench"));
		ExpandableListView groups = view(R.id.expand);
		// Group 1 is the Parts group.
		assertEquals("Parts", ((ContactUsBo) groups.getExpandableListAdapter().getGroup(1)).contact_type);
		// getChildView builds the row of the first Parts contact directly; its Email button is
		// invisible.
		View lee = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
		assertEquals(View.INVISIBLE, lee.findViewById(R.id.btn_adapter_contactUs_Email).getVisibility());
		// The contact's row is the parent of the TextView showing the name.
		View dana = (View) withText(currentFragment().getView(), "Dana Wrench").getParent();

		// Until the telephony manager reports a line number, calling is refused by toast.
		dana.findViewById(R.id.btn_adapter_contactUs_call).performClick();
		assertEquals("Your device does not support this function.", ShadowToast.getTextOfLatestToast());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number("4045550199");
		dana.findViewById(R.id.btn_adapter_contactUs_call).performClick();
		// The confirmation shows the number formatted; the intent carries the raw digits.
		assertEquals("Are you sure you would like to call the following number?\n(404) 555-0111", latestAlert());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:4045550111", nextIntent().getDataString());
		dana.findViewById(R.id.btn_adapter_contactUs_text).performClick();
		assertEquals("smsto:4045550111", nextIntent().getDataString());

		dana.findViewById(R.id.btn_adapter_contactUs_Email).performClick();
		idle();
		assertTrue(currentFragment() instanceof ContactUsSubmitEmailfragment);
		// The email form names the contact by first name.
		assertEquals("Send a message to Dana", text(R.id.tv_contactus_eamil));
		click(R.id.btn_contactform_submit);
		assertEquals("Enter Comments", ((EditText) view(R.id.editText_contactus)).getError().toString());
		type(R.id.editText_contactus, "Is my car ready?");
		click(R.id.btn_contactform_submit);
		waitFor(() -> "Your Message Submitted".equals(ShadowToast.getTextOfLatestToast()));
		// The post is addressed to the contact, with the group's type as the subject.
		assertEquals("dana@maple-auto.example", lastPost().get("to_email"));
		assertEquals("Service", lastPost().get("subject"));
		assertEquals("Is my car ready?", lastPost().get("comment"));
	}

	@Test
	public void followUsOpensTheChosenNetworkInTheWebView() {
		startLoggedIn(DRIVER);
		openMenuOption(59);
		// Both the store's and the corporate texts load; links with no address are GONE.
		waitFor(() -> texts(currentFragment().getView()).contains("Maple Street news and this week's openings."));
		assertTrue(texts(currentFragment().getView()).contains("Follow us for car-care tips and offers."));
		assertEquals(View.GONE, view(R.id.iv_corporate_linkedin).getVisibility());
		assertEquals(View.GONE, view(R.id.iv_store_twitter).getVisibility());
		click(R.id.iv_store_facebook);
		assertTrue(currentFragment() instanceof WebViewFragment);
		assertEquals("FOLLOW US ON FACEBOOK", text(R.id.title));
		// The store's Facebook link opens its page under standIn.url() in the WebView, and points
		// are added.
		assertEquals(standIn.url() + "/pages/facebook-1001", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
		waitFor(() -> driver().points == 125);
	}

	@Test
	public void followUsLoggedOutShowsOnlyTheCorporateLinks() {
		startApp();
		openMenuOption(59);
		waitFor(() -> texts(currentFragment().getView()).contains("Follow us for car-care tips and offers."));
		// No user, so the store's social row is hidden; the WebView screen opened below hides its
		// header.
		assertEquals(View.GONE, view(R.id.lytStoreSocial).getVisibility());
		click(R.id.iv_corporate_youtube);
		assertEquals(View.GONE, view(R.id.header).getVisibility());
		assertEquals(standIn.url() + "/pages/youtube", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void followUsWithoutTheCorporateLinksStaysWhenAnIconIsTapped() {
		// The corporate route fails, so an error toast shows and tapping an icon stays on
		// FragmentFollowNapa.
		standIn.route("social/get_corporate", c -> {
			throw new WebServiceStandIn.Failure(1, "Unknown error. Please try later.");
		});
		startApp();
		openMenuOption(59);
		waitFor(() -> "Unknown error. Please try later.".equals(ShadowToast.getTextOfLatestToast()));
		click(R.id.iv_corporate_facebook);
		assertTrue(currentFragment() instanceof FragmentFollowNapa);
	}

	@Test
	public void warrantyOfTheNearestShopCallsIt() {
		// Logged out, the warranty screen uses the shop nearest this fix, whose number the Call
		// button dials.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location marietta = new Location(LocationManager.GPS_PROVIDER);
		marietta.setLatitude(33.95);
		marietta.setLongitude(-84.55);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, marietta);
		startApp();
		openMenuOption(8);
		waitFor(() -> text(R.id.tv_warranty_text).startsWith("24 months / 24,000 miles"));
		click(R.id.btnCall);
		assertEquals("tel:7705550104", nextIntent().getDataString());
	}

	@Test
	public void roadsideAssistanceCallsTheShopsTowingCompany() {
		startLoggedIn(DRIVER);
		openMenuOption(19);
		// The towing company arrives with the page, so its name is waited on.
		waitFor(() -> "Peachtree Towing".equals(text(R.id.tv_towing_company)));
		assertEquals("Stuck on the road? We send a tow truck to you, day and night.", text(R.id.tv_towing_text).trim());
		click(R.id.btnCall);
		assertEquals("tel:4045550150", nextIntent().getDataString());
		waitFor(() -> driver().points == 125);
	}

	@Test
	public void tipsAndTermsShowTheirPages() {
		startApp();
		// Each row: menu option, expected title, text the loaded HTML contains.
		String[][] pages = { { "20", "Accident Tips", "Check that everyone is safe" }, { "41", "Motorist Help", "Flat tire" },
				{ "35", "Terms of Service", "guide only" } };
		for (String[] page : pages) {
			openMenuOption(Integer.parseInt(page[0]));
			// The screens show a title of their own until the page arrives.
			waitFor(() -> shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL() != null);
			assertEquals(page[1], text(R.id.title_bar));
			assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(page[2]));
		}
		// Option 21 loads a URL rather than HTML data.
		openMenuOption(21);
		waitFor(() -> "Auto Service Tips".equals(text(R.id.title_bar)));
		assertEquals(standIn.url() + "/pages/auto_service_tips", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void pagesTurnedBeforeTheirRefusalArrivesLeaveTheAppOnItsHomeScreen() {
		startLoggedIn(DRIVER);
		// Each row pairs a menu option with the endpoint its screen calls; each request is refused
		// only after a rotation.
		String[][] pages = { { "21", "app/auto_service_tips" }, { "19", "app/roadside_assistance" }, { "58", "user_guide/get" },
				{ "41", "app/motorist_help" }, { "35", "app/disclaimer" }, { "42", "app/repair_estimator" },
				{ "2", "centers/get_contacts" } };
		for (String[] page : pages) {
			CountDownLatch reply = refuseLater(page[1]);
			openMenuOption(Integer.parseInt(page[0]));
			rotateBeforeTheRefusal(reply);
			assertTrue(currentFragment() instanceof HomeFragment);
		}
	}

	@Test
	public void webPagesOpenTheirAddresses() {
		startLoggedIn(DRIVER);
		// Rows: menu option, WebViewFragment title, path under standIn.url(); two paths carry the
		// user's store number 1001.
		Object[][] pages = { { 23, "Telematics", "/pages/telematics" }, { 24, "FAQs", "/pages/faqs" },
				{ 25, "Virtual Advisor Form", "/pages/virtual_advisor_form" }, { 9, "website", "/pages/website?store=1001" },
				{ 1002, "Shop Page 1", "/pages/1002" } };
		for (Object[] page : pages) {
			openMenuOption((Integer) page[0]);
			// The title is waited on as well as the type, since successive pages all use
			// WebViewFragment.
			waitFor(() -> currentFragment() instanceof WebViewFragment && page[1].equals(text(R.id.title)));
			assertEquals(standIn.url() + page[2], shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
		}
		// The last page's WebView screen hides its header.
		assertEquals(View.GONE, view(R.id.header).getVisibility());
		waitFor(() -> driver().points == 125);
	}

	@Test
	public void customerSurveyHidesThePointsWhileShown() {
		startLoggedIn(DRIVER);
		openMenuOption(10);
		waitFor(() -> currentFragment() instanceof WebViewFragment);
		assertEquals(standIn.url() + "/pages/csi?store=1001", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
		// The activity's points bar is hidden only while the survey shows; going home restores it.
		assertEquals(View.GONE, activity.findViewById(R.id.lyt_total_points).getVisibility());
		click(R.id.home);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_total_points).getVisibility());
	}

	@Test
	public void firstLaunchPolicyLeadsToTheInstructionsOnce() {
		// On a first launch the privacy policy shows, and the first_launch flag is already
		// cleared.
		launch();
		assertTrue(currentFragment() instanceof PrivacePolicyFragment);
		assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy Policy</h2>"));
		assertFalse(prefs().getBoolean("first_launch", true));
		// OK leads to the instructions, where the appointment button is visible; cancel goes to
		// login.
		view(R.id.ok).performClick();
		idle();
		assertTrue(currentFragment() instanceof AppInstructionsFragment);
		ViewPager pager = view(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.btn_special_make_appoint).getVisibility());
		click(R.id.btn_instractions_cancel);
		assertTrue(currentFragment() instanceof LoginFragment);
	}

	@Test
	public void privacyPolicyAndInstructionsFromTheMenu() {
		startApp();
		openMenuOption(34);
		// From the menu the policy has no OK button and the instructions hide the appointment
		// button; cancel returns home.
		assertEquals(View.GONE, view(R.id.ok).getVisibility());
		assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy Policy</h2>"));
		openMenuOption(29);
		ViewPager pager = view(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(View.GONE, pager.findViewById(R.id.btn_special_make_appoint).getVisibility());
		click(R.id.btn_instractions_cancel);
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void userGuidePageGoesToItsMenuOption() {
		startApp();
		openMenuOption(58);
		waitFor(() -> texts(currentFragment().getView()).contains("Coming soon"));
		((View) withText(currentFragment().getView(), "Coming soon").getParent()).findViewById(R.id.image).performClick();
		idle();
		click(R.id.btn_gotopage);
		assertEquals("Not Available!", ShadowToast.getTextOfLatestToast());
		click(R.id.btn_user_guide);
		assertTrue(currentFragment() instanceof UserGuideFragment);

		((View) withText(currentFragment().getView(), "Specials").getParent()).findViewById(R.id.image).performClick();
		idle();
		assertTrue(currentFragment() instanceof UserGuideSwipeFragment);
		assertEquals(2, ((ViewPager) view(R.id.viewpager)).getAdapter().getCount());
		click(R.id.btn_gotopage);
		assertTrue(currentFragment() instanceof SpecialsFragment);
	}

	@Test
	public void rateThisAppOpensTheStorePage() {
		startApp();
		openMenuOption(30);
		// The button starts a market intent for this app.
		click(R.id.btn_rate_app);
		assertEquals("market://details?id=com.belnelor.napa", nextIntent().getDataString());
	}

	/** The phone's contacts as the contacts provider gives them: one number or email a row. */
	public static class PhoneBook extends PhoneContactsProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// data1 holds the number or email and data2 its type, as in the contacts provider's
			// data rows.
			MatrixCursor rows = new MatrixCursor(new String[] { "contact_id", "display_name", "data1", "data2" });
			rows.addRow(new Object[] { 1, "Robin Lane", "4045550123", "2" });
			rows.addRow(new Object[] { 2, "Alex Moore", "4045550124", "2" });
			// Contact 2 has two rows with two numbers; the list counts contacts, not rows.
			rows.addRow(new Object[] { 2, "Alex Moore", "4045550125", "1" });
			// Contact 3 has only an email, so it is left out of the SMS list.
			rows.addRow(new Object[] { 3, "Casey Reed", "casey@example.com", "1" });
			return rows;
		}
	}

	/**
	 * Option 31 shows a list dialog of share choices; item picks one, used here as 0 for SMS, 2
	 * for Facebook, 3 for the Twitter sign-in and 4 for other apps.
	 */
	private void openShareChoice(int item) {
		openMenuOption(31);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void shareBySmsTextsTheChosenContactsAndAwardsPoints() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registering PhoneBook under the contacts authority makes the app's contact queries read
		// its rows.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
		startLoggedIn(DRIVER);
		openShareChoice(0);
		assertTrue(currentFragment() instanceof ContactListFragment);
		ListView list = view(R.id.listViewContacts);
		waitFor(() -> list.getAdapter() != null);
		// Only contacts with a number: not Casey, who has only an e-mail.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, ((SectionIndexer) list.getAdapter()).getSections().length);
		click(R.id.btnYes);
		assertEquals("No Contact Selected", ShadowToast.getTextOfLatestToast());
		// One contact is ticked before Yes, and the SMS intent then carries its number.
		shadowOf(list).performItemClick(1);
		click(R.id.btnYes);
		Intent sms = nextIntent();
		assertEquals("4045550123", sms.getStringExtra("address"));
		// Returning RESULT_OK from the SMS app is what adds the points.
		shadowOf(activity).receiveResult(sms, Activity.RESULT_OK, null);
		waitFor(() -> driver().points == 135);
	}

	@Test
	public void shareBySmsWithoutPhoneContactsTextsTheTypedInvite() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneContactsProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				return new MatrixCursor(new String[] { "contact_id", "display_name", "data1", "data2" });
			}
		});
		// As on a fresh install, no contact list has been loaded yet.
		Field selection = ContactListFragment.class.getDeclaredField("selectedContactList");
		selection.setAccessible(true);
		// The field is static, so it is set with no instance.
		selection.set(null, null);
		startLoggedIn(DRIVER);
		openShareChoice(0);
		// The latest dialog is waited on closing before the screen is used.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Add more opens an invite dialog; the typed number becomes the SMS address.
		click(R.id.btnAddMore);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.invite_email)).setText("4045550199");
		ShadowDialog.getLatestDialog().findViewById(R.id.send_new_invites_request).performClick();
		click(R.id.btnYes);
		// startsWith, since the address can hold more than the typed number.
		assertTrue(nextIntent().getStringExtra("address").startsWith("4045550199"));
	}

	@Test
	public void shareByTwitterPostsAfterSigningIn() {
		startLoggedIn(DRIVER);
		openShareChoice(3);
		assertEquals("Sign in to Twitter?", latestAlert());
		// Signing in connects at once and shows a send dialog whose button posts.
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("twitter connected", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
		assertEquals("Message posted on twitter", ShadowToast.getTextOfLatestToast());
		waitFor(() -> driver().points == 135);
	}

	@Test
	public void shareOnFacebookOrOtherAppsSendsTheStoreLink() {
		// A device starts the manifest's Facebook provider with the app and grants the internet,
		// Robolectric does neither; the SDK's background fetches are dropped, so none leaves.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		FacebookSdk.setExecutor(task -> { });
		Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belnelor.napa.FacebookInitProvider");
		startLoggedIn(DRIVER);
		openShareChoice(2);
		// The Facebook share goes through FacebookActivity, with the link in the method arguments.
		Intent facebook = nextIntent();
		assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
		assertEquals("https://play.google.com/store/apps/details?id=com.belnelor.napa",
				facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
		openShareChoice(4);
		Intent other = nextIntent();
		assertEquals(Intent.ACTION_SEND, other.getAction());
		// Other apps get a SEND intent whose text ends with the store link.
		assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.belnelor.napa"));
	}

	@Test
	public void appFeedbackWritesToSupportAndAwardsPoints() {
		startLoggedIn(DRIVER);
		openMenuOption(45);
		// A chooser wraps the email intent; its first recipient is the support address, and points
		// are then added.
		Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		waitFor(() -> driver().points == 130);
	}
}
