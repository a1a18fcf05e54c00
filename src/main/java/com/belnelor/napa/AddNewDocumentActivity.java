/*
 * Collects the text fields and attached images of a document record, then saves it to the local
 * database. Images come either from the camera, written to a temp file in the folder SDCardUtils
 * creates, or from a gallery chooser. Both results arrive in onActivityResult and are appended to
 * the grid adapter, whose list is the only record of attached images. On save, every field must be
 * non-blank; images are then copied into storage with their paths rewritten, the document is
 * inserted, and the form is reset on success. Tapping a grid image offers to remove it.
 */
package com.belnelor.napa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.bl.UsPhoneNumberEditTextWatcher;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.UserDocument;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddNewDocumentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Request codes that tell the two picker results apart in onActivityResult.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;
	private static final int ACTION_REQUEST_CAMERA = 100;
	EditText nameTxt, descriptionTxt, companyTxt, workPhoneNumberTxt, mobileNumberTxt, referenceNumberTxt, notesTxt;
	View submit;
	View addImage, addNewDocument;
	CustomGridView gridView;
	DocumentImageAdapter adapter;

	public static final String TEMP_FOLDER_NAME = "CameraPictures";
	public static final String PICTURE_STORAGE_FOLDER = "DBPictures";

	/**
	 * Directory for camera temp files, set in onCreate; createImageFile depends on it being set
	 * first.
	 */
	private File mGalleryFolder;

	/**
	 * Order matters: the picker dialog maps index 0 to the camera and 1 to the gallery, so
	 * reordering these swaps the actions.
	 */
	String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	String[] pick_remove_popup_options = { "Remove" };

	/**
	 * Target path of the last camera capture, set by createImageFile and read in onActivityResult.
	 * If file creation throws, it keeps its previous value, which is null before any successful
	 * capture.
	 */
	private String cameraImageFilePath;

	ImageLoader imageLoader;
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_new_document);

		initViews();

		// Must run before any camera capture, because createImageFile creates its files in this
		// folder.
		mGalleryFolder = SDCardUtils.createTempStorageFolders(this);

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().build();
	}

	private void initViews() {
		nameTxt = (EditText) findViewById(R.id.doc_contact_name_txt);
		descriptionTxt = (EditText) findViewById(R.id.doc_description_txt);
		companyTxt = (EditText) findViewById(R.id.doc_company_txt);
		workPhoneNumberTxt = (EditText) findViewById(R.id.doc_woke_phone_no_txt);
		mobileNumberTxt = (EditText) findViewById(R.id.doc_mobile_no);
		referenceNumberTxt = (EditText) findViewById(R.id.doc_reference_no_txt);
		notesTxt = (EditText) findViewById(R.id.doc_notes_txt);

		gridView = (CustomGridView) findViewById(R.id.images_grid);

		adapter = new DocumentImageAdapter(this, new ArrayList<DocumentImage>());
		gridView.setAdapter(adapter);
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(this);

		addImage = findViewById(R.id.add_image);
		submit = findViewById(R.id.save_document);
		addNewDocument = findViewById(R.id.add_new);
		addImage.setOnClickListener(this);
		submit.setOnClickListener(this);
		addNewDocument.setOnClickListener(this);

		workPhoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
		mobileNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

		// Name and description fields get no listener, so focusing them does not scroll.
		companyTxt.setOnFocusChangeListener(mFocusChangeListener);
		workPhoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		mobileNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		referenceNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
		notesTxt.setOnFocusChangeListener(mFocusChangeListener);
	}

	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean b) {
			ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
			scroller.scrollBy(0, 50);
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on view id for the three buttons registered in initViews.
		if (v.getId() == R.id.add_image) {
			showImagePickerOptionPopup();
		} else if (v.getId() == R.id.save_document) {
			// Exceptions from copying images are reported here; database errors are
			// reported inside saveDocument.
			try {
				saveDocument();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "Document not saved. Please try again.", Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == R.id.add_new) {
			resetFields();

		}

	}

	/**
	 * Also called after a successful save, so the form is empty for the next document.
	 */
	public void resetFields() {
		nameTxt.setText("");
		descriptionTxt.setText("");
		companyTxt.setText("");
		workPhoneNumberTxt.setText("");
		mobileNumberTxt.setText("");
		referenceNumberTxt.setText("");
		notesTxt.setText("");
		// Clearing the adapter empties the same image list that saveDocument reads.
		adapter.clear();

	}

	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					pickFromCamera();
				} else if (which == 1)
					pickFromGallery();
			}
		});
		builder.create().show();
	}

	/**
	 * If file creation throws, the stack trace is printed and the camera still launches, just
	 * without EXTRA_OUTPUT.
	 */
	private void pickFromCamera() {
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {

			// createImageFile also stores this path in cameraImageFilePath for onActivityResult.
			File file = new File(createImageFile());

			// File.createTempFile already creates the file, so this branch runs only if it has
			// since disappeared.
			if (!file.exists()) {
				file.createNewFile();
			}

			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		} catch (Exception e) {
			e.printStackTrace();
		}

		startActivityForResult(mIntent, ACTION_REQUEST_CAMERA);
	}

	private void pickFromGallery() {
		// Any app that returns image content can answer; the chooser lets the user pick which one.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		Intent chooser = Intent.createChooser(intent, "Choose a Picture");
		startActivityForResult(chooser, ACTION_REQUEST_GALLERY);

	}

	@SuppressLint("SimpleDateFormat")
	private String createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				mGalleryFolder /* directory */
		);

		if (!image.exists())
			image.createNewFile();

		cameraImageFilePath = image.getAbsolutePath();
		return cameraImageFilePath;
	}

	/**
	 * Only RESULT_OK is handled; cancelled picks add nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case ACTION_REQUEST_GALLERY:
				// The content URI from the gallery is turned into a file path so gallery and
				// camera images are stored the same way.
				addImage(SDCardUtils.getPath(this, data.getData()));
				break;
			case ACTION_REQUEST_CAMERA:
				// Null means no camera file path was ever recorded, so there is nothing to attach.
				if (cameraImageFilePath == null) {
					Toast.makeText(this, "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
					break;
				}

				addImage(cameraImageFilePath);
				break;

			}
		}
	}

	/**
	 * Wraps the path in a DocumentImage; the adapter's list is what saveDocument later persists.
	 */
	private void addImage(String filePath) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(filePath);

		adapter.add(image);

	}

	/**
	 * Order matters. Validation comes first, then the fields are read. The images are copied
	 * before being attached, because copyDocumentImages rewrites each DocumentImage's path in
	 * place. Exceptions from copying propagate to onClick.
	 */
	private void saveDocument() throws Exception {

		boolean validate = validateFields();

		if (!validate) {
			Toast.makeText(this, "All fields are required", Toast.LENGTH_LONG).show();
			return;
		}

		String description = descriptionTxt.getText().toString();
		String contactName = nameTxt.getText().toString();
		String company = companyTxt.getText().toString();
		String workPhoneNumber = workPhoneNumberTxt.getText().toString();
		String mobilePhoneNumber = mobileNumberTxt.getText().toString();
		String referenceNumber = referenceNumberTxt.getText().toString();
		String notes = notesTxt.getText().toString();

		UserDocument document = new UserDocument();
		// The setters chain, so each one returns the same document.
		document.setDescription(description).setContactName(contactName).setCompany(company).setWorkPhoneNumber(workPhoneNumber)
				.setMobilePhoneNumber(mobilePhoneNumber).setReferenceNumber(referenceNumber).setNotes(notes);

		// The returned path list is discarded; the useful effect is the in-place path rewrite on
		// the adapter's images.
		copyDocumentImages(adapter.getImages());

		document.addImage(adapter.getImages());

		try {
			long savedId = DatabaseProcessor.getIntance(getApplicationContext()).addUserDocument(document);

			// Only an id other than -1 counts as success; on -1 no message appears and the form
			// keeps its contents.
			if (savedId != -1) {
				Toast.makeText(this, "Document saved successfully", Toast.LENGTH_LONG).show();
				resetFields();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * For each image, in order, it tries to copy the file into storage. The stored path is
	 * replaced only when the copy returns an existing file; otherwise the original path is kept.
	 * The returned list has one final path per image, in the same order.
	 */
	private ArrayList<String> copyDocumentImages(ArrayList<DocumentImage> list) throws Exception {

		ArrayList<String> copiedPaths = new ArrayList<String>();

		for (int i = 0; i < list.size(); i++) {
			DocumentImage image = list.get(i);
			File file = SDCardUtils.copyFileToDBFolder(this, image.getFilePath());
			if (file != null && file.exists()) {
				image.setFilePath(file.getAbsolutePath());
			}
			
			copiedPaths.add(image.getFilePath());
		}

		return copiedPaths;
	}

	/**
	 * Returns false at the first field that is empty after trimming, so "   " fails. Images are
	 * not checked, and a document with zero images passes.
	 */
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
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		showImageRemoveConfirmationPopup(position);
	}

	/**
	 * The position is captured when the dialog opens. The item is fetched by that position and
	 * then removed as an object.
	 */
	private void showImageRemoveConfirmationPopup(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					adapter.remove(adapter.getItem(position));
				}
			}
		});
		builder.create().show();
	}
}
