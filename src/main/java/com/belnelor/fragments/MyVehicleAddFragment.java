/*
 * Collects a vehicle's nickname, mileage, VIN, year, make, model, sub-model, photo and reminder
 * frequency, then posts them to a web service to add a new vehicle or update an existing one.
 * setVehicleObject must run before initViews: a null vehicle means add mode, and otherwise
 * isEditable chooses a read-only view or an update form. In add mode the chain runs as a cascade.
 * The year list loads first, then picking a year in showList loads makes, a make loads models, and
 * a model loads sub-models; each listener builds the next adapter and enables the next button. A
 * typed or scanned VIN can instead fill the whole chain from one lookup. A successful add or
 * update is followed by a user refetch that is stored in the database and UserManager before
 * navigating back, and one shared progress dialog field is replaced by each request and dismissed
 * by its listener.
 */
package com.belnelor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bees4honey.vinscanner.Scanner;
import com.belnelor.bl.MultiRowsRadioGroup;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.MyVehicle;
import com.belnelor.bo.User;
import com.belnelor.bo.VehicleModelBo;
import com.belnelor.bo.VichalesSubModelBo;
import com.belnelor.bo.VinData;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.HttpsAsyncTask.RequestType;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.UserInfoParser;
import com.belnelor.httpparsers.VichlesMakeParser;
import com.belnelor.httpparsers.VichlesModelParser;
import com.belnelor.httpparsers.VichlesSubModelParser;
import com.belnelor.httpparsers.VichlesYearParser;
import com.belnelor.httpparsers.VinDataParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.Constants;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MyVehicleAddFragment extends NapaBaseFragment implements
        OnClickListener {
    /**
     * Not a request code for startActivityForResult: showImagePickerOptionPopup compares it with
     * the tapped item index, and 0 is the position of "Take a Picture" in
     * pick_image_popup_options.
     */
    private static final int PICK_IMAGE_CAMERA_REQUEST_CODE = 0;

    private Button btnSubmit, btnCancel, btnScan, btnPickPhoto;
    View parent;
    /**
     * The order is relied on by showImagePickerOptionPopup. Index 0 starts the camera and index 1
     * opens the gallery picker, so reordering these labels swaps the actions.
     */
    String[] pick_image_popup_options = new String[]{"Take a Picture", "Gallery"};

    /**
     * Directory for camera captures, created in initViews(); createImageFile places each new temp
     * file here.
     */
    private File mGalleryFolder;

    boolean isSelected = false;
    Spinner spYear, spMake, spModel, spSubModel, spEngine, spDrivingCondition;
    /**
     * Vehicle ids of the loaded sub-models, one per entry shown in adapterSubmodel and in the same
     * order; showList reads the entry at the tapped index into selectedSubmodel.
     */
    ArrayList<String> subModelids;
    ArrayList<String> modelIds;
    Button btnSelectYear, btnSelectMake, btnSelectModel, btnSelectSubModel, btnSelectEngine, btnDrivingCondition;
    /**
     * Each adapter stays null until its loader's listener succeeds and builds it; the matching
     * select button passes it to showList.
     */
    ArrayAdapter<String> adapterYear, adapterMake, adpaterModel, adapterSubmodel;
    public EditText etCarname, etMilage, etVin;

    /**
     * Set by the spinner selection listeners in initViews and passed on to the next level's load.
     */
    private String year, make, modell;
    /**
     * Local path of the photo to upload with the add or update request. createImageFile sets it
     * before the camera opens, a gallery result overwrites it, and a cancelled capture or a photo
     * removal clears it; addVechile attaches a file only while it is non-null.
     */
    private String cameraImageFilePath;

    /**
     * Only read together with a non-null vehicleObject: false shows the vehicle read-only, true
     * turns the form into an update form.
     */
    boolean isEditable;

    /**
     * When true and no vehicle is set, initViews shows the first-step dialog instead of loading
     * the year list.
     */
    public boolean isFromInitialLunch = false;
    /**
     * Origin codes for showList; the value picks the dialog title and decides which button and
     * which follow-up load a tapped item drives.
     */
    int YEAR = 1, MAKE = 2, MODEL = 3, SUBMODEL = 4, ENGINE = 5, CONDITION = 6;
    ScrollView scroller;
    /**
     * The vehicle being viewed or edited, set through setVehicleObject; null means a new vehicle
     * is being added.
     */
    MyVehicle vehicleObject;

    /**
     * Request codes matched in onActivityResult to tell the gallery picker, the camera screen and
     * the VIN scanner apart.
     */
    private static final int ACTION_REQUEST_GALLERY = 99;
    private static final int ACTION_REQUEST_CAMERA = 100;
    private static final int ACTION_REQUEST_VIN = 101;
    /**
     * Passed to requestPermissions in checkPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 104;
    public String mCameraImageFile;
    String scannedVIN;
    /**
     * Id sent with a new vehicle. Picking a model stores modelIds[which], picking a sub-model then
     * overwrites it with subModelids[which], and a VIN lookup sets it to the returned vehicle_id;
     * so model index 2 followed by sub-model index 0 leaves subModelids[0].
     */
    String selectedSubmodel;
    /**
     * Sent as the "frequency" parameter. It stays "monthly" until a radio button is checked, after
     * which it holds a month count as text.
     */
    String frequency = "monthly";
    ImageView thumb;
    /**
     * ProgressDialog
     */
    ProgressDialog dialog;
    private Button addVehicle;

    /**
     * Kept so showCarData can check the button that matches the stored reminder frequency.
     */
    RadioButton rbAvailable, rbQuarterly, rbBiYearly, rbYearly, rbNever;

    /**
     * Maps the checked button's label text to a month count: "As Available" gives "1", "Quarterly"
     * "3", "Bi-Yearly" "6", "Yearly" "12" and "Off" "0". The match is on the displayed text, so a
     * label that matches none of these leaves frequency at its previous value.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener
            = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            CompoundButton selectedRb = (CompoundButton) group.findViewById(checkedId);
            // A cleared group reports checkedId -1, which finds no view, so the null test keeps
            // frequency unchanged in that case.
            if (selectedRb != null && selectedRb.isChecked()) {
                if (selectedRb.getText().equals("As Available")) {
                    frequency = "1";
                } else if (selectedRb.getText().equals("Quarterly")) {
                    frequency = "3";
                } else if (selectedRb.getText().equals("Bi-Yearly")) {
                    frequency = "6";
                } else if (selectedRb.getText().equals("Yearly")) {
                    frequency = "12";
                } else if (selectedRb.getText().equals("Off")) {
                    frequency = "0";
                }
            }
        }
    };

    @Override
    public void initViews(View parent) {
        super.initViews(parent);

        this.parent = parent;
        thumb = (ImageView) this.parent.findViewById(R.id.thumb);
        initViews();
        final MultiRowsRadioGroup rgp
                = (MultiRowsRadioGroup) this.parent.findViewById(R.id.rgFrequency);
        rgp.setOnCheckedChangeListener(onCheckedChangeListener);
        rbAvailable = (RadioButton) this.parent.findViewById(R.id.rb_available);
        rbQuarterly = (RadioButton) this.parent.findViewById(R.id.rb_quarterly);
        rbBiYearly = (RadioButton) this.parent.findViewById(R.id.rb_biyearly);
        rbYearly = (RadioButton) this.parent.findViewById(R.id.rb_yearly);
        rbNever = (RadioButton) this.parent.findViewById(R.id.rb_never);

        Button btnSchedule
                = (Button) this.parent.findViewById(R.id.btn_schedule_appointment);
        // The tag carries the vehicle, null in add mode, to mOnScheduleAppointmentClickListener.
        // It is read only at this moment, so setVehicleObject has to come before initViews for the
        // button to see the vehicle.
        btnSchedule.setTag(vehicleObject);
        btnSchedule.setOnClickListener(mOnScheduleAppointmentClickListener);

        if (vehicleObject != null) {
            // Read-only mode: the data is shown, photo and scan are disabled, and the submit
            // button is hidden, so no add or update can be sent.
            if (!isEditable) {
                showCarData();
                btnPickPhoto.setEnabled(false);
                btnScan.setEnabled(false);
                btnSubmit.setVisibility(View.GONE);
            } else {
                showCarData();
                // addVechile and updateUser compare this text with "SUBMIT", so any other label
                // sends the update request and skips the add-only points award.
                btnSubmit.setText("UPDATE");
                // The literal string "null" marks a vehicle without a stored image; any other path
                // offers removal, and the button text then routes the next tap to
                // removeImageOnServer.
                if (!vehicleObject.image_path.equals("null")) {
                    btnPickPhoto.setText("Remove Photo");
                }
            }
        } else {
            // On this path the year list is not fetched. The dialog either goes back or opens
            // registration.
            if (isFromInitialLunch) {
                initialsequenceDialog().show();
            } else {
                loadVichlesYears();
            }
            // Add mode has no saved vehicle to book, so the schedule button is hidden while still
            // keeping its place in the layout.
            btnSchedule.setVisibility(View.INVISIBLE);
        }

        // The spinner listeners treat position 0 as a placeholder. Only a later position stores
        // the value and loads the next level, so resetCarData's setSelection(0) calls start no
        // requests.
        spYear.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                year = (String) parent.getItemAtPosition(position);
                // Passing etCarname only supplies a view for the helper to hide the keyboard from,
                // which closes it after a year pick.
                UtilsMethods.hideKeyborad(etCarname, getActivity());
                if (position > 0)
                    loadVichlesMake(year);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spMake.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                make = (String) parent.getItemAtPosition(position);
                if (position > 0)
                    loadVichlesModel(year, make);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spModel.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                modell = (String) parent.getItemAtPosition(position);
                if (position > 0)
                    loadVichlesSubModel(year, make, modell);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the progress dialog and requests the year list; mListener receives the parsed result.
     */
    private void loadVichlesYears() {
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        HttpsAsyncTask asyncTask;
        asyncTask = new HttpsAsyncTask(getActivity(), "https://www.vehicle-care.example/webservice/vehicles/get_years/",
                RequestType.HTTP_RESTRICTED_OAUTH, new VichlesYearParser(),
                mListener);
        asyncTask.execute();
    }

    /**
     * Dismisses the dialog before the isAdded check so it closes even after the fragment is
     * detached, and then touches no views in that case. On success it builds adapterYear from the
     * parsed strings. On failure nothing is shown and the year button keeps its state.
     */
    AsyncTaskListener mListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {

                @SuppressWarnings("unchecked")
                ArrayList<String> alYears
                        = (ArrayList<String>) result.getData();
                adapterYear = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.item_vehicle_adapters, alYears);
                // The year button is enabled and highlighted only when the year spinner exists in
                // the layout.
                if (spYear != null) {
                    btnSelectYear.setEnabled(true);
                    btnSelectYear.setBackgroundColor(getResources().getColor(
                            R.color.dark_yellow));
                }
            }
        }
    };

    /**
     * Same pattern as the year load, with the chosen year sent as the "year" parameter;
     * mListenerMake handles the reply.
     */
    private void loadVichlesMake(String year) {
        dialog = ProgressDialog.show(getActivity(), null, "Loading Make of "
                + year + "...");

        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
                "https://www.vehicle-care.example/webservice/vehicles/get_makes/", RequestType.HTTP_RESTRICTED_OAUTH,
                new VichlesMakeParser(), mListenerMake);
        asyncTask.addParam("year", year);
        asyncTask.execute();
    }

    /**
     * On success builds adapterMake, enables and relabels the make button, and scrolls the form so
     * the next step is visible.
     */
    AsyncTaskListener mListenerMake = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                ArrayList<String> alMake
                        = (ArrayList<String>) result.getData();
                adapterMake = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.item_vehicle_adapters, alMake);
                btnSelectMake.setBackgroundColor(getResources().getColor(
                        R.color.dark_yellow));
                btnSelectMake.setEnabled(true);
                btnSelectMake.setText("SELECT MAKE");
                // Each successful level scrolls by 120 pixels, so picking year, make and model in
                // turn moves the form down 360 pixels in all.
                scroller.scrollBy(0, 120);

            }
        }
    };

    /**
     * Sends both year and make, since models depend on both; mListenerModel handles the reply.
     */
    private void loadVichlesModel(String year, String make) {
        dialog = ProgressDialog
                .show(getActivity(), null, "Loading Models of  "
                        + make + ".....");
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
                "https://www.vehicle-care.example/webservice/vehicles/get_models/", RequestType.HTTP_RESTRICTED_OAUTH,
                new VichlesModelParser(), mListenerModel);
        asyncTask.addParam("year", year);
        asyncTask.addParam("make", make);
        asyncTask.execute();
    }

    /**
     * Builds the model names shown in the picker and, beside them, the id for each name. Entries
     * with a null model_name are dropped from both lists: with three models whose second name is
     * null, two names and two ids remain, and tapping index 1 yields the third model's id.
     */
    AsyncTaskListener mListenerModel = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (!isAdded()) {
                Log.d("LOG_TAG", "ACTIVITY_NULL");
                return;
            }
            dialog.dismiss();
            if (result.isSuccess()) {
                ArrayList<String> versionList = new ArrayList<String>();
                @SuppressWarnings("unchecked")
                ArrayList<VehicleModelBo> alModel
                        = (ArrayList<VehicleModelBo>) result.getData();
                // modelIds is kept index-parallel to versionList: an entry goes into both lists
                // or neither, so the position picked in showList maps straight to its id. Sub-model
                // ids are kept apart in subModelids, and each new load replaces its own list.
                modelIds = new ArrayList<String>();
                for (int i = 0; i < alModel.size(); i++) {
                    if (alModel.size() == 0)
                        versionList.add("No model Found");
                    VehicleModelBo modelObj = alModel.get(i);

                    if (modelObj.model_name != null) {
                        versionList.add(modelObj.model_name);
                        modelIds.add(modelObj.id);
                    }
                }
                // The list is built fresh on each load, so a new make replaces the previous make's
                // models in the picker.
                adpaterModel = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.item_vehicle_adapters, versionList);
                btnSelectModel.setText("SELECT MODEL");
                btnSelectModel.setBackgroundColor(getResources().getColor(
                        R.color.dark_yellow));
                btnSelectModel.setEnabled(true);
                spModel.setEnabled(true);
                scroller.scrollBy(0, 120);

            }
        }
    };


    /**
     * Sends year, make and model; the model argument is the tapped model name, not its id.
     */
    private void loadVichlesSubModel(String year, String make, String model) {
        dialog = ProgressDialog.show(getActivity(), null,
                "Loading Sub-Models of  "
                        + model + ".....");
        HttpsAsyncTask asyntask = new HttpsAsyncTask(getActivity(),
                "https://www.vehicle-care.example/webservice/vehicles/get_submodels/", RequestType.HTTP_RESTRICTED_OAUTH,
                new VichlesSubModelParser(), mListenersubModel);

        asyntask.addParam("year", year);
        asyntask.addParam("make", make);
        asyntask.addParam("model", model);

        asyntask.execute();

    }

    /**
     * Mirrors mListenerModel for sub-models, except the id kept for each entry is vehicle_id, the
     * value later sent when adding the vehicle.
     */
    AsyncTaskListener mListenersubModel = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                ArrayList<String> versionList = new ArrayList<String>();
                @SuppressWarnings("unchecked")
                ArrayList<VichalesSubModelBo> alSubModel
                        = (ArrayList<VichalesSubModelBo>) result.getData();
                // A fresh list for each load keeps the ids in step with the new adapterSubmodel;
                // entries left over from an earlier model would shift every index.
                subModelids = new ArrayList<String>();
                for (int i = 0; i < alSubModel.size(); i++) {
                    if (alSubModel.size() == 0)
                        versionList.add("No model Found");
                    VichalesSubModelBo scrImgObj = alSubModel.get(i);

                    if (scrImgObj.submodel != null) {
                        versionList.add(scrImgObj.submodel);
                        subModelids.add(scrImgObj.vehicle_id);
                    }
                }
                adapterSubmodel = new ArrayAdapter<String>(getActivity(),
                        R.layout.item_vehicle_adapters, versionList);
                btnSelectSubModel.setBackgroundColor(getResources().getColor(
                        R.color.dark_yellow));
                btnSelectSubModel.setEnabled(true);
                btnSelectSubModel.setText("SELECT SUB MODEL");
                spSubModel.setEnabled(true);

                scroller.scrollBy(0, 120);

            }
        }
    };

    /**
     * Looks up all form views from parent and wires their listeners. Model, sub-model and engine
     * spinners start disabled, and the temp photo folder is created here, so mGalleryFolder is set
     * before any camera launch.
     */
    private void initViews() {
        mGalleryFolder
                = SDCardUtils.createTempStorageFolders(getActivity()
                .getApplicationContext());
        etCarname = (EditText) parent.findViewById(R.id.car_name);
        etMilage = (EditText) parent.findViewById(R.id.milage);
        etVin = (EditText) parent.findViewById(R.id.etVin);
        spYear = (Spinner) parent.findViewById(R.id.spinner_year);
        spMake = (Spinner) parent.findViewById(R.id.spinner_make);
        spModel = (Spinner) parent.findViewById(R.id.spinner_model);
        spSubModel = (Spinner) parent.findViewById(R.id.spinner_submodel);
        spEngine = (Spinner) parent.findViewById(R.id.spinner_engine);
        spDrivingCondition = (Spinner) parent.findViewById(R.id.spinner_driving_condition);

        scroller = (ScrollView) parent.findViewById(R.id.scroller_add);
        btnSelectYear = (Button) parent.findViewById(R.id.btn_vehicle_select_year);
        btnSelectMake = (Button) parent.findViewById(R.id.btn_vehicle_select_make);
        btnSelectSubModel = (Button) parent.findViewById(R.id.btn_vehicle_select_submodel);
        btnSelectModel = (Button) parent.findViewById(R.id.btn_vehicle_select_model);

        btnSelectEngine = (Button) parent.findViewById(R.id.btn_vehicle_select_engine);
        btnDrivingCondition = (Button) parent.findViewById(R.id.btn_vehicle_select_dcondition);

        btnSubmit = (Button) parent.findViewById(R.id.btn_add_vechs_submit);
        btnCancel = (Button) parent.findViewById(R.id.btn_add_vechs_cancel);
        btnScan = (Button) parent.findViewById(R.id.scan_vin);
        btnPickPhoto = (Button) parent.findViewById(R.id.vehicle_pick_photo);

        spYear.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A duration of 0 is Toast.LENGTH_SHORT; this fires on both gaining and losing
                // focus.
                Toast.makeText(getActivity(), "focus changed", 0).show();

            }
        });

        // Only the keyboard's search action is handled. An empty field gets a toast, text starts a
        // VIN lookup, and the keyboard is hidden either way. Returning true consumes the action,
        // while false lets other actions fall through to default handling.
        etVin.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (etVin.getText().toString().length() < 1) {
                        Toast.makeText(getActivity(),
                                "Please Enter Vin or Scan!", 0).show();
                    } else {
                        getVINData();
                    }

                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etVin.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Both milage focus gain and loss hide the keyboard and scroll the form down by 120
        // pixels.
        etMilage.setOnFocusChangeListener(mFocusChangeListener);
        btnSelectYear.setOnClickListener(this);
        btnSelectMake.setOnClickListener(this);
        btnSelectModel.setOnClickListener(this);
        btnSelectSubModel.setOnClickListener(this);

        btnSelectEngine.setOnClickListener(this);
        btnDrivingCondition.setOnClickListener(this);

        btnPickPhoto.setOnClickListener(this);
        spModel.setEnabled(false);
        spSubModel.setEnabled(false);
        spEngine.setEnabled(false);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnScan.setOnClickListener(this);
    }

    private View.OnFocusChangeListener mFocusChangeListener
            = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            UtilsMethods.hideKeyborad(etCarname, getActivity());
            scroller.scrollBy(0, 120);
        }
    };

    /**
     * Clears HomeActivity.reLoadUserInfo before starting the scanner, as every outside activity
     * launch in this fragment does. It asks for a single scan, and the code comes back in
     * onActivityResult under ACTION_REQUEST_VIN.
     */
    private void launchScanner() {
        HomeActivity.reLoadUserInfo = false;
        Intent scanner = new Intent(getActivity(), Scanner.class);
        scanner.putExtra("single_scan", true);
        startActivityForResult(scanner,
                ACTION_REQUEST_VIN);
    }

    /**
     * Dispatches on the clicked view's id. Whichever case runs, including an early break from
     * validation, hideKeyboard runs afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_vechs_submit:
                // Only the name and the mileage are checked here, in that order. The first empty
                // one gets an inline error and the break skips the request.
                if (etCarname.getText().toString().length() == 0) {
                    etCarname.setError("Enter car name");
                    break;
                }
                if (etMilage.getText().toString().length() == 0) {
                    etMilage.setError("Enter milage");
                    break;
                }
                addVechile(etVin.getText().toString(), etMilage.getText()
                        .toString(), selectedSubmodel, etCarname.getText().toString());
                break;
            case R.id.btn_add_vechs_cancel:
                getFragmentHelper().onBack();
                break;
            case R.id.vehicle_pick_photo:
                // The button's label is the state: "Remove Photo" means a photo is present locally
                // or on the server, and any other label opens the picker.
                if (btnPickPhoto.getText().equals("Remove Photo"))
                    removeImageOnServer();
                else
                    showImagePickerOptionPopup();
                break;
            case R.id.scan_vin:
                // The scan tap first shows usage instructions; the scanner starts only from the
                // dialog's OK button.
                AlertDialog.Builder alertDialog = UtilsMethods.
                        showAlertDialog(getActivity(), "When using the VIN Scanner " +
                                "to enter a new vehicle, line up the thin red line so " +
                                "that it goes across the bar code, left to right. " +
                                " If needed, select the icon with two arrows in the " +
                                "bottom corner of your device\u2019s screen to change the" +
                                " red line. The scanner will automatically capture " +
                                "your VIN and apply it to the new vehicle.");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HomeActivity.reLoadUserInfo = false;
                        // A false return means the permission request is pending. The scanner is
                        // then started, if at all, from onRequestPermissionsResult.
                        if (checkPermissions()) {
                            launchScanner();
                        }
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_vehicle_select_year:
                showList(YEAR, adapterYear);
                break;
            case R.id.btn_vehicle_select_make:
                showList(MAKE, adapterMake);
                break;
            case R.id.btn_vehicle_select_model:
                showList(MODEL, adpaterModel);
                break;
            case R.id.btn_vehicle_select_submodel:
                showList(SUBMODEL, adapterSubmodel);
                break;

            case R.id.btn_vehicle_select_engine:

                // Engine and driving-condition choices come from string-array resources and are
                // rebuilt on each tap, not loaded from the server.
                List<String> wordList = Arrays.asList(getResources().getStringArray(R.array.engine_arrays));
                ArrayAdapter<String> adapterEng = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.item_vehicle_adapters, wordList);
                showList(ENGINE, adapterEng);
                break;

            case R.id.btn_vehicle_select_dcondition:

                List<String> conditionList = Arrays.asList(getResources().getStringArray(R.array.condition_arrays));
                ArrayAdapter<String> adapterCondition = new ArrayAdapter<String>(
                        getActivity(),
                        R.layout.item_vehicle_adapters, conditionList);
                showList(CONDITION, adapterCondition);
                break;
        }
        hideKeyboard();
    }

    /**
     * Returns true, and lets the scanner start, only when the camera permission is granted. A
     * false return hands the launch over to onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        // requests the scanner permissions when the camera permission is not granted
        if (ActivityCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAPTURE_AUDIO_OUTPUT,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, REQUEST_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Chooses add or update from the submit button's label. "SUBMIT" posts to the add endpoint
     * with vehicleid (the selectedSubmodel value), and any other label posts to the update
     * endpoint with vehicleObject.id. Both then send the VIN, mileage, nickname, optional photo
     * and frequency, and mUserInfoListner handles the reply.
     */
    private void addVechile(String vin, String milage, String vehicleid,
                            String name) {
        HttpsAsyncTask asyntask;
        if (btnSubmit.getText().toString().equalsIgnoreCase("SUBMIT")) {
            dialog = ProgressDialog.show(getActivity(), null, "Loading...");
            asyntask = new HttpsAsyncTask(getActivity(), "https://www.vehicle-care.example/webservice/vehicle_maintenance/my_vehicles_add/",
                    RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(),
                    mUserInfoListner);
            asyntask.addParam("mitchell1_id", vehicleid);
        } else {
            dialog = ProgressDialog.show(getActivity(), null,
                    "Updating Vehicle...");
            asyntask = new HttpsAsyncTask(getActivity(), "https://www.vehicle-care.example/webservice/vehicle_maintenance/my_vehicles_update/",
                    RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(),
                    mUserInfoListner);
            asyntask.addParam("id", vehicleObject.id);
        }

        asyntask.addParam("vin", vin);
        asyntask.addParam("mileage", milage);
        asyntask.addParam("nickname", name);
        // The photo goes in as a file part named "upload" only when a path is set, so an update
        // without a new picture sends no file.
        if (cameraImageFilePath != null)
            asyntask.addSingleFile("upload", cameraImageFilePath);
        asyntask.addParam("frequency", frequency);
        asyntask.execute();
    }

    /**
     * On success the progress dialog stays up while updateUser refetches the user, and that second
     * listener dismisses it. On failure it is dismissed here and the server message is shown.
     */
    private AsyncTaskListener mUserInfoListner = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                updateUser();
            } else {
                dialog.dismiss();
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT)
                        .show();

            }
        }
    };

    /**
     * Refetches the user after a successful add or update. On success it replaces the stored user
     * row, clears the form, reinitialises UserManager with the parsed user and goes back. On
     * failure the dialog is dismissed and the screen stays as it is.
     */
    private void updateUser() {
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
                "https://www.vehicle-care.example/webservice/user/get/", RequestType.HTTP_RESTRICTED_OAUTH,
                new UserInfoParser(getActivity()), new AsyncTaskListener() {

            @Override
            public void onComplete(TaskResult result) {
                dialog.dismiss();
                if (!isAdded()) {
                    return;
                }
                // Checked before the fetch result, so in add mode points are awarded whether or
                // not the user fetch succeeds.
                if (btnSubmit.getText().toString().equalsIgnoreCase("SUBMIT")) {
                    getFragmentHelper().awardPoints("my-vehicle-maintenance-vehicle-added");
                }
                if (result.isSuccess()) {
                    Toast.makeText(getActivity(), "Updated Successfully",
                            Toast.LENGTH_LONG).show();
                    User user = (User) result.getData();
                    DatabaseProcessor processor = DatabaseProcessor
                            .getIntance(getActivity());
                    // Delete then re-add replaces the stored user. An exception from addUserInfo
                    // is only printed, and the flow still continues to reset, refresh and go back.
                    processor.deleteDBUSER();
                    try {
                        processor.addUserInfo(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resetCarData();
                    UserManager.getInstance(getActivity()).initWithUser(user);
                    getFragmentHelper().onBack();
                }
            }
        });
        asyncTask.execute();
    }

    /**
     * Returns the form to its starting values. The spinners go to position 0, which their
     * selection listeners ignore, and a still-showing progress dialog is closed.
     */
    public void resetCarData() {
        spYear.setSelection(0);
        spDrivingCondition.setSelection(0);
        spEngine.setSelection(0);
        spMake.setSelection(0);
        spModel.setSelection(0);
        spSubModel.setSelection(0);
        etCarname.setText("");
        etMilage.setText("");
        etVin.setText("");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_CAMERA:
                    // The path is null here when createImageFile did not run or failed before the
                    // camera started.
                    if (cameraImageFilePath == null) {
                        Toast.makeText(getActivity(),
                                "Picture not saved. Please try again.",
                                Toast.LENGTH_LONG).show();
                    }
                    if (cameraImageFilePath != null) {
                        thumb.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(
                                "file:///" + cameraImageFilePath, thumb);
                        btnPickPhoto.setText("Remove Photo");
                    }
                    break;

                case ACTION_REQUEST_GALLERY:
                    // Every returned path overwrites the previous one, so with two urls a then b,
                    // b becomes both the thumbnail and the upload file.
                    List<String> listStr = data
                            .getStringArrayListExtra("urls");
                    for (String url : listStr) {
                        thumb.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage("file:///" + url, thumb);
                        cameraImageFilePath = url;
                        btnPickPhoto.setText("Remove Photo");
                    }
                    break;

                case ACTION_REQUEST_VIN:
                    // A non-empty scanned code is looked up at once, the same as pressing search
                    // in the VIN field.
                    scannedVIN = data.getStringExtra("scanned_code");
                    etVin.setText(scannedVIN);
                    if (etVin.getText().toString().length() > 0)
                        getVINData();
                    break;
            }
        } else if (requestCode == ACTION_REQUEST_CAMERA) {
            // createImageFile set this path before launching the camera; clearing it means
            // addVechile attaches no file for a cancelled capture.
            cameraImageFilePath = null;
        }
    }

    /**
     * Shows the adapter's items in a list dialog; only the first four origins get a title. A
     * tapped item writes its text onto its button, and for year, make and model it starts the next
     * level's load. Later loads read year and make back from these button texts, so the texts act
     * as the chosen values.
     */
    public void showList(final int ORIGIN, final ArrayAdapter<String> adaptertype) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);

        if (ORIGIN == YEAR) {
            builder.setTitle("Select Year");
        } else if (ORIGIN == MAKE) {
            builder.setTitle("Select Car MAKE");

        } else if (ORIGIN == MODEL) {
            builder.setTitle("Select MODEL");

        } else if (ORIGIN == SUBMODEL) {
            builder.setTitle("Select SUBMODEL");

        }

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
        builder.setAdapter(adaptertype,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String strName = adaptertype.getItem(which);
                        if (ORIGIN == YEAR) {
                            btnSelectYear.setText(strName);
                            loadVichlesMake(strName);
                        } else if (ORIGIN == MAKE) {
                            btnSelectMake.setText(strName);
                            // The year comes from the year button's text, which this dialog set,
                            // rather than from the year field that only the spinner listener
                            // fills.
                            loadVichlesModel(btnSelectYear.getText().toString(), strName);
                        } else if (ORIGIN == MODEL) {
                            btnSelectModel.setText(strName);
                            // Choosing a model records its id, then fetches its sub-models.
                            selectedSubmodel = modelIds.get(which);
                            loadVichlesSubModel(btnSelectYear.getText().toString(), btnSelectMake.getText().toString(), strName);
                        } else if (ORIGIN == SUBMODEL) {
                            // Replaces the model id stored by the MODEL branch with the
                            // sub-model's vehicle id; the engine picker is enabled only after this
                            // step.
                            selectedSubmodel = subModelids.get(which);
                            btnSelectSubModel.setText(strName);
                            btnSelectEngine.setEnabled(true);
                            btnSelectEngine.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
                        } else if (ORIGIN == ENGINE) {
                            btnSelectEngine.setText(strName);
                            // The driving-condition picker opens up only after an engine is
                            // chosen, keeping the steps in order.
                            btnDrivingCondition.setEnabled(true);
                            btnDrivingCondition.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
                        } else if (ORIGIN == CONDITION) {
                            btnDrivingCondition.setText(strName);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Takes effect only when called before initViews, which reads the flag once to choose between
     * the first-step dialog and the year load.
     */
    public void isfromInitialSetup(boolean isFromInitialLunch) {
        this.isFromInitialLunch = isFromInitialLunch;
    }

    /**
     * Returns the builder for the caller to show. "Later" leaves the screen, and "Yes" replaces it
     * with RegisterFragment.
     */
    public AlertDialog.Builder initialsequenceDialog() {
        return new AlertDialog.Builder(getActivity())
                .setMessage(
                        "This is the first step to keep track of your vehicle records,documents and more is to setup your vehicle.")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("Later",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentHelper().onBack();

                            }
                        })
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                RegisterFragment fragment = new RegisterFragment();
                                getFragmentHelper()
                                        .loadFragment(fragment, "", true);

                            }
                        });

    }

    /**
     * Both values are read only in initViews, so this must be called before the view is set up.
     */
    public void setVehicleObject(MyVehicle vehicleObject,
                                 boolean isEditable) {
        this.vehicleObject = vehicleObject;
        this.isEditable = isEditable;
    }

    /**
     * Fills the form from vehicleObject. The model button shows the vehicle's name, the VIN field
     * and scan button are disabled, and the image is loaded from the stored path.
     */
    public void showCarData() {
        etCarname.setText(vehicleObject.nickname);
        etMilage.setText(vehicleObject.mileage);
        btnSelectEngine.setEnabled(false);
        btnSelectModel.setText(vehicleObject.name);
        thumb.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(vehicleObject.image_path, thumb);

        // The first true flag in this order decides which button is checked. If none is true, no
        // button is checked and frequency stays "monthly".
        if (vehicleObject.vehicleFreuency.available) {
            rbAvailable.setChecked(true);
        } else if (vehicleObject.vehicleFreuency.quarterly) {
            rbQuarterly.setChecked(true);
        } else if (vehicleObject.vehicleFreuency.bi_yearly) {
            rbBiYearly.setChecked(true);
        } else if (vehicleObject.vehicleFreuency.yearly) {
            rbYearly.setChecked(true);
        } else if (vehicleObject.vehicleFreuency.never) {
            rbNever.setChecked(true);
        }

        btnScan.setEnabled(false);
        // An alpha of 150 out of 255 dims the disabled scan button's background.
        btnScan.getBackground().setAlpha(150);
        // Both a null VIN and the literal string "null" count as missing and show the hint instead
        // of text.
        if (vehicleObject.vin != null) {
            if (!vehicleObject.vin.equals("null")) {
                etVin.setText(vehicleObject.vin);
            } else {
                etVin.setHint("VIN: Not Available");
            }
        } else {
            etVin.setHint("VIN: Not Available");
        }
        etVin.setEnabled(false);
    }

    private void showImagePickerOptionPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        // The tapped index is matched against the order of pick_image_popup_options; any other
        // index does nothing.
        builder.setTitle("Choose Picture...").setItems(
                pick_image_popup_options,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == PICK_IMAGE_CAMERA_REQUEST_CODE) {
                            pickFromCamera();
                        } else if (which == 1) {
                            pickFromGallery();
                        }
                    }
                });
        AlertDialog dilaog = builder.create();
        dilaog.show();
    }

    private void pickFromGallery() {
        HomeActivity.reLoadUserInfo = false;
        Intent intent = new Intent(getActivity(),
                MultiImagePickerActivity.class);
        startActivityForResult(intent, ACTION_REQUEST_GALLERY);
    }

    /**
     * Creates the target file first and passes its absolute path as "file_path". If
     * createImageFile throws, the trace is printed and the camera screen is not started.
     */
    private void pickFromCamera() {
        HomeActivity.reLoadUserInfo = false;
        Intent intent = new Intent(getActivity(),
                TakePictureActivity.class);
        try {
            String fileName = createImageFile();
            File mCameraImageFile = new File(fileName);
            intent.putExtra("file_path",
                    mCameraImageFile.getAbsolutePath());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, ACTION_REQUEST_CAMERA);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpeg", /* suffix */
                mGalleryFolder /* directory */
        );

        image.createNewFile();
        cameraImageFilePath = image.getAbsolutePath();
        return cameraImageFilePath;
    }

    /**
     * Sends the VIN field's current text, typed or scanned; mVinListener applies the result.
     */
    private void getVINData() {
        dialog = ProgressDialog.show(getActivity(), null, "Loading...");
        HttpsAsyncTask asyntask = new HttpsAsyncTask(getActivity(), "https://www.vehicle-care.example/webservice/vehicles/vin/",
                RequestType.HTTP_RESTRICTED_OAUTH, new VinDataParser(),
                mVinListener);
        asyntask.addParam("vin", etVin.getText().toString());
        asyntask.execute();
    }

    /**
     * On success writes year, make, model and sub-model onto the select buttons, disables all but
     * the year button, and stores vehicle_id for the add request. On failure it shows the server
     * message for a long duration.
     */
    AsyncTaskListener mVinListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {
            dialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {
                VinData vinobj = (VinData) result.getData();

                btnSelectYear.setText(vinobj.year);
                btnSelectMake.setText(vinobj.make);
                btnSelectModel.setText(vinobj.model);
                btnSelectSubModel.setText(vinobj.submodel);
                btnSelectMake.setEnabled(false);
                btnSelectModel.setEnabled(false);
                btnSelectSubModel.setEnabled(false);
                selectedSubmodel = vinobj.vehicle_id;
            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * Only registered users can book in the app. An unregistered user instead gets an offer to
     * call the store, with its name and formatted main phone. A null tag (add mode) does nothing,
     * and an already-scheduled vehicle gets a call prompt.
     */
    View.OnClickListener mOnScheduleAppointmentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyVehicle vehicle = (MyVehicle) v.getTag();
            boolean isRegistered
                    = UserManager.getInstance(getActivity()).getUser().userStore.isRegistered;
            if (isRegistered) {

                if (vehicle == null) {
                    return;
                }
                if (vehicle.isScheduled) {
                    showCallPopup("You have already scheduled this appointment. To change it, please call the shop.");
                } else {
                    // The bundle keys, including the spelling "nicname", are what
                    // MakeAppointmentSelectServicesV2 receives as its arguments.
                    Bundle bundle = new Bundle();
                    bundle.putString("nicname", vehicle.nickname);
                    bundle.putString("makemodel", vehicle.name);
                    bundle.putString("id", vehicle.id);
                    bundle.putString("thumbnail", vehicle.image_path);
                    bundle.putString("mileage", vehicle.mileage);
                    MakeAppointmentSelectServicesV2 fragment = new MakeAppointmentSelectServicesV2();
                    fragment.setArguments(bundle);
                    getFragmentHelper().addFragment(fragment, "start", false);
                }
            } else {
                showCallPopup(new StringBuilder().append("Would you like to call ")
                        .append(UserManager.getInstance(getActivity())
                                .getUser().userStore.storeName).append(" at ")
                        .append(PhoneNumberUtils.formatNumber(UserManager.
                                getInstance(getActivity()).getUser().userStore.main_phone))
                        .append(" to schedule this appointment?").toString());
            }
        }
    };

    /**
     * Shows the message with Call and Cancel. Call dials the store's main phone through a tel: URI
     * when Constants.DEVICE_ID is set and otherwise shows an alert; Cancel only closes the dialog.
     */
    private void showCallPopup(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle(getActivity().getString(R.string.app_name));
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton("Call",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Constants.DEVICE_ID != null) {
                            HomeActivity.reLoadUserInfo = false;
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("tel:"
                                            + UserManager.getInstance(getActivity()).getUser().userStore.main_phone));
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = UtilsMethods
                                    .showAlertDialog(
                                            getActivity(),
                                            "Your device does not support this function.");
                            alertDialog.show();
                        }
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    private void removeImageOnServer() {
        // In add mode only the local picture is cleared.
        if (vehicleObject == null) {
            thumb.setVisibility(View.INVISIBLE);
            btnPickPhoto.setText("+ Photo");
            cameraImageFilePath = null;
            return;
        }
        // In edit mode the removal goes to the server, and mRemoveImageListener clears the local
        // state only after it succeeds.
        HttpsAsyncTask asyncTask = new HttpsAsyncTask(getActivity(),
                "https://www.vehicle-care.example/webservice/vehicle_maintenance/remove_vehicle_image/",
                RequestType.HTTP_RESTRICTED_OAUTH,
                new Baseparser(), mRemoveImageListener);
        // The same vehicle id is sent under both "vehicle_id" and "id".
        asyncTask.addParam("vehicle_id", vehicleObject.id);
        asyncTask.addParam("id", vehicleObject.id);
        asyncTask.execute();
    }

    /**
     * No progress dialog is shown for this request, so none is dismissed here. On success the
     * cached image for this vehicle id is dropped along with the thumbnail and the local path; on
     * failure the server message is shown.
     */
    AsyncTaskListener mRemoveImageListener = new AsyncTaskListener() {

        @Override
        public void onComplete(TaskResult result) {

            if (!isAdded()) {
                return;
            }
            if (result.isSuccess()) {

                UserManager.getInstance(getActivity()).deleteCachedCarImage(vehicleObject.id);
                thumb.setVisibility(View.INVISIBLE);
                btnPickPhoto.setText("+ Photo");
                cameraImageFilePath = null;
            } else {
                Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Nested contract with two string accessors, one for an identifier and one for a title.
     */
    public interface VehicleInfoProvider {

        String getIdentifier();

        String getTitle();
    }

    /**
     * Receives the answer to the request made in checkPermissions. Other request codes go only to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        if (requestCode == REQUEST_PERMISSIONS) {
            // Only grantResults[0], the CAMERA entry in the request order, decides. A denial
            // re-runs checkPermissions, which asks again while the camera permission is still
            // denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchScanner();
            } else {
                checkPermissions();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_vehicle_updated;
    }

    @Override
    public String getFragmentTag() {
        return "my-vehicle-maintenance-vehicle-added";
    }
}
