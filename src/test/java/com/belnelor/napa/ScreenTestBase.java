package com.belnelor.napa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelor.bl.AppCacheManager;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.SideMenuOption;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.WebServiceStandIn;

/**
 * Starts the web-service stand-in for each test, points the app at it, and starts HomeActivity
 * as its launcher would. The app keeps singletons and statics across screens; they are reset here
 * so that each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	protected WebServiceStandIn standIn;
	protected ActivityController<HomeActivity> controller;
	protected HomeActivity activity;

	@Before
	public void startStandIn() throws Exception {
		standIn = WebServiceStandIn.start(0);
		for (Class<?> c : new Class<?>[] { UserManager.class, AppCacheManager.class, DatabaseProcessor.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// FileProvider keeps the folders of the first app it saw; each test has new ones.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
		Constants.oauth_token = null;
		Constants.oauth_token_secret = null;
		Constants.WEB_SERVICE_BASE_URL = standIn.url();
		HomeActivity.reLoadUserInfo = true;
	}

	@After
	public void stopStandIn() {
		// Replies still on their way would reach the next test's app: let them arrive here.
		waitFor(() -> standIn.quietFor(200));
		standIn.stop();
	}

	/** Starts the app past the first-launch privacy policy, logged out. */
	protected HomeActivity startApp() {
		prefs().edit().putBoolean("first_launch", false).commit();
		return launch();
	}

	/** Starts the app with the session of the stand-in's user of that email, as after a login. */
	protected HomeActivity startLoggedIn(String email) {
		WebServiceStandIn.User user = standIn.userByEmail(email);
		user.token = "token-" + email;
		user.secret = "secret-" + email;
		prefs().edit().putBoolean("first_launch", false).putString("oauth_token", user.token)
				.putString("oauth_token_secret", user.secret).commit();
		launch();
		waitFor(() -> UserManager.getInstance(activity).getUser() != null);
		return activity;
	}

	protected HomeActivity launch() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE);
		return activity;
	}

	/** Turns the device while a call held by refuseLater is on its way, then lets it be refused. */
	protected void rotateBeforeTheRefusal(CountDownLatch reply) {
		controller.recreate();
		activity = controller.get();
		reply.countDown();
		waitFor(() -> standIn.quietFor(300) && activity.findViewById(R.id.main_scroll_view).getVisibility() == View.VISIBLE);
	}

	/** Holds the calls to that path until the latch is opened, then refuses them. */
	protected CountDownLatch refuseLater(String path) {
		CountDownLatch reply = new CountDownLatch(1);
		standIn.route(path, c -> {
			try {
				reply.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			throw new WebServiceStandIn.Failure(6, "The service is down.");
		});
		return reply;
	}

	protected android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(HomeActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

	/** Taps the side menu's entry for that option, as a user opens it. */
	protected void openMenuOption(int id) {
		View entry = null;
		for (View v : views(activity.findViewById(R.id.main_scroll_view))) {
			if (v.getTag() instanceof SideMenuOption && ((SideMenuOption) v.getTag()).id.equals(String.valueOf(id))
					&& !(v instanceof android.widget.CheckBox)) {
				entry = v;
			}
		}
		assertTrue("menu option " + id, entry != null);
		entry.performClick();
		idle();
	}

	protected void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The message of the alert shown last. */
	protected static String latestAlert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected Fragment currentFragment() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Runs the main looper until the condition holds, letting the stand-in's replies arrive. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's contacts provider in a test; a subclass gives the rows of query. */
	public abstract static class PhoneContactsProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The view and all views below it. */
	protected static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}

	/** The texts of the shown TextViews below the view, in layout order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (View v : views(root)) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}
}
