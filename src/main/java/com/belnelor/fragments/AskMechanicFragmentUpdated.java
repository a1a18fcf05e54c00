/*
 * Builds and submits an ask-a-mechanic form made of free-text comments plus attached audio and
 * video recordings and images, either as a new multipart upload or as an update of an existing
 * request. initViews wires the views. If setAskMechanicObject supplied a request beforehand, it
 * fills the form from that request and switches the submit button to UPDATE, or makes the form
 * read-only when isView is set. Recorder and picker activities return through onActivityResult,
 * which appends entries to the recordings list and the image adapter, and both submit paths read
 * these two collections. In an update, entries that already carry a web id are not uploaded again,
 * and deleted ones are queued in removeMediaIds for the server.
 */
package com.belnelor.fragments;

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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import com.belnelor.utils.UtilsMethods;
import com.belnelor.views.CustomGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class AskMechanicFragmentUpdated extends NapaBaseFragment implements View.OnClickListener
{

	/**
	 * Request codes that tell onActivityResult which started activity is returning.
	 */
	private static final int ACTION_REQUEST_RECORD_AUDIO = 100, ACTION_REQUEST_VIDEO_CAPTURE = 101, ACTION_REQUEST_GALLERY = 102,
			ACTION_REQUEST_CAMERA = 103;
	private static final long MAX_VIDEO_RECORD_LENGTH = 20;
	/**
	 * This class overrides no permission-result callback, so after asking for the camera
	 * permission pickFromCamera just returns and the user has to choose Take a Picture again.
	 */
	private static final int REQUEST_CAMERA_PERMISSION = 102;

	View addRecording, addImages, parent;
	Button submitAskMechanic;
	LinearLayout recordingsContainer;
	EditText comments;
	CustomGridView gridView;
	DocumentImageAdapter adapter;
	/**
	 * The index of each option is the which value in showRecordingOptionsPopup: 0 records audio
	 * and 1 records video.
	 */
	private final CharSequence[] add_media_options =
	{ "Add Audio", "Add Video" };
	/**
	 * In pick_image_popup_options, index 0 opens the camera and index 1 opens the gallery, as read
	 * in showImagePickerOptionPopup.
	 */
	String[] pick_image_popup_options =
	{ "Take a Picture", "Gallery" }, pick_remove_popup_options =
	{ "Remove" };
	/**
	 * Path of the empty .mp4 created before the recorder starts. It is kept across recreation by
	 * onSaveInstanceState, so onActivityResult can still add or delete it.
	 */
	String mVideoFile = null;
	String mCameraImageFile = null;
	/**
	 * Holds one entry per row in recordingsContainer. An entry whose id_web is null is a local
	 * file not yet on the server.
	 */
	ArrayList<Recording> recordings = new ArrayList<Recording>();

	private ProgressDialog dialog;

	boolean isNewRequest = false;

	/**
	 * Set by the caller before the views are built. It makes the form read-only and turns the
	 * submit button into a Back action.
	 */
	public boolean isView = false;

	/**
	 * Null for a new form. When set, initViews switches the screen to update mode.
	 */
	AskMechanicRequest request;

	// Comma separated web ids of already uploaded recordings the user deleted, sent with the update
	public static StringBuilder removeMediaIds;

	@Override
	public void initViews(View parent)
	{
		super.initViews(parent);
		this.parent = parent;
		initViews();
	}

	private void initViews()
	{
		// Reset on every view build so that ids queued by an earlier showing of the form are not
		// sent with this one, since the field is static and shared.
		removeMediaIds = new StringBuilder();
		// addRecording appends to both this list and the container, so rebuilding the views
		// without clearing would duplicate entries.
		recordings.clear();

		recordingsContainer = (LinearLayout) parent.findViewById(R.id.recording_container);
		addRecording = parent.findViewById(R.id.add_recording);
		addImages = parent.findViewById(R.id.add_images);

		submitAskMechanic = (Button) parent.findViewById(R.id.submit_ask_mechanic);
		comments = (EditText) parent.findViewById(R.id.comments);
		gridView = (CustomGridView) parent.findViewById(R.id.gridView);
		// An empty adapter is used for a new request. In update mode it is replaced below by one
		// backed by the stored images.
		adapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);

		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);
		submitAskMechanic.setOnClickListener(this);

		if (request != null)
		{
			// The button text doubles as the mode flag: onClick sends "UPDATE" to updateReport and
			// any other text to saveMechanicData.
			submitAskMechanic.setText("UPDATE");

			comments.setText(request.comments);
			adapter = new DocumentImageAdapter(getActivity(), request.images);
			adapter.setHelper(getFragmentHelper());
			// Removing a stored image queues its id, which updateReport sends as delete_media.
			adapter.setRemoveListener((path, id) -> { if (id != null) removeMediaIds.append(id).append(","); });
			if (isView)
			{
				adapter.isView(isView);
			}
			gridView.setAdapter(adapter);
			gridView.setExpanded(true);

			// Each stored recording is re-added with its id_web, so it gets play and delete
			// buttons and is skipped by the upload loop in updateReport.
			if (request.recordings.size() > 0)
			{
				for (int i = 0; i < request.recordings.size(); i++)
				{
					addRecording(request.recordings.get(i).id_web, request.recordings.get(i).filePath, request.recordings.get(i).type);
				}
			}
			if (isView)
			{
				// This disables only the two add buttons and the comments field. The play and
				// delete buttons on the recording rows stay active.
				disableViewItems();
			}
		}
	}

	private void disableViewItems()
	{

		addRecording.setEnabled(false);
		addImages.setEnabled(false);
		comments.setEnabled(false);
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.add_recording)
		{
			showRecordingOptionsPopup();
		}
		else if (view.getId() == R.id.add_images)
		{
			showImagePickerOptionPopup();
		}
		else if (view.getId() == R.id.submit_ask_mechanic)
		{
			if (isView)
			{
				getFragmentHelper().onBack();
			}
			else
			{
				// Only the new-request path checks for empty comments. An update posts the text as
				// it is.
				if (submitAskMechanic.getText().toString().equalsIgnoreCase("UPDATE"))
					updateReport(request.id_web);
				else
					saveMechanicData();
			}
		}
	}

	private void saveMechanicData()
	{
		// The check is on raw length, so comments made only of spaces pass.
		if (comments.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), "Comments are required", Toast.LENGTH_LONG).show();
			return;
		}
		submitToWeb();
	}

	/* AsycnTask listener from webservice */
	AsyncTaskListener mAskMechanicupdate = new AsyncTaskListener()
	{

		// dialog was assigned by updateReport before the task ran, and it is dismissed here. On
		// success the helper loads fragment 5 in place of the form; on failure the server message
		// is shown in an alert.
		public void onComplete(TaskResult result)
		{
			dialog.dismiss();
			if (result.isSuccess())
			{
				getFragmentHelper().loadFragment(5, null, true);
			}
			else
			{
				UtilsMethods.showAlertDialog(getActivity(), result.message.toString()).show();
			}
		}
	};

	/**
	 * Sends the request id, the question text and delete_media, which is the queued ids with a
	 * trailing comma, e.g. "12,15,". It then attaches as "upload" only the recordings and images
	 * that have no web id. Example: recordings with id_web "7" and null, plus one image with a
	 * null id, give two uploaded files.
	 */
	private void updateReport(String id)
	{
		dialog = ProgressDialog.show(getActivity(), "", "Updating...");
		String comment = comments.getText().toString();
		HttpsAsyncTask mAskMechanicWebTask = new HttpsAsyncTask(getActivity(), "https://www.service-portal.example/webservice/forms/ask_mechanic_update/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), this.mAskMechanicupdate);

		mAskMechanicWebTask.addParam("id",id);
		mAskMechanicWebTask.addParam("question", comment);
		mAskMechanicWebTask.addParam("delete_media", removeMediaIds.toString());

		for (int i = 0; i < recordings.size(); i++)
		{
			if (recordings.get(i).id_web == null)
			{
				String filePath = recordings.get(i).filePath;
				mAskMechanicWebTask.addFile("upload", filePath);
			}
		}

		for (int i = 0; i < adapter.getCount(); i++)
		{
			if (adapter.getItem(i).id == null)
			{
				String filePath = adapter.getItem(i).getFilePath();
				mAskMechanicWebTask.addFile("upload", filePath);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			mAskMechanicWebTask.execute();
		}
		else
		{
			mAskMechanicWebTask.execute();
		}

	}

	/* AsycnTask listener from webservice */
	AsyncTaskListener mAskMechanicWebListener = new AsyncTaskListener()
	{

		public void onComplete(TaskResult result)
		{
			// On failure the form stays open and the server message is shown.
			dialog.dismiss();
			if (result.isSuccess())
			{
				// On success the form is closed by returning to the previous screen.
				getFragmentHelper().onBack();
			}
			else
			{
				Log.d("Accident report", result.message.toString());
				UtilsMethods.showAlertDialog(getActivity(), result.message.toString()).show();
			}
		}
	};

	/**
	 * Used only for new requests, so every recording and every image is attached, with no web-id
	 * filtering, all under the same part name "upload".
	 */
	private void submitToWeb()
	{

		dialog = ProgressDialog.show(getActivity(), "", "Sending info...");
		Log.d("Accident report", "Sending accident report to server ");
		String comment = comments.getText().toString();
		HttpsAsyncTask mAskMechanicWebTask = new HttpsAsyncTask(getActivity(), "https://www.service-portal.example/webservice/forms/ask_mechanic/",
				HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART, new Baseparser(), this.mAskMechanicWebListener);
		mAskMechanicWebTask.addParam("question", comment);

		for (int i = 0; i < recordings.size(); i++)
		{
			// Attached recordings
			String filePath = recordings.get(i).filePath;
			mAskMechanicWebTask.addFile("upload", filePath);
		}

		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Attached images
			String filePath = adapter.getItem(i).getFilePath();
			mAskMechanicWebTask.addFile("upload", filePath);
		}

		mAskMechanicWebTask.execute();

	}

	private void showRecordingOptionsPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents").setItems(add_media_options, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index into add_media_options.
				if (which == 0)
				{
					HomeActivity.reLoadUserInfo = false;
					Intent intent = new Intent(getActivity(), RecordAudioActivity2.class);
					intent.putExtra("origin", RecordAudioActivity2.ASK_MECHANIC);
					startActivityForResult(intent, ACTION_REQUEST_RECORD_AUDIO);
				}
				else if (which == 1)
				{
					// dispatchTakeVideoIntent throws if the video folder or file cannot be
					// created. That is caught here, and the recorder is not started.
					try
					{
						dispatchTakeVideoIntent();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(getActivity(), "Could not start video recording. Please try again.", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		Dialog builder1 = builder.create();
		builder1.show();
	}

	/**
	 * Stores the comment, recordings and images locally through AddAskMechanicTask, on the thread
	 * pool from Honeycomb on. mAddListener then runs submitToWeb.
	 */
	protected void saveToDB()
	{
		String comment = comments.getText().toString();
		BasicAsyncTask bat = new BasicAsyncTask(new AddAskMechanicTask(getActivity().getApplicationContext(), comment, recordings, adapter.getImages()),
				mAddListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			bat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			bat.execute();
		}

	}

	AsyncTaskListener mAddListener = new AsyncTaskListener()
	{
		@Override
		public void onComplete(TaskResult result)
		{
			// The data is cast to Long, and -1 means the local insert failed. In that case nothing
			// further happens and no message is shown.
			if (result.isSuccess() && ((Long) result.getData()) != -1)
			{
				submitToWeb();
			}
		}
	};
	/**
	 * The parameter is a file path. File.delete returns false when nothing is removed, for example
	 * for a path that is a URL, and that result is ignored.
	 */
	public void deleteFile(String recordings)
	{
		if (recordings != null)
		{
			new File(recordings).delete();
		}
	}
	/**
	 * Appends the entry and inflates a row showing only the file name. The row's play and delete
	 * listeners capture filePath, type and the row view, so deletion later finds the entry by its
	 * path.
	 */
	private void addRecording(String idWeb, final String filePath, final RecordingType type)
	{
		recordings.add(new Recording(idWeb, filePath, type));
		final View view = getActivity().getLayoutInflater().inflate(R.layout.recording_item, null);
		File f = new File(filePath);
		String fName = f.getName();

		((TextView) view.findViewById(R.id.recording_title)).setText(fName);
		recordingsContainer.addView(view);
		view.findViewById(R.id.play_recording).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Any exception from starting a player, e.g. ActivityNotFoundException when no app
				// handles the type, is reported to the user.
				try
				{
					if (filePath.contains("http") && type == RecordingType.VIDEO)
					{
						HomeActivity.reLoadUserInfo = false;
						Intent playerIntent = new Intent(getActivity(), AndroidVideoViewExample.class);
						playerIntent.putExtra("path", filePath);
						startActivity(playerIntent);
					}
					else if (filePath.contains("http") && type == RecordingType.AUDIO)
					{
						HomeActivity.reLoadUserInfo = false;
						Intent playerIntent1 = new Intent(getActivity(), AndroidVideoViewExample.class);
						playerIntent1.putExtra("path", filePath);
						startActivity(playerIntent1);
					}
					else if (type == RecordingType.AUDIO)
					{
						HomeActivity.reLoadUserInfo = false;
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/*");
						startActivity(intent);
					}
					else
					{
						if (!getActivity().getResources().getBoolean(R.bool.isTablet))
						{
							HomeActivity.reLoadUserInfo = false;
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
							startActivity(intent);
						}
						else
						{
							HomeActivity.reLoadUserInfo = false;
							Intent playerIntent1 = new Intent(getActivity(), AndroidVideoViewExample.class);
							playerIntent1.putExtra("path", filePath);
							startActivity(playerIntent1);
						}
					}
				}
				catch (Exception e)
				{
					Toast.makeText(getActivity(), "Unable to play this recording.", Toast.LENGTH_LONG).show();
				}
			}
		});
		view.findViewById(R.id.delete_recording).setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are You Sure You Want To Delete The Selected Recording?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						// Entries are matched by file path. A matched entry that came from the
						// server has its web id queued in removeMediaIds, so updateReport asks for
						// its deletion.
						for (int i = 0; i < recordings.size(); i++)
						{
							if (recordings.get(i).filePath.equals(filePath))
							{
								if (recordings.get(i).id_web != null)
									removeMediaIds.append(recordings.get(i).id_web + ",");
								recordings.remove(i);
							}
						}

						// The row is removed from the screen before the local file is deleted.
						recordingsContainer.removeView(view);

						deleteFile(filePath);
					}
				});
				builder.setNegativeButton("No", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
				builder.show();
			}
		});
	}

	private void dispatchTakeVideoIntent() throws Exception
	{
		// An empty .mp4 is created first and its path is handed to the recorder, which writes into
		// it. If recording is cancelled, onActivityResult deletes this file.
		mVideoFile = SDCardUtils.createEmptyFile(SDCardUtils.createVideoStorageFolders(getActivity().getApplicationContext()), ".mp4")
				.getAbsolutePath();
		Intent recordVideoIntent = new Intent(getActivity(), RecordVideoActivity.class);
		recordVideoIntent.putExtra("output_file_path", mVideoFile);

		startActivityForResult(recordVideoIntent, ACTION_REQUEST_VIDEO_CAPTURE);
	}

	private void showImagePickerOptionPopup()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					pickFromCamera();
				}
				else if (which == 1)
				{
					pickFromGallery();
				}
			}
		});
		Dialog builder1 = builder.create();
		builder1.show();
	}

	private void pickFromCamera()
	{
		HomeActivity.reLoadUserInfo = false;

		// getContext is null once the fragment is detached, so the method stops before any
		// permission check or launch.
		if (getContext() == null) { return; }
		if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(getActivity(), new String[]
			{ android.Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			return;
		}

		Intent imageCaptureIntent = new Intent(getActivity(), TakePictureActivity.class);
		try
		{
			// If the empty .jpg cannot be created, the IOException is only printed and no camera
			// activity starts.
			File image = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext()), ".jpg");
			mCameraImageFile = image.getAbsolutePath();
			imageCaptureIntent.putExtra("file_path", image.getAbsolutePath());
			imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(imageCaptureIntent, ACTION_REQUEST_CAMERA);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private void pickFromGallery()
	{
		HomeActivity.reLoadUserInfo = false;
		Intent multiImagePicker = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(multiImagePicker, ACTION_REQUEST_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTION_REQUEST_RECORD_AUDIO && resultCode == Activity.RESULT_OK)
		{
			// The audio recorder returns its path in the extras under "file_path". A null path
			// adds nothing.
			String filePath = data.getExtras().getString("file_path");
			if (filePath != null)
			{
				addRecording( null,filePath, RecordingType.AUDIO);
			}
		}
		else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE)
		{
			// Video results are handled for any result code. Anything other than OK deletes the
			// empty file made in dispatchTakeVideoIntent.
			if (resultCode == Activity.RESULT_OK)
			{
				addRecording(null,mVideoFile, RecordingType.VIDEO);
			}
			else
			{
				new File(mVideoFile).delete();
			}
		}
		else if (requestCode == ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK)
		{
			// The multi-picker returns its selection under "urls". Each one becomes an image with
			// a null id, so it is uploaded as new.
			ArrayList<String> urls = data.getStringArrayListExtra("urls");
			for (String url : urls)
			{
				addImage(url);
			}
		}
		else if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK)
		{
			// mCameraImageFile may have been restored in onCreate after recreation. Null means no
			// destination path exists.
			if (mCameraImageFile == null)
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
			else
				addImage(mCameraImageFile);
		}

	}

	private void addImage(String path)
	{
		DocumentImage docmg = new DocumentImage();
		// A null id marks the image as not yet on the server, which is what makes the upload loop
		// in updateReport include it.
		docmg.setId(null);
		docmg.setFilePath(path);
		adapter.add(docmg);
	}

	@Override
	public String getFragmentTag()
	{
		return "ask-my-shop";
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_ask_mechanic;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pending output paths are saved so that results arriving after the activity is recreated
		// can still be matched to their files.
		outState.putString("video_file", mVideoFile);
		outState.putString("camera_image_file", mCameraImageFile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			mVideoFile = savedInstanceState.getString("video_file");
			mCameraImageFile = savedInstanceState.getString("camera_image_file");
		}
	}
	/**
	 * Asks before leaving. Yes goes back through the helper, and No only closes the dialog.
	 * Nothing here deletes the recordings.
	 */
	public void confirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Your recordings will be lost are you sure to continue? ");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				getFragmentHelper().onBack();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{

			}
		});
		builder.show();
	}

	/**
	 * Shows the given path in a title-less dialog with media controls and starts playback at once.
	 * The path is parsed as a URI as given, with no file scheme added.
	 */
	public void playVideoPlayer(String path)
	{
		MediaController mc = new MediaController(getActivity());
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.video_payer);
		dialog.show();
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.copyFrom(dialog.getWindow().getAttributes());

		dialog.getWindow().setAttributes(lp);
		VideoView videoView = (VideoView) dialog.findViewById(R.id.video_view);
		videoView.setMediaController(mc);
		videoView.setVideoURI(Uri.parse(path));
		videoView.start();
	}
	/**
	 * Must be called before the views are built, because initViews reads request only while
	 * setting them up.
	 */
	public void setAskMechanicObject(AskMechanicRequest request)
	{
		this.request = request;
	}
}
