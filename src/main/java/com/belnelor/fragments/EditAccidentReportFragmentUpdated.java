/*
 * Loads an existing accident report from a web service into an editable form, lets the user add or
 * remove videos, photos and insurance card pictures, and posts the changes back. The public
 * initViews binds every widget, then loadAccidentDetailsFromWeb fetches the report by
 * accidentReport.web_id, and mListenerFromWeb hands it to loadvalues to fill the form, so
 * setAccidentReport and isView must be called before the views are built. Picker popups start
 * camera, gallery or video activities, and onActivityResult turns their results into DocumentImage
 * grid items or Recording rows, using the file paths the pickers stored in mCameraImageFile and
 * mVideoFile. On submit, validate checks the fields, compressFiles shrinks new pictures on a
 * worker thread, and updateOnWeb sends a multipart request holding only items without a server id
 * plus the comma list of removed ids in removeImgesIdrs. In view mode the inputs are disabled and
 * submit only loads another fragment.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.GooglePlace;
import com.belnelor.bo.Recording;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.PlaceDetailParser;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EditAccidentReportFragmentUpdated extends NapaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stores parent before calling the private initViews, because every findViewById there goes
	 * through this field.
	 */
	@Override
	public void initViews( View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
		imageLoader = ImageLoader.getInstance();
		// These options honour EXIF orientation and cache on disk; they are used by the
		// displayImage call in onActivityResult.
		options = new DisplayImageOptions.Builder().considerExifParams(true)
																	.cacheOnDisk(true)
																	.build();
	}
	
	View parent;
	/**
	 * These are the click targets handled by onClick; addInsuraceCard opens the insurance card
	 * picker.
	 */
	View addRecording, addImages, addInsuraceCard, submitAccidentReport;
	LinearLayout recordingsContainer;
	EditText accidentLocation, comments, claimNumber;
	
	View companyContainer;
	EditText companyPhoneNumber, companyEmail;
	RadioGroup radioGroup;
	RadioButton acRadio, companyRadio;
	CompanyAutoCompleteTextView autoCompleteTextView;
	PlacesAutocompleteAdapter placesAdapter;
	/**
	 * These bounds are passed to MediaUtils.compressBitmapFile for each new picture before it is
	 * uploaded.
	 */
	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 500;
	
	ProgressDialog dialog;
	CustomGridView gridView;
	CustomGridView insuranceGridView;
	DocumentImageAdapter adapter;
	DocumentImageAdapter adapterInsurance;
	/**
	 * This array has a single entry, so the recording popup only ever offers video capture.
	 */
	private final CharSequence[] add_media_options = { "Add Video" 
            };
	
	/**
	 * The order matters: both picture popups map index 0 to the camera and index 1 to the gallery.
	 */
	private final String[] pick_image_popup_options = { "Take a Picture", "Gallery"
	 };
	private final String[] pick_remove_popup_options = { "Remove"
			 };
	
	/**
	 * onActivityResult picks its branch by these request codes together with RESULT_OK. Insurance
	 * card pictures added to the grid use 110 for the camera and 111 for the gallery, while 104
	 * shows one picture in imageInsuranceCard instead.
	 */
	private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	private static final int ACTION_REQUEST_GALLERY = 102;
	private static final int ACTION_REQUEST_CAMERA = 103;
	private static final int ACTION_REQUEST_CAMERA_INSURANCE_CARD = 104;
	public static final int ACTION_PIC_INSURANCE_CARD_USING_GALLERY = 111;

	public static final int ACTION_PICK_INSURANCE_CARD_USING_CAMERA = 110;
	
	private DisplayImageOptions options;
	ImageLoader imageLoader;
	 
	/**
	 * mVideoFile is set before the recorder starts and is read when its result returns.
	 * mCameraImageFile is shared by both camera pickers, so only the most recent path is kept.
	 */
	String mVideoFile = null;
	String mCameraImageFile = null;
	String insuranceCardImageFile=null;
	/**
	 * Each entry matches a row in recordingsContainer; a null id_web marks a recording made here
	 * that has not been uploaded yet.
	 */
	ArrayList <Recording> recordings = new ArrayList<Recording>();
	/**
	 * This flag must be set before initViews, which passes it to both adapters and decides whether
	 * grid taps and recording delete buttons are wired.
	 */
	boolean isView=false;
	/**
	 * Set through setAccidentReport before the views are built; its web_id is the report_id of the
	 * details and update requests. It is replaced by the fetched report when the details arrive.
	 */
	AccidentReportRequest accidentReport;
	private void initViews() {
		// The static remove list is reset each time the views are built, so ids queued while
		// editing an earlier report are not sent with this one.
		removeImgesIdrs=new StringBuilder();
		addRecording = parent.findViewById(R.id.add_recording);
		addImages = parent.findViewById(R.id.add_images); 
		addInsuraceCard=parent.findViewById(R.id.insurance_card); 
		submitAccidentReport= parent.findViewById(R.id.edit_submit_accident_report);
		
		recordingsContainer = (LinearLayout) parent.findViewById(R.id.recording_container);
		
		accidentLocation = (EditText) parent.findViewById(R.id.accident_location);
		comments = (EditText) parent.findViewById(R.id.comments);
		claimNumber = (EditText) parent.findViewById(R.id.insurance_claim_number);
		
		companyContainer = parent.findViewById(R.id.company_container);
		companyPhoneNumber = (EditText) parent.findViewById(R.id.company_phone_no);
		companyEmail = (EditText) parent.findViewById(R.id.company_email);
		radioGroup = (RadioGroup) parent.findViewById(R.id.radio_group);
		// The listener is attached before loadvalues can check companyRadio, so the company
		// container becomes visible when a stored company is loaded.
		radioGroup.setOnCheckedChangeListener(mRadioGroupListener);
		acRadio = (RadioButton) parent.findViewById(R.id.radio_ac);
		
		companyRadio = (RadioButton) parent.findViewById(R.id.radio_company);
		
		autoCompleteTextView = (CompanyAutoCompleteTextView) parent.findViewById(R.id.autocomplete);
		// Picking a place suggestion fills the company name and then looks up the place's phone
		// number.
		placesAdapter = new PlacesAutocompleteAdapter(getActivity(), R.layout.places_adapter_item);
		autoCompleteTextView.setAdapter(placesAdapter);
		autoCompleteTextView.setOnItemClickListener(mPlaceClickListener);
		
		gridView = (CustomGridView) parent.findViewById(R.id.gridView);
		// The main photo grid starts empty; loadvalues adds the server images with their ids, and
		// the pickers add local ones without ids.
		adapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		adapter.setRemoveListener(mRemoveListener);
		adapter.isView(isView);
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		// Only main grid taps open the remove popup; insurance thumbnails are removed only through
		// mRemoveListener.
		if (!isView)
			gridView.setOnItemClickListener(this);
		insuranceGridView= (CustomGridView) parent.findViewById(R.id.grid_view_insurance_card);
		adapterInsurance = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapterInsurance.setHelper(getFragmentHelper());
		adapterInsurance.setRemoveListener(mRemoveListener);
		adapterInsurance.isView(isView);
		insuranceGridView.setAdapter(adapterInsurance);
		insuranceGridView.setExpanded(true);
		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);
		addInsuraceCard.setOnClickListener(this);
		submitAccidentReport.setOnClickListener(this);
		
		// All four fields share one listener that scrolls the form down when focus changes.
		companyEmail.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.setOnFocusChangeListener(mFocusChangeListener);
		comments.setOnFocusChangeListener(mFocusChangeListener);
		accidentLocation.setOnFocusChangeListener(mFocusChangeListener);
		
		// Formats the company phone number as it is typed.
		companyPhoneNumber.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		// Starts the details request, which reads accidentReport.web_id, so accidentReport must
		// already be set.
		loadAccidentDetailsFromWeb();
		// The inputs are disabled while the request runs; loadvalues still fills them later,
		// because setText works on disabled fields.
		if (isView) {
			disableViews();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id to the recording popup, the two picture popups or the submit flow.
		if (v.getId() == R.id.add_recording) {
			showRecordingOptionsPopup();
		} else if (v.getId() == R.id.add_images) {
			showImagePickerOptionPopup();
		} else if (v.getId() == R.id.insurance_card) {
			showInsuranceCardImagePickerPopup();
		} else if(v.getId()==R.id.edit_submit_accident_report){
			// In view mode the submit button only loads fragment 18 through the fragment helper.
			if (isView) {
				getFragmentHelper().loadFragment(18, null, true);
			} else {
				// validate shows a toast for the first missing field and returns false, leaving
				// the form as it is.
				if (validate()) {
					
					String accidentLoc=accidentLocation.getText().toString();
					String claimNumbr=claimNumber.getText().toString();
					AccidentReportRequest report=new AccidentReportRequest();
					report.accidentLocation=accidentLoc;
					report.insuranceNo=claimNumbr;
					report.comments=comments.getText().toString();
					// report.images holds the main grid's images; insurance pictures are not put
					// on the report, and compressFiles and updateOnWeb read them from
					// adapterInsurance.
					report.images=adapter.getImages();
					// Company fields are copied only when the company radio is chosen; otherwise
					// they stay unset and updateOnWeb does not send them.
					if (companyRadio.isChecked()) {
						report.companyName= autoCompleteTextView.getText().toString();
						report.companyPhone=companyPhoneNumber.getText().toString();
						report.companyEmail=companyEmail.getText().toString();
					}
					compressFiles(report);
				}
			}
		}
	}

	/**
	 * Index 0 opens the camera with request 110 and index 1 opens the gallery with request 111;
	 * both results are added to the insurance grid.
	 */
	private void showInsuranceCardImagePickerPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...")
	           .setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   if(which==0)
	            		   pickInsuranceFromCamera(ACTION_PICK_INSURANCE_CARD_USING_CAMERA);
	            	   else if(which==1)
	            		   pickInsuranceFromGallery(ACTION_PIC_INSURANCE_CARD_USING_GALLERY);
	               }
	    });
		builder.create().show();
	}
	
	/**
	 * MultiImagePickerActivity returns the chosen paths in the "urls" extra, which
	 * onActivityResult reads for this request code.
	 */
	protected void pickInsuranceFromGallery(int reqest) {
		HomeActivity.reLoadUserInfo=false;
		Intent intent=new Intent(getActivity(),MultiImagePickerActivity.class);
		startActivityForResult(intent,reqest);
	}

	/**
	 * If the empty image file cannot be created, a message is shown and no camera
	 * activity starts.
	 */
	protected void pickInsuranceFromCamera(int request) {
		HomeActivity.reLoadUserInfo=false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		File image;
		try {
			// An empty .jpg is created first; its path is both passed as file_path and kept in
			// mCameraImageFile so onActivityResult knows where the picture was written.
			image = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext()), ".jpg");
			mCameraImageFile = image.getAbsolutePath();
			intent.putExtra("file_path", image.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,request);
		} catch (IOException e) {
			Toast.makeText(getActivity(), "Picture could not be created. Please try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	// validate form fields
	private boolean validate(){
		boolean myCenter=acRadio.isChecked();
		String companyName=autoCompleteTextView.getText().toString();
		String companyPhone=companyPhoneNumber.getText().toString();
		String companyemail=companyEmail.getText().toString();
		// Company fields are required only when the company radio is checked, and are checked in
		// the order name, phone, email. For example, with the company radio checked and both phone
		// and email empty, only "Company phone number is required" is shown and false is returned.
		if(companyRadio.isChecked()){
			if (companyName.length()==0) {
				Toast.makeText(getActivity(), "Company name is required", Toast.LENGTH_LONG).show();
				return false;
			}else if(companyPhone.length()==0){
				Toast.makeText(getActivity(), "Company phone number is required", Toast.LENGTH_LONG).show();
				return false;
			}else if(companyemail.length()==0){
				Toast.makeText(getActivity(), "Company email is required", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		
		// Location, comments and claim number are then checked in that order; only a length of
		// zero fails, so text made of spaces passes.
		String accidentLoc=accidentLocation.getText().toString();
		if (accidentLoc.length()==0) {
			Toast.makeText(getActivity(), "Accident location is required", Toast.LENGTH_LONG).show();
			return false;
		}
		
		String commentss=comments.getText().toString();
		if (commentss.length()==0) {
			Toast.makeText(getActivity(), "Comments are required", Toast.LENGTH_LONG).show();
			return false;
		}
		
		String claimNumbr=claimNumber.getText().toString();
		if (claimNumbr.length()==0) {
			Toast.makeText(getActivity(), "Insurance claim number is required", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
		
	}
	
	 
	/**
	 * The isAdded guard drops a response that arrives after the fragment has detached. On success
	 * the report is saved again through saveAccidentReport; on failure the progress dialog is
	 * cancelled.
	 */
	AsyncTaskListener mDeleteListener=new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (! isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				saveAccidentReport();
			} else {
				dialog.cancel();
			}
		}
	};
	
	/**
	 * Posts report_id to the delete endpoint with an OAuth request; the result goes to
	 * mDeleteListener.
	 */
	protected void deleteReport(String web_id) {
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.accidentreports.example/webservice/accident_reports/delete/",
				  												HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mDeleteListener);
		task.addParam("report_id", web_id);
		task.execute();
	};
	
	/**
	 * Dismisses the loading dialog shown by loadAccidentDetailsFromWeb. On success the fetched
	 * report replaces accidentReport and fills the form; on failure, depending on the message,
	 * AccidentReportFragment is loaded.
	 */
	AsyncTaskListener mListenerFromWeb=new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				AccidentReportRequest accidentReportResult=(AccidentReportRequest) result.getData();
				accidentReport=accidentReportResult;
				loadvalues();
			}else{
				if (result.message!="No Internet or Bad Connection!") {
					getFragmentHelper().loadFragment(new AccidentReportFragment(),null, true);
				}
			}
		}
	};
	
	/**
	 * accidentReportDetailsParser turns the response into the AccidentReportRequest that
	 * mListenerFromWeb receives.
	 */
	private void loadAccidentDetailsFromWeb(){
		dialog=ProgressDialog.show(getActivity(),null, "Loading accident details...");
		HttpsAsyncTask task=new HttpsAsyncTask(getActivity(), "https://www.accidentreports.example/webservice/accident_reports/details/", 
		  												HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,new accidentReportDetailsParser() ,mListenerFromWeb );
		task.addParam("report_id", accidentReport.web_id);
		task.execute();
	}

	// Final submission will be done here
	public void updateOnWeb(AccidentReportRequest report) {
		// This dialog is dismissed by mAccidentReportListener when the update response arrives.
		dialog = ProgressDialog.show(getActivity(), "", "Updating info...");
		
		boolean myCenter=acRadio.isChecked();
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(),
				  				"https://www.accidentreports.example/webservice/accident_reports/update/", HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,
				  				new SubmitAccidentReportParser(), mAccidentReportListener);
		// Company params are sent only when the company radio is checked, matching what onClick
		// copied into the report.
		if (companyRadio.isChecked()) {
			task.addParam("company_name", report.companyName);
			task.addParam("company_phone", report.companyPhone);
			task.addParam("company_email", report.companyEmail);
		}
		task.addParam("location", report.accidentLocation);
		task.addParam("claim_number", report.insuranceNo);
	    // delete_media is the comma list built from removed items; removing stored items with ids
	    // 12 and 15 sends "12,15," with the trailing comma.
	    task.addParam("delete_media",removeImgesIdrs.toString());
		task.addParam("comments",  comments.getText().toString());
		task.addParam("report_id","" + accidentReport.web_id);
		// my_center is "1" when the acRadio button is checked and "0" otherwise.
		task.addParam("my_center",myCenter?"1":"0");
		
		// add recordings
		for (int i = 0; i < recordings.size(); i++) {
			// Only recordings without id_web are uploaded, since those loaded from the server
			// already carry an id; every new recording, video included, goes under the "audio"
			// field.
			if(recordings.get(i).id_web==null){
				task.addFile("audio", recordings.get(i).filePath);
			}
		}
		
		// add Images
		for (int j = 0; j < adapter.getImages().size(); j++) {
			// Uploads getCompressedFilePath, which compressFiles set for the same images with a
			// null id.
			if(adapter.getImages().get(j).id==null){
				task.addFile("image", adapter.getImages().get(j).getCompressedFilePath());
			}
		}
		for (int j = 0; j < adapterInsurance.getImages().size(); j++) {
			if (adapterInsurance.getImages().get(j).id==null) {
				task.addFile("insurance_card", adapterInsurance.getImages().get(j).getCompressedFilePath());
			}
		}
		if (Build.VERSION.SDK_INT >= 11) {
			task.execute();
		} else {
			task.execute();
		}
		
	}
	
	/**
	 * Company fields are filled only when the stored company name is non-empty; setChecked fires
	 * mRadioGroupListener, which shows the company container. Server images, cards and recordings
	 * are added with their ids, so updateOnWeb skips them and removing one queues its id.
	 */
	private void loadvalues(){
		if (accidentReport!=null) {
			if (accidentReport.companyName!=null&& ! accidentReport.companyName.equals("")) {
				companyRadio.setChecked(true);
				autoCompleteTextView.setText(accidentReport.companyName.toString());
				companyPhoneNumber.setText(accidentReport.companyPhone.toString());
				companyEmail.setText(accidentReport.companyEmail.toString());
			} 
			comments.setText(accidentReport.comments.toString());
			accidentLocation.setText(accidentReport.accidentLocation.toString());
			claimNumber.setText(accidentReport.insuranceNo.toString());
			for (int k = 0; k < accidentReport.images.size(); k++) {
				addOnlineImage( accidentReport.images.get(k).getFilePath(),accidentReport.images.get(k).id);
			}
			
			if (accidentReport.recordings.size()>0) {
				for (int b = 0; b < accidentReport.recordings.size(); b++) {
					addRecording(accidentReport.recordings.get(b).id_web, accidentReport.recordings.get(b).filePath,accidentReport.recordings.get(b).type);
					}
			}
			
			for (int l = 0; l < accidentReport.insuranceCards.size(); l++) {
				 addOnlineImageInsurance(accidentReport.insuranceCards.get(l).getFilePath(),accidentReport.insuranceCards.get(l).id);
			}
		}
		
		
	}
	
	/**
	 * Repeats the checks of validate, then posts only comments, location, claim number and
	 * my_center to the add endpoint, with no company fields, files or delete list. It runs from
	 * mDeleteListener after a delete succeeds.
	 */
	private void saveAccidentReport() {
		boolean myCenter=acRadio.isChecked();
		String companyName=autoCompleteTextView.getText().toString();
		String companyPhone=companyPhoneNumber.getText().toString();
		String companyemail=companyEmail.getText().toString();
		if(companyRadio.isChecked()){
			if (companyName.length()==0) {
				Toast.makeText(getActivity(), "Company name is required", Toast.LENGTH_LONG).show();
				return;
			}else if(companyPhone.length()==0){
				Toast.makeText(getActivity(), "Company phone number is required", Toast.LENGTH_LONG).show();
				return;
			}else if(companyemail.length()==0){
				Toast.makeText(getActivity(), "Company email is required", Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		String accidentLoc=accidentLocation.getText().toString();
		if (accidentLoc.length()==0) {
			Toast.makeText(getActivity(), "Accident location is required", Toast.LENGTH_LONG).show();
			return;
		}
		
		String commentss=comments.getText().toString();
		if (commentss.length()==0) {
			Toast.makeText(getActivity(), "Comments are required", Toast.LENGTH_LONG).show();
			return;
		}
		
		String claimNumbr=claimNumber.getText().toString();
		if (claimNumbr.length()==0) {
			Toast.makeText(getActivity(), "Insurance claim number is required", Toast.LENGTH_LONG).show();
			return;
		}
		
		 
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(),
				  											"https://www.accidentreports.example/webservice/accident_reports/add/", HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,
				  											new SubmitAccidentReportParser(), mAccidentReportListener);
		
		task.addParam("comments", commentss);
		task.addParam("location", accidentLoc);
		task.addParam("claim_number", claimNumbr);
		task.addParam("my_center",myCenter?"1":"0");
		task.execute();
		 
	}
	
	/**
	 * Shared by updateOnWeb and saveAccidentReport. Success loads fragment 18; failure shows the
	 * server message and leaves the form as it is for another try.
	 */
	AsyncTaskListener mAccidentReportListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				getFragmentHelper().loadFragment(18, null, true);
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
		}
	};

	
	/**
	 * With one option, any choice starts video capture; if the output file cannot be created, the
	 * exception is only printed.
	 */
	private void showRecordingOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents")
		       .setItems(add_media_options, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		        	   try {
		 					
		        		   dispatchTakeVideoIntent();
		        	   }
		       			catch(Exception e) {
		       				e.printStackTrace();
		       			}
		           }
		    });
		builder.create().show();
	}
	
	/**
	 * Appends a Recording and inflates its row; filePath is later used to find the list entry when
	 * the row is deleted.
	 */
	private void addRecording(String id_web, final String filePath, final Recording.RecordingType type) {
		recordings.add(new Recording(id_web, filePath, type));
		final View view = getActivity().getLayoutInflater().inflate(R.layout.recording_item, null);
		
		String name = new File(filePath).getName();
		((TextView) view.findViewById(R.id.recording_title)).setText(name);
		
		recordingsContainer.addView(view);
		
		view.findViewById(R.id.play_recording).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.reLoadUserInfo=false;
				try {
					if (filePath.contains("http")) {
						Intent intent = new Intent(getActivity(), AndroidVideoViewExample.class);
						intent.putExtra("path",filePath);
						startActivity(intent);
					} else {
						if (type==Recording.RecordingType.AUDIO) {
							Intent intent = new Intent();
							  intent.setAction(android.content.Intent.ACTION_VIEW);
							  File file = new File(filePath);
							  intent.setDataAndType(Uri.fromFile(file), "audio/*");
							  startActivity(intent);
						}
						else {
							// The R.bool.isTablet resource decides between the in-app player and
							// an external viewer.
							if (getActivity().getResources().getBoolean(R.bool.isTablet)){
								Intent intent = new Intent(getActivity(), AndroidVideoViewExample.class);
								intent.putExtra("path",filePath);
								startActivity(intent);
							} else{
								Intent intent = new Intent();
								  intent.setAction(android.content.Intent.ACTION_VIEW);
								  File file = new File(filePath);
								  intent.setDataAndType(Uri.fromFile(file), "video/*");
								  startActivity(intent);
							}
							
						}
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Unable to play recording", Toast.LENGTH_LONG).show();
					 
				}
			}
		});
		
		// The delete handler is wired only when the form is editable.
		if (!isView) {
			view.findViewById(R.id.delete_recording).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
					builder.setMessage("Are You Sure To Delete Recording ? ");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Entries are matched by filePath; a stored recording's id_web is
							// queued into removeImgesIdrs, like image ids, so the update request
							// lists it in delete_media.
							for (int i = 0; i < recordings.size(); i++) {
								if (recordings.get(i).filePath.equals(filePath)) {
									if(recordings.get(i).id_web!=null)
										removeImgesIdrs.append(recordings.get(i).id_web+",");
									recordings.remove(i);
								}
							}
							recordingsContainer.removeView(view);
							// Removes the row and then the file at filePath.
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
	}
	
	/**
	 * An empty .mp4 is created first so the recorder writes to a known path; if creation throws,
	 * no activity starts.
	 */
	private void dispatchTakeVideoIntent() throws Exception {
		File file = SDCardUtils.createEmptyFile(SDCardUtils.createVideoStorageFolders(getActivity().getApplicationContext()), ".mp4");
		mVideoFile = file.getAbsolutePath();
		
		HomeActivity.reLoadUserInfo=false;
		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		intent.putExtra("output_file_path", mVideoFile);
		startActivityForResult(intent, ACTION_REQUEST_VIDEO_CAPTURE);
	}
	
	/**
	 * Does nothing for a null path; the result of delete is ignored.
	 */
	public void deleteFile(String path){
		if (path != null) {
			File file = new File(path);
			file.delete();
		}
    }
	
	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...")
	           .setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int which) {
	            	   if (which==0) {
	            		   pickFromCamera(ACTION_REQUEST_CAMERA);
					   } else if(which==1){
						   pickFromGallery();
					   }
	               }
	    });
		builder.create().show();
	}
	
	/**
	 * Works like pickInsuranceFromCamera, but a failure to create the file is only printed and no
	 * message is shown.
	 */
	private void pickFromCamera(int request) {
		HomeActivity.reLoadUserInfo=false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		File image;
		try {
			image = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext()), ".jpg");
			mCameraImageFile = image.getAbsolutePath();
			intent.putExtra("file_path", image.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent,request);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The chosen paths come back under ACTION_REQUEST_GALLERY.
	 */
	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo=false;
		Intent intent=new Intent(getActivity(),MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}
	
	/**
	 * Each branch requires its request code and, except for a cancelled video, RESULT_OK; other
	 * results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE && resultCode == Activity.RESULT_OK) {
			addRecording(null, mVideoFile, Recording.RecordingType.VIDEO);
			
		} else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE && resultCode != Activity.RESULT_OK) {
			// A cancelled or failed recording deletes the empty file that dispatchTakeVideoIntent
			// created, so no zero-byte video is kept.
			File file = new File(mVideoFile);
			file.delete();
		} else if(requestCode==ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK){
				// Each returned path becomes a new image with a null id, so on submit it is
				// compressed and uploaded.
				ArrayList<String> imgagePaths=data.getStringArrayListExtra("urls");
				for (String string : imgagePaths) {
					addImage(string);
				}
			} 
		else if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// Guards against mCameraImageFile being null when no camera picker set it in this
			// instance.
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			addImage(mCameraImageFile);
		}
		else if (requestCode == ACTION_REQUEST_CAMERA_INSURANCE_CARD && resultCode == Activity.RESULT_OK) {
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			insuranceCardImageFile=mCameraImageFile;
		 
			imageInsuranceCard.setVisibility(View.VISIBLE);
			imageInsuranceCard.setImageBitmap(null);
			imageLoader.displayImage("file:///"+insuranceCardImageFile,imageInsuranceCard,options);
			
		}else if(requestCode==ACTION_PIC_INSURANCE_CARD_USING_GALLERY && resultCode == Activity.RESULT_OK){
			// Gallery insurance pictures go to the insurance grid as new items without ids.
			ArrayList<String> imgagePaths=data.getStringArrayListExtra("urls");
			for (String string : imgagePaths) {
				addImageInsurance(string);
			}
		}
		else if (requestCode == ACTION_PICK_INSURANCE_CARD_USING_CAMERA && resultCode == Activity.RESULT_OK) {
			
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			addImageInsurance(mCameraImageFile);
			
		}
	
	}

	ImageView imageInsuranceCard;
	/**
	 * The server id marks the image as already stored, so it is not uploaded again and its removal
	 * is queued.
	 */
	private void addOnlineImage(String path,String id){
		DocumentImage image = new DocumentImage();
		image.setFilePath(path);
		image.setId(id);
		adapter.add(image);
	}
	
	/**
	 * No id is set, which marks the picture as new for compressFiles and updateOnWeb.
	 */
	private void addImage(String path) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(path);
		adapter.add(image);
		
	}
	/**
	 * The insurance card counterpart of addOnlineImage.
	 */
	private void  addOnlineImageInsurance(String path,String id){
		DocumentImage image = new DocumentImage();
		image.setFilePath(path);
		image.setId(id);
		adapterInsurance.add(image);
	}
	
	/**
	 * The insurance card counterpart of addImage.
	 */
	private void  addImageInsurance(String path){
		DocumentImage image = new DocumentImage();
		image.setFilePath(path);
		adapterInsurance.add(image);
	}
	
	/**
	 * Static, so it is shared by every instance; initViews resets it, and each removed stored item
	 * appends "id,".
	 */
	static public StringBuilder removeImgesIdrs;
	/**
	 * A thumbnail's Remove button queues a stored picture's id, as the remove popup does.
	 */
	DocumentImageAdapter.RemoveListener mRemoveListener = (path, id) -> { if (id != null) removeImgesIdrs.append(id).append(","); };
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showImageRemoveConfirmationPopup(position);
	}
	/**
	 * Choosing Remove queues the item's id when it has one, then drops the item from the main
	 * adapter; local pictures are simply removed.
	 */
	private void showImageRemoveConfirmationPopup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   if (which==0) {
		            		   if (adapter.getItem(position).id != null) removeImgesIdrs.append(adapter.getItem(position).id+",");
		            		   adapter.removeItem(position);
		            		   Toast.makeText(getActivity(), "Image added in the remove list", Toast.LENGTH_SHORT).show();
						  
						   } 
		               }
		    });
		builder.create().show();
	}

	
	/**
	 * Puts the place description into the company name field and then asks for the place's details
	 * to fill the phone number.
	 */
	AdapterView.OnItemClickListener mPlaceClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
		{
			GooglePlace place=placesAdapter.getItem(position);
			autoCompleteTextView.setText(place.description);
			searchPlaceDetails(place);
		}
		
	};
	
	/**
	 * A successful lookup with a place fills the phone field; failures are ignored and the phone
	 * stays as it was.
	 */
	AsyncTaskListener mPlaceDetailsListener=new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				GooglePlace place=(GooglePlace) result.getData();
				if(place!=null)
					companyPhoneNumber.setText(place.phoneNumber);
			}
		 
		}
	};
	
	/**
	 * place.id is sent as the reference parameter, and PlaceDetailParser receives the place so the
	 * result can carry it back.
	 */
	public void searchPlaceDetails(GooglePlace place){
		
		String url="https://maps.googleapis.com/maps/api/place/details/json?reference=" + place.id + "&key=YOUR_PLACES_API_KEY";
		new HttpsAsyncTask(getActivity().getApplicationContext(), url, HttpsAsyncTask.RequestType.HTTP_SIMPLE, new PlaceDetailParser(place), mPlaceDetailsListener)
		.execute();
	}
	
	/**
	 * Shows the video in a titleless dialog whose VideoView is sized at a fixed 700 by 400 pixels,
	 * with playback starting at once.
	 */
	public void playVideoPlayer( String path){
		MediaController mediaController = new MediaController(getActivity());
		final Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.video_payer);
	    dialog.show();
	    VideoView videoView  = (VideoView) dialog.findViewById(R.id.video_view);
	    videoView.setMediaController(mediaController);
	    videoView.setLayoutParams(new RelativeLayout.LayoutParams(700, 400));
	    videoView.setPadding(0, 0, 0, 0);
	    videoView.setVideoURI(Uri.parse(path));
	    videoView.start();
	}
	
	
	@Override
	public int getLayoutId() {
		// The layout inflated for this fragment.
		return R.layout.fragmen_edit_accident_report_updated;
	}

	/**
	 * Must be called before the views are built, since loadAccidentDetailsFromWeb reads web_id
	 * from this report.
	 */
	public void setAccidentReport(AccidentReportRequest accidentReport) {
		this.accidentReport = accidentReport;
	}
	
	/**
	 * Must be called before the views are built, since initViews reads this flag.
	 */
	public void isView(boolean isView){
		this.isView=isView;
	}
	
	
	 
	/**
	 * Opens the picture in a SimpleImgeViewFragment added through the fragment helper.
	 */
	public void showImage(String imagePath) {

	    SimpleImgeViewFragment simpleIamgeViewFragment= new SimpleImgeViewFragment();
	    simpleIamgeViewFragment.setimagePath(imagePath);
 		getFragmentHelper().addFragment(simpleIamgeViewFragment, "", false);
 	}

	/**
	 * Both radio buttons are disabled one by one, because disabling a RadioGroup does not disable
	 * its children. The grids are not touched here; their adapters received isView in initViews.
	 */
	private void disableViews(){
		addRecording.setEnabled(false);
		addImages.setEnabled(false); 
		addInsuraceCard.setEnabled(false);
		accidentLocation.setEnabled(false);
		comments.setEnabled(false);
		claimNumber.setEnabled(false);
		companyPhoneNumber.setEnabled(false);
		companyEmail.setEnabled(false);
		radioGroup.setEnabled(false);
		acRadio.setEnabled(false);
		companyRadio.setEnabled(false);
		autoCompleteTextView.setEnabled(false);
	}
	
	/**
	 * Hides the company fields when the acRadio button is chosen and shows them when the company
	 * radio is chosen.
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
	 * Runs on both gaining and losing focus and scrolls 120 pixels each time; the ScrollView is
	 * looked up on every call.
	 */
	private View.OnFocusChangeListener mFocusChangeListener=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scrollView=(ScrollView) parent.findViewById(R.id.scroll_accident);
			scrollView.scrollBy(0, 120);
		}
	};
	
	
	/**
	 * Receives the file names of the downloads that finished, on the UI thread.
	 */
	public interface DownloadListener{
		public void onDownloadComplete(ArrayList<String> paths);
	}
	
	/**
	 * Downloads each URL into the temporary files folder on its own thread and reports the results
	 * through a DownloadListener.
	 */
	public class FilesDownloader extends Thread {
		ArrayList<String> urls;
		DownloadListener listener;
		public FilesDownloader(ArrayList<String> urls, DownloadListener listener) {
			super();
			this.urls = urls;
			this.listener = listener;
		}

		@Override
		public void run() {
			Looper.prepare();
			final ArrayList<String> localUrls = new ArrayList<String>();
			File dir = MediaUtils.getTemporaryFilesDir(getActivity());
			InputStream input = null;
			FileOutputStream output = null;

			// Stops without calling the listener if the fragment has lost its activity.
			for(int i = 0; i < urls.size(); i++){
				if(getActivity() == null) return;

				// The name is the text after the last slash with a time prefix; for example,
				// ".../reports/photo.jpg" becomes "temp_<millis>_photo.jpg".
				String path = urls.get(i).substring(urls.get(i).lastIndexOf('/') + 1);
				path = "temp_" + System.currentTimeMillis() + "_" + path;
				File outFile = new File(dir, path);
				try {
					input = makeInputStream(urls.get(i));
					output = new FileOutputStream(outFile);
					byte data[] = new byte[1024];
					int count;
					// Copies in 1024-byte chunks until read returns no more bytes.
					while ((count = input.read(data)) > 0) {
						output.write(data, 0, count);
					}
					output.close();
					input.close();
					// Only the file name, not the full path, is recorded, and only after a
					// complete copy; failed URLs are printed and skipped, so the list can be
					// shorter than urls.
					localUrls.add(path);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					try {
						if (output != null) output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (input != null) input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(getActivity() == null) return;
			// The listener is called on the UI thread so it can update views.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onDownloadComplete(localUrls);
				}
			});

		}

		/**
		 * Opens a plain GET connection and returns its body stream; a connection failure throws,
		 * and run catches it.
		 */
		public InputStream makeInputStream(String url) throws Exception {
			URL urlObj = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)urlObj.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			return urlConnection.getInputStream();
			
		}
	}
	
	/**
	 * Runs off the UI thread because bitmap compression is slow. Only images with a null id are
	 * compressed, to at most MAX_IMAGE_WIDTH by MAX_IMAGE_HEIGHT. updateOnWeb uploads
	 * getCompressedFilePath, so it is posted to the UI thread only after both loops end. One catch
	 * covers both loops, so an exception stops compressing the remaining images, and a message
	 * is shown instead of starting the upload.
	 */
	private void compressFiles(final AccidentReportRequest report) {
		
		new Thread() {

			@Override
			public void run() {
				Looper.prepare();
				// Records whether either compression loop threw, so the UI thread can choose
				// between a message and the upload.
				boolean failed = false;
				try {
					for (int j = 0; j < report.images.size(); j++) {
						if (report.images.get(j).id==null) {
							String path=report.images.get(j).getFilePath();
							Log.d("Copmressing path ", path);
							report.images.get(j).setCompressedFilePath(MediaUtils.compressBitmapFile(getActivity(), path,MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
						}
					}	
					
					// compress insurance image
					for (int i = 0; i < adapterInsurance.getImages().size(); i++) {
						if (adapterInsurance.getImages().get(i).id==null) {
							
							String path = adapterInsurance.getImages().get(i).getFilePath();
							Log.d("Copmressing path ", path);
							adapterInsurance.getImages().get(i).setCompressedFilePath(MediaUtils
											.compressBitmapFile(getActivity(), path,MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				} 
				
				// Final copies are needed because the Runnable below reads them.
				final boolean compressFailed = failed;
				final Activity activity = getActivity();
				// If the fragment has detached, no upload or message follows.
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Checked again because the Runnable runs later on the UI thread, after
						// the fragment may have been removed.
						if (!isAdded()) return;
						if (compressFailed) {
							Toast.makeText(activity, "Images could not be prepared. Please try again.", Toast.LENGTH_LONG).show();
							return;
						}
						updateOnWeb(report);
					}
				});
					
			}
			
		}.start();
	}
	
}
