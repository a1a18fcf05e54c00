/*
 * Collects an accident report (location, comments, claim number, a choice between the radio_ac
 * option and a named company, video recordings, document images and insurance card images) and
 * submits it. Submission runs in a fixed order. saveAccidentReport validates and builds an
 * AccidentReportRequest, and compressFiles shrinks the images on a worker thread. saveReportonWeb
 * then sends a multipart upload, and only after that succeeds does saveReportToDatabase store the
 * report locally through AddAccidentReportTask before leaving the screen. Capture flows create an
 * empty target file first and keep its path in mVideoFile or mCameraImageFile, which are saved
 * across recreation and read back in onActivityResult by request code. Picking a company
 * suggestion triggers a place-details lookup that fills in the phone field.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.belnelor.bo.Recording.RecordingType;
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
import com.belnelor.views.CompanyAutoCompleteTextView;
import com.belnelor.views.CustomGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddAccidentReportUpdated extends NapaBaseFragment implements OnClickListener, OnItemClickListener {

	/**
	 * Insurance card request codes are kept apart from the 100–103 codes so onActivityResult can
	 * send these results to insuranceAdapter instead of the document image grid.
	 */
	public static final int ACTION_PICK_INSURANCE_CARD_USING_CAMERA = 110;
	public static final int ACTION_PIC_INSURANCE_CARD_USING_GALLERY = 111;
	View parent;
	/**
	 * With a single option, any choice made in the recording popup starts video capture.
	 */
	private final CharSequence[] add_media_options = { "Add Video" };
	/**
	 * Results for this code are read from the "file_path" extra and added as an AUDIO recording.
	 */
	private static final int ACTION_REQUEST_RECORD_AUDIO = 100;
	private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	private static final int ACTION_REQUEST_GALLERY = 102;
	private static final int ACTION_REQUEST_CAMERA = 103;

	private final String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	private final String[] pick_remove_popup_options = { "Remove" };

	/**
	 * Path of the empty .mp4 created before the recorder is launched. The result handler reads it
	 * to add or delete that file, so it is saved in onSaveInstanceState and restored in onCreate.
	 */
	String mVideoFile = null;
	/**
	 * Shared by both camera flows, for document images and for insurance cards. The request code,
	 * not this field, decides which list receives the picture.
	 */
	String mCameraImageFile = null;

	/**
	 * When non-null, this path is shown by showImage and takes precedence over the first insurance
	 * adapter item in saveReportToDatabase.
	 */
	String insuranceCardImageFile = null;

	/**
	 * Kept in step with the rows in recordingsContainer: addRecording appends to both, and the
	 * delete confirmation removes from both. Every entry, video included, is uploaded under the
	 * "audio" key.
	 */
	ArrayList<Recording> recordings = new ArrayList<Recording>();

	/**
	 * Bounds handed to MediaUtils.compressBitmapFile for each document image before upload.
	 */
	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 500;

	ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The root view is stored before the private initViews runs, because that method finds every
	 * widget through parent.
	 */
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
		imageLoader = ImageLoader.getInstance();
		// considerExifParams lets the image loader take EXIF orientation into account when
		// displaying files.
		options = new DisplayImageOptions.Builder().considerExifParams(true).build();

	}

	View addRecording;
	View addImages;
	View addInsuraceCard;
	View submitAccidentReport;
	LinearLayout recordingsContainer;

	RadioGroup radioGroup;
	RadioButton acRadio, companyRadio;
	EditText accidentLocation;
	EditText comments;
	EditText claimNumber;
	View clearLocation;

	PlacesAutocompleteAdapter placesAdapter;

	View companyContainer;
	EditText companyPhoneNumber;
	EditText companyEmail;

	CompanyAutoCompleteTextView autoCompleteTextView;

	InsuranceCardImagesAdapter insuranceAdapter;

	private CustomGridView insuranceGridView;

	/**
	 * Looks up every form widget and connects the three grids and lists to their adapters and this
	 * fragment's listeners. It must run after parent is assigned.
	 */
	private void initViews() {

		clearLocation = parent.findViewById(R.id.btnClearLocation);

		clearLocation.setOnClickListener(this);

		addRecording = parent.findViewById(R.id.add_recording);
		addImages = parent.findViewById(R.id.add_images);

		addInsuraceCard = parent.findViewById(R.id.insurance_card);
		submitAccidentReport = parent.findViewById(R.id.submit_accident_report);
		recordingsContainer = (LinearLayout) parent.findViewById(R.id.recording_container);
		accidentLocation = (EditText) parent.findViewById(R.id.accident_location);
		comments = (EditText) parent.findViewById(R.id.comments);
		claimNumber = (EditText) parent.findViewById(R.id.insurance_claim_number);

		companyContainer = parent.findViewById(R.id.company_container);

		companyPhoneNumber = (EditText) parent.findViewById(R.id.company_phone_no);
		companyEmail = (EditText) parent.findViewById(R.id.company_email);

		radioGroup = (RadioGroup) parent.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(mRadioGroupListener);
		acRadio = (RadioButton) parent.findViewById(R.id.radio_ac);
		companyRadio = (RadioButton) parent.findViewById(R.id.radio_company);

		autoCompleteTextView = (CompanyAutoCompleteTextView) parent.findViewById(R.id.autocomplete);

		// Suggestions for the company field come from this adapter. Picking one goes to
		// mPlaceClickListener.
		placesAdapter = new PlacesAutocompleteAdapter(getActivity(), R.layout.places_adapter_item);

		autoCompleteTextView.setAdapter(placesAdapter);

		autoCompleteTextView.setOnItemClickListener(mPlaceClickListener);

		insuranceGridView = (CustomGridView) parent.findViewById(R.id.grid_view_insurance_card);
		insuranceGridView.setExpanded(true);
		insuranceAdapter = new InsuranceCardImagesAdapter(getActivity(), new ArrayList<String>());

		insuranceGridView.setAdapter(insuranceAdapter);

		gridView = (CustomGridView) parent.findViewById(R.id.gridView);

		// Starts empty; addImage fills it from camera and gallery results, onItemClick offers
		// removal, and getImages feeds the request.
		adapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);

		gridView.setOnItemClickListener(this);

		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);
		addInsuraceCard.setOnClickListener(this);

		submitAccidentReport.setOnClickListener(this);

		// These four fields share one listener that nudges the scroll view on each focus change.
		companyEmail.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.setOnFocusChangeListener(mFocusChangeListener);
		comments.setOnFocusChangeListener(mFocusChangeListener);
		accidentLocation.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
	}

	/**
	 * Two separate if chains route clicks by view id. Since a view has one id, at most one branch
	 * across both chains runs.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.add_recording) {
			showRecordingOptionsPopup();
		} else if (view.getId() == R.id.add_images) {
			showImagePickerOptionPopup();
		} else if (view.getId() == R.id.insurance_card) {
			showInsuranceCardImagePickerPopup();
		}

		if (view.getId() == R.id.submit_accident_report) {
			saveAccidentReport();
		} else if (view.getId() == R.id.image_insurance_card) {
			showImage(insuranceCardImageFile);
		} else if (view.getId() == R.id.btnClearLocation) {
			accidentLocation.setText("");
		}
	}

	/**
	 * Item index 0 is the camera and index 1 the gallery, matching the order of
	 * pick_image_popup_options.
	 */
	private void showInsuranceCardImagePickerPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				if (which == 0) {
					pickInsuranceFromCamera(ACTION_PICK_INSURANCE_CARD_USING_CAMERA);
				} else if (which == 1) {
					pickInsuranceFromGallery(ACTION_PIC_INSURANCE_CARD_USING_GALLERY);
				}
			}
		});
		builder.create().show();
	}

	/**
	 * The gallery picker returns the chosen paths in the "urls" extra, which onActivityResult adds
	 * to insuranceAdapter.
	 */
	protected void pickInsuranceFromGallery(int action) {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(intent, action);
	}

	protected void pickInsuranceFromCamera(int action) {
		// HomeActivity.reLoadUserInfo is cleared before every picker, camera or recorder launch in
		// this class.
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		try {
			// An empty .jpg is created first, and its path is passed as "file_path" for
			// TakePictureActivity to write into. On IOException nothing is launched, the user is
			// told, and mCameraImageFile keeps whatever value it had before.
			File imageFile = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity()
					.getApplicationContext()), ".jpg");
			mCameraImageFile = imageFile.getAbsolutePath();
			intent.putExtra("file_path", imageFile.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, action);
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the given path full view by pushing a SimpleImgeViewFragment through the fragment
	 * helper.
	 */
	public void showImage(String filePath) {

		SimpleImgeViewFragment frag = new SimpleImgeViewFragment();
		frag.setimagePath(filePath);
		getFragmentHelper().addFragment(frag, "", false);

	}

	/**
	 * Checks run in order: the company name, phone and email (only while companyRadio is checked),
	 * then location, comments and claim number. The first empty one shows a toast and stops, so
	 * for example a checked company with a name but a blank phone gives "Company phone number is
	 * required" and nothing is sent. Only length is checked, so text made of spaces passes. A
	 * valid form is built into a request and handed to compressFiles, which leads on to the
	 * upload.
	 */
	private void saveAccidentReport() {

		boolean myCenterSelected = acRadio.isChecked();
		String company_name = autoCompleteTextView.getText().toString();
		String company_phone = companyPhoneNumber.getText().toString();
		String company_email = companyEmail.getText().toString();

		if (companyRadio.isChecked()) {
			if (company_name.length() == 0) {
				Toast.makeText(getActivity(), "Company name is required", Toast.LENGTH_LONG).show();
				return;
			} else if (company_phone.length() == 0) {
				Toast.makeText(getActivity(), "Company phone number is required", Toast.LENGTH_LONG).show();
				return;
			} else if (company_email.length() == 0) {
				Toast.makeText(getActivity(), "Company email is required", Toast.LENGTH_LONG).show();
				return;
			}

		}
		String location = accidentLocation.getText().toString();
		if (location.length() == 0) {
			Toast.makeText(getActivity(), "Accident location is required", Toast.LENGTH_LONG).show();
			return;
		}
		if (comments.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), "Comments are required", Toast.LENGTH_LONG).show();
			return;
		}
		String insuranceNumber = claimNumber.getText().toString();
		if (insuranceNumber.length() == 0) {
			Toast.makeText(getActivity(), "Insurance claim number is required", Toast.LENGTH_LONG).show();
			return;
		}

		AccidentReportRequest request = new AccidentReportRequest();
		request.accidentLocation = location;
		request.insuranceNo = insuranceNumber;
		request.comments = comments.getText().toString();
		// The server expects "1" when the radio_ac option is checked and "0" otherwise.
		request.my_center = myCenterSelected ? "1" : "0";

		request.images = adapter.getImages();

		// Company fields are filled in only in company mode and stay unset otherwise.
		if (companyRadio.isChecked()) {
			request.companyName = company_name;
			request.companyPhone = company_phone;
			request.companyEmail = company_email;
		}

		compressFiles(request);

	}

	private void showRecordingOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents").setItems(add_media_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					dispatchTakeVideoIntent();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Could not start video recording. Please try again.", Toast.LENGTH_LONG).show();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * The upload can finish after the fragment is detached, so nothing is touched unless isAdded
	 * is true. Success chains straight into the local database save. Failure leaves the screen and
	 * shows the server's message.
	 */
	AsyncTaskListener mAccidentReportListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (!isAdded()) {
				return;
			}
			dialog.dismiss();
			if (result.isSuccess()) {
				saveReportToDatabase();
			} else {
				getFragmentHelper().onBack();
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Created in saveReportonWeb and dismissed by mAccidentReportListener.
	 */
	ProgressDialog dialog;

	/**
	 * Builds the multipart upload. The text fields come from the request, and my_center is read
	 * again from the radio button. Files are added under three keys: "audio" for every recording,
	 * "image" for each document image and "insurance_card" for each insurance adapter path. The
	 * result goes to mAccidentReportListener.
	 */
	public void saveReportonWeb(AccidentReportRequest request) {
		dialog = ProgressDialog.show(getActivity(), "", "Sending info...");

		boolean myCenterSelected = acRadio.isChecked();

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://www.accident-reports.example/webservice/accident_reports/add/",
				HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART, new SubmitAccidentReportParser(),
				mAccidentReportListener);
		if (companyRadio.isChecked()) {

			task.addParam("company_name", request.companyName);
			task.addParam("company_phone", request.companyPhone);
			task.addParam("company_email", request.companyEmail);

		}

		task.addParam("comments", request.comments);
		task.addParam("location", request.accidentLocation);
		task.addParam("claim_number", request.insuranceNo);
		task.addParam("my_center", myCenterSelected ? "1" : "0");

		for (int index = 0; index < recordings.size(); index++) {
			task.addFile("audio", recordings.get(index).filePath);

		}

		// An image uses its compressed copy when one was produced and its original file otherwise.
		// If compressing the second of three images threw, compressFiles stops its loop, so images
		// two and three go up uncompressed.
		for (int index = 0; index < adapter.getImages().size(); index++) {
			String compressedPath = request.images.get(index).getCompressedFilePath();
			task.addFile("image", compressedPath != null ? compressedPath : request.images.get(index).getFilePath());

		}

		for (int index = 0; index < insuranceAdapter.getCount(); index++) {
			task.addFile("insurance_card", insuranceAdapter.getItem(index));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.execute();
		else
			task.execute();
	}

	/**
	 * Runs only after a successful upload. It re-reads the form widgets instead of the request,
	 * and it passes the company values whichever radio is checked.
	 */
	protected void saveReportToDatabase() {
		boolean myCenterSelected = acRadio.isChecked();
		String company_name = autoCompleteTextView.getText().toString();
		String company_phone = companyPhoneNumber.getText().toString();
		String company_email = companyEmail.getText().toString();

		String location = accidentLocation.getText().toString();

		String comment = comments.getText().toString();
		String insuranceNumber = claimNumber.getText().toString();

		DocumentImage imageInsuranceCard = new DocumentImage();

		// With no insurance card path set and no card image picked, a DocumentImage with no file
		// path is passed on.
		if (insuranceCardImageFile != null) {
			imageInsuranceCard.setFilePath(insuranceCardImageFile);
		} else if (insuranceAdapter.getCount() > 0) {
			// Only the first insurance card path is stored locally, although every one of them is
			// uploaded.
			imageInsuranceCard.setFilePath(insuranceAdapter.getItem(0));
		}

		AddAccidentReportTask task = new AddAccidentReportTask(getActivity().getApplicationContext(), comment,
				location, insuranceNumber, recordings, adapter.getImages(), imageInsuranceCard, myCenterSelected,
				company_name, company_phone, company_email);
		// mAccidentReportDBListener leaves the screen on success. On failure nothing happens and
		// the form stays open.
		new BasicAsyncTask(task, mAccidentReportDBListener).execute();
	}

	AsyncTaskListener mAccidentReportDBListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				getFragmentHelper().onBack();
			}
		}
	};

	/**
	 * Adds a recording to the model list and inflates a row titled with the file name. The row's
	 * play and delete handlers capture filePath, type and the row view, so each row acts only on
	 * its own file.
	 */
	private void addRecording(final String filePath, final RecordingType type) {
		recordings.add(new Recording(filePath, type));
		View view = getActivity().getLayoutInflater().inflate(R.layout.recording_item, null);
		String recordingName = new File(filePath).getName();

		TextView recordingTitle = (TextView) view.findViewById(R.id.recording_title);
		recordingTitle.setText(recordingName);

		recordingsContainer.addView(view);

		// play click
		view.findViewById(R.id.play_recording).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Audio opens in an external viewer through ACTION_VIEW with a file Uri, and
					// video opens in the in-app player. Any exception, such as no app handling the
					// intent, is reported to the user.
					if (type == RecordingType.AUDIO) {
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(filePath);
						intent.setDataAndType(Uri.fromFile(file), "audio/*");
						startActivity(intent);
					} else {

						getActivity().getResources().getBoolean(R.bool.isTablet);
						HomeActivity.reLoadUserInfo = false;
						Intent i = new Intent(getActivity(), AndroidVideoViewExample.class);
						i.putExtra("path", filePath);
						startActivity(i);
					}

				} catch (Exception e) {
					Toast.makeText(getActivity(), "Unable to play this recording.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// delete click
		view.findViewById(R.id.delete_recording).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are You Sure To Delete Recording ? ");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes every list entry whose path equals this row's path. The row is
						// then removed and the file itself is deleted from storage.
						for (int index = 0; index < recordings.size(); index++) {
							if (recordings.get(index).filePath.equals(filePath)) {
								recordings.remove(index);
							}
						}

						recordingsContainer.removeView(view);
						deleteFile(filePath);

					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.show();
			}
		});

	}

	/**
	 * The empty .mp4 is created in the video storage folder, and its path is stored in mVideoFile
	 * before launch, so the result handler can later add the file or delete it. Any exception
	 * reaches the popup's catch, which shows a toast.
	 */
	private void dispatchTakeVideoIntent() throws Exception {
		File audioFile = SDCardUtils.createEmptyFile(
				SDCardUtils.createVideoStorageFolders(getActivity().getApplicationContext()), ".mp4");
		mVideoFile = audioFile.getAbsolutePath();
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		intent.putExtra("output_file_path", mVideoFile);
		startActivityForResult(intent, ACTION_REQUEST_VIDEO_CAPTURE);

	}

	/**
	 * Null paths are ignored, and the result of File.delete is not checked.
	 */
	public void deleteFile(String filePath) {

		if (filePath != null) {
			File file = new File(filePath);
			file.delete();
		}

	}

	CustomGridView gridView;
	DocumentImageAdapter adapter;

	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				if (which == 0) {
					pickFromCamera(ACTION_REQUEST_CAMERA);
				} else if (which == 1) {
					pickFromGallery();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Same steps as pickInsuranceFromCamera, except that an IOException is only logged and the
	 * user is not told.
	 */
	private void pickFromCamera(int action) {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			File imageFile = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity()
					.getApplicationContext()), ".jpg");
			mCameraImageFile = imageFile.getAbsolutePath();
			intent.putExtra("file_path", imageFile.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(intent, action);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}

	/**
	 * Results are routed by request code, and each case acts only on RESULT_OK, apart from video
	 * capture. A cancelled video deletes its empty placeholder file, while a cancelled picture
	 * leaves its empty .jpg in place. The camera cases return instead of breaking, which has the
	 * same effect because nothing follows the switch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case ACTION_REQUEST_RECORD_AUDIO:
			if (resultCode == Activity.RESULT_OK) {
				String audioPath = data.getExtras().getString("file_path");
				if (audioPath != null)
					addRecording(audioPath, RecordingType.AUDIO);
			}
			break;
		case ACTION_REQUEST_VIDEO_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				// mVideoFile still holds the path here after recreation, because onCreate restores
				// it from saved state.
				addRecording(mVideoFile, RecordingType.VIDEO);
			} else {
				// delete the video file
				File file = new File(mVideoFile);
				file.delete();
			}
			break;

		case ACTION_REQUEST_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> stringArrayListExtra = (ArrayList<String>) data
						.getStringArrayListExtra("urls");

				// Each path returned by the multi-image picker becomes one DocumentImage in the
				// grid.
				for (String string : stringArrayListExtra) {
					addImage(string);
				}

			}
			break;
		case ACTION_REQUEST_CAMERA:
			if (resultCode == Activity.RESULT_OK) {

				// A null path means no target file was recorded or restored for this capture.
				if (mCameraImageFile == null) {
					Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
					return;
				} else {
					addImage(mCameraImageFile);

				}

			}

			break;

		case ACTION_PIC_INSURANCE_CARD_USING_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<String> stringArrayListExtra = (ArrayList<String>) data
						.getStringArrayListExtra("urls");

				for (String string : stringArrayListExtra) {
					// Insurance card paths are stored as plain strings, unlike document images,
					// which are wrapped in DocumentImage.
					insuranceAdapter.add(string);
				}

			}
			break;

		case ACTION_PICK_INSURANCE_CARD_USING_CAMERA:
			if (resultCode == Activity.RESULT_OK) {
				if (mCameraImageFile == null) {
					Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
					return;
				} else {
					insuranceAdapter.add(mCameraImageFile);
				}

			}

			break;

		}

	}

	private void addImage(String path) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(path);

		adapter.add(image);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_accident_report;
	}

	/**
	 * Saves the pending capture paths so that a result arriving after the fragment is recreated
	 * can still find its file.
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

		showImageRemoveConfirmationPopup(position);
	}

	/**
	 * The position is captured when the item is clicked, and the item at that position is removed
	 * if "Remove" (index 0) is chosen.
	 */
	private void showImageRemoveConfirmationPopup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				if (which == 0) {
					adapter.remove(adapter.getItem(position));

				}
			}
		});
		builder.create().show();
	}

	/**
	 * Only toggles the company fields' visibility. saveAccidentReport checks companyRadio itself,
	 * so validation does not depend on visibility.
	 */
	OnCheckedChangeListener mRadioGroupListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_ac:
				companyContainer.setVisibility(View.GONE);
				break;
			case R.id.radio_company:
				companyContainer.setVisibility(View.VISIBLE);
				break;

			}

		}
	};
	/**
	 * The company field takes the suggestion's description text, and a details lookup follows.
	 */
	OnItemClickListener mPlaceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Show the selected suggestion and fetch its details (phone number)
			GooglePlace item = placesAdapter.getItem(position);
			autoCompleteTextView.setText(item.description);

			searchPlaceDetails(item);
		}
	};

	/**
	 * On success the fetched phone number replaces whatever is in the company phone field.
	 * Failures and a null place are ignored silently.
	 */
	AsyncTaskListener mPlaceDetailsListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {

				GooglePlace place = (GooglePlace) result.getData();
				if (place != null) {
					companyPhoneNumber.setText(place.phoneNumber);
				}

			}

		}
	};

	/**
	 * The place id goes into the details URL's reference parameter. The parser is given the place
	 * object, and the listener receives the parsed place.
	 */
	public void searchPlaceDetails(GooglePlace place) {
		final String placeDetailUrl = "https://maps.googleapis.com/maps/api/place/details/json?reference=" + place.id
				+ "&key=YOUR_GOOGLE_API_KEY";

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(), placeDetailUrl,
				HttpsAsyncTask.RequestType.HTTP_SIMPLE, new PlaceDetailParser(place), mPlaceDetailsListener);
		task.execute();

	}

	/**
	 * Completion handler for initTestCAlls; it ignores the result.
	 */
	AsyncTaskListener mRegisterListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {

		}
	};

	/**
	 * Sends a registration request with fixed field values to the register endpoint using the
	 * HTTP_BASIC_OAUTH request type.
	 */
	private void initTestCAlls() {
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://www.accident-reports.example/webservice/xauth/register/",
				HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
				new RegisterationParser(getActivity().getApplicationContext()), mRegisterListener);

		task.addParam("email", "test.user@mail.example");
		task.addParam("password", "PASSWORD_PLACEHOLDER");
		task.addParam("first_name", "Test");
		task.addParam("last_name", "User");
		task.addParam("zip", "35244");
		task.addParam("phone", "2055551234");
		task.addParam("dob", "1993-09-24");
		task.execute();
	}

	/**
	 * Scrolls the form down by 120 pixels on every focus change, whether focus is gained or lost.
	 * The scroll view is looked up again each time.
	 */
	private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scrollView = (ScrollView) parent.findViewById(R.id.scroll_accident);
			scrollView.scrollBy(0, 120);
		}
	};

	/**
	 * Plays the given URL in a title-less dialog whose VideoView is forced to 700 by 400 pixels.
	 * Playback starts straight after the dialog is shown.
	 */
	public void playVideoPlayer(String videoUrl) {
		MediaController mc = new MediaController(getActivity());
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.video_payer);
		dialog.show();
		VideoView videoView = (VideoView) dialog.findViewById(R.id.video_view);
		videoView.setMediaController(mc);
		videoView.setLayoutParams(new RelativeLayout.LayoutParams(700, 400));// to set size
		videoView.setPadding(0, 0, 0, 0);
		videoView.setVideoURI(Uri.parse(videoUrl));

		videoView.start();

	}

	/**
	 * Grid adapter over insurance card file paths. ArrayAdapter keeps the passed list as its
	 * backing store, so add and remove through ArrayAdapter change list too, and getCount stays in
	 * step.
	 */
	public class InsuranceCardImagesAdapter extends ArrayAdapter<String> {

		String[] pick_remove_popup_options = { "Remove" };

		public InsuranceCardImagesAdapter(Context context, ArrayList<String> list) {
			// Resource id 0 is passed because getView inflates its own item layout.
			super(context, 0, list);
			this.context = context;
			this.list = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();

		}

		Context context;
		ArrayList<String> list;
		LayoutInflater inflater;
		ImageLoader imageLoader;
		DisplayImageOptions options;

		@Override
		public int getCount() {
			return list.size();
		}

		public void removeItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * Reuses convertView when it is offered. The old bitmap is cleared before the asynchronous
		 * load so a recycled cell does not show another card meanwhile. The delete button's tag
		 * carries this item's path for the remove listener.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.document_image_item, null);
			}

			String image = getItem(position);

			Button btnDelete = (Button) convertView.findViewById(R.id.btnDel);
			btnDelete.setTag(image);
			btnDelete.setOnClickListener(mDocumentImageRemoveListener);

			ImageView imageView = (ImageView) convertView.findViewById(R.id.image_thumb);
			imageView.setImageBitmap(null);

			imageLoader.displayImage("file:///" + image, imageView, options);

			return convertView;
		}

		/**
		 * Removes by value, so when the same path was added twice, one matching entry is removed
		 * per confirmation.
		 */
		OnClickListener mDocumentImageRemoveListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String image = (String) v.getTag();
				if (image == null) {
					return;
				}
				final String filePath = image;

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						if (which == 0) {
							remove(filePath);

						}
					}
				});
				builder.create().show();
			}
		};

		/**
		 * Returns the adapter's own backing list, not a copy.
		 */
		public ArrayList<String> getImages() {
			return list;
		}

	}

	/**
	 * Compression runs on a new thread to keep it off the UI thread, and Looper.prepare gives that
	 * thread a message queue. The activity is captured before the thread starts. Afterwards the
	 * upload is posted back to the UI thread, and it runs only if the fragment is still added. Any
	 * exception ends the loop for the remaining images, but the upload still proceeds.
	 */
	private void compressFiles(final AccidentReportRequest report) {
		final Activity activity = getActivity();
		new Thread() {

			@Override
			public void run() {
				// do some long running operation here
				Looper.prepare();
				try {
					for (int index = 0; index < report.images.size(); index++) {

						String path = report.images.get(index).getFilePath();
						Log.d("Copmressing path ", path);
						// Each image is compressed within the 500 by 500 bounds, and the resulting
						// path is stored on the same DocumentImage that saveReportonWeb later
						// reads.
						String compressedFilePath = MediaUtils.compressBitmapFile(activity, path, MAX_IMAGE_WIDTH,
								MAX_IMAGE_HEIGHT);
						report.images.get(index).setCompressedFilePath(compressedFilePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// done with operation, continue on UI thread
						if (isAdded())
							saveReportonWeb(report);

					}
				});
			}
		}.start();
	}
}
