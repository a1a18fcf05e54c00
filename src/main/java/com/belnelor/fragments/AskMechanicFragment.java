/*
 * Lets the user write a question, attach audio and video recordings and pictures, and send them
 * all to the server as one multipart upload. A request passed in through setAskMechanicObject
 * before the views are built prefills the form and switches the submit button to "UPDATE". An
 * update first deletes the server copy by its web id and, only if that succeeds, sends the form
 * again as a new entry. Capture and picking screens are started with startActivityForResult, and
 * onActivityResult feeds their output into the recordings list and the image adapter. Together
 * these two hold everything that gets uploaded.
 */
package com.belnelor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.Recording;
import com.belnelor.bo.Recording.RecordingType;
import com.belnelor.database.AddAskMechanicTask;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.HttpsAsyncTask.RequestType;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.AndroidVideoViewExample;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.RecordAudioActivity2;
import com.belnelor.napa.RecordVideoActivity;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AskMechanicFragment extends NapaBaseFragment implements OnClickListener {

	/**
	 * Root view of the layout; the private initViews finds every widget through it, so it must be
	 * assigned first.
	 */
	View parent;
	View addRecording;
	View addImages;
	EditText comments;
	LinearLayout recordingsContainer;
	Button submitAskMechanic;
	/**
	 * Existing request to edit or view, or null for a new question; read only in initViews, so it
	 * must be set before the views are built.
	 */
	AskMechanicRequest request;
	/**
	 * Holds the attached pictures; each item's file path becomes one upload part in submitToWeb.
	 */
	DocumentImageAdapter adapter;

	CustomGridView gridView;

	/**
	 * Stores the root view before the private initViews runs, because that method looks up every
	 * widget through parent.
	 */
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		this.parent = rootView;
		initViews();
	}

	/**
	 * Request codes tell onActivityResult which screen returned; the permission codes only tag the
	 * permission prompt, and the caller returns right after asking instead of starting a capture.
	 */
	private static final int ACTION_REQUEST_RECORD_AUDIO = 100;
	private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	private static final int ACTION_REQUEST_GALLERY = 102;
	private static final int ACTION_REQUEST_CAMERA = 103;
	private static final int REQUEST_CAMERA_PERMISSION = 201;
	private static final int REQUEST_PERMISSIONS = 104;

	private static final long MAX_VIDEO_RECORD_LENGTH = 20;
	/**
	 * Order matters: showRecordingOptionsPopup treats index 0 as audio and index 1 as video.
	 */
	private final CharSequence[] add_media_options = { "Add Audio", "Add Video" };
	/**
	 * Index 0 opens the camera and index 1 the gallery in showImagePickerOptionPopup.
	 */
	String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	String[] pick_remove_popup_options = { "Remove" };

	/**
	 * Paths are chosen before the capture screen opens and read back in onActivityResult;
	 * onSaveInstanceState keeps them so a recreated fragment can still find them.
	 */
	String mVideoFile = null;
	String mCameraImageFile = null;

	/**
	 * Recordings to upload, kept in step with the rows in recordingsContainer by addRecording and
	 * the delete handler.
	 */
	ArrayList<Recording> recordings = new ArrayList<Recording>();
	boolean isNewRequest = false;

	/**
	 * Read-only mode; like request, it must be set before initViews to take effect.
	 */
	public boolean isView = false;

	private void initViews() {
		addRecording = parent.findViewById(R.id.add_recording);
		addImages = parent.findViewById(R.id.add_images);
		submitAskMechanic = (Button) parent.findViewById(R.id.submit_ask_mechanic);
		recordingsContainer = (LinearLayout) parent.findViewById(R.id.recording_container);
		comments = (EditText) parent.findViewById(R.id.comments);
		gridView = (CustomGridView) parent.findViewById(R.id.gridView);
		// A blank adapter is installed first so the grid always has one, even for a new question.
		adapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);

		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);

		submitAskMechanic.setOnClickListener(this);

		if (request != null) {
			// The button text doubles as the mode flag that onClick reads to choose between update
			// and new submit.
			submitAskMechanic.setText("UPDATE");
			comments.setText(request.comments);
			// Replaces the blank adapter with one built over the loaded request's images, so those
			// images are shown and uploaded.
			adapter = new DocumentImageAdapter(getActivity(), this.request.images);
			adapter.setHelper(getFragmentHelper());
			if (isView) {
				adapter.isView(isView);
			}
			gridView.setAdapter(adapter);
			gridView.setExpanded(true);
			if (request.recordings.size() > 0) {
				for (int i = 0; i < request.recordings.size(); i++) {
					// Going through addRecording both lists each loaded recording for upload and
					// builds its row with play and delete buttons.
					this.addRecording(request.recordings.get(i).filePath, request.recordings.get(i).type);
				}
			}
			if (isView) {
				// The submit button stays enabled; in view mode onClick turns it into a back
				// action.
				disableViewItems();
			}
		}
	}

	private void disableViewItems() {
		addRecording.setEnabled(false);
		addImages.setEnabled(false);
		comments.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_recording) {
			showRecordingOptionsPopup();
		} else if (v.getId() == R.id.add_images) {
			showImagePickerOptionPopup();
		} else if (v.getId() == R.id.submit_ask_mechanic) {
			if (isView) {
				getFragmentHelper().onBack();
			} else {
				// "UPDATE" is only set when a request was loaded, so this branch never runs for a
				// new question.
				if (submitAskMechanic.getText().toString().equalsIgnoreCase("UPDATE")) {
					// The resend happens in mAskMechanicupdate once the delete succeeds, so a
					// failed delete leaves the server copy as it was.
					deleteAndUpdateWeb(request.id_web);
				} else {
					saveMechanicData();
				}
			}
		}
	}

	private void saveMechanicData() {
		// Only the new-submit path checks this; an empty string shows the toast, while "  " has
		// length 2 and is sent.
		if (this.comments.getText().toString().length() == 0) {
			Toast.makeText(getActivity(), "Comments are required", Toast.LENGTH_LONG).show();
		} else {
			submitToWeb();

		}
	}

	private void deleteAndUpdateWeb(String ID) {
		// Stored in the shared field so the listener for this request can dismiss it.
		dialog = ProgressDialog.show(getActivity(), "", "Sending info...");
		Log.d("Accident report", "Sending accident report to server ");
		String comments = this.comments.getText().toString();
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://api.service.example/webservice/forms/ask_mechanic_delete/",
				RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mAskMechanicupdate);
		// The delete request carries only the web id; the form contents go in the later
		// submitToWeb call.
		task.addParam("id", ID);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.execute();
		} else {
			task.execute();
		}
	}

	/**
	 * Progress dialog of whichever request is in flight; each send method replaces it and its
	 * listener dismisses it.
	 */
	private ProgressDialog dialog;

	/**
	 * The dialog is dismissed before submitToWeb replaces the field with a new one, otherwise the
	 * first dialog could no longer be reached. A failed delete is reported, and no new copy is sent.
	 */
	AsyncTaskListener mAskMechanicupdate = new AsyncTaskListener() {
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				submitToWeb();
			} else {
				Log.d("Accident report", result.message.toString());
				Toast.makeText(getActivity(), "Could not send your question. Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Sends the question text plus every attached file under the same part name; with 2 recordings
	 * and 3 pictures there are 5 "upload" parts, recordings first.
	 */
	private void submitToWeb() {
		dialog = ProgressDialog.show(getActivity(), "", "Sending info...");
		String comments = this.comments.getText().toString();

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				"https://api.service.example/webservice/forms/ask_mechanic/",
				RequestType.HTTP_RESTRECTED_MULTIPART, new Baseparser(),
				mAskMechanicWebListener);
		task.addParam("question", comments);
		for (int i = 0; i < recordings.size(); i++) {
			task.addFile("upload", recordings.get(i).filePath);
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			task.addFile("upload", adapter.getItem(i).getFilePath());
		}
		task.execute();

	}

	/**
	 * Success awards points and leaves the screen; failure keeps the form filled so the user can
	 * try again.
	 */
	AsyncTaskListener mAskMechanicWebListener = new AsyncTaskListener() {
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				getFragmentHelper().awardPoints("ask-my-shop");
				getFragmentHelper().onBack();

			} else {
				Log.d("Accident report", result.message.toString());
				Toast.makeText(getActivity(), "Could not send your question. Please try again.", Toast.LENGTH_LONG).show();

			}

		}
	};

	private void showRecordingOptionsPopup() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(getActivity());
		AlertDialog alert11 = null;
		alt_bld = new AlertDialog.Builder(getActivity());
		alt_bld.setTitle("My Documents");
		alt_bld.setItems(add_media_options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// Set before leaving for another screen, as the other capture launchers here
					// also do.
					HomeActivity.reLoadUserInfo = false;
					Intent intent = new Intent(getActivity(), RecordAudioActivity2.class);
					intent.putExtra("origin", RecordAudioActivity2.ASK_MECHANIC);
					startActivityForResult(intent, ACTION_REQUEST_RECORD_AUDIO);
				} else if (which == 1) {
					try {
						// File creation inside can throw; the catch reports it instead of letting
						// the dialog click crash.
						dispatchTakeVideoIntent();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "Could not start video recording. Please try again.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		alert11 = alt_bld.create();
		alert11.show();
	}

	/**
	 * Expects a Long in the result; any value other than -1 starts the upload, while -1 or a
	 * failed task does nothing further.
	 */
	AsyncTaskListener mAddListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				if ((Long) result.getData() != -1)
					submitToWeb();
			}
		}
	};

	/**
	 * Stores the comments, recordings and images through AddAskMechanicTask, then mAddListener
	 * uploads them; the thread pool executor is used on Honeycomb and later, where plain execute
	 * runs tasks one at a time.
	 */
	protected void saveToDB() {

		String comments = this.comments.getText().toString();

		BasicAsyncTask task = new BasicAsyncTask(new AddAskMechanicTask(getActivity().getApplicationContext(),
				comments, recordings, adapter.getImages()), mAddListener);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}

	/**
	 * The click handlers below capture filePath and type, so each row plays and deletes its own
	 * recording.
	 */
	private void addRecording(final String filePath, final RecordingType type) {
		recordings.add(new Recording(filePath, type));
		// Inflated without a parent and attached to the container just after; the row's title is
		// the file name only.
		View view = getActivity().getLayoutInflater().inflate(R.layout.recording_item, null);
		String audioName = new File(filePath).getName();
		TextView title = (TextView) view.findViewById(R.id.recording_title);
		title.setText(audioName);
		recordingsContainer.addView(view);

		View playView = view.findViewById(R.id.play_recording);

		playView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Remote recordings are streamed in the in-app player
					if (filePath.contains("http") && type == RecordingType.VIDEO) {
						HomeActivity.reLoadUserInfo = false;
						Intent intent = new Intent(getActivity(), AndroidVideoViewExample.class);
						intent.putExtra("path", filePath);
						startActivity(intent);
					} else if (filePath.contains("http") && type == RecordingType.AUDIO) {
						HomeActivity.reLoadUserInfo = false;
						Intent intent = new Intent(getActivity(), AndroidVideoViewExample.class);
						intent.putExtra("path", filePath);
						startActivity(intent);
					} else if (type == RecordingType.AUDIO) {

						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/*");
						startActivity(intent);

					}

					else {
						// Local video uses the in-app player on tablets and an external viewer on
						// phones, chosen by the isTablet resource flag.
						boolean isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);
						if (isTablet) {
							HomeActivity.reLoadUserInfo = false;
							Intent intent = new Intent(getActivity(), AndroidVideoViewExample.class);
							intent.putExtra("path", filePath);
							startActivity(intent);
						} else {
							HomeActivity.reLoadUserInfo = false;
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
							startActivity(intent);

						}
					}
				} catch (Exception e) {
					// Any failure to start playback ends here, for example when no installed app
					// handles the intent.
					Toast.makeText(getActivity(), "Unable to play this recording.", Toast.LENGTH_LONG).show();
				}
			}
		});

		view.findViewById(R.id.delete_recording).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are You Sure To Delete Recording ? ");

				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Matches by path, so the list entry and the row built for this file are
						// removed together before the file is deleted from disk.
						for (int i = 0; i < recordings.size(); i++) {
							if (recordings.get(i).filePath.equals(filePath)) {
								recordings.remove(i);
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
	 * Creates an empty .mp4 first so the recorder gets a fixed output path and mVideoFile knows
	 * where to look afterwards.
	 */
	private void dispatchTakeVideoIntent() throws Exception {
		HomeActivity.reLoadUserInfo = false;
		if (ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.CAPTURE_AUDIO_OUTPUT) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(getActivity(), new String[]{
					Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.CAPTURE_AUDIO_OUTPUT,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

			// After asking for permissions nothing is launched; the user has to pick "Add Video"
			// again.
			return;
		} else {
			File videoFile = SDCardUtils.createEmptyFile(SDCardUtils.createVideoStorageFolders(getActivity()
					.getApplicationContext()), ".mp4");
			mVideoFile = videoFile.getAbsolutePath();

			Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
			intent.putExtra("output_file_path", mVideoFile);
			startActivityForResult(intent, ACTION_REQUEST_VIDEO_CAPTURE);
		}

	}

	/**
	 * A null path is ignored, and the result of delete is not checked, so a missing file passes
	 * silently.
	 */
	public void deleteFile(String path) {
		if (path != null) {
			File file = new File(path);

			file.delete();
		}
	}

	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							pickFromCamera();
						} else if (which == 1) {
							pickFromGallery();
						}

					}
				});
		builder.create().show();
	}

	private void pickFromCamera() {
		HomeActivity.reLoadUserInfo = false;

		// A fragment with no context cannot check permissions or start activities, so it stops
		// here.
		if (getContext() == null) {
			return;
		}
		if (ActivityCompat.checkSelfPermission(this.getContext(),
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.CAMERA},
					REQUEST_CAMERA_PERMISSION);
			return;
		}

		Intent intent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			// An IOException here is only logged, and the camera screen is not opened.
			File imageFile = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity()
					.getApplicationContext()), ".jpg");
			mCameraImageFile = imageFile.getAbsolutePath();
			intent.putExtra("file_path", imageFile.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, ACTION_REQUEST_CAMERA);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_REQUEST_RECORD_AUDIO && resultCode == Activity.RESULT_OK) {
			// The audio recorder returns its file path under "file_path"; a missing path adds
			// nothing.
			String audioName = data.getExtras().getString("file_path");
			if (audioName != null) {
				addRecording(audioName, RecordingType.AUDIO);

			}
		} else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE) {
			if (resultCode == Activity.RESULT_OK) {
				addRecording(mVideoFile, RecordingType.VIDEO);
			} else {
				// Any non-OK video result deletes the empty placeholder made in
				// dispatchTakeVideoIntent so it does not linger.
				File file = new File(mVideoFile);
				file.delete();
			}
		} else if (requestCode == ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
			// The gallery picker returns a list of paths under "urls"; each becomes one image in
			// the grid.
			ArrayList<String> imagesPaths = data.getStringArrayListExtra("urls");
			for (String url : imagesPaths) {
				addImage(url);
			}

		} else if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// The path can be null if the fragment was recreated without saved state, so the user
			// is told instead of an empty image being added.
			if (mCameraImageFile == null)
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
			else
				addImage(mCameraImageFile);
		}

	}

	/**
	 * Wraps a path in a DocumentImage; once in the adapter it appears in the grid and in the next
	 * upload.
	 */
	private void addImage(String path) {
		DocumentImage documentImage = new DocumentImage();
		documentImage.setFilePath(path);
		adapter.add(documentImage);
	}

	@Override
	public String getFragmentTag() {
		return "ask-my-shop";
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_ask_mechanic;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate, which restores these paths so a capture result that arrives after
		// recreation can still be matched.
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
	 * Yes leaves the screen through the fragment helper; No only closes the dialog.
	 */
	public void confirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Your recordings will be lost are you sure to continue? ");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				getFragmentHelper().onBack();

			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Shows a title-less dialog with a VideoView that starts playing the parsed URI at once; the
	 * window attributes are set after show.
	 */
	public void playVideoPlayer(String URLString) {
		MediaController ctlr = new MediaController(getActivity());
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.video_payer);
		dialog.show();
		LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.copyFrom(dialog.getWindow().getAttributes());
		dialog.getWindow().setAttributes(lp);
		VideoView mVideoView = (VideoView) dialog.findViewById(R.id.video_view);
		mVideoView.setMediaController(ctlr);
		mVideoView.setVideoURI(Uri.parse(URLString));
		mVideoView.start();
	}

	/**
	 * Only stores the request; it must come before initViews, since prefill happens only there.
	 */
	public void setAskMechanicObject(AskMechanicRequest request) {
		this.request = request;

	}
}
