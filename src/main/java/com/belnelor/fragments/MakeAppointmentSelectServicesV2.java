/*
 * Lets the user choose services for an appointment on the vehicle passed in the fragment
 * arguments, attach photos and videos, and add notes, then opens the date-selection fragment. The
 * public initViews reads the arguments and any lists set earlier through the setters, prefills the
 * notes, and starts an HTTPS request for the service list. When the request finishes, mListener
 * builds the list adapter with earlier choices already checked. The Next button rebuilds the
 * static selectedServices and selectedServicesIds strings and passes the same argument bundle on
 * to the next fragment. Media returned from the camera, gallery and video activities is appended
 * to the static mediaList and redrawn.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.AppointmentMedia;
import com.belnelor.bo.AppointmentMedia.MediaType;
import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableServicesParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.RecordAudioActivity2;
import com.belnelor.napa.RecordVideoActivity;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.SDCardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MakeAppointmentSelectServicesV2 extends NapaBaseFragment implements OnClickListener {

	/**
	 * Stays null until the service request succeeds, so getservices has to check it before use.
	 */
	AdapterSelectServicesList adapater;
	ArrayList<AvailableServicesBo> availableServices;
	ListView lvServicesList;
	Button btnNext;
	TextView tvName, tvMake, tvMilage, tvAdditionalNotes;
	EditText et_notes;
	Bundle bundle;
	ProgressDialog dialog;
	ImageLoader loader;
	DisplayImageOptions options;

	ArrayList<AvailableServicesBo> suggestedMainteneceselected;
	ArrayList<AvailableServicesBo> mAvailableSelectedServices;
	String strRebateNotes;

	/**
	 * Static and rebuilt by getservices, or by the maintenance branch of initViews; titles are
	 * joined with "<br>" so they can be rendered through Html.fromHtml.
	 */
	public static StringBuilder selectedServices;// Titles of the selected
													// services
	public static StringBuilder selectedServicesIds;// Ids of the selected
													// services

	public static List<AppointmentMedia> mediaList = new ArrayList<AppointmentMedia>();
	/**
	 * Index 0 starts audio recording and index 1 starts video capture, matching the which values
	 * in showRecordingOptionsPopup.
	 */
	private final CharSequence[] add_media_options = { "Add Audio", "Add Video" };

	/**
	 * Index 0 opens the camera and index 1 the gallery, matching the which values in
	 * showImagePickerOptionPopup.
	 */
	private String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	private String[] pick_remove_popup_options = { "Remove" };

	/**
	 * Request codes that onActivityResult uses to tell which launched activity is returning.
	 */
	private static final int ACTION_REQUEST_RECORD_AUDIO = 100;
	private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	private static final int ACTION_REQUEST_GALLERY = 102;
	private static final int ACTION_REQUEST_CAMERA = 103;

	/**
	 * Paths of the empty files created before launching the camera or video recorder;
	 * onActivityResult reads them back because the result intents are not used for these paths.
	 */
	private String mCameraImageFile = null;
	private String mVideoFile = null;

	private static final long MAX_VIDEO_RECORD_LENGTH = 20;

	View parent;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);

		this.parent = parent;

		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();

		initViews();

	}

	private void initViews() {
		parent.findViewById(R.id.add_images).setOnClickListener(this);
		parent.findViewById(R.id.add_recording).setOnClickListener(this);

		lvServicesList = (ListView) parent.findViewById(R.id.lvselect_services);
		tvName = (TextView) parent.findViewById(R.id.services_select_car_name);
		tvMake = (TextView) parent.findViewById(R.id.services_select_car_make_model);
		tvMilage = (TextView) parent.findViewById(R.id.services_select_car_description);
		tvAdditionalNotes = (TextView) parent.findViewById(R.id.tvTitle);
		et_notes = (EditText) parent.findViewById(R.id.et_select_services_notes);
		btnNext = (Button) parent.findViewById(R.id.btn_select_services_next);
		btnNext.setOnClickListener(this);

		// Vehicle info from bundle
		bundle = getArguments();
		// Requires non-null arguments containing these vehicle keys; the same bundle object is
		// later passed to the next fragment.
		tvName.setText(bundle.getString("nicname"));
		tvMake.setText(bundle.getString("makemodel"));
		tvMilage.setText(bundle.getString("mileage"));

		ImageView im = (ImageView) parent.findViewById(R.id.im_myvehicles);
		loader.displayImage(bundle.getString("thumbnail"), im, options);

		// Notes come from setNotesFromRebates; the maintenance branch below replaces this text if
		// both were set.
		if (strRebateNotes != null) {
			et_notes.setText(strRebateNotes);
		}

		// If maintenance selected
		if (suggestedMainteneceselected != null) {
			tvAdditionalNotes.setText("Recommended Maintenance items:");
			// Stored in the shared argument bundle so the flag reaches the next fragment.
			bundle.putBoolean("isMaintenance", true);

			selectedServicesIds = new StringBuilder();
			selectedServices = new StringBuilder();
			for (int i = 0; i < suggestedMainteneceselected.size(); i++) {
				// Ids are separated by ", " here but by "," in getservices; for ids 4 and 9 this
				// gives "4, 9, ", with a trailing separator.
				selectedServicesIds.append(suggestedMainteneceselected.get(i).id + ", ");
				selectedServices.append(suggestedMainteneceselected.get(i).title + "<br>");
			}

			// Html.fromHtml turns each "<br>" into a line break, so every maintenance title shows
			// on its own line of the notes field.
			et_notes.setText(Html.fromHtml(selectedServices.toString()));
		}

		// Runs on every initViews call, so each rebuild of the view fetches the list again.
		loadAvailableServices();

	}

	private void loadAvailableServices() {
		// The dialog is kept in a field so the listener can dismiss it when the request completes.
		dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.autoservices.example/webservice/services/get/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AvailableServicesParser(), mListener);
		task.execute();

	}

	private void selectSelectedAvailableServices() {
		// Marks loaded services whose id equals any id passed through
		// setSelectedAvailableServicesList; ids on loaded items must be non-null for equals to
		// work.
		if (mAvailableSelectedServices != null && mAvailableSelectedServices.size() > 0) {
			for (int i = 0; i < availableServices.size(); i++) {
				for (int j = 0; j < mAvailableSelectedServices.size(); j++) {
					if (availableServices.get(i).id.equals(mAvailableSelectedServices.get(j).id)) {
						availableServices.get(i).isSelected = true;
					}
				}
			}

		}
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismisses before the isAdded check so the dialog closes even when the fragment is
			// already detached.
			dialog.dismiss();
			if (!isAdded()) {
				// To check if this fragment is attached to an activity
				return;
			}

			if (result.isSuccess()) {

				// Unchecked cast; the parser's result must be an ArrayList of AvailableServicesBo.
				availableServices = (ArrayList<AvailableServicesBo>) result.getData();
				// Pre-selection runs before the adapter is built so the first rows drawn already
				// show their checks.
				selectSelectedAvailableServices();

				adapater = new AdapterSelectServicesList(getActivity(), availableServices);
				lvServicesList.setAdapter(adapater);
			} else {
				Toast.makeText(getActivity(), result.message.toString(), Toast.LENGTH_SHORT).show();

			}
		}
	};

	/***** AdapterSelectServicesList *****************/
	class AdapterSelectServicesList extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<AvailableServicesBo> list;
		private Context context;

		/**
		 * Keeps a reference to the caller's list, not a copy, so checkbox changes write isSelected
		 * straight into availableServices.
		 */
		public AdapterSelectServicesList(Context context, ArrayList<AvailableServicesBo> objects) {
			list = objects;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Filters the list by isSelected and keeps list order; an empty result means nothing is
		 * checked.
		 */
		public ArrayList<AvailableServicesBo> getSelectedServices() {
			ArrayList<AvailableServicesBo> selectedList = new ArrayList<AvailableServicesBo>();
			for (int i = 0; i < list.size(); i++) {
				AvailableServicesBo contact = list.get(i);
				if (contact.isSelected) {
					selectedList.add(contact);
				}
			}
			return selectedList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AvailableServicesBo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Reuses recycled rows, so the title, listener and checked state must all be set again
			// on every call.
			if (v == null) {
				v = inflater.inflate(R.layout.adapter_select_services, null);
			}

			final AvailableServicesBo contact = getItem(position);

			TextView tvName = (TextView) v.findViewById(R.id.adpater_select_services_tv_name);

			final CheckBox chk = (CheckBox) v.findViewById(R.id.adpater_select_services_checkbox);

			if (contact.title != null) {
				tvName.setText(contact.title);
			}

			// A click listener, unlike a checked-change listener, does not fire on the setChecked
			// calls below, so rebinding a recycled row does not overwrite another item's
			// isSelected.
			chk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (chk.isChecked()) {
						contact.isSelected = true;
					} else {
						contact.isSelected = false;
					}

				}
			});

			if (contact.isSelected) {
				chk.setChecked(true);
			} else {
				chk.setChecked(false);
			}

			return v;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.add_images:
			showImagePickerOptionPopup();
			break;

		case R.id.add_recording:
			// If the video file cannot be created, the exception is printed and no recorder is
			// launched.
			try {
				dispatchTakeVideoIntent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_select_services_next:

			// Without a maintenance list, the user needs a checked service or notes: neither shows
			// a toast, services but no notes asks for confirmation, and notes go straight on.
			// getservices also rebuilds the static strings as a side effect.
			if (suggestedMainteneceselected == null) {
				if (getservices().length() == 0 && et_notes.length() == 0) {
					Toast.makeText(getActivity(), "Please select services from the list or add additional notes", Toast.LENGTH_SHORT)
							.show();
				} else if (et_notes.length() == 0) {
					confirmNotesDialog("Would you like to make any additional notes?").show();
				} else {
					loadSelectDateFragment();
				}
			} else {
				// Called only for its side effect: it replaces the strings built from the
				// maintenance list with ones built from the checked rows, which are empty if
				// nothing is checked.
				getservices();
				loadSelectDateFragment();
			}

			break;

		}

	}

	// Get Selected Services and return Selected Services
	public StringBuilder getservices() {
		// If services never loaded, the adapter is null and both builders come back empty.
		ArrayList<AvailableServicesBo> mList = adapater != null ? adapater.getSelectedServices() : null;
		selectedServices = new StringBuilder();
		selectedServicesIds = new StringBuilder();

		if (mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				final AvailableServicesBo contactList = mList.get(i);
				selectedServices.append(contactList.title.toString());
				selectedServices.append("<br>");
				selectedServicesIds.append(contactList.id.toString());
				// For checked services Oil (id 4) and Brakes (id 9), titles become
				// "Oil<br>Brakes<br>" and ids "4,9,".
				selectedServicesIds.append(",");
			}
		}

		return selectedServices;
	}

	// Goto next fragment
	public void loadSelectDateFragment() {
		// Empty notes are not written, so a "notes" value already in the bundle stays as it was.
		if (et_notes.getText().toString().length() > 0) {
			bundle.putString("notes", et_notes.getText().toString());
		}

		// The next fragment gets the same bundle, including isMaintenance and notes added here.
		NapaBaseFragment fragment = new MakeAppointmentSelectDtaes();
		fragment.setArguments(bundle);
		getFragmentHelper().addFragment(fragment, "", false);
	}

	/**
	 * "No" moves on without notes; "Yes" keeps the user on this screen and marks the notes field
	 * with an error.
	 */
	public AlertDialog.Builder confirmNotesDialog(String msg) {
		return new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name))
				.setMessage("Would you like to make any additional notes?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadSelectDateFragment();
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_notes.setError("Enter Some notes");
					}
				});
	}

	/**
	 * Must be called before initViews runs, because that is the only place this list is read.
	 */
	public void setSelectedServicesList(ArrayList<AvailableServicesBo> mlist) {

		suggestedMainteneceselected = mlist;

	}

	public void setSelectedAvailableServicesList(ArrayList<AvailableServicesBo> mlist) {
		mAvailableSelectedServices = mlist;
	}

	public void setNotesFromRebates(String notes) {
		strRebateNotes = notes;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ACTION_REQUEST_RECORD_AUDIO && resultCode == Activity.RESULT_OK) {

			Bundle extras = data.getExtras();
			String filePath = extras.getString("file_path");

		} else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE) {
			// Any result other than OK deletes the empty file created in dispatchTakeVideoIntent.
			if (resultCode == Activity.RESULT_OK) {
				addImage(mVideoFile, MediaType.VIDEO);

			} else {
				// Video deleted
				new File(mVideoFile).delete();

			}
		} else if (requestCode == ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {

			// Each path returned under "urls" becomes its own image entry.
			ArrayList<String> images = data.getStringArrayListExtra("urls");

			for (String url : images) {
				addImage(url, MediaType.IMAGE);
			}

		} else if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// A null path means no camera file was recorded in this instance, so there is nothing
			// to attach.
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
			} else {
				addImage(mCameraImageFile, MediaType.IMAGE);
			}

		}

	}

	/**
	 * Appends the entry and then redraws the whole media strip.
	 */
	private void addImage(String filePath, MediaType type) {
		AppointmentMedia media = new AppointmentMedia();
		media.setFilePath(filePath);
		media.setType(type);
		mediaList.add(media);
		showImagesVideosList();
	}

	private void showImagesVideosList() {
		((LinearLayout) parent.findViewById(R.id.layoutMedia)).removeAllViews();

		// Rebuilds one row per entry in mediaList order, after all old rows are cleared.
		for (int i = 0; i < mediaList.size(); i++) {
			View v = getActivity().getLayoutInflater().inflate(R.layout.document_image_item, null);

			ImageView imageView = (ImageView) v.findViewById(R.id.image_thumb);
			Button btn = (Button) v.findViewById(R.id.btnDel);

			AppointmentMedia media = mediaList.get(i);

			if (media.getType() == AppointmentMedia.MediaType.VIDEO) {

				// Video thumbnails are decoded from the file on the calling thread; images go
				// through the loader with a file URI prefix.
				Bitmap b = ThumbnailUtils.createVideoThumbnail(media.getFilePath(), MediaStore.Images.Thumbnails.MINI_KIND);
				imageView.setImageBitmap(b);

			} else {
				loader.displayImage("file:///" + media.getFilePath(), imageView, options);
			}

			// Indexes stay valid because every removal redraws the strip and gives each button a
			// fresh index.
			final int finalIndex = i;

			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mediaList.remove(finalIndex);
					showImagesVideosList();

				}
			});

			((LinearLayout) parent.findViewById(R.id.layoutMedia)).addView(v);
		}

	}

	/************** SHOW IMAGE PICKER OPTION MENU *****************************/
	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					// take picture
					pickFromCamera();
				} else if (which == 1) {
					pickFromGallery();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void pickFromCamera() {
		// Cleared before every capture or picker activity this class launches.
		HomeActivity.reLoadUserInfo = false;

		Intent myIntent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			// The target file is created first and its path is both stored and sent as an extra;
			// if creation fails, nothing is launched and the old path stays.
			File destFile = SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext());
			File f = SDCardUtils.createEmptyFile(destFile, ".jpg");

			mCameraImageFile = f.getAbsolutePath();
			myIntent.putExtra("file_path", f.getAbsolutePath());
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent, ACTION_REQUEST_CAMERA);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;

		Intent myIntent = new Intent(getActivity(), MultiImagePickerActivity.class);

		startActivityForResult(myIntent, ACTION_REQUEST_GALLERY);
	}

	/************** SHOW RECORDING OPTION MENU *****************************/
	private void showRecordingOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents").setItems(add_media_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 records audio and index 1 records video, matching add_media_options.
				if (which == 0) {
					// record audio
					HomeActivity.reLoadUserInfo = false;
					Intent myIntent = new Intent(getActivity(), RecordAudioActivity2.class);
					myIntent.putExtra("origin", RecordAudioActivity2.ASK_MECHANIC);
					startActivityForResult(myIntent, ACTION_REQUEST_RECORD_AUDIO);
				}

				else if (which == 1) {
					// record video
					try {
						dispatchTakeVideoIntent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void dispatchTakeVideoIntent() throws Exception {

		// An empty .mp4 is created before recording so onActivityResult can either attach it or
		// delete it.
		File destFile = SDCardUtils.createVideoStorageFolders(getActivity().getApplicationContext());

		mVideoFile = SDCardUtils.createEmptyFile(destFile, ".mp4").getAbsolutePath();

		HomeActivity.reLoadUserInfo = false;
		Intent takeVideoIntent = new Intent(getActivity(), RecordVideoActivity.class);
		takeVideoIntent.putExtra("output_file_path", mVideoFile);
		startActivityForResult(takeVideoIntent, ACTION_REQUEST_VIDEO_CAPTURE);
	}

	@Override
	public String getFragmentTag() {
		// Fixed tag under which this fragment is identified.
		return "schedule-appointment";
	}

	@Override
	public int getLayoutId() {
		// Layout that supplies every view id looked up in initViews and showImagesVideosList.
		return R.layout.fragment_select_services_apointment_v2;
	}

}
