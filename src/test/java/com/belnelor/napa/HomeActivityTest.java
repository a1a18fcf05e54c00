package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.belnelor.fragments.HomeFragment;
import com.belnelor.fragments.PrivacePolicyFragment;

import org.junit.Test;

public class HomeActivityTest extends ScreenTestBase {

	@Test
	public void firstLaunchShowsPrivacyPolicyOverHomeWithHeaderAndGrid() {
		launch();

		assertTrue(currentFragment() instanceof PrivacePolicyFragment);
		// Home lies under it on the back stack.
		assertTrue(activity.mHomeFragment instanceof HomeFragment);
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.GONE, activity.findViewById(R.id.headerBottom).getVisibility());
		assertTrue(texts(activity.findViewById(R.id.headerTop)).contains("Welcome"));
		// Back leaves the policy for home: the logged-out default tiles of the stand-in's menu.
		activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		idle();
		assertTrue(currentFragment() instanceof HomeFragment);
		assertEquals(9, ((android.view.ViewGroup) activity.findViewById(R.id.drag_drop_gridview)).getChildCount());
	}
}
