/*
 * Shows one user document for editing or read-only viewing, and sends edits to a web service.
 * setUserDocument, and isViewScreen if needed, must be called before initViews runs, because
 * initViews fills the form and the image grid from the document. Images come from a camera screen
 * or a multi-image picker and are added to the grid adapter as local entries with a null id.
 * Saving copies the form text into the document and posts it as a multipart request. Removing an
 * image that has a document id also sends a delete request. Both requests use the shared dialog
 * field for their progress dialog.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.UserDocument;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AddMyVehicleDocumentParser;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditDocumentFragmentUpdated extends NapaBaseFragment implements View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;
	private static final int ACTION_REQUEST_CAMERA = 100;
	/**
	 * Item order matters: showImagePickerOptionPopup maps index 0 to the camera and index 1 to the
	 * gallery.
	 */
	String[] pick_image_popup_options = new String[] { "Take a Picture", "Gallery" };
	String[] pick_remove_popup_options = new String[] { "Remove" };
    CustomGridView gridView;
    View addImage,submit, delete;
    DocumentImageAdapter adapter;
	View parent;
	/**
	 * When true, the form is read-only. No remove listener is attached, the inputs are disabled,
	 * and the save button only navigates back.
	 */
	boolean isView = false;
	/**
	 * Receives the path of every image removed in the grid, whether or not a delete request was
	 * sent for it.
	 */
	ArrayList<String> filesToDelete = new ArrayList<String>();
	/**
	 * Receives the path of each image added from the camera or the gallery.
	 */
	ArrayList<String> filesToCopy = new ArrayList<String>();
	private File mGalleryFolder;
	/**
	 * Set by createImageFile before the camera screen starts; onActivityResult adds this path as
	 * the new image.
	 */
	private String cameraImageFilePath;
	UserDocument document;
	
	EditText nameTxt;
	EditText descriptionTxt;
	EditText companyTxt;
	EditText workPhoneNumberTxt;
	EditText mobileNumberTxt;
	EditText referenceNumberTxt;
	EditText notesTxt;
	
	/**
	 * Each request listener dismisses whatever dialog this field holds when its request completes.
	 */
	public ProgressDialog dialog;
	
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
        mGalleryFolder = SDCardUtils.createTempStorageFolders(getActivity().getApplicationContext());
	}
	
	/**
	 * Reads document directly, so setUserDocument must come first. The remove listener is attached
	 * only in edit mode, and the focus listener on the lower fields scrolls the form.
	 */
	private void initViews(){
		nameTxt = (EditText) parent.findViewById(R.id.doc_contact_name_txt);
		descriptionTxt = (EditText) parent.findViewById(R.id.doc_description_txt);
		companyTxt = (EditText) parent.findViewById(R.id.doc_company_txt);
		workPhoneNumberTxt = (EditText) parent.findViewById(R.id.doc_woke_phone_no_txt);
		mobileNumberTxt = (EditText) parent.findViewById(R.id.doc_mobile_no);
		referenceNumberTxt = (EditText) parent.findViewById(R.id.doc_reference_no_txt);
		notesTxt = (EditText) parent.findViewById(R.id.doc_notes_txt);
		
		nameTxt.setText(document.getContactName());
		descriptionTxt.setText(document.getDescription());
		companyTxt.setText(document.getCompany());
		workPhoneNumberTxt.setText(document.getWorkPhoneNumber());
		mobileNumberTxt.setText(document.getMobilePhoneNumber());
		referenceNumberTxt.setText(document.getReferenceNumber());
		notesTxt.setText(document.getNotes());
		
		gridView = (CustomGridView) parent.findViewById(R.id.images_grid);
		adapter = new DocumentImageAdapter(getActivity(), document.images);
		adapter.setHelper(getFragmentHelper());
		if(!isView){
			adapter.setRemoveListener(mRemoveListener);
		}
		adapter.isView(isView);
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		addImage = parent.findViewById(R.id.add_image);
		submit = parent.findViewById(R.id.save_document);
		delete = parent.findViewById(R.id.delete_document);
		addImage.setOnClickListener(this);
		submit.setOnClickListener(this);
		delete.setOnClickListener(this);
		workPhoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		mobileNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		companyTxt.setOnFocusChangeListener(mFocusChangeListener);
		workPhoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		mobileNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		referenceNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		notesTxt.setOnFocusChangeListener(mFocusChangeListener);
		if(isView){
			disableViews();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ACTION_REQUEST_GALLERY:{
				ArrayList<String> files= data.getStringArrayListExtra("urls");
				for(String file : files){
					addImage(file);
				}
				break;
			}
			case ACTION_REQUEST_CAMERA:{
				if(cameraImageFilePath == null){
					Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				}
				else{
					addImage(cameraImageFilePath);
				}
				break;
			}
			}
		}
	}

	@Override
public void onClick(View v) {
		if(v.getId() == R.id.add_image){
			showImagePickerOptionPopup();
		}
		else if(v.getId() == R.id.save_document){
			if(isView){
				getFragmentHelper().onBack();
			}
			else{
				saveDocument();
			}
		}
	}
	
	/**
	 * Copies each field's current text into document through chained setters, then posts the whole
	 * document.
	 */
	private void saveDocument(){
		String description = descriptionTxt.getText().toString();
		String contactName = nameTxt.getText().toString();
		String company = companyTxt.getText().toString();
		String work = workPhoneNumberTxt.getText().toString();
		String mobile = mobileNumberTxt.getText().toString();
		String reference = referenceNumberTxt.getText().toString();
		String notes = notesTxt.getText().toString();
		
		document.setDescription(description).setContactName(contactName).
		setCompany(company).setWorkPhoneNumber(work).
		setMobilePhoneNumber(mobile).setReferenceNumber(reference).
		setNotes(notes);
		
		updateOnWeb(document);
	}
	
	/**
	 * Returns false as soon as any field is empty after trimming. For example, a notes field
	 * holding "   " trims to length 0 and fails.
	 */
	public boolean validateFields() {
		if(descriptionTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(nameTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(companyTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(workPhoneNumberTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(mobileNumberTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(referenceNumberTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else if(notesTxt.getText().toString().trim().length() == 0){
			return false;
		}
		else{
			return true;
		}
	}
	
	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					pickFromCamera();
				} 
				else if (which == 1) {
					pickFromGallery();
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
    private void pickFromCamera() {
    	// Cleared before leaving for another activity, the same way pickFromGallery does.
    	HomeActivity.reLoadUserInfo = false;
    	Intent i = new Intent(getActivity(), TakePictureActivity.class);
		try {
			// createImageFile both creates the empty target file and records its path in
			// cameraImageFilePath. If it throws, the camera screen is not started.
			File file = new File(createImageFile());
			i.putExtra("file_path", file.getAbsolutePath());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, ACTION_REQUEST_CAMERA);
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String createImageFile() throws IOException {
		// For a photo taken at 14:05:09, the prefix ends "_140509_", and createTempFile adds a
		// unique part and ".jpg" inside mGalleryFolder.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName, ".jpg", mGalleryFolder);
		// createTempFile has already created the file, so this call returns false and changes
		// nothing.
		image.createNewFile();
		cameraImageFilePath = image.getAbsolutePath();
		return cameraImageFilePath;
	}
	
	private void addImage(String file){
		// A null id marks the image as local, and updateOnWeb checks exactly that when deciding
		// which files to upload.
		DocumentImage image = new DocumentImage();
		image.setId(null);
		image.setFilePath(file);
		image.setFromServer(false);
		adapter.add(image);
		filesToCopy.add(file);
	}
	
	private void deleteSelectedImage(String doc_id, String image_path){
		// Posts the document id and the image path. mListener reports only failures, with a toast.
		dialog = ProgressDialog.show(getActivity(), null, "Deleting image...");
		HttpsAsyncTask task= new HttpsAsyncTask(getActivity(), "https://www.service-host.example/webservice/user_documents/images/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		task.addParam("doc_id", doc_id);
		task.addParam("image", image_path);
		task.execute();
	}
	
	/**
	 * Must be called before initViews, which reads this document.
	 */
	public void setUserDocument(UserDocument doc) {
		this.document = doc;
	}
	
	/**
	 * Sends the document id and every text field as form parameters, plus file parts. The result
	 * goes to mListenerUpdateDocument.
	 */
	private void updateOnWeb(UserDocument doc){
  	 	dialog = ProgressDialog.show(getActivity(), null, "Updating Document...");
  	 	HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(), "https://www.service-host.example/webservice/user_documents/update/", 
  	 			HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART, new AddMyVehicleDocumentParser(), mListenerUpdateDocument);
		
  	 	task.addParam("company", doc.getCompany());
  	 	task.addParam("id", doc.getDocument_id());
  	 	task.addParam("contact", doc.getContactName());
  	 	task.addParam("description", doc.getDescription());
  	 	task.addParam("mobile", doc.getMobilePhoneNumber());
  	 	task.addParam("notes", doc.getNotes());
  	 	task.addParam("reference", doc.getReferenceNumber());
  	 	task.addParam("work", doc.getWorkPhoneNumber());
  	 	// only images added locally (no server id yet) are uploaded
  	 	for (int i = 0; i < doc.getImages().size(); i++) {
  	 		if(doc.getImages().get(i).id==null)
  	 		{
  	 			task.addFile("upload", doc.getImages().get(i).getFilePath());
  	 		}
  	 	}
  	 	task.execute();
	}
	
	/**
	 * On success, loads the document list fragment in place of this screen; on failure, shows the
	 * server's message. The dialog is dismissed before the isAdded check, so it closes even if the
	 * fragment was detached.
	 */
	AsyncTaskListener mListenerUpdateDocument = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(!isAdded())return;
			if(result.isSuccess()){
				DocumentsListFragment fragment = new DocumentsListFragment();
				getFragmentHelper().loadFragment(fragment,"ViewDocumentsFragment", true);
			}
			else{ 
			    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		} 
	};
	
	
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(!isAdded())return;
			if(!result.isSuccess()){
			    Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		} 
	};
	/**
	 * Called by the adapter when an image is removed. A non-null doc_id triggers a delete request
	 * that uses this document's own id.
	 */
	DocumentImageAdapter.RemoveListener mRemoveListener = new DocumentImageAdapter.RemoveListener() {
		
		@Override
		public void onRemoved(String image, String doc_id) {
			if(doc_id!=null)deleteSelectedImage(document.getDocument_id(), image);
			filesToDelete.add(image);
		}
	};
	
	/**
	 * Must be set before initViews, because it decides the listeners and the enabled state there.
	 */
	public void isViewScreen(boolean ia) {
		isView = ia;
	}
	
    private void disableViews() {
    	addImage.setEnabled(false);
    	nameTxt.setEnabled(false);
    	descriptionTxt.setEnabled(false);
    	companyTxt.setEnabled(false);
    	workPhoneNumberTxt.setEnabled(false);
    	mobileNumberTxt.setEnabled(false);
    	referenceNumberTxt.setEnabled(false);
    	notesTxt.setEnabled(false);
	}

    @Override
	public int getLayoutId() {
		return R.layout.fragment_edit_document;
	}
    
    /**
     * Scrolls the form down 120 pixels whenever focus changes, whether it is gained or lost.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scrollView = (ScrollView) parent.findViewById(R.id.scroller);
			scrollView.scrollBy(0, 120);
		}
	};
}
