/*
 * Rebate redemption screen for one offer: it shows the offer name and the user's mailing details,
 * collects receipt images from the camera or a multi-image picker into a grid, and submits them.
 * Submission runs in three steps. Images are compressed on a worker thread, the result is posted
 * back to the UI thread, and a multipart request then uploads every compressed file to the offer's
 * request endpoint. The isSubmitting flag blocks further submissions from the first tap until the
 * request listener clears it, and the camera output path is kept in instance state so a result
 * delivered after recreation can still find its file.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.RebateBO;
import com.belnelor.bo.RebatesGetMe;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.RebatesGetMeParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.MediaUtils;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RebatesRedeemFragment extends NapaBaseFragment implements View.OnClickListener {
    ProgressDialog dialog;
    /**
     * Request codes that onActivityResult uses to tell gallery results from camera results.
     */
    private static final int ACTION_REQUEST_GALLERY = 102;
    private static final int ACTION_REQUEST_CAMERA = 103;
    RebatesGetMe rebatesUser;
    /**
     * Width and height limits passed to MediaUtils.compressBitmapFile for every image before it is
     * uploaded.
     */
    public static final int MAX_IMAGE_WIDTH = 500;
    public static final int MAX_IMAGE_HEIGHT = 500;

    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.tv_offer_name)
    TextView tvOfferName;


    @BindView(R.id.btn_edit_info)
    Button btnEditInfo;

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_city_state_zip)
    TextView tvCityStateZip;
    @BindView(R.id.tv_email)
    TextView tvEmail;

    Unbinder unbinder;

    /**
     * Offer read from the arguments in onCreate; its name is shown, and its offer id forms the
     * submission URL, so it must be set before a submission.
     */
    private RebateBO rebat;
    /**
     * Holds the picked DocumentImage list that submission reads; it starts empty each time the
     * view is built.
     */
    DocumentImageAdapter adapter;
    CustomGridView gridView;

    /**
     * Absolute path of the empty file created for the camera screen, set just before
     * TakePictureActivity starts.
     */
    String mCameraImageFile = null;
    private static final String STATE_CAMERA_IMAGE_FILE = "camera_image_file";

    /**
     * Order matters: in showImagePickerOptionPopup, index 0 opens the camera and index 1 opens the
     * gallery.
     */
    String[] pick_image_popup_options = new String[]{"Take a Picture",
            "Gallery"};


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public RebatesRedeemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bo Parameter 1.
     * @return A new instance of fragment RebatesRedeemFragment.
     */
    public static RebatesRedeemFragment newInstance(RebateBO bo) {
        RebatesRedeemFragment fragment = new RebatesRedeemFragment();
        Bundle args = new Bundle();
        // The offer travels as a Parcelable under ARG_PARAM1 and is unpacked in onCreate, so it
        // stays available whenever the fragment is rebuilt from its arguments.
        args.putParcelable(ARG_PARAM1, bo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            rebat = getArguments().getParcelable(ARG_PARAM1);
        }
        // Restores the pending camera path so that a camera result arriving after recreation still
        // points to its file.
        if (savedInstanceState != null) {
            mCameraImageFile = savedInstanceState.getString(STATE_CAMERA_IMAGE_FILE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_IMAGE_FILE, mCameraImageFile);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        ButterKnife.bind(this, view);
        view.findViewById(R.id.btnImage).setOnClickListener(this);
        gridView = (CustomGridView) view.findViewById(R.id.gridView);
        // A fresh, empty adapter, so images picked earlier are not carried over when the view is
        // rebuilt.
        adapter = new DocumentImageAdapter(getActivity(), new ArrayList<>());
        adapter.setHelper(getFragmentHelper());
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);

        // Fills the name, address and email fields once the reply arrives.
        getRebateUserInformation();
        btnEditInfo.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        if (rebat != null) {
            tvOfferName.setText(rebat.getName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnImage:
                showImagePickerOptionPopup();
                break;
            case R.id.btn_edit_info:
                RebatesRegistration redeemFragment = new RebatesRegistration();
                // Passes true, the loaded user and the offer to the registration screen; the user
                // is null if the information request has not finished yet.
                redeemFragment.setData(true, rebatesUser, rebat);
                getFragmentHelper().addFragment(redeemFragment, null, false);
                break;
            case R.id.btn_submit:
                // A submission needs at least one image, and without any it shows a toast and
                // reopens the picker. The isSubmitting flag makes repeated taps during compression
                // or upload do nothing.
                if (adapter.getImages().size() > 0) {
                    if (!isSubmitting) {
                        isSubmitting = true;
                        compressFiles();
                    }
                } else {
                    Toast.makeText(getActivity(), "An image of your receipt is required for all rebate submissions", Toast.LENGTH_LONG).show();
                    showImagePickerOptionPopup();
                }
                break;
        }
    }

    private void showImagePickerOptionPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose Picture...").setItems(
                pick_image_popup_options, new DialogInterface.OnClickListener() {
                    @Override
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
        // Clears the shared HomeActivity.reLoadUserInfo flag before leaving for another activity,
        // as the gallery path also does.
        HomeActivity.reLoadUserInfo = false;
        Intent intent = new Intent(getActivity(), TakePictureActivity.class);
        try {
            // An empty .jpg is created in the app's storage folder and its path is passed as the
            // file_path extra. If an IOException occurs, mCameraImageFile keeps its previous value
            // and only a toast appears.
            File file = SDCardUtils.createEmptyFile(SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext()), ".jpg");
            mCameraImageFile = file.getAbsolutePath();
            intent.putExtra("file_path", file.getAbsolutePath());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, ACTION_REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Unable to open the camera. Please try again.", Toast.LENGTH_LONG).show();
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
        // Gallery results carry a "urls" string list extra, and each path becomes one grid image.
        // Results other than RESULT_OK are ignored for both request codes.
        if (requestCode == ACTION_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            ArrayList<String> urls = data.getStringArrayListExtra("urls");
            for (String url : urls) {
                addImage(url);
            }
        } else if (requestCode == ACTION_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The path is kept in a field and in instance state, so it is null here only if no file
            // was created.
            if (mCameraImageFile == null) {
                Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            addImage(mCameraImageFile);
        }
    }

    /**
     * Wraps a file path in a DocumentImage and appends it to the adapter, the only list that
     * submission compresses.
     */
    private void addImage(String imagePath) {
        DocumentImage image = new DocumentImage();
        image.setFilePath(imagePath);
        adapter.add(image);
    }

    AsyncTaskListener onUserGetListener = new AsyncTaskListener() {

        public void onComplete(TaskResult result) {

            if (!isAdded()) {
                return;
            }
            // On failure only a toast appears, and rebatesUser keeps its previous value, which is
            // null until a request succeeds.
            if (result.isSuccess()) {
                rebatesUser = ((RebatesGetMe) result.getData());
                tvName.setText(rebatesUser.first_name + " " + rebatesUser.last_name);
                tvAddress.setText(rebatesUser.address1);
                tvCityStateZip.setText(rebatesUser.city + ", " + rebatesUser.state + " " + rebatesUser.zip);
                tvEmail.setText(rebatesUser.email);

            } else {
                Toast.makeText(getActivity(), result.message,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void getRebateUserInformation() {
        String REBATES_GET_ME_URL = "https://api.service.example/webservice/rebates/me/";
        new HttpsAsyncTask(getActivity(), REBATES_GET_ME_URL
                , HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH
                , new RebatesGetMeParser()
                , onUserGetListener)
                .execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rebates_redeem;
    }

    /**
     * Paths of the compressed copies. The worker thread in compressFiles fills it,
     * doRebatesRequest reads it on the UI thread, and it is cleared at the start of each
     * submission.
     */
    ArrayList<String> compressedImagesList = new ArrayList<>();
    /**
     * True from the submit tap until the upload listener, or the detached-fragment branch, resets
     * it.
     */
    boolean isSubmitting = false;

    private void compressFiles() {
        compressedImagesList.clear();
        // The activity is captured once so the worker thread can still use it for compression and
        // for posting back to the UI thread.
        final Activity activity = getActivity();
        Thread t = new Thread() {
            @Override
            public void run() {
                Looper.prepare(); // For Preparing Message Pool for the child Thread
                try {
                    // Any exception ends the loop, so only the files compressed before it are
                    // uploaded; the request is sent either way.
                    for (int i = 0; i < adapter.getImages().size(); i++) {
                        DocumentImage documentImage = adapter.getImages().get(i);
                        String compressedFile = MediaUtils.compressBitmapFile(activity,
                                documentImage.getFilePath(), MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
                        compressedImagesList.add(compressedFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The request is started on the UI thread; if the fragment has been detached in
                // the meantime, the flag is reset and nothing is sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            isSubmitting = false;
                            return;
                        }
                        doRebatesRequest();
                    }
                });

            }
        };

        t.start();
    }


    private void doRebatesRequest() {
        dialog = ProgressDialog.show(getActivity(), "", "Submitting Request...");
        // The offer id fills the URL path; for example, an offer id of 42 gives a path ending in
        // rebates/request/42/.
        String REBATES_GET_ME_URL = String.format("https://api.service.example/webservice/rebates/request/%s/", rebat.getOffer_id());
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(), REBATES_GET_ME_URL
                , HttpsAsyncTask.RequestType.HTTP_RESTRECTED_MULTIPART
                , new Baseparser()
                , onRebatesRequestListener);

        // Every compressed path is attached as a file under the same "upload" field; with none, an
        // empty "upload" parameter is sent instead.
        if (compressedImagesList != null && compressedImagesList.size() > 0) {

            for (int i = 0; i < compressedImagesList.size(); i++) {
                asyncTask.addFile("upload", compressedImagesList.get(i));
            }
        } else {
            asyncTask.addParam("upload", "");
        }

        asyncTask.execute();
    }

    AsyncTaskListener onRebatesRequestListener = new AsyncTaskListener() {

        public void onComplete(TaskResult result) {
            // The dialog is dismissed and the flag cleared before the isAdded check, so a later
            // submission stays possible even if this reply arrives after detachment.
            dialog.dismiss();
            isSubmitting = false;
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                showSuccessPopup().show();
            } else {
                AlertDialog.Builder builder;
                // Lollipop and later get the material alert theme; the error dialog shows the
                // server message, and its OK button only closes it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                builder.setTitle(getString(R.string.app_name))
                        .setMessage(result.message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        }
    };

    /**
     * Returns the builder without showing it, so the caller calls show. setCancelable(false) keeps
     * back presses and outside taps from closing it, which leaves OK as the only way out; OK adds
     * a new RebatesFragment tagged rebates_redeem through the fragment helper.
     */
    public AlertDialog.Builder showSuccessPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("Success");


        TextView txtView = new TextView(getActivity());
        txtView.setGravity(Gravity.CENTER);
        txtView.setPadding(5, 5, 5, 5);
        txtView.setText("Your rebate request has been submitted. Its status will be available within the next couple of hours, so please check back.");

        // Tablets, as given by the isTablet boolean resource, get 24 sp text in the success
        // message.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            txtView.setTextSize(24);
        }
        builder.setView(txtView);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        builder.setPositiveButton(getActivity().getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentHelper().addFragment(new RebatesFragment(), "rebates_redeem", true);
                    }
                });

        return builder;
    }
}
