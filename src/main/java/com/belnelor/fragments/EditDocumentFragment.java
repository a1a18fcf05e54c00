/*
 * Shows one UserDocument in a form of seven text fields plus an image grid, and lets the user edit
 * it, add or remove images, or delete the whole document. The document and the view-only flag must
 * be set through setUserDocument and isViewScreen before initViews runs, because initViews reads
 * both at once. Images come back from camera or gallery activities through onActivityResult and
 * are wrapped as local DocumentImage entries in the adapter. Save, delete and image removal each
 * start an HttpsAsyncTask whose listener reports the result and, on success, loads
 * DocumentsListFragment. The single dialog field is shared: each request replaces it and its
 * listener dismisses it.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class EditDocumentFragment extends NapaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Request codes let onActivityResult tell which picker activity returned.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_CAMERA = 100;

    View parent;
    View submit, addImage, delete;
    /**
     * Order matters: showImagePickerOptionPopup maps index 0 to the camera and index 1 to the
     * gallery.
     */
    String[] pick_image_popup_options = {"Take a Picture", "Gallery"};
    /**
     * Single entry, so index 0 is the only choice and it triggers removal.
     */
    String[] pick_remove_popup_options = {"Remove"};

    EditText nameTxt, descriptionTxt, companyTxt, workPhoneNumberTxt, mobileNumberTxt, referenceNumberTxt, notesTxt;
    CustomGridView gridView;
    DocumentImageAdapter adapter;

    /**
     * Must be non-null before initViews, which reads every field and the images list from it.
     */
    UserDocument document;
    /**
     * When true, the form is disabled, the adapter is told, and the save button navigates back
     * instead of saving.
     */
    boolean isView = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_document;
    }

    /**
     * The view is stored before the private initViews runs, since that method looks up every child
     * through parent. The gallery folder is created here and used later by createTempImageFile
     * when the camera option is chosen.
     */
    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent = parent;
        initViews();
        mGalleryFolder = SDCardUtils.createTempStorageFolders(getActivity().getApplicationContext());
    }

    private void initViews() {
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
        // The adapter is built on the document's own images list, which updateOnWeb later walks to
        // find images to upload.
        adapter = new DocumentImageAdapter(getActivity(), document.images);
        adapter.setHelper(getFragmentHelper());
        adapter.setRemoveListener(mRemoveListener);
        adapter.isView(isView);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(this);

        addImage = parent.findViewById(R.id.add_image);
        submit = parent.findViewById(R.id.save_document);
        delete = parent.findViewById(R.id.delete_document);

        addImage.setOnClickListener(this);
        submit.setOnClickListener(this);
        delete.setOnClickListener(this);

        // Both phone fields get their own watcher instance so each formats only its own text.
        workPhoneNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());
        mobileNumberTxt.addTextChangedListener(new UsPhoneNumberEditTextWatcher());

        // Only these five lower fields scroll the form on focus; name and description are left
        // out.
        companyTxt.setOnFocusChangeListener(mFocusChangeListener);
        workPhoneNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        mobileNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        referenceNumberTxt.setOnFocusChangeListener(mFocusChangeListener);
        notesTxt.setOnFocusChangeListener(mFocusChangeListener);

        // Runs after all listeners are set; submit and delete stay enabled so they still work in
        // view mode.
        if (isView) {
            disableViews();
        }
    }

    // Scrolls the form a bit so the focused field is not hidden behind the keyboard
    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Fires on both gaining and losing focus, so moving from one listed field to another
            // fires twice, once per field, and scrolls 2 × 120 = 240 pixels.
            ScrollView scroller = (ScrollView) parent.findViewById(R.id.scroller);
            scroller.scrollBy(0, 120);
        }
    };

    DocumentImageAdapter.RemoveListener mRemoveListener = new DocumentImageAdapter.RemoveListener() {

        @Override
        public void onRemoved(String imagePath, String doc_id) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so data is only read when the picker reported success.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case ACTION_REQUEST_GALLERY:
                    // The gallery picker returns absolute paths under the "urls" extra; each
                    // becomes a new local image.
                    ArrayList<String> absImagePaths = data.getStringArrayListExtra("urls");
                    for (String imagePath : absImagePaths) {
                        addImage(imagePath);
                    }
                    break;
                case ACTION_REQUEST_CAMERA:

                    // The path is set by createImageFile before the camera activity starts; it is
                    // null when no file was created by this fragment instance.
                    if (this.cameraImageFilePath == null) {
                        Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
                    } else {
                        addImage(cameraImageFilePath);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks are dispatched by view id, since one listener serves all three buttons.
        if (v.getId() == R.id.add_image) {
            showImagePickerOptionPopup();
        } else if (v.getId() == R.id.save_document) {
            // In view mode the save button acts as a back button.
            if (isView) {
                getFragmentHelper().onBack();
            } else {
                saveDocument();
            }

        } else if (v.getId() == R.id.delete_document) {
            showDeleteConfirmationPopup();
        }

    }

    /**
     * The dialog is not cancelable, so only a button closes it; Cancel has no listener and simply
     * dismisses.
     */
    private void showDeleteConfirmationPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to delete this document?")
                .setCancelable(false)
                .setPositiveButton("YES, Delete", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts, because
                        // deleteDocument replaces it with a progress dialog.
                        deleteDocument(document.getDocument_id());
                    }
                })
                .setNegativeButton("Cancel", null);
        builder.create().show();

    }

    /**
     * Paths queued here are removed from disk only when deleteRemovedImageFiles runs; filesToCopy
     * holds every path added through addImage.
     */
    ArrayList<String> filesToDelete = new ArrayList<String>();
    ArrayList<String> filesToCopy = new ArrayList<String>();

    /**
     * Queues every image path of the document, then deletes all pending files, including any
     * queued earlier by single-image removal.
     */
    protected void deleteDocumentImages() {

        for (int i = 0; i < document.getImages().size(); i++) {
            filesToDelete.add(document.getImages().get(i).getFilePath());
        }
        deleteRemovedImageFiles();
    }

    /**
     * Field text is written into the document through chained setters, then the whole document is
     * sent; validateFields is not consulted here.
     */
    private void saveDocument() {

        String description = descriptionTxt.getText().toString();
        String contactName = nameTxt.getText().toString();
        String company = companyTxt.getText().toString();
        String workPhoneNumber = workPhoneNumberTxt.getText().toString();
        String mobilePhoneNumber = mobileNumberTxt.getText().toString();
        String referenceNumber = referenceNumberTxt.getText().toString();
        String notes = notesTxt.getText().toString();

        document
                .setDescription(description)
                .setContactName(contactName)
                .setCompany(company)
                .setWorkPhoneNumber(workPhoneNumber)
                .setMobilePhoneNumber(mobilePhoneNumber)
                .setReferenceNumber(referenceNumber)
                .setNotes(notes);

        updateOnWeb(document);
    }

    /**
     * Copies each queued path in order; an exception from one copy stops the loop and propagates,
     * leaving later files uncopied.
     */
    private void copyNewlyAddedFiles() throws Exception {

        for (int i = 0; i < filesToCopy.size(); i++) {
            SDCardUtils.copyFileToDBFolder(getActivity().getApplicationContext(), filesToCopy.get(i));
        }
    }

    /**
     * The result of File.delete is ignored, so a missing or locked file is skipped silently.
     */
    private void deleteRemovedImageFiles() {

        if (filesToDelete.size() > 0) {

            for (int i = 0; i < filesToDelete.size(); i++) {
                File file = new File(filesToDelete.get(i));
                file.delete();
            }
        }
    }

    /**
     * Trimming makes whitespace-only input count as empty, so "  " in any of the seven fields
     * returns false; all seven must hold text to return true.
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

    private void showImagePickerOptionPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {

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
     * The static flag on HomeActivity is cleared before leaving the screen. The target file is
     * created first so the camera activity gets a path to write to; on IOException no activity
     * starts and cameraImageFilePath keeps its previous value.
     */
    private void pickFromCamera() {
        HomeActivity.reLoadUserInfo = false;
        Intent intent = new Intent(getActivity(), TakePictureActivity.class);
        try {
            intent.putExtra("file_path", (new File(createImageFile())).getAbsolutePath());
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

    /**
     * Set in initViews; if it is null, File.createTempFile falls back to the system temp
     * directory.
     */
    private File mGalleryFolder;

    @SuppressLint("SimpleDateFormat")
    private String createTempImageFile() throws IOException {
        // The prefix is "JPEG_" plus a second-resolution timestamp and "_"; createTempFile then
        // adds random characters and ".jpg", so two photos taken in the same second still get
        // distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = File.createTempFile(imageFileName, ".jpg", mGalleryFolder);

        // createTempFile has already created the file, so this call returns false and changes
        // nothing.
        image.createNewFile();
        String abs = image.getAbsolutePath();
        return abs;
    }

    private String createImageFile() throws IOException {
        // Storing the path in the field lets onActivityResult know which file the camera activity
        // filled.
        cameraImageFilePath = createTempImageFile();
        return cameraImageFilePath;
    }

    /**
     * New images are marked as not from the server and queued in filesToCopy; updateOnWeb uploads
     * images whose id is null.
     */
    private void addImage(String abs) {
        DocumentImage documentImage = new DocumentImage();
        documentImage.setFilePath(abs);
        documentImage.setFromServer(false);
        adapter.add(documentImage);
        filesToCopy.add(abs);
    }

    private String cameraImageFilePath;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showImageRemoveConfirmationPopup(position);
    }

    /**
     * The position is captured when the dialog opens. Removal sends a server delete, drops the
     * image from the grid and queues its file for local deletion; the request is sent for every
     * removed image, including ones added locally but not yet uploaded.
     */
    private void showImageRemoveConfirmationPopup(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(pick_remove_popup_options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    DocumentImage documentImage = adapter.getItem(position);
                    deleteSelectedImage(document.getDocument_id(), documentImage.getFilePath());
                    adapter.remove(documentImage);
                    filesToDelete.add(documentImage.getFilePath());

                }
            }
        });
        builder.create().show();
    }

    public void setUserDocument(UserDocument document) {
        this.document = document;
    }

    /**
     * Shared by all requests; each call to ProgressDialog.show replaces it and the matching
     * listener dismisses it.
     */
    public ProgressDialog dialog;

    /**
     * All seven text values go as form parameters; only images with a null id are attached, each
     * under the same repeated "upload" key.
     */
    private void updateOnWeb(UserDocument document) {
        this.dialog = ProgressDialog.show(getActivity(), null, "Updating Document...");
        HttpsAsyncTask mAsyncTask = new HttpsAsyncTask(this.getActivity().getApplicationContext(), "https://www.docs-service.example/webservice/user_documents/update/", HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART, new AddMyVehicleDocumentParser(), mListenerUpdateDocument);
        mAsyncTask.addParam("company", document.getCompany());
        mAsyncTask.addParam("id", document.getDocument_id());
        mAsyncTask.addParam("contact", document.getContactName());
        mAsyncTask.addParam("description", document.getDescription());
        mAsyncTask.addParam("mobile", document.getMobilePhoneNumber());
        mAsyncTask.addParam("notes", document.getNotes());
        mAsyncTask.addParam("reference", document.getReferenceNumber());
        mAsyncTask.addParam("work", document.getWorkPhoneNumber());
        for (int i = 0; i < document.getImages().size(); i++) {
            if (document.getImages().get(i).id == null) {
                mAsyncTask.addFile("upload", document.getImages().get(i).getFilePath());
            }
        }
        mAsyncTask.execute();
    }

    AsyncTaskListener mListenerUpdateDocument = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult mResult) {
            // The dialog is dismissed before the isAdded check so it closes even when the fragment
            // is no longer attached.
            EditDocumentFragment.this.dialog.dismiss();
            if (!isAdded()) return;
            if (mResult.isSuccess()) {
                DocumentsListFragment fragment = new DocumentsListFragment();
                getFragmentHelper().loadFragment(fragment, "ViewDocumentsFragment", true);
            } else {
                Toast.makeText(getActivity(), mResult.message, Toast.LENGTH_SHORT).show();
            }

        }
    };

    private void deleteDocument(String doc_id) {
        this.dialog = ProgressDialog.show(this.getActivity(), null, "Deleting Document...");
        // Completion is handled by mListener, which also cleans up the local copy of the document.
        HttpsAsyncTask mAsyncTask = new HttpsAsyncTask(getActivity(), "https://www.docs-service.example/webservice/user_documents/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
        mAsyncTask.addParam("id", doc_id);
        mAsyncTask.execute();
    }

    AsyncTaskListener mListenerDeleteDocument = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult mResult) {
            EditDocumentFragment.this.dialog.dismiss();
            if (mResult.isSuccess()) {
                DocumentsListFragment fragment = new DocumentsListFragment();
                getFragmentHelper().loadFragment(fragment, "ViewDocumentsFragment", true);
            } else {
                Toast.makeText(getActivity(), mResult.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * On success it navigates first, then deletes the document's row from the local database;
     * image files are removed only when that delete reports more than zero rows. Any exception
     * from the database step is printed and the navigation already done stands.
     */
    AsyncTaskListener mListener = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult mResult) {
            EditDocumentFragment.this.dialog.dismiss();
            if (mResult.isSuccess()) {
                DocumentsListFragment fragment = new DocumentsListFragment();
                getFragmentHelper().loadFragment(fragment, "ViewDocumentsFragment", true);
                try {
                    if (DatabaseProcessor.getIntance(
                            getActivity().getApplicationContext()).deleteDocument(document) > 0) {
                        deleteDocumentImages();
                        Toast.makeText(getActivity(), "Deleted successfully", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), mResult.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * A successful image removal is silent; only failures show the server message.
     */
    AsyncTaskListener mListenerDeleteImage = new AsyncTaskListener() {
        @Override
        public void onComplete(TaskResult mResult) {
            EditDocumentFragment.this.dialog.dismiss();
            if (!mResult.isSuccess()) {
                Toast.makeText(getActivity(), mResult.message, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The image parameter carries the image's file path as held by the adapter item.
     */
    private void deleteSelectedImage(String doc_id, String imageName) {
        this.dialog = ProgressDialog.show(this.getActivity(), null, "Deleting image...");
        HttpsAsyncTask mAsyncTask = new HttpsAsyncTask(this.getActivity(), "https://www.docs-service.example/webservice/user_documents/images/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListenerDeleteImage);
        mAsyncTask.addParam("doc_id", doc_id);
        mAsyncTask.addParam("image", imageName);
        mAsyncTask.execute();
    }

    /**
     * Takes effect only if called before initViews, which reads the flag once.
     */
    public void isViewScreen(boolean isView) {
        this.isView = isView;
    }

    /**
     * Add-image and the seven text fields are disabled; save and delete stay active.
     */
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
}
