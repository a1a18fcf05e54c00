/*
 * Collects an accident report from a form and sends it. The form holds a location, prefilled by
 * reverse geocoding the current location, plus comments, a claim number, optional company details,
 * photos, insurance card photos and recorded videos. Camera, gallery and video capture run as
 * separate activities started for result, and onActivityResult routes the returned paths into the
 * photo adapter, the insurance card adapter or the recordings list. Submitting validates the
 * fields, builds an AccidentReportRequest, compresses the images on a worker thread, uploads a
 * multipart request and, on success, stores the report locally before loading another screen. The
 * pending camera and video output paths survive recreation through onSaveInstanceState and
 * onCreate.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.adapters.PlacesAutocompleteAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.GooglePlace;
import com.belnelor.bo.Recording;
import com.belnelor.database.AddAccidentReportTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.PlaceDetailParser;
import com.belnelor.httpparsers.RegisterationParser;
import com.belnelor.httpparsers.SubmitAccidentReportParser;
import com.belnelor.napa.AndroidVideoViewExample;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.RecordVideoActivity;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.MediaUtils;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.utils.UtilsMethods;
import com.belnelor.views.CompanyAutoCompleteTextView;
import com.belnelor.views.CustomGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the form buttons and as the item click listener for the photo
 * grid, so both onClick and onItemClick dispatch on which view fired.
 */
public class AccidentReportFragment extends NapaBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * With a single entry, any choice in the recording dialog leads to video capture.
	 */
	private final CharSequence[] add_media_options = { "Add Video" };
	private final String[] pick_image_popup_options = { "Take a Picture",
			"Gallery" };

	private final String[] pick_remove_popup_options = { "Remove" };
	/**
	 * Request codes are passed to startActivityForResult and matched in onActivityResult. Each
	 * must be distinct so that a result lands in the right list.
	 */
	private static final int ACTION_REQUEST_RECORD_AUDIO = 100;
	private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	private static final int ACTION_REQUEST_GALLERY = 102;
	private static final int ACTION_REQUEST_CAMERA = 103;
	private static final int ACTION_REQUEST_CAMERA_INSURANCE_CARD = 104;

	/**
	 * These public codes (110, 111) are outside the private 100–104 range, so insurance card
	 * results never match a photo or video branch.
	 */
	public static final int ACTION_PICK_INSURANCE_CARD_USING_CAMERA = 110;
	public static final int ACTION_PIC_INSURANCE_CARD_USING_GALLERY = 111;

	/**
	 * Set to a freshly created empty .mp4 before the recorder starts. onActivityResult either
	 * keeps it as a recording or deletes it.
	 */
	String mVideoFile = null;
	/**
	 * Shared by both camera flows, for report photos and insurance cards. Each camera launch
	 * overwrites it, and the result handler reads whatever the latest launch stored.
	 */
	String mCameraImageFile = null;
	/**
	 * When this is null, saveReportToDatabase falls back to the first path in insuranceAdapter.
	 */
	String insuranceCardImageFile = null;
	View addRecording, addImages, addInsuraceCard, submitAccidentReport;
	LinearLayout recordingsContainer;
	/**
	 * Holds one entry per row in recordingsContainer. addRecording and the row's delete action
	 * keep the two in step, and every entry is uploaded as an "audio" file.
	 */
	ArrayList<Recording> recordings = new ArrayList<Recording>();
	EditText accidentLocation, comments, claimNumber;
	CompanyAutoCompleteTextView autoCompleteTextView;
	EditText companyPhoneNumber, companyEmail;
	PlacesAutocompleteAdapter placesAdapter;
	ProgressDialog dialog;
	CustomGridView gridView;
	DocumentImageAdapter adapter;
	RadioGroup radioGroup;
	RadioButton acRadio, companyRadio;
	View companyContainer;
	/**
	 * Bounds passed to MediaUtils.compressBitmapFile for every report and insurance card image
	 * before upload.
	 */
	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 500;
	private static final long MAX_VIDEO_RECORD_LENGTH = 20;
	private CustomGridView insuranceGridView;
	InsuranceCardImagesAdapter insuranceAdapter;
	ImageLoader imageLoader;
	private DisplayImageOptions options;

	View clearLocation;

	/**
	 * Sent as the key query parameter in searchPlaceDetails.
	 */
	private final static String API_KEY = "YOUR_API_KEY";

	/**
	 * Root view of the inflated layout, kept so that the focus listener can look up the scroll
	 * view later.
	 */
	View parent;
	/**
	 * Null until the first submit. The worker thread in compressFiles fills it, and
	 * saveReportonWeb reads it on the UI thread only after that thread posts back.
	 */
	ArrayList<String> compressedInsuranceImages;

	/**
	 * The base class initialisation runs first, then this stores the root before the private
	 * initViews, which depends on parent being set.
	 */
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.build();

	}

	/**
	 * Looks up every form view, prefills the location, attaches the adapters and wires the
	 * listeners. Geocoder.getFromLocation is a blocking call and runs here on the calling thread.
	 */
	private void initViews() {
		clearLocation = parent.findViewById(R.id.btnClearLocation);
		clearLocation.setOnClickListener(this);
		accidentLocation = (EditText) parent
				.findViewById(R.id.accident_location);

		// The location prefill happens only when the base class has a current location. If
		// geocoding fails or finds nothing, the field keeps its layout text.
		if (getCurrentLocation() != null) {
			List<Address> list = null;
			Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
			try {
				list = geocoder.getFromLocation(
						getCurrentLocation().getLatitude(),
						getCurrentLocation().getLongitude(), 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Joins the available address parts and skips null ones. For example, address line "12
			// Main St", city "Springfield", no state and country "USA" gives "12 Main St,
			// Springfield, USA".
			if (list != null && list.size() > 0) {
				String locatity = list.get(0).getAddressLine(0);
				String city = list.get(0).getLocality();
				String state = list.get(0).getAdminArea();
				String country = list.get(0).getCountryName();
				String address = "";
				if (locatity != null) {
					address = locatity + ", ";
				}

				if (city != null) {
					address += city + ", ";
				}
				if (state != null) {
					address += state + ", ";
				}

				if (country != null) {
					address += country;
				}

				accidentLocation.setText(address);
			}
		}
		addRecording = parent.findViewById(R.id.add_recording);
		addImages = parent.findViewById(R.id.add_images);
		addInsuraceCard = parent.findViewById(R.id.insurance_card);
		submitAccidentReport = parent.findViewById(R.id.submit_accident_report);
		recordingsContainer = (LinearLayout) parent
				.findViewById(R.id.recording_container);
		accidentLocation = (EditText) parent
				.findViewById(R.id.accident_location);
		comments = (EditText) parent.findViewById(R.id.comments);
		claimNumber = (EditText) parent
				.findViewById(R.id.insurance_claim_number);

		companyContainer = parent.findViewById(R.id.company_container);
		companyPhoneNumber = (EditText) parent
				.findViewById(R.id.company_phone_no);
		companyEmail = (EditText) parent.findViewById(R.id.company_email);

		radioGroup = (RadioGroup) parent.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(mRadioGroupListener);

		acRadio = (RadioButton) parent.findViewById(R.id.radio_ac);
		companyRadio = (RadioButton) parent.findViewById(R.id.radio_company);

		// Choosing a suggestion triggers mPlaceClickListener, which fills the name and fetches
		// place details to fill the phone number.
		autoCompleteTextView = (CompanyAutoCompleteTextView) parent
				.findViewById(R.id.autocomplete);
		placesAdapter = new PlacesAutocompleteAdapter(getActivity(),
				R.layout.places_adapter_item);
		autoCompleteTextView.setAdapter(placesAdapter);
		autoCompleteTextView.setOnItemClickListener(mPlaceClickListener);

		insuranceGridView = (CustomGridView) parent
				.findViewById(R.id.grid_view_insurance_card);
		insuranceGridView.setExpanded(true);
		insuranceAdapter = new InsuranceCardImagesAdapter(getActivity(),
				new ArrayList<String>());
		insuranceGridView.setAdapter(insuranceAdapter);

		gridView = (CustomGridView) parent.findViewById(R.id.gridView);
		adapter = new DocumentImageAdapter(getActivity(),
				new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(this);

		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);
		addInsuraceCard.setOnClickListener(this);
		submitAccidentReport.setOnClickListener(this);
		// The same listener on all four fields scrolls the form whenever one of them gains or
		// loses focus.
		companyEmail.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.setOnFocusChangeListener(mFocusChangeListener);
		comments.setOnFocusChangeListener(mFocusChangeListener);
		accidentLocation.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
	}

	/**
	 * Dispatches on view id. The ids are distinct, so at most one branch of the two chains runs
	 * per click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_recording) {
			showRecordingOptionsPopup();
		} else if (v.getId() == R.id.add_images) {
			showImagePickerOptionPopup();
		} else if (v.getId() == R.id.insurance_card) {
			showInsuranceCardImagePickerPopup();
		}

		if (v.getId() == R.id.submit_accident_report) {
			saveAccidentReport();
		} else if (v.getId() == R.id.image_insurance_card) {
			showImage(insuranceCardImageFile);
		} else if (v.getId() == R.id.btnClearLocation) {
			accidentLocation.setText("");
		}
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery picker. Their results return under the
	 * insurance card request codes and are added to insuranceAdapter.
	 */
	private void showInsuranceCardImagePickerPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...");
		builder.setItems(pick_image_popup_options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // Camera
							pickInsuranceFromCamera(ACTION_PICK_INSURANCE_CARD_USING_CAMERA);
						} else if (which == 1) { // Gallery picker
							pickInsuranceFromGallery(ACTION_PIC_INSURANCE_CARD_USING_GALLERY);
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Clears the static HomeActivity.reLoadUserInfo flag before leaving for another in-app
	 * activity, as every picker, recorder and video player launch here does.
	 */
	protected void pickInsuranceFromGallery(int requestCode) {
		HomeActivity.reLoadUserInfo = false;
		Intent pickIntent = new Intent(getActivity(),
				MultiImagePickerActivity.class);
		startActivityForResult(pickIntent, requestCode);
	}

	/**
	 * Creates an empty .jpg in the storage folder and records its path in mCameraImageFile before
	 * launching, so the result handler knows where the picture went. If creating the file fails, a
	 * toast is shown and nothing is launched.
	 */
	protected void pickInsuranceFromCamera(int requestCode) {

		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			File file = SDCardUtils.createDBStorageFolders(getActivity()
					.getApplicationContext());
			file = SDCardUtils.createEmptyFile(file, ".jpg");
			mCameraImageFile = file.getAbsolutePath();
			intent.putExtra("file_path", file.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, requestCode);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					"Picture not saved. Please try again.",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Pushes a full-screen image fragment for the given path through the fragment helper.
	 */
	public void showImage(String insuranceCardImageFile) {
		SimpleImgeViewFragment fragment = new SimpleImgeViewFragment();
		fragment.setimagePath(insuranceCardImageFile);
		getFragmentHelper().addFragment(fragment, "", false);
	}

	/**
	 * Each check shows its own message and returns with the submit button still enabled, so the
	 * user can correct the field and try again. The company name, email and phone are checked only
	 * in company mode.
	 */
	private void saveAccidentReport() {

		boolean isMyAC = acRadio.isChecked();

		String companyName = autoCompleteTextView.getText().toString();
		String companyPhoneNumberVal = companyPhoneNumber.getText().toString();
		String companyEmailVal = companyEmail.getText().toString();
		if (companyRadio.isChecked()) {

			if (companyName.length() == 0) {
				Toast.makeText(getActivity(), "Company name is required",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (!isValidEmail(companyEmailVal.trim())) {
				UtilsMethods.showAlertDialog(getActivity(),
						"Please enter a valid email address.").show();
				return;
			}

			if (companyPhoneNumberVal.length() == 0) {
				Toast.makeText(getActivity(),
						"Company phone number is required", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (companyEmailVal.length() == 0) {
				Toast.makeText(getActivity(), "Company email is required",
						Toast.LENGTH_LONG).show();
				return;
			}
		}

		// The location, comments and claim number are required in both modes.
		String accidentLocationVal = accidentLocation.getText().toString();
		if (accidentLocationVal.length() == 0) {
			Toast.makeText(getActivity(), "Accident location is required",
					Toast.LENGTH_LONG).show();
			return;
		}

		String commentsVal = comments.getText().toString();
		if (commentsVal.length() == 0) {
			Toast.makeText(getActivity(), "Comments are required",
					Toast.LENGTH_LONG).show();
			return;
		}

		String claimNumberVal = claimNumber.getText().toString();
		if (claimNumberVal.length() == 0) {
			Toast.makeText(getActivity(), "Insurance claim number is required",
					Toast.LENGTH_LONG).show();
			return;
		}

		// my_center is "1" when the own-centre radio is checked and "0" otherwise. request.images
		// comes from the photo adapter, and compressFiles later sets a compressed path on each of
		// those DocumentImage items.
		AccidentReportRequest request = new AccidentReportRequest();
		request.accidentLocation = accidentLocationVal;
		request.insuranceNo = claimNumberVal;
		request.comments = comments.getText().toString();
		request.my_center = isMyAC ? "1" : "0";
		request.images = adapter.getImages();
		
		// In the other mode the company fields stay at AccidentReportRequest's defaults, and
		// saveReportonWeb does not send them.
		if (companyRadio.isChecked()) {
			request.companyName = companyName;
			request.companyPhone = companyPhoneNumberVal;
			request.companyEmail = companyEmailVal;
		}

		// The upload starts only after compression, because the upload reads the compressed paths
		// that compressFiles fills in. Submit stays off until the report fails, so it is sent once.
		submitAccidentReport.setEnabled(false);
		compressFiles(request);
	}

	/**
	 * Any item tap tries to start video capture. A failure while preparing the file or launching
	 * is caught here and reported with a toast.
	 */
	private void showRecordingOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents");
		builder.setItems(add_media_options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dispatchTakeVideoIntent();
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),
									"Could not start video recording. Please try again.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Runs on the UI thread after compression. It shows a progress dialog, which
	 * mAccidentReportListener dismisses, and builds one multipart request. Text parameters come
	 * from the request, except my_center, which is re-read from the radio button.
	 */
	public void saveReportonWeb(AccidentReportRequest request) {
		dialog = ProgressDialog.show(getActivity(), "", "Sending info...");

		boolean isMyAC = acRadio.isChecked();

		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.service.example/webservice/accident_reports/add/",
				HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,
				new SubmitAccidentReportParser(), mAccidentReportListener);

		if (companyRadio.isChecked()) {
			task.addParam("company_name", request.companyName);
			task.addParam("company_phone", request.companyPhone);
			task.addParam("company_email", request.companyEmail);
		}
		task.addParam("comments", request.comments);
		task.addParam("location", request.accidentLocation);
		task.addParam("claim_number", request.insuranceNo);
		task.addParam("my_center", isMyAC ? "1" : "0");

		// Every recording, video or audio, is attached under the "audio" key by its original file
		// path, without compression.
		for (int i = 0; i < recordings.size(); i++) {
			task.addFile("audio", recordings.get(i).filePath);
		}

		// Photos are attached by their compressed paths, which compressFiles must have set first.
		for (int i = 0; i < adapter.getImages().size(); i++)
			task.addFile("image", request.images.get(i).getCompressedFilePath());

		// Insurance card images are attached only once compressFiles has created the list.
		if (compressedInsuranceImages != null)
			for (int i = 0; i < compressedInsuranceImages.size(); i++)
				task.addFile("insurance_card", compressedInsuranceImages.get(i));

		task.execute();
	}

	/**
	 * Runs after a successful upload and re-reads the current field values instead of the request.
	 * Only one insurance card is stored: insuranceCardImageFile if set, else the first adapter
	 * path, else an empty DocumentImage. The insert runs through BasicAsyncTask, and
	 * mAccidentReportDBListener handles the result.
	 */
	protected void saveReportToDatabase() {
		boolean isMyAC = acRadio.isChecked();
		String companyName = autoCompleteTextView.getText().toString();
		String companyPhoneNumberVal = companyPhoneNumber.getText().toString();
		String companyEmailVal = companyEmail.getText().toString();
		String accidentLocationVal = accidentLocation.getText().toString();
		String commentsVal = comments.getText().toString();
		String claimNumberVal = claimNumber.getText().toString();

		DocumentImage insuranceCard = new DocumentImage();
		if (insuranceCardImageFile != null)
			insuranceCard.setFilePath(insuranceCardImageFile);
		else if (insuranceAdapter.getCount() > 0)
			insuranceCard.setFilePath(insuranceAdapter.getItem(0));

		AddAccidentReportTask basicTask = new AddAccidentReportTask(
				getActivity().getApplicationContext(), commentsVal,
				accidentLocationVal, claimNumberVal, recordings,
				adapter.getImages(), insuranceCard, isMyAC, companyName,
				companyPhoneNumberVal, companyEmailVal);

		new BasicAsyncTask(basicTask, mAccidentReportDBListener).execute();
	}

	/**
	 * Adds the model entry and an inflated row titled with the file name. The listeners capture
	 * filePath, type and the row view, so each row plays and deletes only its own file.
	 */
	private void addRecording(final String filePath, final Recording.RecordingType type) {

		recordings.add(new Recording(filePath, type));

		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.recording_item, null);
		String title = new File(filePath).getName();
		TextView tvTitle = (TextView) view.findViewById(R.id.recording_title);
		tvTitle.setText(title);

		recordingsContainer.addView(view);

		View startBtn = view.findViewById(R.id.play_recording);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (type == Recording.RecordingType.AUDIO) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(filePath);
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						startActivity(intent);
					} else {
						boolean largeScreen = getActivity().getResources()
								.getBoolean(R.bool.isTablet);

						HomeActivity.reLoadUserInfo = false;
						Intent videoIntent;
						videoIntent = new Intent(getActivity(),
								AndroidVideoViewExample.class);

						videoIntent.putExtra("path", filePath);
						startActivity(videoIntent);
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Unable to play this recording.",
							Toast.LENGTH_LONG).show();
				}
			}

		});

		View deleteBtn = view.findViewById(R.id.delete_recording);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// After confirmation, removes the entries with this path, the row and the file on
				// disk.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("Are You Sure To Delete Recording ? ");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								for (int i = 0; i < recordings.size(); i++) {
									if (recordings.get(i).filePath
											.equals(filePath)) {
										recordings.remove(i);
									}
								}

								recordingsContainer.removeView(view);
								deleteFile(filePath);
							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing
							}
						});
				builder.show();

			}
		});

	}

	/**
	 * Creates an empty .mp4 and stores its path in mVideoFile before launching the recorder, which
	 * receives the path as "output_file_path". Exceptions propagate to showRecordingOptionsPopup.
	 */
	private void dispatchTakeVideoIntent() throws Exception {
		File file = SDCardUtils.createVideoStorageFolders(getActivity()
				.getApplicationContext());
		file = SDCardUtils.createEmptyFile(file, ".mp4");
		mVideoFile = file.getAbsolutePath();

		HomeActivity.reLoadUserInfo = false;
		Intent videoRecorderIntent = new Intent(getActivity(),
				RecordVideoActivity.class);
		videoRecorderIntent.putExtra("output_file_path", mVideoFile);
		startActivityForResult(videoRecorderIntent, ACTION_REQUEST_VIDEO_CAPTURE);
	}

	/**
	 * A null path is ignored. The result of File.delete is not checked, so a missing file passes
	 * silently.
	 */
	public void deleteFile(String filePath) {
		if (filePath != null)
			new File(filePath).delete();
	}

	/**
	 * Item 0 opens the camera and item 1 the gallery. Results come back under
	 * ACTION_REQUEST_CAMERA or ACTION_REQUEST_GALLERY and become grid photos.
	 */
	private void showImagePickerOptionPopup() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...");
		builder.setItems(pick_image_popup_options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) { // Camera
							pickFromCamera(ACTION_REQUEST_CAMERA);
						} else if (which == 1) { // Gallery picker
							pickFromGallery();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Same preparation as pickInsuranceFromCamera, but a failure to create the file is only
	 * logged: no toast is shown and nothing is launched.
	 */
	private void pickFromCamera(int requestCode) {

		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			File file = SDCardUtils.createDBStorageFolders(getActivity()
					.getApplicationContext());
			file = SDCardUtils.createEmptyFile(file, ".jpg");
			mCameraImageFile = file.getAbsolutePath();
			intent.putExtra("file_path", file.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, requestCode);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The multi-image picker returns its selection as a "urls" string list, read in
	 * onActivityResult.
	 */
	private void pickFromGallery() {

		HomeActivity.reLoadUserInfo = false;
		Intent pickIntent = new Intent(getActivity(),
				MultiImagePickerActivity.class);
		startActivityForResult(pickIntent, ACTION_REQUEST_GALLERY);
	}

	/**
	 * Each branch matches one request code. Apart from the video branch, a result other than
	 * RESULT_OK is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_REQUEST_RECORD_AUDIO
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			String filePath = extras.getString("file_path");

			if (filePath != null) {
				addRecording(filePath, Recording.RecordingType.AUDIO);
			}

		} else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE) {
			if (resultCode == Activity.RESULT_OK) {
				addRecording(mVideoFile, Recording.RecordingType.VIDEO);
			} else {
				new File(mVideoFile).delete(); // Delete video file.
			}
		} else if (requestCode == ACTION_REQUEST_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			// Each returned path becomes a separate DocumentImage in the photo grid.
			ArrayList<String> urls = data
					.getStringArrayListExtra("urls");
			for (String url : urls) {
				addImage(url);
			}
		} else if (requestCode == ACTION_REQUEST_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			// mCameraImageFile is restored in onCreate if the fragment was recreated while the
			// camera was open. A null value means no output path is known.
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(),
						"Picture not saved. Please try again.",
						Toast.LENGTH_LONG).show();
			} else {
				addImage(mCameraImageFile);
			}
		}else if (requestCode == ACTION_PIC_INSURANCE_CARD_USING_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> urls = data
					.getStringArrayListExtra("urls");
			for (String url : urls) {
				insuranceAdapter.add(url);
			}
		} else if (requestCode == ACTION_PICK_INSURANCE_CARD_USING_CAMERA
				&& resultCode == Activity.RESULT_OK) {
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(),
						"Picture not saved. Please try again.",
						Toast.LENGTH_LONG).show();
			} else {
				insuranceAdapter.add(mCameraImageFile);
			}
		}
	}

	/**
	 * Wraps a file path in a DocumentImage with no compressed path yet. compressFiles fills that
	 * in at submit time.
	 */
	private void addImage(String imagePath) {

		DocumentImage documentImage = new DocumentImage();
		documentImage.setFilePath(imagePath);
		adapter.add(documentImage);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showImageRemoveConfirmationPopup(position);
	}

	/**
	 * The position is captured when the dialog opens. Choosing "Remove" deletes that item from the
	 * photo adapter.
	 */
	private void showImageRemoveConfirmationPopup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(pick_remove_popup_options,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							adapter.remove(adapter.getItem(position));
						}
					}
				});
		builder.create().show();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_accident_report;
	}

	/**
	 * Only the two pending output paths are saved here, because the camera and recorder results
	 * need them after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("video_file", mVideoFile);
		outState.putString("camera_image_file", mCameraImageFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mVideoFile = savedInstanceState.getString("video_file");
			mCameraImageFile = savedInstanceState.getString("camera_image_file");
		}
	}

	/**
	 * matches() requires the whole string to fit the pattern, so leading or trailing text makes it
	 * fail. saveAccidentReport trims the value before calling this.
	 */
	public static boolean isValidEmail(String target) {
		return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
	}

	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9+._%-+\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}"
					+ "(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");

	/**
	 * The isAdded check returns early if the fragment was detached while the upload ran. On
	 * success the report is also stored locally. On failure the submit button is re-enabled and
	 * the server message is shown.
	 */
	AsyncTaskListener mAccidentReportListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (!isAdded())
				return;
			dialog.dismiss();
			if (result.isSuccess()) {
				saveReportToDatabase();
			} else {
				submitAccidentReport.setEnabled(true);
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Only a successful local insert moves to the next screen through the fragment helper.
	 */
	AsyncTaskListener mAccidentReportDBListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				getFragmentHelper().loadFragment(18, null, true);
			}
		}
	};

	/**
	 * Sends a registration request with fixed field values. Its result goes to mRegisterListener,
	 * which ignores it.
	 */
	private void initTestCAlls() {

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://www.service.example/webservice/xauth/register/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
				new RegisterationParser(getActivity().getApplicationContext()),
				mRegisterListener);
		task.addParam("email", "test.user@mail.example");
		task.addParam("password", "PASSWORD_PLACEHOLDER");
		task.addParam("first_name", "Test");
		task.addParam("last_name", "User");
		task.addParam("zip", "00000");
		task.addParam("phone", "2125550100");
		task.addParam("dob", "1990-01-01");
		task.execute();
	}

	AsyncTaskListener mRegisterListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
		}
	};

	/**
	 * Shows the video in a title-less dialog with media controls. The view is forced to 700 by 400
	 * pixels and starts playing at once.
	 */
	public void playVideoPlayer(String url) {
		MediaController mediaController = new MediaController(getActivity());
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.video_payer);
		dialog.show();
		VideoView videoview = (VideoView) dialog.findViewById(R.id.video_view);
		videoview.setMediaController(mediaController);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				700, 400);

		videoview.setLayoutParams(params);
		videoview.setPadding(0, 0, 0, 0);
		videoview.setVideoURI(Uri.parse(url));
		videoview.start();

	}

	/**
	 * Grid adapter over insurance card file paths. ArrayAdapter keeps the list it is given, so add
	 * and remove through the adapter also change list, and getCount stays in step with it.
	 */
	public class InsuranceCardImagesAdapter extends ArrayAdapter<String> {
		Context context;
		LayoutInflater inflater;
		ArrayList<String> list;
		ImageLoader imageLoader;
		DisplayImageOptions options;
		String[] pick_remove_popup_options = { "Remove" };

		public InsuranceCardImagesAdapter(Context context,
				ArrayList<String> documents) {
			super(context, 0, documents);
			this.context = context;
			this.list = documents;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder()
					.considerExifParams(true).cacheInMemory(true).build();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Removes by index and refreshes the grid. The delete button instead removes by path
		 * through ArrayAdapter.remove.
		 */
		public void removeItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered. The thumbnail is cleared before the
			// asynchronous load so a reused row does not briefly show its previous image.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.document_image_item,
						null);
			}
			String image = (String) getItem(position);
			Button deleteButton = (Button) convertView
					.findViewById(R.id.btnDel);
			// The tag carries this row's path to the shared remove listener, which keeps that
			// listener independent of row position.
			deleteButton.setTag(image);
			deleteButton.setOnClickListener(mDocumentImageRemoveListener);
			ImageView ivThumb = (ImageView) convertView
					.findViewById(R.id.image_thumb);
			ivThumb.setImageBitmap(null);
			String imageUri = "file:///" + image;
			imageLoader.displayImage(imageUri, ivThumb, options);

			return convertView;
		}

		/**
		 * A null tag is ignored. Otherwise, after confirmation, remove drops the first equal path
		 * and notifies the grid.
		 */
		View.OnClickListener mDocumentImageRemoveListener = new View.OnClickListener() {
			public void onClick(View v) {
				final String imagePath = (String) v.getTag();
				if (imagePath == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(pick_remove_popup_options,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									remove(imagePath);
								}
							}
						});
				builder.create().show();
			}
		};

		public ArrayList<String> getImages() {
			return list;
		}

	}

	/**
	 * Builds a Places details request with the place id as the reference parameter.
	 * PlaceDetailParser receives the place and fills it in, and mPlaceDetailsListener gets the
	 * result.
	 */
	public void searchPlaceDetails(GooglePlace place) {
		String url = "https://maps.googleapis.com/maps/api/place/details/json?reference=";
		url += place.id;
		url += "&key=" + API_KEY;

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity()
				.getApplicationContext(), url,
				HttpsAsyncTask.RequestType.HTTP_SIMPLE, new PlaceDetailParser(
						place), mPlaceDetailsListener);
		task.execute();
	}

	/**
	 * Puts the suggestion's description into the company field and then fetches its details to
	 * fill the phone number.
	 */
	AdapterView.OnItemClickListener mPlaceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			GooglePlace address = placesAdapter.getItem(position);
			autoCompleteTextView.setText(address.description);
			searchPlaceDetails(address);
		}
	};

	/**
	 * On success, copies the place's phone number into the company phone field. A failed lookup
	 * leaves the field unchanged.
	 */
	AsyncTaskListener mPlaceDetailsListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				GooglePlace address = (GooglePlace) result.getData();
				if (address != null) {
					companyPhoneNumber.setText(address.phoneNumber);
				}
			}
		}
	};

	/**
	 * Only toggles whether the company fields are visible. saveAccidentReport and saveReportonWeb
	 * check companyRadio themselves.
	 */
	RadioGroup.OnCheckedChangeListener mRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radio_ac) {
				companyContainer.setVisibility(View.GONE);
			} else if (checkedId == R.id.radio_company) {
				companyContainer.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Runs on both gain and loss of focus and scrolls the form down 120 pixels each time.
	 * ScrollView clamps the scroll at the bottom of its content.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView view = (ScrollView) parent
					.findViewById(R.id.scroll_accident);
			view.scrollBy(0, 120);
		}
	};

	// Compresses the report and insurance card images on a worker thread,
	// then submits the report from the UI thread.
	private void compressFiles(final AccidentReportRequest requests) {

		// The loop stops at the first image that fails to compress. The user is then told and
		// nothing is uploaded.
		final Activity activity = getActivity();
		// Looper.prepare gives this worker thread a Looper, which Android requires before a
		// Handler or Toast can be created on it.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				try {
					for (int i = 0; i < requests.images.size(); i++) {
						String path = requests.images.get(i).getFilePath();
						Log.d("Copmressing path ", path);
						String compressedPath = MediaUtils
								.compressBitmapFile(activity, path,
										MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

						requests.images.get(i).setCompressedFilePath(
								compressedPath);
					}

					// A new list is made on each submit, so paths compressed by an earlier attempt
					// are not reused.
					compressedInsuranceImages = new ArrayList<String>();
					for (int i = 0; i <insuranceAdapter.getCount(); i++) {
						String path = insuranceAdapter.getItem(i);
						compressedInsuranceImages.add(MediaUtils
								.compressBitmapFile(activity, path,
										MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
					}

				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							submitAccidentReport.setEnabled(true);
							if (isAdded())
								Toast.makeText(activity,
										"Images could not be prepared. Please try again.",
										Toast.LENGTH_LONG).show();
						}
					});
					return;
				}

				// The upload must start on the UI thread, and only while the fragment is still
				// attached.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (isAdded())
							saveReportonWeb(requests);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Reverse geocodes one Location off the UI thread and writes the resulting text into the
	 * location field.
	 */
	private class GetAddressTask extends AsyncTask<Location, Void, String> {
		Context mContext;

		public GetAddressTask(Context context) {
			super();
			mContext = context;
		}

		/**
		 * When the task finishes, onPostExecute() displays the address.
		 */
		@Override
		protected void onPostExecute(String address) {
			// onPostExecute runs on the UI thread, so it may set the field directly. Error texts
			// returned by doInBackground end up in the field too.
			accidentLocation.setText(address);
		}

		@Override
		protected String doInBackground(Location... params) {
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

			// Get the current location from the input parameter list
			Location loc = params[0];

			// Create a list to contain the result address
			List<Address> addresses = null;
			// An IOException or IllegalArgumentException produces a readable message instead of an
			// address. That message becomes the field text.
			try {
				addresses = geocoder
						.getFromLocation(loc.getLatitude(),
								loc.getLongitude(), 1);
			} catch (IOException e1) {
				Log.e("LocationSampleActivity",
						"IO Exception in getFromLocation()");
				e1.printStackTrace();
				return ("IO Exception trying to get address");
			} catch (IllegalArgumentException e2) {
				// Error message to post in the log
				String errorString = "Illegal arguments "
						+ Double.toString(loc.getLatitude()) + " , "
						+ Double.toString(loc.getLongitude())
						+ " passed to address service";
				Log.e("LocationSampleActivity", errorString);
				e2.printStackTrace();
				return errorString;
			}

			// The street line is used only when the address has more than one line. With a single
			// line, the city "Springfield" and country "USA" give ", Springfield, USA". A null
			// locality is printed as "null" by %s.
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				String addressText = String
						.format("%s, %s, %s",
								// If there's a street address, add it
								address.getMaxAddressLineIndex() > 0 ? address
										.getAddressLine(0) : "",
								// Locality is usually a city
								address.getLocality(),
								// The country of the address
								address.getCountryName());
				return addressText;
			} else {
				return "No address found";
			}
		}

	}

}
