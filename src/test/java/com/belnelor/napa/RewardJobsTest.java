/*
 * Robolectric tests that drive the rewards screens (points transfer, buying punches with points,
 * punch cards, gift card entries, rebates and premium offers) through their views while the app
 * talks to the service that `standIn` holds. Each check reads both the screen and the driver's
 * points or `state` map on that service. The app loads and submits asynchronously, so almost every
 * step is tap, then `waitFor` a screen, toast or alert, then assert. Tests depend on the driver's
 * seeded data: 120 points, three punch cards, two rebate offers and two premium offers. The
 * private helpers take care of the waiting, dialogs and rows.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnelor.fragments.AvailableRebates;
import com.belnelor.fragments.GiftCardsFragment;
import com.belnelor.fragments.GiftCardsRedeemFragment;
import com.belnelor.fragments.LegalFragment;
import com.belnelor.fragments.MyPointsFragment;
import com.belnelor.fragments.PremiumOfferRedemptionHistory;
import com.belnelor.fragments.PremiumOffersGetFragment;
import com.belnelor.fragments.PremiumOffersRedeemFragment;
import com.belnelor.fragments.PunchCardV2Fragment;
import com.belnelor.fragments.RedeemPointsDetailFragment;
import com.belnelor.fragments.RebatesDetailFragment;
import com.belnelor.fragments.RebatesFAQFragment;
import com.belnelor.fragments.RebatesFragment;
import com.belnelor.fragments.RebatesRedeemFragment;
import com.belnelor.fragments.RebatesRegistration;
import com.belnelor.fragments.RedeemPointsFragment;
import com.belnelor.fragments.ShareOfferContactFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebServiceStandIn.User;

public class RewardJobsTest extends ScreenTestBase {

	/**
	 * Looks the user up again on every call instead of keeping one, so asserts made after the
	 * app's requests read whatever the service holds by then.
	 */
	private User driver() {
		return standIn.userByEmail("driver@example.com");
	}

	/**
	 * Resolves the current fragment on each call, so after navigation it reads the screen now
	 * showing rather than the one left behind.
	 */
	private List<String> screen() {
		return texts(currentFragment().getView());
	}

	/** Waits for a list view of the current screen to get rows. */
	private ListView listOf(int id) {
		// Each check fetches the current fragment again, because the fragment can be replaced
		// while data loads. The list counts only once its adapter has at least one row, so this
		// would time out on an empty list.
		waitFor(() -> currentFragment().getView() != null && currentFragment().getView().findViewById(id) != null
				&& ((ListView) currentFragment().getView().findViewById(id)).getCount() > 0);
		// Runs the work still pending after the wait, so the list handed back has drawn what its
		// adapter holds.
		idle();
		return (ListView) currentFragment().getView().findViewById(id);
	}

	/** The rows of a list of the current screen, as its adapter draws them (scrolled into view). */
	private List<View> rowsOf(int id) {
		ListView list = listOf(id);
		List<View> rows = new ArrayList<>();
		// Builds each row through the adapter with no view to recycle, so rows beyond what the
		// list has laid out are included. These fresh views still carry the listeners that
		// `getView` sets on them.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** Types into and taps the views of the dialog shown last. */
	private void fillDialog(int[] fields, String[] values, int button) {
		// Acts only on the dialog shown last. Fields and values pair by index, so `values` needs
		// at least as many entries as `fields`.
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		}
		// Taps the button only after every field is set, because the dialog's handler reads them
		// on the click.
		dialog.findViewById(button).performClick();
		idle();
	}

	private void clickText(String text) {
		// Taps the first `TextView` whose whole text matches exactly. The `AssertionError` carries
		// the text that was not found.
		for (View v : views(currentFragment().getView())) {
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(text);
	}

	/** The next activity the app starts, past its permission requests; null for none yet. */
	private Intent peekStarted() {
		// Robolectric records runtime permission requests as started activities with this action.
		// They are popped off here so that the intent returned is the app's own; null means
		// nothing else has started yet.
		while (shadowOf(activity).peekNextStartedActivity() != null
				&& "android.content.pm.action.REQUEST_PERMISSIONS".equals(shadowOf(activity).peekNextStartedActivity().getAction())) {
			shadowOf(activity).getNextStartedActivity();
		}
		return shadowOf(activity).peekNextStartedActivity();
	}

	private void confirmAlert() {
		// Needs an alert dialog to be showing already, because its positive button is taken
		// straight from the latest one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void waitForToast(String text) {
		// Polls the latest toast rather than reading it once, for results that arrive only after a
		// service reply.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> punches(String cardId) {
		// The driver's `punch_cards` state is keyed by card id. In these tests Oil Change is "11",
		// Car Wash "12" and Tire Check "13". A missing id gives null here.
		return (Map<String, Object>) ((Map<String, Object>) driver().state.get("punch_cards")).get(cardId);
	}

	/** The punch card row of that name, opened as a user opens it. */
	private View openPunchRow(String name) {
		// Waits for all three of the driver's cards to be in the scroll view, because the rows are
		// filled from a service reply and a row looked up earlier could be missing.
		waitFor(() -> currentFragment() instanceof PunchCardV2Fragment && currentFragment().getView() != null
				&& ((ViewGroup) currentFragment().getView().findViewById(R.id.main_scroll_view)).getChildCount() == 3);
		ViewGroup rows = (ViewGroup) currentFragment().getView().findViewById(R.id.main_scroll_view);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.category_title);
			if (title.getText().toString().equals(name)) {
				// Tapping the title is what opens the row and its buttons, the same way a user
				// does, before the caller taps inside it.
				title.performClick();
				idle();
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError(name);
	}

	/** Starts logged in and waits for the header's points total. */
	private void startWithPoints() {
		startLoggedIn("driver@example.com");
		// 120 is the driver's seeded balance. Waiting for the header to show it makes sure the
		// points have loaded before any screen compares a price against them.
		waitFor(() -> "120".equals(((TextView) activity.findViewById(R.id.tv_total_points)).getText().toString()));
	}

	/** Taps the Redeem button of the gift option row with that description, and Yes. */
	private void redeemGiftOption(String description) {
		for (View row : rowsOf(R.id.lv_redeem_options)) {
			// Matches the row by its full description text, for example "100 points for 3
			// entries", and then answers the confirmation with its positive button.
			if (((TextView) row.findViewById(R.id.tv_description)).getText().toString().equals(description)) {
				row.findViewById(R.id.btn_redeem).performClick();
				confirmAlert();
				return;
			}
		}
		throw new AssertionError(description);
	}

	/** Gives the driver a rebates account, as rebates/register leaves it. */
	private Map<String, Object> registerForRebates() {
		// Copies into a `HashMap` because a `Map.of` map cannot change, while the account map is
		// put into the driver's state and read again later to watch for address updates.
		Map<String, Object> account = new HashMap<>(Map.of("first_name", "Pat", "last_name", "Driver", "address1", "1 Elm Street",
				"city", "Atlanta", "state", "GA", "zip", "30303", "email", "driver@example.com", "phone", "4045550199"));
		driver().state.put("rebates_account", account);
		return account;
	}

	/** Opens the offer at that row of the available rebates. */
	private void openRebateOffer(int row) {
		waitFor(() -> currentFragment() instanceof AvailableRebates);
		// Position and id are both the row index. `getChildAt(row)` returns only rows the list has
		// laid out, so the index has to be on screen.
		ListView offers = listOf(R.id.listView);
		offers.performItemClick(offers.getChildAt(row), row, row);
		idle();
		assertTrue(currentFragment() instanceof RebatesDetailFragment);
	}

	/** The phone's contacts: two with an email and a number, one with a number only. */
	public static class Contacts extends PhoneContactsProvider {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds the cursor on the caller's projection and fills four values a row, so the
			// projection has to be contact id, name, MIME type and data, in that order. The
			// selection and the URI are ignored, so every query returns all five rows. The third
			// contact has a number but no email.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { 1L, "Zoe Quinn", Email.CONTENT_ITEM_TYPE, "zoe@example.com" });
			rows.addRow(new Object[] { 1L, "Zoe Quinn", Phone.CONTENT_ITEM_TYPE, "4045550111" });
			rows.addRow(new Object[] { 2L, "Al Brown", Phone.CONTENT_ITEM_TYPE, "4045550122" });
			rows.addRow(new Object[] { 2L, "Al Brown", Email.CONTENT_ITEM_TYPE, "al@example.com" });
			rows.addRow(new Object[] { 3L, "Bo Nomail", Phone.CONTENT_ITEM_TYPE, "4045550133" });
			return rows;
		}
	}

	/** Opens premium offers and the first or second offer's redeem screen. */
	private void openPremiumOffer(int id) {
		openMenuOption(98);
		// Waits until the second offer's layout is showing, so that either `lyt_more_1` or
		// `lyt_more_2` can be tapped.
		waitFor(() -> currentFragment() instanceof PremiumOffersGetFragment && activity.findViewById(R.id.lyt_2).isShown());
		click(id);
		assertTrue(currentFragment() instanceof PremiumOffersRedeemFragment);
	}

	@Test
	public void myPointsTransfersPointsToAnotherUser() {
		startLoggedIn("driver@example.com");
		// The friend is added after login. Their balance is asserted straight on the returned
		// `User`, which is the record the transfer credits.
		User friend = standIn.addUser("friend@example.com", "secret34", "Fran", "Friend", null);
		openMenuOption(65);
		assertTrue(currentFragment() instanceof MyPointsFragment);
		waitFor(() -> screen().contains("120"));

		click(R.id.btn_share_points);
		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "friend@example.com", "30" }, R.id.btn_share);
		// 30 sent from 120 leaves 90, and the friend gets the 30.
		waitForToast("You sent 30 points to friend@example.com.");
		assertEquals(90, driver().points);
		assertEquals(30, friend.points);
		// Waits for the history rows before reading the "-30" entry and the new total of 90.
		listOf(R.id.lv_points);
		waitFor(() -> screen().contains("90"));
		assertTrue(screen().containsAll(List.of("Points sent to friend@example.com", "-30")));

		click(R.id.btn_redeem_points);
		assertTrue(currentFragment() instanceof RedeemPointsFragment);
	}

	@Test
	public void transferRefusesMorePointsThanHeldAndAnUnknownEmail() {
		startWithPoints();
		click(R.id.lyt_total_points);
		assertTrue(currentFragment() instanceof MyPointsFragment);
		waitFor(() -> screen().contains("120"));

		click(R.id.btn_share_points);
		// 121 is one point over the 120 held, and the refusal toast is read at once with no wait,
		// so the screen turns it down before any request is made.
		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "friend@example.com", "121" }, R.id.btn_share);
		assertEquals("Points not valid!", ShadowToast.getTextOfLatestToast());

		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "nobody@example.com", "20" }, R.id.btn_share);
		// An unknown email can only be turned down by the service, so this waits for its toast.
		// The balance stays at 120.
		waitForToast("No account uses this email.");
		assertEquals(120, driver().points);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redeemPointsBuysAPunchAndOpensThePunchCards() {
		startLoggedIn("driver@example.com");
		openMenuOption(62);
		ListView cards = listOf(R.id.lv_points);
		// Car Wash and Oil Change are listed at 25 points a punch. Tire Check does not appear on
		// this list.
		assertTrue(screen().containsAll(List.of("Current Points: 120", "Oil Change", "Car Wash", "25 points for a punch")));
		assertFalse(screen().contains("Tire Check"));

		// This view is captured before leaving for the detail screen, to show that the points
		// label on this screen is updated after the purchase.
		TextView current = (TextView) currentFragment().getView().findViewById(R.id.tv_current_points);
		// Child 1 is Car Wash, card "12".
		cards.getChildAt(1).performClick();
		idle();
		assertTrue(currentFragment() instanceof RedeemPointsDetailFragment);
		click(R.id.btn_redeem_now);
		confirmAlert();
		waitFor(() -> currentFragment() instanceof PunchCardV2Fragment);
		// 120 − 25 = 95, and card "12" goes from no punches to one.
		assertEquals(95, driver().points);
		assertEquals("Current Points: 95", current.getText().toString());
		Map<String, Object> progress = (Map<String, Object>) ((Map<String, Object>) driver().state.get("punch_cards")).get("12");
		assertEquals(1, progress.get("current_punches"));
	}

	@Test
	public void redeemPointsRefusesAPunchTheBalanceCannotCover() {
		startLoggedIn("driver@example.com");
		// The balance is lowered on the service after login and before the list opens. The app
		// asks again for the redeem and gets a refusal, and the points stay at 30.
		driver().points = 30;
		openMenuOption(62);
		listOf(R.id.lv_points).getChildAt(0).performClick();
		idle();
		click(R.id.btn_redeem_now);
		confirmAlert();
		waitForToast("You do not have enough points for this punch.");
		assertEquals(30, driver().points);
	}

	@Test
	public void legalShowsTheRewardsTerms() {
		startLoggedIn("driver@example.com");
		openMenuOption(62);
		click(R.id.tv_legal);
		assertTrue(currentFragment() instanceof LegalFragment);
		WebView web = (WebView) currentFragment().getView().findViewById(R.id.webView);
		// The terms arrive from the service and are loaded with `loadDataWithBaseURL`, so the test
		// waits for the first such load.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Rewards Terms"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void punchCardsTakeTheShopsPunchesAndRedeemAFullCard() {
		startLoggedIn("driver@example.com");
		openMenuOption(63);
		openPunchRow("Car Wash").findViewById(R.id.btn_get_punch).performClick();
		// Shop code 4821 with 4 punches. The row below shows three slots, so 4 punches make one
		// full card that can be redeemed plus 1 punch on the next card (4 = 3 + 1).
		fillDialog(new int[] { R.id.et_shop, R.id.et_punch }, new String[] { "4821", "4" }, R.id.btn_submit);
		// The dialog closes once the request has been answered, which is the signal that the state
		// can be read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((List<?>) punches("12").get("redeemable_cards")).size());
		assertEquals(1, punches("12").get("current_punches"));

		View row = ((ViewGroup) currentFragment().getView().findViewById(R.id.main_scroll_view)).getChildAt(1);
		assertEquals(List.of("Car Wash", "Get punch", "Disclaimer: One punch per wash.", "\u2713 1", "2", "3", "Redeem", "Not ready"), texts(row));
		GridView redeem = (GridView) row.findViewById(R.id.gv_redeem);
		// Grid item 0 is the full card. Redeeming it asks for the shop code again, and once the
		// service accepts, `redeemable_cards` is empty and `redeemed.isRedeemed` is true.
		redeem.performItemClick(redeem.getChildAt(0), 0, 0);
		fillDialog(new int[] { R.id.et_shop }, new String[] { "4821" }, R.id.btn_redeem);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && latestAlert().equals("Your card has been successfully redeemed."));
		assertTrue(((List<?>) punches("12").get("redeemable_cards")).isEmpty());
		assertEquals(Boolean.TRUE, ((Map<String, Object>) punches("12").get("redeemed")).get("isRedeemed"));
	}

	@Test
	public void punchCardsRefuseAWrongCodeAFullCardAndAnUnfinishedOne() {
		startLoggedIn("driver@example.com");
		openMenuOption(63);
		View oilChange = openPunchRow("Oil Change");
		oilChange.findViewById(R.id.btn_get_punch).performClick();
		// Code 5932 is rejected for this card, and the card keeps 0 punches.
		fillDialog(new int[] { R.id.et_shop, R.id.et_punch }, new String[] { "5932", "1" }, R.id.btn_submit);
		waitForToast("The verification code is not valid.");
		assertEquals(0, punches("11").get("current_punches"));

		GridView redeem = (GridView) oilChange.findViewById(R.id.gv_redeem);
		// Oil Change has no full card, so tapping its first redeem slot only shows the refusal
		// alert.
		redeem.performItemClick(redeem.getChildAt(0), 0, 0);
		assertEquals("Sorry! You can not redeem this punch card.", latestAlert());

		openPunchRow("Tire Check").findViewById(R.id.btn_get_punch).performClick();
		// With shop code 4821, 4 punches on Tire Check mark card "13" as `cardRedeemable`, after
		// which asking for another punch shows the "already full" alert.
		fillDialog(new int[] { R.id.et_shop, R.id.et_punch }, new String[] { "4821", "4" }, R.id.btn_submit);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Boolean.TRUE, punches("13").get("cardRedeemable"));
		openPunchRow("Tire Check").findViewById(R.id.btn_get_punch).performClick();
		waitFor(() -> latestAlert().equals("This card is already full and ready to be redeemed."));
	}

	@Test
	public void giftCardsSpendPointsOnEntries() {
		startWithPoints();
		openMenuOption(64);
		assertTrue(currentFragment() instanceof GiftCardsFragment);
		// Past giveaways come from their own list. Its first row shows a past giveaway period, and
		// the winners button lists the winners in an alert.
		List<View> past = rowsOf(R.id.lv_past_cards);
		assertTrue(screen().containsAll(List.of("$100 Gift Card", "Giveaway Period: 01-01-2025 - 12-31-2030")));
		assertEquals("Giveaway Period: 07-01-2024 - 12-31-2024", ((TextView) past.get(0).findViewById(R.id.tv_giveaway_period)).getText().toString());
		past.get(0).findViewById(R.id.btn_view_winners).performClick();
		assertEquals("Ann Winner", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));

		click(R.id.btn_get_entries);
		assertTrue(currentFragment() instanceof GiftCardsRedeemFragment);
		assertTrue(screen().contains("You currently have 120 points"));
		// 120 − 100 leaves 20 points, and the gift screen then shows the 3 entries it received.
		redeemGiftOption("100 points for 3 entries");
		waitForToast("You received 3 gift card entries!");
		assertEquals(20, driver().points);
		waitFor(() -> currentFragment() instanceof GiftCardsFragment && screen().contains("3"));
		assertEquals("100", ((TextView) activity.findViewById(R.id.tv_redeem_points_count)).getText().toString());
	}

	@Test
	public void giftCardsRefuseEntriesThePointsCannotCover() {
		startWithPoints();
		openMenuOption(64);
		click(R.id.btn_get_entries);
		// 250 is over the 120 held, and this toast is read at once with no wait.
		redeemGiftOption("250 points for 10 entries");
		assertEquals("You do not have enough points for this redemption.", ShadowToast.getTextOfLatestToast());

		// The screen was loaded with 120, and only the service is lowered to 40 here. The refusal
		// of the 50-point option arrives later, so the test waits for a second toast before
		// reading it, and the balance stays at 40.
		driver().points = 40;
		redeemGiftOption("50 points for 1 entry");
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("You do not have enough points for this redemption.", ShadowToast.getTextOfLatestToast());
		assertEquals(40, driver().points);
		assertTrue(currentFragment() instanceof GiftCardsRedeemFragment);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rebatesRegisterThenSubmitAReceiptForAnOffer() throws Exception {
		startLoggedIn("driver@example.com");
		openMenuOption(68);
		// Both offers have to be listed before one is opened. Row 0 is the brake pads offer,
		// reference R-501.
		waitFor(() -> currentFragment() instanceof AvailableRebates && screen().containsAll(List.of("Brake Pads Rebate", "Battery Rebate")));
		openRebateOffer(0);
		assertTrue(screen().containsAll(List.of("Get $20 back on a set of brake pads", "R-501", "$20")));

		// With no rebates account yet, Redeem leads to the registration form, already filled with
		// the driver's name.
		click(R.id.btnRedeem);
		waitFor(() -> currentFragment() instanceof RebatesRegistration);
		// The state button shows its default only after the list of states has loaded. Picking
		// position 2 stores the state as "GA", as the account assert checks.
		waitFor(() -> ((TextView) activity.findViewById(R.id.btn_state)).getText().toString().equals("Alabama"));
		assertEquals("Pat", ((TextView) activity.findViewById(R.id.etFirstName)).getText().toString());
		click(R.id.btn_state);
		ListView states = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_states);
		states.performItemClick(null, 2, 2);
		type(R.id.et_address1, "1 Elm Street");
		type(R.id.et_city, "Atlanta");
		type(R.id.et_zipcode, "30303");
		type(R.id.etPassword, "rebate12");
		type(R.id.etConfirmPassword, "rebate12");
		// Registering puts `rebates_account` on the driver and goes on to the request screen,
		// which shows that account.
		click(R.id.btnSubmit);
		waitFor(() -> currentFragment() instanceof RebatesRedeemFragment && screen().contains("Pat Driver"));
		Map<String, Object> account = (Map<String, Object>) driver().state.get("rebates_account");
		assertEquals("GA", account.get("state"));
		assertTrue(screen().containsAll(List.of("Brake Pads Rebate", "1 Elm Street", "Atlanta, GA 30303")));

		attachReceipt();
		click(R.id.btn_submit);
		waitFor(() -> !driver().list("rebate_submissions").isEmpty());
		Map<String, Object> sent = driver().list("rebate_submissions").get(0);
		// The stored submission has the offer id without its "R-" prefix, and exactly one receipt.
		assertEquals("501", sent.get("offerId"));
		assertEquals(1, ((List<?>) sent.get("receipts")).size());
		waitFor(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		confirmAlert();
		// After the success alert is closed, My Rebates lists the new submission as PENDING.
		waitFor(() -> currentFragment() instanceof RebatesFragment && screen().contains("Rebates Reference #R-501"));
		assertTrue(screen().contains("PENDING"));
	}

	@Test
	public void myRebatesListSubmissionsAndOpenLoginFaqAndContact() {
		startLoggedIn("driver@example.com");
		registerForRebates();
		// The list is given one approved submission. Its ISO time is shown as month/day/two-digit
		// year, and its status is upper-cased.
		driver().list("rebate_submissions").add(new HashMap<>(Map.of("offerNumber", "R-502",
				"submissionDate", "2025-03-01T10:00:00", "status", "approved", "statusDetail", "Paid by check")));
		openMenuOption(68);
		waitFor(() -> currentFragment() instanceof RebatesFragment && screen().contains("Rebates Reference #R-502"));
		assertTrue(screen().containsAll(List.of("Submitted: 03/01/25", "APPROVED", "Paid by check")));

		// The click is repeated inside the wait until something starts. A tap made before the
		// screen is ready starts nothing, and a single tap could then be lost.
		waitFor(() -> {
			click(R.id.btnLogin);
			return peekStarted() != null;
		});
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(PdfActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(standIn.url() + "/rebates/login", login.getStringExtra("url"));
		// Starting `PdfActivity` with the same intent shows that it loads the URL passed in `url`.
		WebView page = (WebView) Robolectric.buildActivity(PdfActivity.class, login).setup().get().findViewById(R.id.pdf_web_view);
		assertEquals(login.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
		click(R.id.btnContact);
		// Contact dials the support number with a `tel:` URI.
		assertEquals("tel:8005550123", peekStarted().getDataString());

		click(R.id.btnFrequentlyAskQuestions);
		assertTrue(currentFragment() instanceof RebatesFAQFragment);
		assertTrue(screen().contains("When is my rebate paid?"));
		// Each FAQ answer stays hidden until its question is tapped.
		assertFalse(screen().contains("Within six weeks of approval."));
		clickText("When is my rebate paid?");
		assertTrue(screen().contains("Within six weeks of approval."));
	}

	@Test
	public void aFormOnlyRebateEmailsTheFormsAddress() {
		startLoggedIn("driver@example.com");
		openMenuOption(68);
		openRebateOffer(1);
		// The second offer has no Redeem button. Online redeem asks for confirmation and then
		// starts a chooser, and the email intent inside it, as `message/rfc822`, ends with the
		// form's download URL.
		assertEquals(View.GONE, activity.findViewById(R.id.btnRedeem).getVisibility());
		click(R.id.btnRedeemOnline);
		confirmAlert();
		Intent email = peekStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(standIn.url() + "/files/rebate-form-502.pdf"));
	}

	@Test
	public void rebateRequestNeedsAReceiptAndAnAccountUpdateAnAddress() {
		startLoggedIn("driver@example.com");
		Map<String, Object> account = registerForRebates();
		openMenuOption(68);
		openRebateOffer(0);
		click(R.id.btnRedeem);
		waitFor(() -> currentFragment() instanceof RebatesRedeemFragment && screen().contains("Pat Driver"));
		click(R.id.btn_submit);
		// Submitting with no receipt shows the toast and also opens the picture chooser, which is
		// dismissed here.
		assertEquals("An image of your receipt is required for all rebate submissions", ShadowToast.getTextOfLatestToast());
		assertEquals("Choose Picture...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		click(R.id.btn_edit_info);
		assertTrue(currentFragment() instanceof RebatesRegistration);
		assertEquals("1 Elm Street", ((TextView) activity.findViewById(R.id.et_address1)).getText().toString());
		// A single space is treated as an empty address, so the form refuses it.
		type(R.id.et_address1, " ");
		click(R.id.btnSubmit);
		assertEquals("Address is required for registration", latestAlert());
		type(R.id.et_address1, "9 Oak Road");
		// The password has to be typed again on every save of this form.
		type(R.id.etPassword, "rebate12");
		type(R.id.etConfirmPassword, "rebate12");
		click(R.id.btnSubmit);
		// Polls the same map that `registerForRebates` stored, to see the service's update of
		// `address1`.
		waitFor(() -> "9 Oak Road".equals(account.get("address1")));
		waitFor(() -> currentFragment() instanceof RebatesRedeemFragment && screen().contains("9 Oak Road"));
	}

	/** Writes a receipt picture and picks it from the gallery on the rebate request screen. */
	private void attachReceipt() throws Exception {
		// Writes a real 40×60 PNG, so the file the picker returns exists and can be decoded.
		File receipt = new File(activity.getCacheDir(), "receipt.png");
		try (FileOutputStream out = new FileOutputStream(receipt)) {
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(R.id.btnImage);
		// Item 1 of the chooser starts `MultiImagePickerActivity`. Its result is delivered by hand
		// with `urls` holding the file path.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		idle();
		Intent picker = peekStarted();
		assertEquals(MultiImagePickerActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("urls", new ArrayList<>(List.of(receipt.getPath()))));
		idle();
	}

	@Test
	public void aRebateRequestTappedTwiceIsSentOnce() throws Exception {
		startLoggedIn("driver@example.com");
		registerForRebates();
		openMenuOption(68);
		openRebateOffer(0);
		click(R.id.btnRedeem);
		waitFor(() -> currentFragment() instanceof RebatesRedeemFragment && screen().contains("Pat Driver"));
		attachReceipt();
		// Two taps with nothing run between them, so the second lands while the first submission
		// is still pending.
		activity.findViewById(R.id.btn_submit).performClick();
		activity.findViewById(R.id.btn_submit).performClick();
		// The count is read only after a submission exists and `standIn.quietFor(500)` also holds,
		// rather than at the first arrival.
		waitFor(() -> !driver().list("rebate_submissions").isEmpty() && standIn.quietFor(500));
		assertEquals(1, driver().list("rebate_submissions").size());
		assertEquals(1, ((List<?>) driver().list("rebate_submissions").get(0).get("receipts")).size());
	}

	@Test
	public void premiumOffersAreRedeemedWithTheStaffsName() {
		startLoggedIn("driver@example.com");
		openPremiumOffer(R.id.lyt_more_1);
		assertTrue(screen().contains("Free wiper blades with any oil change."));
		type(R.id.etStaffName, "Sam");
		click(R.id.btnRedeem);
		waitForToast("Redeemed Successfully!");
		// The staff name typed here is stored with the redemption as `staff_name`.
		assertEquals("Sam", driver().list("premium_redemptions").get(0).get("staff_name"));

		// The offers reload behind the redeem screen, under their progress dialog.
		waitFor(() -> currentFragment() instanceof PremiumOffersGetFragment && !ShadowDialog.getLatestDialog().isShowing());
		click(R.id.btn_see__history);
		assertTrue(currentFragment() instanceof PremiumOfferRedemptionHistory);
		listOf(R.id.lv_redemption_history);
		assertTrue(screen().containsAll(List.of("Free Wiper Blades", "Maple Street Auto Care", "Redeemed with: Sam")));
	}

	@Test
	public void premiumOffersRefuseNoStaffNoHistoryAndARedeemPastTheLimit() {
		startLoggedIn("driver@example.com");
		openMenuOption(98);
		waitFor(() -> activity.findViewById(R.id.lyt_1).isShown());
		click(R.id.btn_see__history);
		// With no redemptions yet, the history button only shows a toast.
		assertEquals("Redemption History Not Found!", ShadowToast.getTextOfLatestToast());

		click(R.id.lyt_more_1);
		click(R.id.btnRedeem);
		// An empty staff name is refused before any request is made.
		assertEquals("Please Enter Staff Name!", ShadowToast.getTextOfLatestToast());
		// A redemption of offer "71" is added on the service before the retry. The service then
		// refuses the retry and adds nothing, so there is still 1 redemption.
		driver().list("premium_redemptions").add(new HashMap<>(Map.of("offer_id", "71")));
		type(R.id.etStaffName, "Sam");
		click(R.id.btnRedeem);
		waitForToast("You have already redeemed this offer.");
		assertEquals(1, driver().list("premium_redemptions").size());
		waitFor(() -> currentFragment() instanceof PremiumOffersGetFragment);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void premiumOffersAreSharedWithContactsBySms() {
		// The contacts provider is installed before the app starts, so the share screen reads
		// these rows.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		startLoggedIn("driver@example.com");
		openPremiumOffer(R.id.lyt_more_2);
		click(R.id.btnShare);
		assertTrue(currentFragment() instanceof ShareOfferContactFragment);
		List<String> rows = new ArrayList<>();
		for (View row : rowsOf(R.id.listViewContacts)) {
			for (int id : new int[] { R.id.tvContactName, R.id.tvContactEmail, R.id.tvContactNumber }) {
				rows.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		// Contacts are sorted by name. The contact with no email is left out, leaving two.
		assertEquals(List.of("Al Brown", "al@example.com", "4045550122", "Zoe Quinn", "zoe@example.com", "4045550111"), rows);
		ListView contacts = listOf(R.id.listViewContacts);
		// The adapter's section indexer builds its sections from first letters, which gives A and
		// Z here.
		assertEquals(List.of("A", "Z"), List.of(((SectionIndexer) contacts.getAdapter()).getSections()));
		click(R.id.btnYes);
		assertEquals("No Contact Selected", ShadowToast.getTextOfLatestToast());

		// A tap toggles a contact's selection. Both are selected, and their numbers are joined
		// with "; " in the SMS intent.
		contacts.performItemClick(null, 0, 0);
		contacts.performItemClick(null, 1, 1);
		click(R.id.btnYes);
		waitFor(() -> peekStarted() != null);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("4045550122; 4045550111", sms.getStringExtra("address"));
		assertEquals("10% off any brake service at Maple Street Auto Care!", sms.getStringExtra("sms_body"));
		assertEquals(List.of("al@example.com", "zoe@example.com"), List.of(driver().list("offer_shares").get(0).get("email"),
				driver().list("offer_shares").get(1).get("email")));
		// Each email shared with is stored as one `offer_shares` entry. The share count of offer
		// "1001" becomes 2.
		assertEquals(2, ((Map<String, Object>) standIn.map("rewards").get("share_counts")).get("1001"));
	}
}
