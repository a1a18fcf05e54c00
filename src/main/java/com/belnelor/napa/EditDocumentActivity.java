/*
 * Lets the user edit a UserDocument passed in the intent extra "document": its seven text fields,
 * and a grid of attached images that can be added from the camera or gallery and removed through a
 * popup opened by tapping an image. Image changes are only recorded while editing. Added paths go
 * into filesToCopy and removed paths into filesToDelete, and saveDocument acts on both lists only
 * after the database update reports at least one affected row. Deleting the whole document removes
 * the database record first, then queues and deletes every image file of the document. A
 * successful save, a successful delete and the back key all start ViewDocumentsActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and leave this screen.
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
import android.view.KeyEvent;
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

public class EditDocumentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the intent extras in onCreate. When it is absent, onCreate returns before
     * initViews, so the layout is shown but no field is filled and no listener is attached.
     */
    UserDocument document;
    ImageLoader imageLoader;
    DocumentImageAdapter adapter;
    CustomGridView gridView;
    EditText nameTxt;
    EditText descriptionTxt;
    EditText companyTxt;
    EditText workPhoneNumberTxt;
    EditText mobileNumberTxt;
    EditText referenceNumberTxt;
    EditText notesTxt;
    DisplayImageOptions options;
    View addImage;
    View submit;
    View delete;
    /**
     * The order must match showImagePickerOptionPopup, which maps row 0 to the camera and row 1 to
     * the gallery.
     */
    String[] pick_image_popup_options = new String[]{
            "Take a Picture",
            "Gallery"
    };
    /**
     * Holds a single row, so index 0 is the only choice the remove popup acts on.
     */
    String[] pick_remove_popup_options = new String[]{
            "Remove"
    };
    /**
     * The two request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_CAMERA = 100;
    /**
     * Folder created through SDCardUtils in onCreate; createImageFile places camera capture files
     * here, so it must be set before pickFromCamera runs.
     */
    private File mGalleryFolder;
    /**
     * Absolute path of the most recent file created for a camera capture. onActivityResult reads
     * it for ACTION_REQUEST_CAMERA instead of reading a path from the camera's reply. It stays
     * null until createImageFile succeeds.
     */
    private String cameraImageFilePath;
    /**
     * Paths of image files to remove from storage. The remove popup and deleteDocumentImages fill
     * it, and files are deleted only after a successful save or delete.
     */
    ArrayList<String> filesToDelete = new ArrayList<String>();
    /**
     * Paths of images added during this edit. copyNewlyAddedFiles copies them to the database
     * folder only after a successful update.
     */
    ArrayList<String> filesToCopy = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_document);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            document = (UserDocument) data.getSerializable("document");
        }
        // Without a document there is nothing to bind, so the views, the temp folder and the image
        // loader are all left unset.
        if (document == null) {
            return;
        }
        initViews();
        mGalleryFolder = SDCardUtils.createTempStorageFolders(EditDocumentActivity.this);
        
        // Image Loader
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
        
        nameTxt.setText(document.getContactName());
        descriptionTxt.setText(document.getDescription());
        companyTxt.setText(document.getCompany());
        workPhoneNumberTxt.setText(document.getWorkPhoneNumber());
        mobileNumberTxt.setText(document.getMobilePhoneNumber());
        referenceNumberTxt.setText(document.getReferenceNumber());
        notesTxt.setText(document.getNotes());

        // images grid
        gridView = (CustomGridView) findViewById(R.id.images_grid);
        // The grid starts from the document's stored images; addImage and the remove popup then
        // change it through this adapter.
        adapter = new DocumentImageAdapter(this, document.getImages());
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        // Tapping any grid image goes to onItemClick, which opens the remove popup for that
        // position.
        gridView.setOnItemClickListener(this);
        
        addImage = findViewById(R.id.add_image);
        submit = findViewById(R.id.save_document);
        delete = findViewById(R.id.delete_document);
        
        addImage.setOnClickListener(this);
        submit.setOnClickListener(this);
        delete.setOnClickListener(this);
        workPhoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
        mobileNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

        // Only the five lower fields nudge the scroller on focus; nameTxt and descriptionTxt get
        // no such listener.
        companyTxt.setOnFocusChangeListener(mFocusChangeListener);
        workPhoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        mobileNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        referenceNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        notesTxt.setOnFocusChangeListener(mFocusChangeListener);
    }
    /**
     * Scrolls the ScrollView down by 50 pixels on every focus change, whether focus is gained or
     * lost, because hasFocus is never checked.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            ScrollView scroller = (ScrollView) findViewById(R.id.scroller);
            scroller.scrollBy(0, 50);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, so nothing is added to the grid or to the copy list.
        if (resultCode == RESULT_OK) {
            String filePath = null;
            switch (requestCode) {
            case ACTION_REQUEST_GALLERY:
                // from gallery
                filePath = SDCardUtils.getPath(EditDocumentActivity.this, data.getData());
                addImage(filePath);
                break;

            case ACTION_REQUEST_CAMERA:
                // from camera
                if (cameraImageFilePath == null) {
                    Toast.makeText(EditDocumentActivity.this, "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
                    break;
                }
                addImage(cameraImageFilePath);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_image) {
            showImagePickerOptionPopup();
            
        } else if (v.getId() == R.id.save_document) {
            saveDocument();
            
        } else if (v.getId() == R.id.delete_document) {
            showDeleteConfirmationPopup();
        }
    }

    private void showDeleteConfirmationPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) means only the two buttons can close the dialog; tapping outside it
        // does nothing.
        builder.setMessage("Are you sure you want to delete this document?")
                .setCancelable(false)
                .setPositiveButton("YES, Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            try {
                                DatabaseProcessor dao = DatabaseProcessor.getIntance(EditDocumentActivity.this);
                                // Image files are deleted and the screen closes only when the
                                // database reports at least one deleted row. With zero rows the
                                // dialog closes and the user stays here.
                                int result = dao.deleteDocument(document);
                                if (result > 0) {
                                    deleteDocumentImages();
                                    Toast.makeText(EditDocumentActivity.this, "Deleted successfully", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(EditDocumentActivity.this, ViewDocumentsActivity.class);
                                    // CLEAR_TOP brings back an existing ViewDocumentsActivity
                                    // instance and removes the activities above it, instead of
                                    // adding another list on top.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    EditDocumentActivity.this.finish();
                                }
                                
                            } catch(Exception e) {
                                // A failure here is only logged. Unlike saveDocument, no error
                                // toast is shown.
                                e.printStackTrace();
                            }                            
                    }
                }).setNegativeButton("Cancel", null);
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Appends every image path of the document to filesToDelete, which may already hold paths
     * removed during this edit, then deletes the whole list.
     */
    protected void deleteDocumentImages() {
        for (int i=0; i<document.getImages().size(); i++) {
            filesToDelete.add(((DocumentImage) document.getImages().get(i)).getFilePath());
        }
        deleteRemovedImageFiles();
    }

    private void saveDocument() {
        // validateFields requires all seven fields, so a single blank field blocks the whole save.
        if (!validateFields()) {
            Toast.makeText(this, "All fields are required", Toast.LENGTH_LONG).show();
            return;
        }
        
        String description = descriptionTxt.getText().toString();
        String contactName = nameTxt.getText().toString();
        String company = companyTxt.getText().toString();
        String workNumber = workPhoneNumberTxt.getText().toString();
        String mobileNumber = mobileNumberTxt.getText().toString();
        String referenceNumber = referenceNumberTxt.getText().toString();
        String notes = notesTxt.getText().toString();
        
        // Each setter returns the document, so the edited values are written into the same object
        // that updateUserDocument then receives.
        document
                .setDescription(description)
                .setContactName(contactName)
                .setCompany(company)
                .setWorkPhoneNumber(workNumber)
                .setMobilePhoneNumber(mobileNumber)
                .setReferenceNumber(referenceNumber)
                .setNotes(notes);
        
        try {
            DatabaseProcessor dao = DatabaseProcessor.getIntance(this);
            // The update runs before any file work. A zero-row result leaves the queued copies and
            // deletions untouched and keeps the screen open.
            int result = dao.updateUserDocument(document);
            if (result > 0) {
                // Copies run before deletions. If a copy throws, the catch shows the error and the
                // deletions and navigation are skipped, although the row has already been updated.
                copyNewlyAddedFiles();
                deleteRemovedImageFiles();
                Toast.makeText(EditDocumentActivity.this, "Updated successfully", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, ViewDocumentsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(EditDocumentActivity.this, "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each queued path in the order it was added; the first exception stops the loop and
     * propagates to saveDocument.
     */
    private void copyNewlyAddedFiles() throws Exception {
        for (int i=0; i<filesToCopy.size(); i++) {
            SDCardUtils.copyFileToDBFolder(this, filesToCopy.get(i));
        }
    }

    /**
     * The result of File.delete is ignored, so a missing or undeletable file is skipped silently.
     * The list is not cleared afterwards.
     */
    private void deleteRemovedImageFiles() {
        if (filesToDelete.size() > 0) {
            for (int i=0; i<filesToDelete.size(); i++) {
                File file = new File(filesToDelete.get(i));
                file.delete();
            }
        }
    }

    /**
     * Checks the fields in a fixed order and returns false at the first one that is empty or only
     * whitespace. For example, notes of "   " trims to length 0 and fails.
     */
    public boolean validateFields() {
        // description
        if (descriptionTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // name
        if (nameTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // company
        if(companyTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // workpno
        if (workPhoneNumberTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // mobilepno
        if (mobileNumberTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // referenceno
        if (referenceNumberTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        
        // notes
        if(notesTxt.getText().toString().trim().length() == 0) {
            return false;
        }
        return true;
    }

    private void showImagePickerOptionPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Picture...")
                .setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "which" is the tapped row index in pick_image_popup_options.
                        if (which == 0) {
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
        // The output file is created before the camera is launched, so the capture is written
        // there and onActivityResult can find it through cameraImageFilePath.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = new File(createImageFile());
            // createTempFile inside createImageFile has already created the file, so this branch
            // runs only if the file vanished in between.
            if (!file.exists()) {
                file.createNewFile();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, ACTION_REQUEST_CAMERA);
    }

    private void pickFromGallery() {
        Intent intent = new Intent();
        // Accepts any image MIME type, and the chooser lets the user pick which app provides it.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Choose a Picture"), ACTION_REQUEST_GALLERY);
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
        // createTempFile has already created the file, so this call finds it existing and returns
        // false.
        image.createNewFile();
        // Stored in the field because the camera result arrives later in onActivityResult, which
        // needs this path.
        cameraImageFilePath = image.getAbsolutePath();
        return cameraImageFilePath;
    }
    
    /**
     * The image shows in the grid at once, and its path is queued for copying on save. If it is
     * then removed, the same path is in both filesToCopy and filesToDelete.
     */
    private void addImage(String path) {
        DocumentImage image = new DocumentImage();
        image.setFilePath(path);
        adapter.add(image);
        filesToCopy.add(path);
    }

    /*******************************************************************************
     *****************Methods for removing an image from the grid on tap ************
     ******************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showImageRemoveConfirmationPopup(position);
    }

    /**
     * The position is captured when the dialog opens and is resolved with adapter.getItem only
     * when Remove is chosen.
     */
    private void showImageRemoveConfirmationPopup(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DocumentImage image = adapter.getItem(position);
                    adapter.remove(image);
                    // Only the path is queued; the file stays on storage until a successful save.
                    filesToDelete.add(image.getFilePath());
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back starts the list with CLEAR_TOP and then calls onBackPressed to finish this
            // activity. Returning true stops the default key handling from running a second time.
            Intent intent = new Intent(this, ViewDocumentsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
