/*
 * Screen tests for My Documents, driven through the helpers of ScreenTestBase. Each test logs in
 * as one user, opens menu option 13 and works the list, add, edit and delete screens. It then
 * checks both the views and the "documents" that standIn holds for that user. The list field is
 * set by openDocuments and read by row. A test that gets a new list view has to reassign it before
 * calling row. addPicture plays both ends of the camera or gallery round trip, so the screen
 * receives a real picture file.
 */
package com.belnelor.napa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belnelor.database.DatabaseProcessor;
import com.belnelor.fragments.AddNewDocumentFragment;
import com.belnelor.fragments.DocumentsListFragment;
import com.belnelor.fragments.EditDocumentFragmentUpdated;
import com.polites.android.GestureImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DocumentJobsTest extends ScreenTestBase {

	/**
	 * Points at whichever documents ListView is current. A fragment that is opened again builds a
	 * new view, so the old reference goes stale.
	 */
	private ListView list;

	/** Logs in and opens My Documents from the side menu, waiting for the list. */
	private void openDocuments() {
		startLoggedIn("driver@example.com");
		openMenuOption(13);
		assertTrue(currentFragment() instanceof DocumentsListFragment);
		list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
	}

	/** The list's row of that position, scrolled into view. */
	private View row(int position) {
		// Scrolling the wanted position to the top makes child 0 that row. The wait lets layout
		// run, since children exist only after the looper has done its pass.
		list.setSelection(position);
		waitFor(() -> list.getFirstVisiblePosition() == position && list.getChildCount() > 0);
		return list.getChildAt(0);
	}

	private List<Map<String, Object>> stored() {
		// This is the live list for the user, so clearing or reading it here changes or shows
		// exactly what the screens get from the service.
		return standIn.userByEmail("driver@example.com").list("documents");
	}

	@SuppressWarnings("unchecked")
	private static List<String> media(Map<String, Object> doc) {
		// Each entry is a string that standIn.fileAt turns back into the uploaded bytes.
		return (List<String>) doc.get("media");
	}

	/** A picture's bytes, as the camera or the gallery gives it. */
	private static byte[] picture() throws Exception {
		// getResourceAsStream gives null when the image is missing from the test resources, and
		// readAllBytes would then throw NullPointerException.
		try (InputStream in = DocumentJobsTest.class.getResourceAsStream("/images/documents/insurance-card.png")) {
			return in.readAllBytes();
		}
	}

	/**
	 * Picks "Take a Picture" (0) or "Gallery" (1) in the picture chooser, runs the app's camera or
	 * gallery activity that starts, answers its device request as the camera (a picture in the
	 * file) or the gallery (a chosen file) does, and hands its result back to the screen.
	 */
	private void addPicture(int option) throws Exception {
		click(R.id.add_image);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The class named by the request's component is built with that same intent. setup runs
		// its lifecycle, which makes it start its own camera or gallery request.
		Activity device = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName())
				.asSubclass(Activity.class), request.intent).setup().get();
		Intent answer = new Intent();
		// The camera writes to the path the app put in the "file_path" extra. The gallery instead
		// returns any chosen file, so a temporary one is made.
		File file = option == 0 ? new File(request.intent.getStringExtra("file_path")) : File.createTempFile("gallery", ".png");
		Files.write(file.toPath(), picture());
		answer.setData(Uri.fromFile(file));
		// The picture goes back as the result of the activity that the device activity started,
		// and the device activity then sets its own result.
		shadowOf(device).receiveResult(shadowOf(device).getNextStartedActivity(), Activity.RESULT_OK, answer);
		// The device activity's result code and intent reach the screen as the answer to the first
		// request, which matches it by that intent.
		shadowOf(activity).receiveResult(request.intent, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
		idle();
	}

	private void removeFirstPicture() {
		GridView grid = (GridView) activity.findViewById(R.id.images_grid);
		grid.getChildAt(0).findViewById(R.id.btnDel).performClick();
		// Item 0 of the dialog that opens after the delete button is taken as the confirming
		// choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
	}

	@Test
	public void listShowsTheDocumentsAndCallsTheirNumbers() {
		openDocuments();
		assertEquals(Arrays.asList("1", "Auto insurance card", "Dana Agent", "Harbor Mutual", "404-555-0142", "404-555-0177",
				"POL-88213", "Renews in March", "Edit", "Delete"), texts(row(0)));

		// The shown number 404-555-0177 is dialed with its dashes removed, as tel:4045550177.
		row(0).findViewById(R.id.doc_mobile_no).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("tel:4045550177"), call.getData());
	}

	@Test
	public void anEmptyListOpensTheAddForm() {
		startLoggedIn("driver@example.com");
		// Clearing the list before the menu opens gives the list screen nothing to show, so it
		// goes on to the add form.
		stored().clear();
		openMenuOption(13);
		waitFor(() -> currentFragment() instanceof AddNewDocumentFragment);
	}

	@Test
	public void offlineTheListShowsTheSavedCopy() {
		openDocuments();
		// The wait lasts until the local database holds its copy of the one document. An exception
		// counts as "not yet", because the copy is written in the background.
		waitFor(() -> {
			try {
				return DatabaseProcessor.getIntance(activity).getUserDocuments().size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		// With no active network the screen reads the saved copy rather than calling the service.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		openMenuOption(13);
		ListView offline = (ListView) activity.findViewById(R.id.listView);
		// Requiring a view other than the old one makes sure the reopened fragment has finished
		// loading.
		waitFor(() -> offline != list && offline.getAdapter() != null);
		list = offline;
		assertEquals("Auto insurance card", texts(row(0)).get(1));
	}

	@Test
	public void addStoresTheFieldsAndPicturesAndListsTheDocument() throws Exception {
		openDocuments();
		click(R.id.add_new_document);
		assertTrue(currentFragment() instanceof AddNewDocumentFragment);
		type(R.id.doc_description_txt, "Registration");
		type(R.id.doc_contact_name_txt, "County clerk");
		click(R.id.additional_detail);
		// The company and work phone fields show only once additional_detail is clicked.
		assertTrue(activity.findViewById(R.id.doc_company_txt).isShown());
		type(R.id.doc_company_txt, "County DMV");
		type(R.id.doc_woke_phone_no_txt, "4045550100");
		type(R.id.doc_reference_no_txt, "REG-7");
		addPicture(0);
		addPicture(1);
		assertEquals(2, ((GridView) activity.findViewById(R.id.images_grid)).getAdapter().getCount());
		click(R.id.save_document);

		// Two documents means the first one plus the new one, so the new one is at index 1.
		waitFor(() -> currentFragment() instanceof DocumentsListFragment && stored().size() == 2);
		Map<String, Object> doc = stored().get(1);
		assertEquals(Arrays.asList("Registration", "County clerk", "County DMV", "4045550100", "REG-7"),
				Arrays.asList(doc.get("description"), doc.get("contact"), doc.get("company"), doc.get("work"), doc.get("reference")));
		assertEquals(2, media(doc).size());
		for (String url : media(doc)) {
			assertTrue(standIn.fileAt(url).length > 0);
		}
		list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The work number is stored as typed, 4045550100, but shown as 404-555-0100. The first
		// field is the position starting from 1.
		assertEquals(Arrays.asList("2", "Registration", "County clerk", "County DMV", "404-555-0100", "REG-7", "Edit", "Delete"), texts(row(1)));
	}

	@Test
	public void addRefusedByTheServiceKeepsTheForm() throws Exception {
		openDocuments();
		click(R.id.add_new_document);
		type(R.id.doc_contact_name_txt, "County clerk");
		click(R.id.save_document);
		// The service refuses a document with no description, and its message comes back as the
		// toast.
		waitFor(() -> "Missing description.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentFragment() instanceof AddNewDocumentFragment);
		assertEquals(1, stored().size());
	}

	@Test
	public void aFailedUploadKeepsTheForm() throws Exception {
		openDocuments();
		click(R.id.add_new_document);
		type(R.id.doc_description_txt, "Registration");
		addPicture(1);
		// With the service stopped the save fails, and the form has to keep the typed fields and
		// the picture.
		standIn.stop();
		click(R.id.save_document);
		waitFor(() -> "Unknown error. Please try later.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(currentFragment() instanceof AddNewDocumentFragment);
		assertEquals(1, ((GridView) activity.findViewById(R.id.images_grid)).getAdapter().getCount());
	}

	@Test
	public void editUpdatesTheFieldsDeletesARemovedImageAndUploadsNewOnes() throws Exception {
		openDocuments();
		row(0).findViewById(R.id.btn_adpater_document_edit).performClick();
		// Idling lets the fragment transaction started by the click take effect.
		idle();
		assertTrue(currentFragment() instanceof EditDocumentFragmentUpdated);
		assertEquals("Renews in March", ((EditText) activity.findViewById(R.id.doc_notes_txt)).getText().toString());
		type(R.id.doc_notes_txt, "Renewed until next March");
		removeFirstPicture();
		// Removing a picture deletes it on the service at once, before Save is clicked.
		waitFor(() -> media(stored().get(0)).isEmpty());
		addPicture(1);
		click(R.id.save_document);

		waitFor(() -> currentFragment() instanceof DocumentsListFragment && media(stored().get(0)).size() == 1);
		assertEquals("Renewed until next March", stored().get(0).get("notes"));
		// The new upload must hold exactly the bytes that the gallery returned.
		assertArrayEquals(picture(), standIn.fileAt(media(stored().get(0)).get(0)));
	}

	@Test
	public void deleteRemovesTheDocumentAndOpensTheAddForm() {
		openDocuments();
		row(0).findViewById(R.id.btn_adpater_document_delete).performClick();
		// The positive button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> currentFragment() instanceof AddNewDocumentFragment);
		assertTrue(stored().isEmpty());
	}

	@Test
	public void imagesOpenFullScreen() {
		openDocuments();
		row(0).findViewById(R.id.image_icon).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(FullScreenDocumentImagesActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// The first document has one picture, so the pager has one page.
		assertEquals(1, pager.getAdapter().getCount());
		GestureImageView image = (GestureImageView) pager.findViewById(R.id.image);
		// The image loader hands on its pictures in batches, after a moment.
		waitFor(() -> {
			// Each pass moves the main looper 250 ms ahead so that delayed posts run, and it
			// repeats until the view has its drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return image.getDrawable() != null;
		});
	}
}
