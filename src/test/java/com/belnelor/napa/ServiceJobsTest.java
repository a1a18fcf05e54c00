package com.belnelor.napa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.fragments.DashboardLightsFragment;
import com.belnelor.fragments.RepairEstimatorFragment;
import com.belnelor.fragments.ServiceAssistanceDetailFragment;
import com.belnelor.fragments.ServiceAssistanceListFragment;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class ServiceJobsTest extends ScreenTestBase {

	/** Picasso's requests, which are kept here rather than sent to the hosts the code names. */
	private final List<Uri> pictureRequests = new CopyOnWriteArrayList<>();

	private void keepPicassoOffline() throws Exception {
		Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
			@Override
			public Response load(Uri uri, int networkPolicy) throws java.io.IOException {
				pictureRequests.add(uri);
				throw new java.io.IOException("offline");
			}

			@Override
			public void shutdown() {
			}
		}).build();
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, picasso);
	}

	private TextView row(String text) {
		for (android.view.View v : views(currentFragment().getView())) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void serviceAssistanceShowsFirstCategoryArticleAndPlaysItsVideo() throws Exception {
		keepPicassoOffline();
		startApp();
		openMenuOption(67);
		waitFor(() -> texts(currentFragment().getView()).contains("Tire pressure"));
		assertTrue(currentFragment() instanceof ServiceAssistanceListFragment);
		assertEquals("SERVICE ASSISTANT", ((TextView) activity.findViewById(R.id.title_bar)).getText().toString());
		assertFalse(texts(currentFragment().getView()).contains("Brake care"));

		((android.view.View) row("Tire pressure").getParent()).performClick();
		idle();
		assertTrue(currentFragment() instanceof ServiceAssistanceDetailFragment);
		WebView page = (WebView) currentFragment().getView().findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("driver's door jamb"));
		assertEquals("Tire pressure", ((TextView) currentFragment().getView().findViewById(R.id.name)).getText().toString());
		waitFor(() -> pictureRequests.toString().contains("/vi/tirepress01/0.jpg"));

		currentFragment().getView().findViewById(R.id.btnYouTube).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(YouTubeVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getBooleanExtra("is_youtube", false));
		YouTubeVideoPlayerActivity player = Robolectric.buildActivity(YouTubeVideoPlayerActivity.class, video).setup().get();
		assertTrue(shadowOf((WebView) player.findViewById(R.id.youtube_web_view)).getLastLoadedUrl().contains("/embed/tirepress01"));
	}

	@Test
	public void preventiveMaintenanceShowsTheSecondCategory() throws Exception {
		keepPicassoOffline();
		startApp();
		openMenuOption(22);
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
		waitFor(() -> shadowOf(page).getLastLoadData() != null);
		assertTrue(shadowOf(page).getLastLoadData().data.contains("Brake pads, per axle"));
		assertEquals("Repair Estimator", ((TextView) currentFragment().getView().findViewById(R.id.title_bar)).getText().toString());
	}

	@Test
	public void dashboardLightsOpensThePageTheServiceNames() {
		startApp();
		openMenuOption(16);
		assertTrue(currentFragment() instanceof DashboardLightsFragment);
		WebView page = (WebView) currentFragment().getView().findViewById(R.id.webView);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals(standIn.url() + "/webservice/app/dashboard_lights/page", shadowOf(page).getLastLoadedUrl());
		assertEquals("DASHBOARD LIGHTS", ((TextView) currentFragment().getView().findViewById(R.id.title_bar_)).getText().toString());
	}
}
