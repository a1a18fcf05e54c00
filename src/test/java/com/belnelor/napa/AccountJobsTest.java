/*
 * Drives the running activity through account and home-screen work and checks the outcome in
 * views, toasts, alerts, saved preferences and the service's user records. The areas covered are
 * email checks, the home grid's limits, menu and user reloads, grid gestures, registration, login,
 * forgotten passwords, logout, header actions and point awards. Each test clicks and types, then
 * waits for background replies before it asserts. controller.pause().resume() is the step that
 * makes the app reload its menu or user while a screen stays open.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.fragments.ForgotPasswordFragment;
import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.LoginFragment;
import com.belnelor.fragments.MyinfoFragment;
import com.belnelor.fragments.RebatesRegistration;
import com.belnelor.fragments.RegisterFragment;
import com.belnelor.fragments.SpecialsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.WebServiceStandIn;

public class AccountJobsTest extends ScreenTestBase {

	/**
	 * Scans every view under the main scroll view for the CheckBox whose SideMenuOption tag has
	 * this id in string form. Returns null until the menu is built, which is why the tests wait
	 * for a non-null result.
	 */
	private CheckBox menuCheckBox(int id) {
		for (View v : views(activity.findViewById(R.id.main_scroll_view))) {
			if (v instanceof CheckBox && ((SideMenuOption) v.getTag()).id.equals(String.valueOf(id))) {
				return (CheckBox) v;
			}
		}
		return null;
	}

	/**
	 * Counts the grid's direct children, which is one per home tile.
	 */
	private int homeTiles() {
		return ((ViewGroup) activity.findViewById(R.id.drag_drop_gridview)).getChildCount();
	}

	/**
	 * Opening option 13 while logged out shows a dialog whose positive button leads to the login
	 * screen. idle lets that fragment change run before the check.
	 */
	private void openLogin() {
		openMenuOption(13);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(currentFragment() instanceof LoginFragment);
	}

	@Test
	public void registrationProfileAndRebateFormsTakeAnEmailWithAHyphen() {
		// Each address must pass all three forms' checks; the address is passed as the assertion
		// message so a failure names it. A space in the local part must fail.
		for (String email : new String[] { "pat-lee@example.com", "o'brien@example.com" }) {
			assertTrue(email, RegisterFragment.isValidEmail(email) && MyinfoFragment.isValidEmail(email)
					&& RebatesRegistration.isValidEmail(email));
		}
		assertFalse(RegisterFragment.isValidEmail("pat lee@example.com"));
	}

	@Test
	public void homeGridTakesCheckedMenuOptionsBetweenOneAndNine() {
		startApp();
		// Coming back to the app reloads the menu, whose check boxes then follow the home grid.
		controller.pause().resume();
		// A checked 27 after the reload shows the menu boxes were set from the grid, which is then
		// full at its limit of 9.
		waitFor(() -> menuCheckBox(27) != null && menuCheckBox(27).isChecked());
		assertEquals(9, homeTiles());

		// With nine tiles already shown, the click is undone and a toast explains why.
		menuCheckBox(2).performClick();
		assertFalse(menuCheckBox(2).isChecked());
		assertEquals("Maximum of 9 items can be added into home screen", ShadowToast.getTextOfLatestToast());

		// Unchecking 1 frees a slot, so 2 can then take it. Its tile text appears, option 1's
		// goes, and the count stays 9.
		menuCheckBox(1).performClick();
		menuCheckBox(2).performClick();
		idle();
		assertTrue(texts(activity.findViewById(R.id.drag_drop_gridview)).contains("Contact Us"));
		assertFalse(texts(activity.findViewById(R.id.drag_drop_gridview)).contains("About Us"));
		assertEquals(9, homeTiles());

		// Unchecks every box; the click on the last one is refused, so exactly one option remains.
		for (View v : views(activity.findViewById(R.id.main_scroll_view))) {
			if (v instanceof CheckBox && ((CheckBox) v).isChecked()) {
				v.performClick();
			}
		}
		assertEquals(1, AppCacheManager.getInstance(activity).getHomeScreenOptions().size());
		assertEquals("There should be at least one option available on home screen.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeTilesChosenByTheUserStayWhenTheMenuReloads() {
		startLoggedIn("driver@example.com");
		waitFor(() -> menuCheckBox(2) != null && menuCheckBox(2).isChecked());
		// Each click toggles a box. 2 and 3 come off the grid and 1 and 65 go on, which is what
		// the checks after the reload expect.
		for (int id : new int[] { 2, 3, 1, 65 }) {
			menuCheckBox(id).performClick();
		}
		idle();

		// Coming back to the app reloads the menu; the home grid keeps the user's choice.
		controller.pause().resume();
		// Waiting for box 65 to appear marks the end of the menu rebuild.
		waitFor(() -> menuCheckBox(65) != null);
		List<String> tiles = texts(activity.findViewById(R.id.drag_drop_gridview));
		assertTrue(tiles.contains("About Us") && tiles.contains("My Points"));
		assertFalse(tiles.contains("Contact Us") || tiles.contains("My Vehicles"));
	}

	@Test
	public void reloadingTheMenuLeavesAScreenWithTheSameListIdAlone() {
		startApp();
		openMenuOption(67);
		waitFor(() -> texts(currentFragment().getView()).contains("Tire pressure"));

		// Coming back to the app reloads the side menu into the drawer, not into the screen.
		controller.pause().resume();
		// Both a visible drawer and a rebuilt box are needed before the screen is checked. The
		// reload must not replace the open screen with another.
		waitFor(() -> activity.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE
				&& menuCheckBox(67) != null);
		assertTrue(texts(currentFragment().getView()).contains("Tire pressure"));
		assertFalse(texts(currentFragment().getView()).contains("My Shop"));
	}

	/** Sends the home grid a touch of that action at the middle of the tile. */
	private static void touch(ViewGroup grid, View tile, int action) {
		// Down time and event time are both now. The point is the tile's centre in grid
		// coordinates, since getLeft and getTop are relative to the grid, and the meta state is 0.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, tile.getLeft() + tile.getWidth() / 2f,
				tile.getTop() + tile.getHeight() / 2f, 0);
		// dispatchTouchEvent sends the event through the grid's own interception path rather than
		// straight to the tile.
		grid.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aTileLongPressedAndLetGoInPlaceStaysAndTheNextTapOpensATile() {
		startApp();
		ViewGroup grid = (ViewGroup) activity.findViewById(R.id.drag_drop_gridview);
		View first = grid.getChildAt(0);
		View second = grid.getChildAt(1);
		touch(grid, first, MotionEvent.ACTION_DOWN);
		// Idling one second passes the long-press timeout, so the long click fires and dims the
		// tile to half alpha.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0.5f, first.getAlpha(), 0f);
		// Letting go over the same tile gives a target equal to dragged, so nothing moves and full
		// alpha returns.
		touch(grid, first, MotionEvent.ACTION_UP);
		assertEquals(1f, first.getAlpha(), 0f);

		// dragged is back to -1, so this tap reaches the tile as a click and opens its screen
		// instead of the home fragment.
		touch(grid, second, MotionEvent.ACTION_DOWN);
		touch(grid, second, MotionEvent.ACTION_UP);
		idle();
		assertSame(first, grid.getChildAt(0));
		assertFalse(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void reloadingTheUserLeavesTheScreenTheUserIsOn() {
		startLoggedIn("driver@example.com");
		openMenuOption(67);
		waitFor(() -> texts(currentFragment().getView()).contains("Tire pressure"));

		// Coming back to the app, as after the phone is unlocked, reloads the user under the screen.
		standIn.userByEmail("driver@example.com").profile.put("first_name", "Patricia");
		controller.pause().resume();
		waitFor(() -> "Patricia".equals(UserManager.getInstance(activity).getUser().firstName));
		idle();
		assertTrue(texts(currentFragment().getView()).contains("Tire pressure"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void openingAnOptionWithABadgeMarksItSeen() {
		startLoggedIn("driver@example.com");
		// The badge beside option 7 starts at 2 for this user.
		assertEquals("2", ((TextView) ((View) menuCheckBox(7).getParent()).findViewById(R.id.tv_child_badge)).getText().toString());

		openMenuOption(7);
		// Opening the option must hide the badge and make the service record "7" in the user's
		// badges_seen set.
		waitFor(() -> menuCheckBox(7) != null && ((View) menuCheckBox(7).getParent()).findViewById(R.id.tv_child_badge).getVisibility() == View.GONE);
		assertTrue(((Set<String>) standIn.userByEmail("driver@example.com").state.get("badges_seen")).contains("7"));
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() {
		startApp();
		openMenuOption(44);
		assertTrue(currentFragment() instanceof RegisterFragment);

		type(R.id.etEmail, "sam.known@example.com");
		((EditText) activity.findViewById(R.id.etEmail)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		waitFor(() -> ((EditText) activity.findViewById(R.id.etFirstName)).getText().toString().equals("Sam"));
		assertEquals("Known", ((EditText) activity.findViewById(R.id.etLastName)).getText().toString());
		type(R.id.etPassword, "pass1234");
		type(R.id.etConfirmPassword, "pass1234");
		click(R.id.btnRegister);

		// A successful registration logs the user in and returns home. The saved token must match
		// the one the service issued, and with no shop chosen the header shows its prompt.
		waitFor(() -> UserManager.getInstance(activity).isLoggedIn() && currentFragment() instanceof HomeFragment);
		WebServiceStandIn.User user = standIn.userByEmail("sam.known@example.com");
		assertEquals("pass1234", user.password);
		assertEquals(user.token, prefs().getString("oauth_token", null));
		assertEquals("Select NAPA AutoCare Center", ((TextView) activity.findViewById(R.id.tv_center_name)).getText().toString());
	}

	@Test
	public void registerRefusesMissingFieldsAndATakenEmail() {
		startApp();
		openMenuOption(44);
		type(R.id.etEmail, "driver@example.com");
		// The first-name check is reported before any password check; the mismatch then follows
		// once the names are filled in.
		click(R.id.btnRegister);
		assertEquals("First Name is required for registration", latestAlert());

		type(R.id.etFirstName, "Pat");
		type(R.id.etLastName, "Again");
		type(R.id.etPassword, "pass1234");
		type(R.id.etConfirmPassword, "pass9999");
		click(R.id.btnRegister);
		assertEquals("Password missmatch", latestAlert());

		type(R.id.etConfirmPassword, "pass1234");
		click(R.id.btnRegister);
		// The taken-email answer comes back asynchronously, and the re-enabled button shows that
		// the reply has been handled. The existing account's password must stay unchanged.
		waitFor(() -> activity.findViewById(R.id.btnRegister).isEnabled());
		assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals("secret12", standIn.userByEmail("driver@example.com").password);
	}

	@Test
	public void loginSavesTheSessionAndShowsTheUsersShopAndPoints() {
		startApp();
		openLogin();
		type(R.id.et_email, "driver@example.com");
		type(R.id.et_password, "secret12");
		click(R.id.btn_login);

		// Both the points total and the recorded device_token come from requests made after login,
		// so the test waits for both.
		waitFor(() -> "120".equals(((TextView) activity.findViewById(R.id.tv_total_points)).getText().toString())
				&& standIn.userByEmail("driver@example.com").state.containsKey("device_token"));
		WebServiceStandIn.User user = standIn.userByEmail("driver@example.com");
		assertEquals(user.token, prefs().getString("oauth_token", null));
		assertEquals(user.secret, prefs().getString("oauth_token_secret", null));
		assertEquals("Maple Street Auto Care", ((TextView) activity.findViewById(R.id.tv_center_name)).getText().toString());
		// Option 99999, the log-out entry, appears in the side menu only after login.
		waitFor(() -> activity.findSideMenuOption(99999) != null);
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void loginRefusesAnEmptyEmailAndAWrongPassword() {
		startApp();
		openLogin();
		// An empty email is caught with a toast before any request is sent.
		click(R.id.btn_login);
		assertEquals("Enter Email Address", ShadowToast.getTextOfLatestToast());

		type(R.id.et_email, "driver@example.com");
		type(R.id.et_password, "wrong");
		click(R.id.btn_login);
		// The re-enabled button marks the refused reply; no token may be issued.
		waitFor(() -> activity.findViewById(R.id.btn_login).isEnabled());
		assertEquals("Invalid email or password.", latestAlert());
		assertFalse(UserManager.getInstance(activity).isLoggedIn());
		assertNull(standIn.userByEmail("driver@example.com").token);
	}

	@Test
	public void forgotPasswordAsksTheServiceForAReset() {
		startApp();
		openLogin();
		click(R.id.btn_login_forgot);
		assertTrue(currentFragment() instanceof ForgotPasswordFragment);

		type(R.id.et_forgot_email, "nobody@example.com");
		click(R.id.btn_forgot_submit);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && latestAlert().equals("No account uses this email."));

		type(R.id.et_forgot_email, "driver@example.com");
		click(R.id.btn_forgot_submit);
		waitFor(() -> latestAlert().equals("You Password Sent to driver@example.com"));
		assertEquals(Boolean.TRUE, standIn.userByEmail("driver@example.com").state.get("password_reset_requested"));
	}

	@Test
	public void forgotPasswordCancelledBeforeTheReplyStaysOnTheLogin() {
		// The reply to xauth/forgot is held until the latch counts down, so the cancel happens
		// before any answer arrives.
		CountDownLatch reply = refuseLater("xauth/forgot");
		startApp();
		openLogin();
		click(R.id.btn_login_forgot);
		type(R.id.et_forgot_email, "nobody@example.com");
		click(R.id.btn_forgot_submit);
		click(R.id.btn_forgot_cancel);
		assertTrue(currentFragment() instanceof LoginFragment);

		reply.countDown();
		// Once the held reply is released and the service reports quietFor(500), the late answer
		// must still leave the login screen in place.
		waitFor(() -> standIn.quietFor(500));
		assertTrue(currentFragment() instanceof LoginFragment);
	}

	@Test
	public void logoutFromAHomeTileEndsTheSession() {
		startLoggedIn("driver@example.com");
		waitFor(() -> activity.findSideMenuOption(99999) != null);
		// The log-out option, put on the home grid, keeps its feed_url.
		menuCheckBox(2).performClick();
		menuCheckBox(99999).performClick();
		idle();
		View tile = null;
		for (View v : views(activity.findViewById(R.id.drag_drop_gridview))) {
			if (v.getTag() instanceof SideMenuOption && ((SideMenuOption) v.getTag()).id.equals("99999")) {
				tile = v;
			}
		}
		assertNotNull(tile);
		tile.performClick();

		waitFor(() -> currentFragment() instanceof LoginFragment);
		assertNull(standIn.userByEmail("driver@example.com").token);
		assertFalse(UserManager.getInstance(activity).isLoggedIn());
		// The saved token is overwritten with an empty string rather than removed, so the default
		// null is not returned.
		assertEquals("", prefs().getString("oauth_token", null));
	}

	@Test
	public void headerOffersCallOrEmailAndShowsTheShopsAddress() {
		startLoggedIn("driver@example.com");
		// Telephony is switched on before the header tap, so that choosing Call can start a call
		// activity.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		click(R.id.im_call_center);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Call", choice.getListView().getAdapter().getItem(0));
		assertEquals("Email", choice.getListView().getAdapter().getItem(1));
		shadowOf(choice).clickOnItem(0);
		Intent call = shadowOf(activity).getNextStartedActivity();
		// Choosing Call starts an activity dialling the shop's number as a tel: URI.
		assertEquals("tel:4045550101", call.getDataString());

		click(R.id.lyt_centerinfo);
		assertTrue(latestAlert().contains("100 Maple Street Atlanta, Georgia 30303"));

		openMenuOption(7);
		// The home button returns from option 7's screen to the home fragment.
		click(R.id.home);
		assertTrue(currentFragment() instanceof HomeFragment);
	}

	@Test
	public void openingATaggedScreenAwardsItsPoints() {
		startLoggedIn("driver@example.com");
		waitFor(() -> "120".equals(((TextView) activity.findViewById(R.id.tv_total_points)).getText().toString()));
		openMenuOption(7);
		assertTrue(currentFragment() instanceof SpecialsFragment);

		// Opening option 7 makes the service add 5 points to the 120 checked above.
		waitFor(() -> standIn.userByEmail("driver@example.com").points == 125);
		// Idling the main looper three seconds lets delayed UI work run before the header total
		// and the award label are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("125", ((TextView) activity.findViewById(R.id.tv_total_points)).getText().toString());
		assertEquals("5 pts!", ((TextView) activity.findViewById(R.id.tv_points_awarded)).getText().toString());
	}
}
