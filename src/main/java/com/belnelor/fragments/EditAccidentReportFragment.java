/*
 * Loads an existing accident report from a web service, fills an editable form with its fields,
 * images, recordings and insurance card photo, and sends the edited report back. Media comes in
 * through activity results (video recorder, camera, multi-image picker) and is tracked in lists
 * and maps that the upload step reads to decide which files are new. Items already on the server
 * carry an id; removing one appends that id to the shared removeImgesIdrs builder, which is sent
 * as delete_media. A second path, updateReport, downloads every server file in turn (images, then
 * recordings, then the card), deletes the report and posts it again through saveAccidentReport.
 * setAccidentReport and isView must be called before the view is initialised, because initViews
 * reads both.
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
import android.view.LayoutInflater;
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
import java.util.HashMap;

/**
 * Handles every button in the form through one onClick that dispatches on the view id.
 */
public class EditAccidentReportFragment extends NapaBaseFragment implements View.OnClickListener{

	 /**
	  * The recording popup has one entry, so any tap in it starts the video recorder.
	  */
	 private final CharSequence[] add_media_options= {"Add Video"};
	 /**
	  * Index order matters: showImagePickerOptionPopup maps index 0 to the camera and index 1 to
	  * the gallery.
	  */
	 private final String[] pick_image_popup_options ={"Take a Picture","Gallery"};
	 private final String[] pick_remove_popup_options ={"Remove"};
	 
	 /**
	  * Bounds passed to MediaUtils.compressBitmapFile by compressFiles.
	  */
	 public static final int MAX_IMAGE_WIDTH= 500;
	 public static final int MAX_IMAGE_HEIGHT = 500;
	
	 

	  /**
	   * Each request code pairs a startActivityForResult call with its branch in onActivityResult,
	   * so the values must stay distinct.
	   */
	  private static final int ACTION_REQUEST_RECORD_AUDIO = 100;
	  private static final int ACTION_REQUEST_VIDEO_CAPTURE = 101;
	  private static final int ACTION_REQUEST_GALLERY = 102;
	  private static final int ACTION_REQUEST_CAMERA = 103;
	  private static final int ACTION_REQUEST_CAMERA_INSURANCE_CARD = 104;
	  
	 
	  	/**
	  	 * Set to a newly created empty .mp4 before the recorder starts; a cancelled recording
	  	 * deletes that file.
	  	 */
	  	String mVideoFile = null; 
		
		/**
		 * Shared by both camera request codes, so it always holds the path from the most recent
		 * camera launch.
		 */
		String mCameraImageFile = null; 
		
		/**
		 * Path of a card photo taken in this session; while non-null it wins over the server card
		 * for display, upload and the re-create path.
		 */
		String insuranceCardImageFile = null;
		
		/**
		 * Mirrors the rows in recordingsContainer; an entry whose id_web is null has not been
		 * uploaded yet.
		 */
		ArrayList<Recording> recordings = new ArrayList<Recording>();
		/**
		 * Used as sets of server URLs (key and value are the same); loadvalues fills them and
		 * updateReport downloads them.
		 */
		HashMap<String,String> imagesToDownload = new HashMap<String, String>();
		HashMap<String,String> recordingsToDownload = new HashMap<String, String>();
		
		/**
		 * Also used as sets, keyed by path; saveAccidentReport uploads every key.
		 */
		HashMap<String,String> newRecordings = new HashMap<String, String>();
		HashMap<String,String> newImages = new HashMap<String, String>();
		
		/**
		 * The card file chosen by downloadInsuranceCardImage for saveAccidentReport to upload as
		 * "document".
		 */
		String updatedInsurceCardImage = null;
		
		View addRecording,addImages,addInsuraceCard,submitAccidentReport;
		
	LinearLayout recordingsContainer;
	ImageView imageInsuranceCard;
	EditText accidentLocation,comments,claimNumber;
	View companyContainer;
	EditText companyPhoneNumber,companyEmail;
	RadioGroup radioGroup;
	RadioButton acRadio,companyRadio;
	CompanyAutoCompleteTextView autoCompleteTextView;
	
	
	CustomGridView gridView;
	DocumentImageAdapter adapter;
	
	PlacesAutocompleteAdapter placesAdapter;
	 
	
	/**
	 * One dialog field serves every flow: each ProgressDialog.show replaces the reference, and the
	 * listeners dismiss or cancel whichever dialog is current.
	 */
	ProgressDialog dialog;
	
	//AccidentReport
	AccidentReportRequest accidentReport;
	
	/**
	 * Must be set before initViews, which passes it to the adapter and disables the inputs when it
	 * is true.
	 */
	boolean isView = false;
	
	ImageLoader imageLoader;
	
	 /**
	  * Exif-aware, disk-cached options, used when showing a newly taken card photo.
	  */
	 private DisplayImageOptions options;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_edit_accident_report;
	}

	
	

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent; 
		initViews();
		
		imageLoader = ImageLoader.getInstance();
		

		options = new DisplayImageOptions.Builder().considerExifParams(true).cacheOnDisk(true).build();
		
		
	}

	/**
	 * Root view for all findViewById calls in this class.
	 */
	View parent;
	/**
	 * Binds the views, wires the listeners and starts loading the report. It reads
	 * accidentReport.web_id, so setAccidentReport must have run first.
	 */
	private void initViews(){
		
		// removeImgesIdrs is static, so it is reset here to keep ids queued by an earlier instance
		// out of this report's delete_media.
		removeImgesIdrs = new StringBuilder();
		addRecording=(View)parent.findViewById(R.id.add_recording);
		addImages=(View)parent.findViewById(R.id.add_images);
		addInsuraceCard=(View)parent.findViewById(R.id.insurance_card);
		submitAccidentReport=(View)parent.findViewById(R.id.edit_submit_accident_report);
		recordingsContainer=(LinearLayout)parent.findViewById(R.id.recording_container);
		imageInsuranceCard = (ImageView)parent.findViewById(R.id.image_insurance_card);
		accidentLocation = (EditText)parent.findViewById(R.id.accident_location);
		comments = (EditText)parent.findViewById(R.id.comments);
		claimNumber = (EditText)parent.findViewById(R.id.insurance_claim_number);
		companyContainer = parent.findViewById(R.id.company_container);
		companyPhoneNumber = (EditText)parent.findViewById(R.id.company_phone_no);
		companyEmail = (EditText)parent.findViewById(R.id.company_email);
		radioGroup = (RadioGroup)parent.findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(mRadioGroupListener);
		acRadio = (RadioButton)parent.findViewById(R.id.radio_ac);
		companyRadio = (RadioButton)parent.findViewById(R.id.radio_company);
		autoCompleteTextView = (CompanyAutoCompleteTextView)parent.findViewById(R.id.autocomplete);
		
	    // Supplies place suggestions for the company field; mPlaceClickListener handles the
	    // selection.
	    placesAdapter = new PlacesAutocompleteAdapter(getActivity(), R.layout.places_adapter_item);
		autoCompleteTextView.setAdapter(placesAdapter);
		autoCompleteTextView.setOnItemClickListener(mPlaceClickListener);

		gridView = (CustomGridView)parent.findViewById(R.id.gridView);
		adapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		// The adapter receives isView only here, so later calls to isView(boolean) do not reach
		// the grid.
		adapter.isView(isView);
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		
		addRecording.setOnClickListener(this);
		addImages.setOnClickListener(this);
		addInsuraceCard.setOnClickListener(this);
		submitAccidentReport.setOnClickListener(this);
		
		companyEmail.setOnFocusChangeListener(mFocusChangeListener);
		companyPhoneNumber.setOnFocusChangeListener(mFocusChangeListener);
		comments.setOnFocusChangeListener(mFocusChangeListener);
		accidentLocation.setOnFocusChangeListener(mFocusChangeListener);
		
		companyPhoneNumber.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		
		// Fields stay empty until this request returns and mListenerFromWeb calls loadvalues.
		loadAccidentDetailsFromWeb();
		
		imageInsuranceCard.setOnClickListener(this);
		
		// The submit button is left enabled; in view mode onClick turns it into a back action.
		if(isView){
			disableViews();
		}
		
	}
	
	/**
	 * Scrolls scroll_accident down 120 pixels on every focus change of the four fields, whether
	 * they gain or lose focus, since hasFocus is not checked.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener(){

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			((ScrollView)parent.findViewById(R.id.scroll_accident)).scrollBy(0, 120);
			
		}
		
	};
	
	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.add_recording){
			showRecordingOptionsPopup();
			
		}else if(v.getId() ==R.id.add_images){
			showImagePickerOptionPopup();
			
		}else if(v.getId() == R.id.insurance_card){
			// The card always comes from the camera, under its own request code, so the result
			// updates the card preview rather than the image grid.
			pickFromCamera(ACTION_REQUEST_CAMERA_INSURANCE_CARD);
			
		}else if(v.getId() == R.id.edit_submit_accident_report){
			if(isView){
				getFragmentHelper().onBack();
			}
			else if(validate()){
				String location = accidentLocation.getText().toString();
				String claimNumber = this.claimNumber.getText().toString();
				AccidentReportRequest request = new AccidentReportRequest();
				request.accidentLocation = location;
				request.insuranceNo = claimNumber;
				request.comments = this.comments.getText().toString();
				request.companyName = autoCompleteTextView.getText().toString();
				request.companyPhone = companyPhoneNumber.getText().toString();
				request.companyEmail = companyEmail.getText().toString();
				// updateOnWeb reads images from the adapter directly, not from request.images.
				request.images = adapter.getImages();
				updateOnWeb(request);
			}
			

		}else if(v.getId() == R.id.image_insurance_card){
				if(insuranceCardImageFile != null){
					showImage("file:///"+insuranceCardImageFile);
				}else{
					showImage(accidentReport.insuranceCard.getFilePath());
				}
			
		}
			
		
		
		
		
	}
	
	/**
	 * Company name, phone and email are required only when the company radio is checked; location,
	 * comments and claim number are always required. The first empty field shows a toast and
	 * returns false. Example: company mode with name and phone filled but email empty gives
	 * "Company email is required".
	 */
	private boolean validate(){
		boolean isNapa = acRadio.isChecked();
		String company = autoCompleteTextView.getText().toString();
		String phone = companyPhoneNumber.getText().toString();
		String email = companyEmail.getText().toString();

		if(companyRadio.isChecked()){
			if(company.length() == 0){
				Toast.makeText(getActivity(), "Company name is required",Toast.LENGTH_LONG).show();
				return false;
			}

			if(phone.length() == 0){
				Toast.makeText(getActivity(), "Company phone number is required",Toast.LENGTH_LONG).show();
				return false;
			}

			if(email.length() == 0){
				Toast.makeText(getActivity(), "Company email is required",Toast.LENGTH_LONG).show();
				return false;
			}
		}


		String location = accidentLocation.getText().toString();

		if(location.length() == 0){
			Toast.makeText(getActivity(), "Accident location is required",Toast.LENGTH_LONG).show();
			return false;
		}

		String comments = this.comments.getText().toString();
		if(comments.length() == 0){
			Toast.makeText(getActivity(), "Comments are required",Toast.LENGTH_LONG).show();
			return false;
		}

		String claimNumber = this.claimNumber.getText().toString();
		if(claimNumber.length() == 0){
			Toast.makeText(getActivity(), "Insurance claim number is required",Toast.LENGTH_LONG).show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts the re-create chain: images, then recordings, then the card, then delete, then save.
	 * Each download stage moves straight to the next when it has nothing queued. The progress
	 * dialog can be cancelled by the user.
	 */
	private void updateReport(){
		
		dialog = ProgressDialog.show(getActivity(), null, "Loading accident details...");
		dialog.setCancelable(true);
		
		if(imagesToDownload.size() == 0){
			downloadRecordings();
		}else{
			ArrayList<String> images = new ArrayList<String>();
			// FilesDownloader takes a list, so the URL keys are copied into one.
			for(String s:imagesToDownload.keySet()){
				images.add(s);
			}
			
			new FilesDownloader(images,imagesDownloadListener).start();
		}
		
	}
	
	/**
	 * Second stage of the chain, reached directly or from imagesDownloadListener.
	 */
	protected void downloadRecordings() {
		if(recordingsToDownload.size() == 0){
			downloadInsuranceCardImage();
		}else{
			ArrayList<String> urls = new ArrayList<String>();
			for(String url:recordingsToDownload.keySet()){
				urls.add(url);
			}

			new FilesDownloader(urls,recordingsDownloadListener).start();
		}
	}
	
	/**
	 * Third stage. A card taken in this session is used as is; a report without a card goes
	 * straight to delete; otherwise the server card is downloaded first.
	 */
	private void downloadInsuranceCardImage(){

		if(insuranceCardImageFile != null){
			updatedInsurceCardImage = insuranceCardImageFile;
			deleteReport(accidentReport.web_id);
		}else if(accidentReport.insuranceCard == null){
			deleteReport(accidentReport.web_id);
		}else{

			ArrayList<String> urls = new ArrayList<String>();
			urls.add(accidentReport.insuranceCard.getFilePath());
			new FilesDownloader(urls,mInsuranceCardListener).start();
		}
	}
	
	/**
	 * Adds each downloaded entry to newImages, then continues the chain. A null list ends the
	 * chain here.
	 */
	DownloadListener imagesDownloadListener = new DownloadListener() {
		
		@Override
		public void onDownloadComplete(ArrayList<String> paths) {
			if(paths == null)
				return;
			
			for (String path : paths) {
				newImages.put(path, path);
			}
			
			downloadRecordings();
		}
	};
	
	/**
	 * Same as the image stage, but feeds newRecordings and moves on to the card stage.
	 */
	DownloadListener recordingsDownloadListener = new DownloadListener() {
		
		@Override
		public void onDownloadComplete(ArrayList<String> paths) {
			if(paths == null)
				return;
			
			for (String path : paths) {
				newRecordings.put(path, path);
			}
			
			downloadInsuranceCardImage();
		}
	};
	
	/**
	 * Only one URL is requested, so its result is the first entry.
	 */
	DownloadListener mInsuranceCardListener = new DownloadListener() {
		
		@Override
		public void onDownloadComplete(ArrayList<String> paths) {
			if(paths == null)
				return;
			
			updatedInsurceCardImage = paths.get(0);
			deleteReport(accidentReport.web_id);
		}
	};
	
	/**
	 * After a successful delete, the report is posted again as a new one through
	 * saveAccidentReport; a failure only cancels the dialog. The isAdded check stops the callback
	 * from touching a fragment that is no longer attached.
	 */
	AsyncTaskListener mDeleteListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			
			if(!isAdded()){
				return;
			}
			
			if(result.isSuccess()){
				saveAccidentReport();
			}else{
				dialog.cancel();
			}
		}
	};
	
	/**
	 * Posts report_id to the delete endpoint as an OAuth-restricted request; mDeleteListener gets
	 * the result.
	 */
	protected void deleteReport(String id) {
		HttpsAsyncTask task =  new HttpsAsyncTask(getActivity(),"https://www.reportsapp.example/webservice/accident_reports/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,new Baseparser(),mDeleteListener);
		task.addParam("report_id", id);
		task.execute();
		
	}
	
	
	
	/**
	 * The response is parsed into an AccidentReportRequest by accidentReportDetailsParser and
	 * handed to mListenerFromWeb.
	 */
	private void loadAccidentDetailsFromWeb(){
		
		dialog = ProgressDialog.show(getActivity(), null, "Loading accident details...");
		
		HttpsAsyncTask task =  new HttpsAsyncTask(getActivity(),"https://www.reportsapp.example/webservice/accident_reports/details/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,new accidentReportDetailsParser(),mListenerFromWeb);
		task.addParam("report_id", accidentReport.web_id);
		task.execute();
		
	}

	
	/**
	 * Repeats the checks from validate, then posts a multipart request to the add endpoint.
	 * my_center is "1" when radio_ac is checked and "0" otherwise. The company values are read for
	 * the checks but are not added as parameters here.
	 */
	private void saveAccidentReport(){
		
		
		boolean isNapa = acRadio.isChecked();
		String company = autoCompleteTextView.getText().toString();
		String phone = companyPhoneNumber.getText().toString();
		String email = companyEmail.getText().toString();

		if(companyRadio.isChecked()){
			if(company.length() == 0){
				Toast.makeText(getActivity(), "Company name is required",Toast.LENGTH_LONG).show();
				return;
			}

			if(phone.length() == 0){
				Toast.makeText(getActivity(), "Company phone number is required",Toast.LENGTH_LONG).show();
				return;
			}

			if(email.length() == 0){
				Toast.makeText(getActivity(), "Company email is required",Toast.LENGTH_LONG).show();
				return;
			}
		}


		String location = accidentLocation.getText().toString();

		if(location.length() == 0){
			Toast.makeText(getActivity(), "Accident location is required",Toast.LENGTH_LONG).show();
			return;
		}

		String comments = this.comments.getText().toString();
		if(comments.length() == 0){
			Toast.makeText(getActivity(), "Comments are required",Toast.LENGTH_LONG).show();
			return;
		}

		String claimNumber = this.claimNumber.getText().toString();
		if(claimNumber.length() == 0){
			Toast.makeText(getActivity(), "Insurance claim number is required",Toast.LENGTH_LONG).show();
			return;
		}

		

		HttpsAsyncTask task =  new HttpsAsyncTask(getActivity(),"https://www.reportsapp.example/webservice/accident_reports/add/", HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,new SubmitAccidentReportParser(),mAccidentReportListener);
		task.addParam("comments", comments);
		task.addParam("location", location);
		task.addParam("claim_number", claimNumber);
		task.addParam("my_center", isNapa?"1":"0");

		// Every key in newRecordings is sent as "audio" and every key in newImages as "image". The
		// card is sent as "document" only when one was chosen.
		for (String path : newRecordings.keySet()) {
			task.addFile("audio", path);
		}
		
		for (String url : newImages.keySet()) {
			task.addFile("image", url);
		}
		
		if(updatedInsurceCardImage != null){
			task.addFile("document", updatedInsurceCardImage);
		}
		

		
		task.execute();

	}
		
	
	


    
	/**
	 * Company mode is switched on only when companyName is non-empty; checking companyRadio also
	 * makes companyContainer visible through mRadioGroupListener. Server images enter the grid
	 * with their ids and are queued for download.
	 */
	private void loadvalues() {

		if (accidentReport != null) {
			if(accidentReport.companyName != null && !accidentReport.companyName.equals("")){
				
				companyRadio.setChecked(true);
				autoCompleteTextView.setText(accidentReport.companyName.toString());

				companyPhoneNumber
						.setText(accidentReport.companyPhone.toString());
				companyEmail.setText(accidentReport.companyEmail.toString());
			}
			

			comments.setText(accidentReport.comments.toString());
			accidentLocation.setText(accidentReport.accidentLocation.toString());
			claimNumber.setText(accidentReport.insuranceNo.toString());

			// Each server image goes to the grid with its id and is also queued in
			// imagesToDownload.
			for(int i=0;i<accidentReport.images.size();i++){
				addOnlineImage(accidentReport.images.get(i).getFilePath(),accidentReport.images.get(i).id);
				imagesToDownload.put(accidentReport.images.get(i).getFilePath(),accidentReport.images.get(i).getFilePath());
			} 
			
			if(accidentReport.recordings.size() > 0){
				for(int i=0;i<accidentReport.recordings.size();i++){
					
					
					// addRecording also puts each server URL into newRecordings.
					addRecording(accidentReport.recordings.get(i).filePath,accidentReport.recordings.get(i).type);
					// addRecording builds the Recording without a web id, so it is copied onto the
					// just-appended entry. That marks it as already on the server: updateOnWeb
					// skips it, and deleting it queues the id.
					recordings.get(recordings.size()-1).id_web = accidentReport.recordings.get(i).id_web;
					recordingsToDownload.put(accidentReport.recordings.get(i).filePath,accidentReport.recordings.get(i).filePath);
				} 
			}
			
			if (accidentReport.insuranceCard != null) {
				imageInsuranceCard.setVisibility(View.VISIBLE);
				// Clears any earlier bitmap before the loader fills the view.
				imageInsuranceCard.setImageBitmap(null);
				imageLoader.displayImage(accidentReport.insuranceCard.getFilePath(), imageInsuranceCard);
			}

		}
	}
	

	/**
	 * On success, stores the parsed report and fills the form. On failure, navigates to
	 * AccidentReportFragment unless the message matches the no-connection text.
	 */
	AsyncTaskListener mListenerFromWeb = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(result.isSuccess()){
				AccidentReportRequest accidentReport = (AccidentReportRequest) result.getData();
				EditAccidentReportFragment.this.accidentReport = accidentReport;
				loadvalues();
			}else{
				if(result.message != "No Internet or Bad Connection!"){
					getFragmentHelper().loadFragment(new AccidentReportFragment(), null,true);
				}
				
			}
		}
	};
	
	/**
	 * Errors raised while starting the recorder are only printed.
	 */
	private void showRecordingOptionsPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("My Documents")
				.setItems(add_media_options,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							dispatchTakeVideoIntent();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		builder.create().show();
	}
	
	/**
	 * Creates an empty .mp4 in the video storage folder so that the recorder writes to a path this
	 * fragment already knows. Like every launcher here, it clears HomeActivity.reLoadUserInfo
	 * first.
	 */
	private void dispatchTakeVideoIntent() throws Exception {
		File file = SDCardUtils.createVideoStorageFolders(getActivity()
				.getApplicationContext());
		mVideoFile = SDCardUtils.createEmptyFile(file,".mp4").getAbsolutePath();
		
		HomeActivity.reLoadUserInfo=false;
		
		Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
		intent.putExtra("output_file_path",mVideoFile);
		startActivityForResult(intent, ACTION_REQUEST_VIDEO_CAPTURE);
	}
	

	/**
	 * Company parameters are sent only in company mode. Only recordings without id_web and images
	 * without an id are uploaded, and the card is uploaded only if it was taken in this session.
	 * mAccidentReportListener handles the result.
	 */
	public void updateOnWeb(AccidentReportRequest accidentReport){
		dialog = ProgressDialog.show(getActivity(),"", "Updating info...");
		
		boolean isNapa = acRadio.isChecked();
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(),"https://www.reportsapp.example/webservice/accident_reports/update/",HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,new SubmitAccidentReportParser(),mAccidentReportListener);
		if(companyRadio.isChecked()){
			task.addParam("company_name", accidentReport.companyName);
			task.addParam("company_phone",accidentReport.companyPhone );
			task.addParam("company_email", accidentReport.companyEmail);

		}
		
		task.addParam("location",accidentReport.accidentLocation);
		task.addParam("claim_number", accidentReport.insuranceNo);
		// The removed server ids joined with trailing commas. Example: deleting recording id 7 and
		// image id 9 sends "7,9,".
		task.addParam("delete_media", removeImgesIdrs.toString());
		task.addParam("comments", comments.getText().toString());
		// The report id comes from the loaded report field, not from the request passed in.
		task.addParam("report_id", ""+this.accidentReport.web_id);
		task.addParam("my_center", isNapa?"1":"0");
		
		

		for (int j = 0; j < recordings.size(); j++) {
			
			if(recordings.get(j).id_web == null){
				task.addFile("audio", recordings.get(j).filePath);
			}
		}

		for (int k = 0; k < adapter.getImages().size(); k++) {
			
			if (adapter.getImages().get(k).id == null) {
				task.addFile("image", adapter.getImages().get(k).getFilePath());
			}

		}
		
		if(insuranceCardImageFile != null){
			task.addFile("document", insuranceCardImageFile);
			
		}



		if (Build.VERSION.SDK_INT >= 11) {
			task.execute();
		} else {
			task.execute();
		}
			
			
		
		
	}
	
	/**
	 * Shared by the add and update requests: success goes back one screen, failure shows the
	 * server message.
	 */
	AsyncTaskListener mAccidentReportListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			
			if(result.isSuccess()){
				getFragmentHelper().onBack();
				
				
			}else{
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
			
			
			
		}
	};
	
	/**
	 * Static, so every instance shares it; initViews resets it.
	 */
	public static StringBuilder removeImgesIdrs;
	
	/**
	 * Appends to recordings and newRecordings and inflates a row titled with the last path
	 * segment. A path containing "http" is streamed when played; other paths are opened as local
	 * files.
	 */
	private void addRecording(final String filePath,final Recording.RecordingType type){
		
		
		recordings.add(new Recording(filePath,type));
		newRecordings.put(filePath,filePath);
		

		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View view = inflater.inflate(R.layout.recording_item,null);
		
		String title = new File(filePath).getName();
				
		

		((TextView)view.findViewById(R.id.recording_title)).setText(title);
		
		recordingsContainer.addView(view);
	
		
		view.findViewById(R.id.play_recording).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HomeActivity.reLoadUserInfo= false;
				try{
				// Paths containing "http" are streamed. Local audio opens in an external viewer.
				// Local video uses the in-app player on tablets and an external viewer otherwise.
				// Any exception, such as no app to handle the intent, shows a message.
				if(filePath.contains("http")){
					MediaUtils.playOnlineAudio(filePath, getActivity());
				}else
				{
				if (type == Recording.RecordingType.AUDIO) {
					Intent intent = new Intent();
					intent.setAction(android.content.Intent.ACTION_VIEW);
					File file = new File(filePath);
				
					intent.setDataAndType(Uri.fromFile(file), "audio/*");
					startActivity(intent);
					
					
				} else {
					if(getActivity().getResources().getBoolean(R.bool.isTablet)){
					Intent in =  new Intent(getActivity(),AndroidVideoViewExample.class); 
					in.putExtra("path", filePath);
					startActivity(in);
					}else
					{
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						File file = new File(filePath);
					
						intent.setDataAndType(Uri.fromFile(file), "video/*");
						startActivity(intent);
					}
				}
				}
				}catch(Exception e){
					Toast.makeText(getActivity(), "Unable to play recording", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		// The delete handler is wired only in edit mode, so in view mode the delete control does
		// nothing.
		if(!isView){
		view.findViewById(R.id.delete_recording).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Are You Sure To Delete Recording ? ");
				builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Rows are matched by filePath. A server recording's id is queued for
						// delete_media before the entry is dropped.
						for(int i = 0;i < recordings.size();i++){
							if(recordings.get(i).filePath.equals(filePath)){
								if(recordings.get(i).id_web != null){
									removeImgesIdrs.append(recordings.get(i).id_web+",");
								}
								recordings.remove(i);
							}
						}
						
						
						recordingsContainer.removeView(view);
						deleteFile(filePath);
						newRecordings.remove(filePath);
						
					}
				});
				builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing       
					}
				});
				builder.show();
			}
		});
		}
	}
	
	/**
	 * Ignores null; the result of File.delete is not checked.
	 */
	public void deleteFile(String filePath) {
		if (filePath != null) {
			File imageFile = new File(filePath);
			imageFile.delete();
		}
	}
	
private void showImagePickerOptionPopup(){
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Picture...")
               .setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // which is the index into pick_image_popup_options.
                       if(which == 0){
                           pickFromCamera(ACTION_REQUEST_CAMERA);
                       }else if(which == 1){
                           pickFromGallery();
                       }
                   }
               });
        builder.create().show();
        
        
    }
	
	/**
	 * Creates an empty .jpg in the storage folder and records its path before launching
	 * TakePictureActivity. The request code decides whether the result goes to the grid or to the
	 * card. On an IOException nothing is launched and mCameraImageFile keeps its previous value.
	 */
	private void pickFromCamera(int requestCode) {
		// create Intent to take a picture and return control to the calling
		// application

		HomeActivity.reLoadUserInfo = false;

		Intent intent = new Intent(getActivity(), TakePictureActivity.class);

		try {
			File file = SDCardUtils
					.createDBStorageFolders(getActivity()
							.getApplicationContext());
			file = SDCardUtils.createEmptyFile(file, ".jpg");
			mCameraImageFile = file.getAbsolutePath();
			intent.putExtra("file_path", file.getAbsolutePath());

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(intent,requestCode);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void pickFromGallery() {
		
		HomeActivity.reLoadUserInfo=false;
		
		Intent intent = new Intent(getActivity(),MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == ACTION_REQUEST_RECORD_AUDIO
				&& resultCode == Activity.RESULT_OK) {
			String fileName = intent.getExtras().getString("file_path");
			if (fileName != null) {
				addRecording(fileName,Recording.RecordingType.AUDIO);
			}
		} else if (requestCode == ACTION_REQUEST_VIDEO_CAPTURE) {
			if (resultCode == Activity.RESULT_OK) {
				addRecording(mVideoFile,Recording.RecordingType.VIDEO);
			} else {
				// Video recording cancelled.
				File file = new File(mVideoFile);
				file.delete();
			}
		} else if (requestCode == ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
			
			// The picker returns local paths under "urls". Each one joins newImages and enters the
			// grid without an id, so updateOnWeb uploads it.
			ArrayList<String> paths = intent.getStringArrayListExtra("urls");

			for (String path : paths) {
				newImages.put(path, path);
				addImage(path);
			}

		} else if (requestCode == ACTION_REQUEST_CAMERA &&resultCode == Activity.RESULT_OK) {
			
			// Guards against a null path, for example when no camera launch in this session set
			// one.
			if (mCameraImageFile == null) {

				Toast.makeText(getActivity(),"Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			
			addImage(mCameraImageFile);
			newImages.put(mCameraImageFile, mCameraImageFile);
			
		}else if (requestCode == ACTION_REQUEST_CAMERA_INSURANCE_CARD &&resultCode == Activity.RESULT_OK) {
			
			if (mCameraImageFile == null) {

				Toast.makeText(getActivity(),"Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Replaces any earlier card taken in this session; the card is kept apart from the
			// image grid.
			insuranceCardImageFile = mCameraImageFile;
			imageInsuranceCard.setVisibility(View.VISIBLE);
			imageInsuranceCard.setImageBitmap(null);
			imageLoader.displayImage("file:///"+insuranceCardImageFile,imageInsuranceCard,options);
			
		}
	}
	
	

	/**
	 * Adds an image that is already stored on the server.
	 */
	private void addOnlineImage(String url,String id){

		// The id marks the image as already on the server, so updateOnWeb does not upload it again
		// and removing it queues the id.
		DocumentImage image = new DocumentImage();
		image.setFilePath(url);
		image.setId(id);

		adapter.add(image);

	}

	/**
	 * Without an id, the image counts as new and is uploaded by updateOnWeb.
	 */
	private void addImage(String filePath){
		
		DocumentImage image = new DocumentImage();
		image.setFilePath(filePath);
		

		adapter.add(image);
		
	}
	
	/**
	 * Has a single "Remove" entry (id 0). The if statement governs only the append, so every image
	 * is removed from the grid but only server images add an id. Example: removing a gallery image
	 * appends nothing.
	 */
	private void showImageRemoveConfirmationPopup(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(pick_remove_popup_options ,new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int id) {
                if(id == 0){ 
                if(adapter.getItem(position).id != null)
                removeImgesIdrs.append(adapter.getItem(position).id+",");
                	adapter.removeItem(position);
                	Toast.makeText(getActivity(), "Image added in the remove list", Toast.LENGTH_SHORT).show();

                }
            }
        });

        builder.create().show();
    }
	
	/**
	 * Downloads each URL in order on a worker thread, saving it in the temporary files directory
	 * as "temp_<millis>_<last segment>". The listener is then given the bare file names, not full
	 * paths, on the UI thread. A failed file is skipped and left out of the list. If the activity
	 * is gone, the thread stops without calling back.
	 */
	public class FilesDownloader extends Thread{

		ArrayList<String> urls;
		DownloadListener listener;
		public FilesDownloader(ArrayList<String> imagesUrls,DownloadListener listener) {

			urls = imagesUrls;
			this.listener = listener;
		}

		@Override
		public void run() {  

			Looper.prepare();

			final ArrayList<String> paths = new ArrayList<String>();
			File directory = MediaUtils.getTemporaryFilesDir(getActivity());

			for (int i = 0; i < urls.size(); i++) {
				// Checked before each file so that downloads stop once the fragment has no
				// activity.
				if(getActivity() == null)
					return;

				// The text after the last '/'; a URL with no '/' is used whole.
				String fileName = urls.get(i).substring(urls.get(i).lastIndexOf('/')+1);
				String newFileName = "temp_"+System.currentTimeMillis()+"_"+fileName;
				final File file = new File(directory,newFileName);

				InputStream in = null;
				FileOutputStream out = null;
				try {
					in = makeInputStream(urls.get(i));

					out = new FileOutputStream(file);

					byte[] buf = new byte[1024];
					int len;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while((len=in.read(buf))>0){
						out.write(buf,0,len);
					}
					out.close();
					in.close();
					
					// Reached only when both copy and close succeed, so the list holds only
					// completed files.
					paths.add(newFileName);


				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (out != null) out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (in != null) in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			if(getActivity() == null)
				return;
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					listener.onDownloadComplete(paths);
				}
			});

		}

		/**
		 * Opens a plain GET connection; getInputStream throws for error responses, which the
		 * caller treats as a failed file.
		 */
		public InputStream makeInputStream(String link2)  throws Exception{
			InputStream iStream=null;
			URL url = new URL(link2);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect(); 
			iStream =  urlConnection.getInputStream();

			return iStream;
		}



	}
	
	/**
	 * Called on the UI thread by FilesDownloader.
	 */
	public interface DownloadListener  {
		public void onDownloadComplete(ArrayList<String> paths);
	}
	
	/**
	 * Fills the company field with the place description, then fetches the place details.
	 */
	AdapterView.OnItemClickListener mPlaceClickListener = new AdapterView.OnItemClickListener() { 

		  @Override
		  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			  // Get data associated with the specified position
		      // in the list (AdapterView)
			  GooglePlace place = placesAdapter.getItem(position);
			  autoCompleteTextView.setText(place.description);
			  
			  searchPlaceDetails(place);
			  
		  }
		  
		 };
		 
		 /**
		  * Sends place.id as the Places "reference" parameter. The PlaceDetailParser is given the
		  * place it should fill.
		  */
		 public void searchPlaceDetails(GooglePlace place){
				
				 String url = "https://maps.googleapis.com/maps/api/place/details/json?reference="+place.id+"&key=YOUR_GOOGLE_API_KEY";
				 HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(),url,HttpsAsyncTask.RequestType.HTTP_SIMPLE,new PlaceDetailParser(place),mPlaceDetailsListener);
					task.execute();
			 
		 }
		 
		 
		 /**
		  * Only the phone number is copied into the form; a failed request or a null place leaves
		  * the field unchanged.
		  */
		 AsyncTaskListener mPlaceDetailsListener = new AsyncTaskListener() {
			
			@Override
			public void onComplete(TaskResult result) {
				if(result.isSuccess()){
					GooglePlace place = (GooglePlace)result.getData() ;
					
					if(place !=null){
						companyPhoneNumber.setText(place.phoneNumber);
					}
				}
				
			}
		};
		
		/**
		 * radio_ac hides the company fields and radio_company shows them.
		 */
		RadioGroup.OnCheckedChangeListener mRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radio_ac){
					
					companyContainer.setVisibility(View.GONE);
					
				}else if(checkedId == R.id.radio_company){
					
					companyContainer.setVisibility(View.VISIBLE);
				}
			}
		};

	/**
	 * Plays the URI in a title-less dialog, in a VideoView with a media controller at a fixed 700
	 * by 400 pixels.
	 */
	public void playVideoPlayer(String url) {
		MediaController mc = new MediaController(getActivity());
		

		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.video_payer);
		dialog.show();
		VideoView vv = (VideoView) dialog.findViewById(R.id.video_view);
		vv.setMediaController(mc);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				700, 400);
		vv.setLayoutParams(params);
		vv.setPadding(0, 0, 0, 0);
		vv.setVideoURI(Uri.parse(url));
		vv.start();

	}

	/**
	 * Must be called before the view is initialised, because loadAccidentDetailsFromWeb reads
	 * web_id from it.
	 */
	public void setAccidentReport(AccidentReportRequest accidentReport){
		this.accidentReport = accidentReport;
		
	}
	
	public void isView(boolean view){
		this.isView = view;
	}


	 
	/**
	 * Adds the viewer on top of this fragment rather than replacing it.
	 */
	public void showImage(String url){
		SimpleImgeViewFragment fragment = new SimpleImgeViewFragment();
		fragment.setimagePath(url);
		
		getFragmentHelper().addFragment(fragment, "", false);

	}


	
	/**
	 * Leaves the submit button enabled as the back action. The grid and the recording delete
	 * controls are handled separately, through isView.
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

	// Compresses the report images on a background thread, then uploads the report on the UI thread.
	private void compressFiles(final AccidentReportRequest report){
		new Thread(){
			@Override
			public void run() {
				Looper.prepare();
				try {
					for (int i = 0; i < report.images.size(); i++) {
						String filePath = report.images.get(i).getFilePath();
						Log.d("Copmressing path ", filePath);
						// Each image keeps its original path and gains a compressed one. An
						// exception stops the remaining images, but the upload still runs.
						report.images.get(i).setCompressedFilePath(MediaUtils.compressBitmapFile(getActivity(), filePath, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						updateOnWeb(report);
					}
				});
			}
		}.start();
		Looper.loop();
	}
}
