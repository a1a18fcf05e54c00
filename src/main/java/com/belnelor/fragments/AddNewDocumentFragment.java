/*
 * Builds a document record from contact text fields and a grid of attached images. It compresses
 * the images on a background thread and uploads the fields and compressed files as one multipart
 * HTTPS request. initViews(View) must run first: it finds views, wires listeners, creates the
 * temporary folder for camera files and gets the image loader. Images enter the grid adapter
 * through onActivityResult, as one path prepared by createImageFile for the camera or a list of
 * paths from the multi-image picker. Tapping a grid item offers its removal. Saving runs
 * saveDocument, then compressFiles, then saveOnWeb back on the UI thread, which switches to the
 * documents list on success.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.MediaUtils;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddNewDocumentFragment extends NapaBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Pixel bounds passed to MediaUtils.compressBitmapFile for every attached image before upload.
	 */
	public static final int MAX_IMAGE_HEIGHT = 800;
	public static final int MAX_IMAGE_WIDTH = 800;


	EditText nameTxt;
	EditText descriptionTxt;
	EditText companyTxt;
	EditText workPhoneNumberTxt;
	EditText mobileNumberTxt;
	EditText referenceNumberTxt;
	EditText notesTxt;

	Button addNewDocument;
	CustomGridView gridView;

	View addImage;
	View submit;
	
	View parent;
	/**
	 * Holds the only list of attached images; saveDocument reads it, resetFields clears it and the
	 * remove popup edits it.
	 */
	DocumentImageAdapter adapter;

	
	AsyncTaskListener mAddDocumentWebListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Document added successfully",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_LONG).show();
			}
		}

	};

	ProgressDialog dialog;
	ImageLoader imageLoader;
	Button additionalDetail;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
		// Must be set before the camera option is used, because createImageFile creates its file
		// in this folder.
		mGalleryFolder = SDCardUtils.createTempStorageFolders(getActivity()
				.getApplicationContext());
		imageLoader = ImageLoader.getInstance();
	}

	private void initViews() {


		nameTxt = (EditText) parent.findViewById(R.id.doc_contact_name_txt);
		descriptionTxt = (EditText) parent
				.findViewById(R.id.doc_description_txt);
		companyTxt = (EditText) parent.findViewById(R.id.doc_company_txt);
		workPhoneNumberTxt = (EditText) parent
				.findViewById(R.id.doc_woke_phone_no_txt);
		mobileNumberTxt = (EditText) parent.findViewById(R.id.doc_mobile_no);
		referenceNumberTxt = (EditText) parent
				.findViewById(R.id.doc_reference_no_txt);
		notesTxt = (EditText) parent.findViewById(R.id.doc_notes_txt);

		gridView = (CustomGridView) parent.findViewById(R.id.images_grid);
		// Starts with an empty list; images are added only from picker results.
		adapter = new DocumentImageAdapter(getActivity(),
				new ArrayList<DocumentImage>());
		adapter.setHelper(getFragmentHelper());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(this);
		addImage = parent.findViewById(R.id.add_image);
		submit = parent.findViewById(R.id.save_document);
		addNewDocument = (Button) parent.findViewById(R.id.add_new);

		addImage.setOnClickListener(this);
		submit.setOnClickListener(this);
		addNewDocument.setOnClickListener(this);
		
		workPhoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		mobileNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

		companyTxt.setOnFocusChangeListener(mFocusChangeListener);
		workPhoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		mobileNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		referenceNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		notesTxt.setOnFocusChangeListener(mFocusChangeListener);
		additionalDetail = (Button) parent.findViewById(R.id.additional_detail);
		additionalDetail.setOnClickListener(this);

		
		
	}

	/**
	 * Same behaviour for the five lower fields: every focus change scrolls the form down 120
	 * pixels.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView scroller =(ScrollView) parent.findViewById(R.id.scroller);
			scroller.scrollBy(0, 120);
        }
	};
	
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_add_new_document;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.add_image) {
			showImagePickerOptionPopup();
		} else if (view.getId() == R.id.save_document) {
			try {
				saveDocument();
			} catch (Exception e) {
			}
		} else if (view.getId() == R.id.add_new) {
			resetFields();
		}else if (view.getId() == R.id.additional_detail) {
			// Toggles the extra-details container, and the button label tracks the new state:
			// hidden shows "+ Additional Details", visible shows "No Details".
			View lyt=parent.findViewById(R.id.lytDocContainer);
			if (lyt.getVisibility()==android.view.View.VISIBLE) {
				lyt.setVisibility(android.view.View.GONE);
				additionalDetail.setText("+ Additional Details");
			}else{
				lyt.setVisibility(android.view.View.VISIBLE);
				additionalDetail.setText("No Details");
			}
		}
	}

	/**
	 * Clears every text field and the image list; cameraImageFilePath is left unchanged.
	 */
	public void resetFields() {
		nameTxt.setText("");
		descriptionTxt.setText("");
		companyTxt.setText("");
		workPhoneNumberTxt.setText("");
		mobileNumberTxt.setText("");
		referenceNumberTxt.setText("");
		notesTxt.setText("");
		adapter.clear();
	}

	/*
	 * Adding or Taking Image
	 */
	private static final int ACTION_REQUEST_CAMERA = 100;
	/**
	 * The two request codes tell camera and gallery replies apart in onActivityResult.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;
	/**
	 * Order matters: index 0 starts the camera and index 1 the gallery, matching the which value
	 * in the dialog handler.
	 */
	String[] pick_image_popup_options = new String[] { "Take a Picture",
			"Gallery" };

	private File mGalleryFolder;

	/**
	 * Set by createImageFile to the file most recently prepared for the camera; a successful
	 * camera reply adds this path to the grid.
	 */
	private String cameraImageFilePath;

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

	/**
	 * The target file is created first and its absolute path passed as "file_path". If creating it
	 * throws IOException, the camera activity is never started.
	 */
	private void pickFromCamera() {
		HomeActivity.reLoadUserInfo = false;
		 Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		 try {
		 intent.putExtra("file_path", new File(createImageFile())
		 .getAbsolutePath());
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivityForResult(intent, ACTION_REQUEST_CAMERA);
		 } catch (IOException e) {
		 e.printStackTrace();
		 }
	}

	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(),
				MultiImagePickerActivity.class);
		startActivityForResult(intent, ACTION_REQUEST_GALLERY);
	}

	@SuppressLint("SimpleDateFormat")
	private String createImageFile() throws IOException {
		// The prefix is "JPEG_" plus a timestamp to the second. createTempFile adds its own unique
		// part, so two pictures in the same second still get distinct files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName, ".jpg", mGalleryFolder);
		image.createNewFile();
		cameraImageFilePath = image.getAbsolutePath();
		return cameraImageFilePath;
	}

	/*
	 * Method to handle request Result
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			super.onActivityResult(requestCode, resultCode, data);

			// Results other than RESULT_OK are ignored. Any exception here, such as a gallery
			// reply without "urls", is caught and printed, and nothing is added.
			if (resultCode == Activity.RESULT_OK) {

				switch (requestCode) {
				case ACTION_REQUEST_GALLERY:
					// Each returned path becomes one grid item, in the order the picker lists
					// them.
					ArrayList<String> images = data
							.getStringArrayListExtra("urls");
					for (String url : images) {
						addImage(url);
					}
					break;

				case ACTION_REQUEST_CAMERA:
					// Null only when no camera file was ever created, so there is nothing to add.
					if (cameraImageFilePath == null) {
						Toast.makeText(getActivity(),
								"Picture not saved. Please try again.",
								Toast.LENGTH_LONG).show();
					} else {
						addImage(cameraImageFilePath);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wraps a local file path as a DocumentImage marked as not from the server and appends it to
	 * the grid.
	 */
	private void addImage(String filePath) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(filePath);
		image.setFromServer(false);
		adapter.add(image);
	}

	public static final String DB_STORAGE_FOLDER_NAME = "DBPictures";
	public static final String TEMP_FOLDER_NAME = "CameraPictures";

	/**
	 * Reads the fields without checking them; only dashes are removed from phone numbers, e.g.
	 * "555-123-4567" becomes "5551234567". It fills the document through chained setters and
	 * attaches the adapter's images, then returns once compressFiles has started its thread,
	 * before any upload.
	 */
	private void saveDocument() throws Exception {
		String description = descriptionTxt.getText().toString();
		String name = nameTxt.getText().toString();
		String company = companyTxt.getText().toString();
		String workPhone = workPhoneNumberTxt.getText().toString().replace("-", "");
		String mobile = mobileNumberTxt.getText().toString().replace("-", "");
		String reference = referenceNumberTxt.getText().toString();
		String notes = notesTxt.getText().toString();
		
		UserDocument document = new UserDocument();
		document.setDescription(description)
				.setContactName(name)
				.setCompany(company)
				.setWorkPhoneNumber(workPhone)
				.setMobilePhoneNumber(mobile)
				.setReferenceNumber(reference)
				.setNotes(notes);

		document.addImage(adapter.getImages());

		compressFiles(document);
	}

	/**
	 * Shows a progress dialog that both outcomes dismiss. Success replaces this fragment with
	 * DocumentsListFragment; failure shows the server message. Text fields go under fixed
	 * parameter names, and every image goes under the repeated part name "upload" using its
	 * compressed path. compressFiles must therefore have filled those paths before this runs.
	 */
	private void saveOnWeb(UserDocument document) {
		dialog = ProgressDialog.show(getActivity(), null, "Adding Document...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity().getApplicationContext(), "https://www.docs-service.example/webservice/user_documents/add/", HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART,
				new AddMyVehicleDocumentParser(), new AsyncTaskListener() {
					
					@Override
					public void onComplete(TaskResult result) {
						if (result.isSuccess()) {
							dialog.dismiss();
							DocumentsListFragment fragment = new DocumentsListFragment();
							getFragmentHelper().loadFragment(fragment,
									"ViewDocumentsFragment", true);
						} else {
							dialog.dismiss();
							Toast.makeText(getActivity(), result.message,
									Toast.LENGTH_LONG).show();
						}
					}
				});
		task.addParam("company", document.getCompany());
		task.addParam("contact", document.getContactName());
		task.addParam("description", document.getDescription());
		task.addParam("mobile", document.getMobilePhoneNumber());
		task.addParam("notes", document.getNotes());
		task.addParam("reference", document.getReferenceNumber());
		task.addParam("work", document.getWorkPhoneNumber());
		for (int i = 0; i < document.getImages().size(); i++) {
			task.addFile("upload", document.getImages().get(i)
					.getCompressedFilePath());
			Log.d("File Path", document.getImages().get(i)
					.getCompressedFilePath());
		}
		task.execute();
	}

	/**
	 * Images are compressed off the UI thread. The upload is posted back to the UI thread because
	 * it shows a dialog and starts the task. An exception stops compressing the remaining images,
	 * and the upload does not run; the user is told instead.
	 */
	private void compressFiles(final UserDocument document) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Gives this new thread a looper; each save creates a fresh thread, so prepare
				// runs once per thread.
				Looper.prepare();
				try {
					for (int i = 0; i < document.getImages().size(); i++) {
						String filePath = document.getImages().get(i)
								.getFilePath();
						// The compressed path is stored on the same DocumentImage objects that
						// saveOnWeb later reads.
						document.getImages()
								.get(i)
								.setCompressedFilePath(
										MediaUtils.compressBitmapFile(
												getActivity(),
												filePath,
												MAX_IMAGE_WIDTH,
												MAX_IMAGE_HEIGHT
												));

					}
				} catch (Exception e) {
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, "Images could not be prepared. Please try again.",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					return;
				}
				// If the fragment has been detached during compression, getActivity returns null
				// and the upload does not start.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						saveOnWeb(document);
					}
				});
			}
		};
		thread.start();

	}

	public boolean validateFields() {
		if (descriptionTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (nameTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (companyTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (workPhoneNumberTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (mobileNumberTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (referenceNumberTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		if (notesTxt.getText().toString().trim().length() == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position,
			long id) {

		// Tapping any image opens the removal popup for that grid position.
		showImageRemoveConfirmationPopup(position);

	}

	String[] pick_remove_popup_options = new String[] { "Remove" };

	private void showImageRemoveConfirmationPopup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(pick_remove_popup_options,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							// The position was captured when the popup opened, and the item at
							// that index is the one removed.
							adapter.remove(adapter.getItem(position));
						}

					}
				});

		builder.create().show();

	}

}
