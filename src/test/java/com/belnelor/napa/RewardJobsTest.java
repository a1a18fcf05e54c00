package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belnelor.fragments.LegalFragment;
import com.belnelor.fragments.MyPointsFragment;
import com.belnelor.fragments.PunchCardV2Fragment;
import com.belnelor.fragments.RedeemPointsDetailFragment;
import com.belnelor.fragments.RedeemPointsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.WebServiceStandIn.User;

public class RewardJobsTest extends ScreenTestBase {

	private User driver() {
		return standIn.userByEmail("driver@example.com");
	}

	private List<String> screen() {
		return texts(currentFragment().getView());
	}

	/** Waits for a list view of the current screen to show rows. */
	private ListView listOf(int id) {
		waitFor(() -> currentFragment().getView() != null && currentFragment().getView().findViewById(id) != null
				&& ((ListView) currentFragment().getView().findViewById(id)).getChildCount() > 0);
		return (ListView) currentFragment().getView().findViewById(id);
	}

	/** Types into and taps the views of the dialog shown last. */
	private Dialog fillDialog(int[] fields, String[] values, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(values[i]);
		}
		dialog.findViewById(button).performClick();
		idle();
		return dialog;
	}

	private void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myPointsTransfersPointsToAnotherUser() {
		startLoggedIn("driver@example.com");
		User friend = standIn.addUser("friend@example.com", "secret34", "Fran", "Friend", null);
		openMenuOption(65);
		assertTrue(currentFragment() instanceof MyPointsFragment);
		waitFor(() -> screen().contains("120"));

		click(R.id.btn_share_points);
		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "friend@example.com", "30" }, R.id.btn_share);
		waitForToast("You sent 30 points to friend@example.com.");
		assertEquals(90, driver().points);
		assertEquals(30, friend.points);
		listOf(R.id.lv_points);
		waitFor(() -> screen().contains("90"));
		assertTrue(screen().containsAll(List.of("Points sent to friend@example.com", "-30")));

		click(R.id.btn_redeem_points);
		assertTrue(currentFragment() instanceof RedeemPointsFragment);
	}

	@Test
	public void transferRefusesMorePointsThanHeldAndAnUnknownEmail() {
		startLoggedIn("driver@example.com");
		openMenuOption(65);
		waitFor(() -> screen().contains("120"));

		click(R.id.btn_share_points);
		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "friend@example.com", "121" }, R.id.btn_share);
		assertEquals("Points not valid!", ShadowToast.getTextOfLatestToast());

		fillDialog(new int[] { R.id.et_email, R.id.et_points }, new String[] { "nobody@example.com", "20" }, R.id.btn_share);
		waitForToast("No account uses this email.");
		assertEquals(120, driver().points);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redeemPointsBuysAPunchAndOpensThePunchCards() {
		startLoggedIn("driver@example.com");
		openMenuOption(62);
		ListView cards = listOf(R.id.lv_points);
		assertTrue(screen().containsAll(List.of("Current Points: 120", "Oil Change", "Car Wash", "25 points for a punch")));
		assertFalse(screen().contains("Tire Check"));

		cards.getChildAt(1).performClick();
		idle();
		assertTrue(currentFragment() instanceof RedeemPointsDetailFragment);
		click(R.id.btn_redeem_now);
		confirmAlert();
		waitFor(() -> currentFragment() instanceof PunchCardV2Fragment);
		assertEquals(95, driver().points);
		Map<String, Object> progress = (Map<String, Object>) ((Map<String, Object>) driver().state.get("punch_cards")).get("12");
		assertEquals(1, progress.get("current_punches"));
	}

	@Test
	public void redeemPointsRefusesAPunchTheBalanceCannotCover() {
		startLoggedIn("driver@example.com");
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
		waitFor(() -> shadowOf(web).getLastLoadData() != null);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Rewards Terms"));
	}
}
