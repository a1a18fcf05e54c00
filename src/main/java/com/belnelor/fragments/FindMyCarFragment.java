/*
 * Lets the user keep up to two parked-car records, each a photo path, a note and a
 * latitude/longitude stored as strings in the default SharedPreferences, where the second record's
 * keys are the first record's keys with "2" appended. The isFirstLocation flag picks the record,
 * every read and write branches on it, and the two record buttons set the flag and call
 * loadSavedValues to redraw the photo, note, map and Park button text from preferences. The map
 * arrives asynchronously: init requests it, and onMapReadyCallback stores it and clicks the
 * first-record button again so the saved pin can be drawn. Photos go through TakePictureActivity
 * with a temp file whose path waits in cameraImageFilePath until onActivityResult stores it, and
 * directions open through an ACTION_VIEW maps URL running from the current position to the saved
 * one.
 */
package com.belnelor.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.utils.UtilsMethods;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FindMyCarFragment extends NapaBaseFragment implements View.OnClickListener {
    Context context;
    GoogleMap map;
    LinearLayout layout_Show_row;

    RelativeLayout lay_map;

    EditText etNote;
    Button btnAddNote, btnAddPhoto, btnPark, btnFindMyCar, btnEdit, btnDelete, btnFirstLocation, btnSecondLocation;
    ImageView imagePhoto, imageNotes, imageLocation;
    TextView tv_notes, tv_delete, tv_edit;
    /**
     * Selects which record all preference access uses: true means keys such as "note" and
     * "latitude", false means "note2" and "latitude2". It starts true, so the first record is
     * shown.
     */
    boolean isFirstLocation = true;
    /**
     * Coordinates of the selected record as last loaded by loadSavedValues; the Park button treats
     * both being null as nothing parked, and resetAllValues nulls them.
     */
    String strLatitude, strLongitude;
    View parent;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Request codes that tell the camera activity result apart from the camera permission result.
     */
    private static final int ACTION_REQUEST_CAMERA = 100;
    private static final int REQUEST_CAMERA_PERMISSION = 101;
    /**
     * Set by createImageFile and read later in onActivityResult, so the path outlives the round
     * trip to the camera screen.
     */
    private String cameraImageFilePath;
    /**
     * Folder in which createImageFile makes its temp files; it is set in initViews.
     */
    private File mGalleryFolder;

    boolean observer = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context saved here is used later for preferences, toasts and the photo dialog.
        super.onCreate(savedInstanceState);
        context = getActivity();
        imageLoader = ImageLoader.getInstance();
        // considerExifParams lets the image loader apply the EXIF orientation stored in the photos
        // it shows.
        options = new DisplayImageOptions.Builder().considerExifParams(true).build();

    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // parent must be set before init, because every view lookup in init goes through it.
        parent = view;
        init();
        mGalleryFolder = SDCardUtils.createTempStorageFolders(getActivity().getApplicationContext());

    }

    private void init() {
        etNote = (EditText) parent.findViewById(R.id.etNote);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_car_parked)).getMapAsync(onMapReadyCallback);

        btnAddNote = (Button) parent.findViewById(R.id.btnAddNote);
        btnEdit = (Button) parent.findViewById(R.id.btnEdit);
        btnDelete = (Button) parent.findViewById(R.id.btnDel);
        btnAddPhoto = (Button) parent.findViewById(R.id.btnAddPhoto);
        btnPark = (Button) parent.findViewById(R.id.btnPark);
        btnFindMyCar = (Button) parent.findViewById(R.id.btnFindMyCar);
        tv_notes = (TextView) parent.findViewById(R.id.tv_find_my_car_notes);
        layout_Show_row = (LinearLayout) parent.findViewById(R.id.lv_editable);
        lay_map = (RelativeLayout) parent.findViewById(R.id.lv_maps);
        imagePhoto = (ImageView) parent.findViewById(R.id.im_photo);
        imageNotes = (ImageView) parent.findViewById(R.id.im_notes);
        imageLocation = (ImageView) parent.findViewById(R.id.im_parked_status);

        btnAddNote.setOnClickListener(this);
        btnAddPhoto.setOnClickListener(this);
        btnPark.setOnClickListener(this);
        btnFindMyCar.setOnClickListener(this);
        imagePhoto.setOnClickListener(this);
        imageNotes.setOnClickListener(this);
        imageLocation.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        // This only takes effect when map is already set; otherwise onMapReadyCallback attaches
        // the same listener.
        if (map != null) {
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    showDirection();
                }

            });
        }
        btnFirstLocation = (Button) parent.findViewById(R.id.btn1stLocation);
        btnSecondLocation = (Button) parent.findViewById(R.id.btn2ndLocation);
        btnFirstLocation.setOnClickListener(this);
        btnSecondLocation.setOnClickListener(this);

        // The listeners must be attached first: this click marks the first record active and fills
        // the screen from preferences.
        btnFirstLocation.performClick();


        onLoadingComplete(15);
    }

    /**
     * Reads the selected record and shows each part only if it is stored. layout_Show_row is shown
     * when any of photo, note or location exists. For example, with only a note saved, the note
     * text shows, the photo and map are hidden, the row is visible and the button reads "Park My
     * Car".
     */
    public void loadSavedValues() {

        String strNote = null, strphotoFilePath = null;
        SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(context);

        if (isFirstLocation) {
            strphotoFilePath = prefers.getString("file_path", null);
            strNote = prefers.getString("note", null);
            strLatitude = prefers.getString("latitude", null);
            strLongitude = prefers.getString("longitude", null);
        } else {
            strphotoFilePath = prefers.getString("file_path2", null);
            strNote = prefers.getString("note2", null);
            strLatitude = prefers.getString("latitude2", null);
            strLongitude = prefers.getString("longitude2", null);
        }
        if (strphotoFilePath != null) {
            imagePhoto.setVisibility(View.VISIBLE);
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file:///" + strphotoFilePath, imagePhoto, options);
            layout_Show_row.setVisibility(View.VISIBLE);
        } else {
            imagePhoto.setVisibility(View.GONE);
            layout_Show_row.setVisibility(View.GONE);
        }
        if (strNote != null) {
            tv_notes.setText(strNote);
            tv_notes.setVisibility(View.VISIBLE);
            imageNotes.setVisibility(View.GONE);
            layout_Show_row.setVisibility(View.VISIBLE);
        } else {
            tv_notes.setText("");
            tv_notes.setVisibility(View.GONE);
            imageNotes.setVisibility(View.GONE);
        }

        if (strLatitude != null) {
            // The label also tells the user what the next press does: with a location saved,
            // pressing the button asks to clear it instead of saving.
            btnPark.setText("Clear Location");
            // A null or unparsable longitude makes the parse throw inside showLocationOnMap, which
            // ignores it and leaves the map unchanged.
            showLocationOnMap(strLatitude, strLongitude);
            imageLocation.setVisibility(View.GONE);
            lay_map.setVisibility(View.VISIBLE);
            layout_Show_row.setVisibility(View.VISIBLE);

        } else {
            btnPark.setText("Park My Car");
            lay_map.setVisibility(View.GONE);
        }

        // With nothing stored for this record, the row is hidden even if an earlier branch showed
        // it.
        if (strphotoFilePath == null && strNote == null && strLatitude == null) {
            layout_Show_row.setVisibility(View.GONE);
            btnPark.setText("Park My Car");

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn1stLocation: {

                isFirstLocation = true;


                // The inactive record button is drawn at half alpha (128) and the active one at
                // full alpha (255).
                btnSecondLocation.getBackground().setAlpha(128);
                btnFirstLocation.getBackground().setAlpha(255);
                loadSavedValues();

                break;
            }
            case R.id.btn2ndLocation: {

                isFirstLocation = false;

                btnSecondLocation.getBackground().setAlpha(255);
                btnFirstLocation.getBackground().setAlpha(128);
                loadSavedValues();

                break;
            }
            case R.id.btnAddNote: {
                // An empty note only shows an inline error and nothing is saved.
                if (etNote.getText().length() < 1) {
                    etNote.setError("Add Note");

                } else {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    if (isFirstLocation) {

                        editor.putString("note", etNote.getText().toString());
                    } else {
                        editor.putString("note2", etNote.getText().toString());
                    }
                    // commit writes synchronously, so the note is stored before the screen shows
                    // it.
                    editor.commit();
                    tv_notes.setText(etNote.getText().toString());
                    tv_notes.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Your note has been added!", Toast.LENGTH_SHORT).show();
                    etNote.setText("");
                }

                break;
            }
            case R.id.btnAddPhoto: {
                pickFromCamera();
                break;
            }
            case R.id.btnDel: {

                // Deletion is confirmed first; confirmClearValues returns an unshown builder, and
                // show() creates and displays the dialog.
                confirmClearValues().show();
                break;
            }
            case R.id.btnEdit: {
                editRecentVaues();
                break;
            }
            case R.id.btnFindMyCar: {
                showDirection();
                break;
            }
            case R.id.btnPark: {
                if (strLatitude == null && strLongitude == null) {//means no location is saved before so now Save it first
                    // The location is checked for null before its coordinates are read; each of
                    // the later calls fetches it again.
                    if (getCurrentLocation() == null) {
                        Toast.makeText(context, "Unable to Get Your Location!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    double lati = getCurrentLocation().getLatitude();
                    double longi = getCurrentLocation().getLongitude();

                    // A zero in either coordinate counts as no fix, so a reading of (0.0, 12.5) is
                    // rejected and nothing is saved.
                    if (lati != 0.0 && longi != 0.0) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        if (isFirstLocation) {
                            // The coordinates are stored as strings through concatenation, for
                            // example 48.85 becomes "48.85", and showLocationOnMap parses them
                            // back.
                            editor.putString("latitude", lati + "");
                            editor.putString("longitude", longi + "");
                        } else {
                            editor.putString("latitude2", lati + "");
                            editor.putString("longitude2", longi + "");
                        }
                        editor.commit();

                        showLocationOnMap(lati + "", longi + "");
                        lay_map.setVisibility(View.VISIBLE);
                        Toast.makeText(context, "Your Location Has Been Saved!", Toast.LENGTH_SHORT).show();
                        // Reloading switches the button to "Clear Location" and makes the row
                        // visible.
                        loadSavedValues();
                    } else {
                        Toast.makeText(context, "Unable to Get Your Location!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {//means its already saved so clear it and reset map
                    // A location is already stored, so this press clears the record after
                    // confirmation.
                    confirmClearValues().show();
                }
                break;
            }

            case R.id.im_photo: {
                showSavedPicture();
                break;
            }
            case R.id.im_notes: {
                // The note comes from preferences rather than from tv_notes, so the dialog shows
                // the stored value.
                String mNotes = null;
                SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(context);
                if (isFirstLocation) {
                    mNotes = prefers.getString("note", null);
                } else {
                    mNotes = prefers.getString("note2", null);
                }

                UtilsMethods.showAlertDialog(getActivity(), mNotes).show();
                break;
            }
            case R.id.im_parked_status: {
                showDirection();
                break;
            }

            default:
                break;
        }

    }

    /**
     * Reads the selected record into locals; the local strLatitude shadows the field. The shown
     * note is copied into etNote so it can be re-saved with btnAddNote, and the photo and map are
     * hidden. No preference is changed here.
     */
    private void editRecentVaues() {
        String strNote = null, strphotoFilePath = null, strLatitude = null;
        SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(context);
        if (isFirstLocation) {
            strphotoFilePath = prefers.getString("file_path", null);
            strNote = prefers.getString("note", null);
            strLatitude = prefers.getString("latitude", null);
        } else {
            strphotoFilePath = prefers.getString("file_path2", null);
            strNote = prefers.getString("note2", null);
            strLatitude = prefers.getString("latitude2", null);
        }
        if (tv_notes.getText().toString().length() > 0) {
            etNote.setText(tv_notes.getText().toString());
        }
        if (strphotoFilePath != null) {
            imagePhoto.setVisibility(View.GONE);
        }
        // With a saved location, the map layout is hidden and the map fragment is removed if the
        // manager holds one.
        if (strLatitude != null) {
            lay_map.setVisibility(View.GONE);
            Fragment f = getFragmentManager().findFragmentById(R.id.map_car_parked);
            if (f != null)
                getFragmentManager().beginTransaction().remove(f).commit();

        }

    }

    /**
     * Clears only the selected record. SharedPreferences treats putString with a null value as
     * removing the key, so later reads fall back to their null default.
     */
    private void resetAllValues() {
        layout_Show_row.setVisibility(View.GONE);
        SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(context);
        // The fields are nulled so the next Park press saves a new location instead of asking to
        // clear.
        strLatitude = null;
        strLongitude = null;

        SharedPreferences.Editor editor = prefers.edit();
        if (isFirstLocation) {
            editor.putString("note", null);
            editor.putString("file_path", null);
            editor.putString("latitude", null);
            editor.putString("longitude", null);
        } else {
            editor.putString("note2", null);
            editor.putString("file_path2", null);
            editor.putString("latitude2", null);
            editor.putString("longitude2", null);
        }
        editor.commit();
        imagePhoto.setVisibility(View.GONE);
        lay_map.setVisibility(View.GONE);
        Fragment f = getFragmentManager().findFragmentById(R.id.map_car_parked);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();

        tv_notes.setVisibility(View.GONE);

    }

    /**
     * Reads the saved coordinates from preferences rather than the fields. A direction request
     * needs both saved coordinates and a current location. For example, a current position of
     * 40.1,-3.2 and a saved one of 40.2,-3.3 give saddr=40.1,-3.2&daddr=40.2,-3.3.
     */
    public void showDirection() {
        String strLat = null, strLong = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (isFirstLocation) {
            strLat = preferences.getString("latitude", null);
            strLong = preferences.getString("longitude", null);
        } else {
            strLat = preferences.getString("latitude2", null);
            strLong = preferences.getString("longitude2", null);
        }

        if (strLat != null && strLong != null) {
            if (getCurrentLocation() != null) {
                String currentLat = getCurrentLocation().getLatitude() + "";
                String currentLon = getCurrentLocation().getLongitude() + "";

                // The shared flag is cleared before another app is opened.
                HomeActivity.reLoadUserInfo = false;

                String uri = "http://maps.google.com/maps?f=d&hl=en&saddr=" + currentLat + "," + currentLon + "&daddr=" + strLat + ","
                        + strLong;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                // The chooser lets the user pick any app that handles this URL.
                startActivity(Intent.createChooser(intent, "Select an application"));
            } else {
                Toast.makeText(context, "Unable to get your location!", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(context, "Parked Location Not Found!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Parses the string coordinates; a parse failure or a null map leaves the map unchanged. The
     * camera jumps to zoom 10 and then animates to zoom 12 over 2000 ms. clear() removes earlier
     * markers, so only the current pin remains.
     */
    private void showLocationOnMap(String latitude, String longnitude) {

        try {
            LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longnitude));

            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
                map.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
                map.clear();
                map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_small)));
                map.getUiSettings().setZoomControlsEnabled(false);

                map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);

            }

        } catch (Exception e) {
            // unparsable coordinates are ignored
        }
    }

    /**
     * Opens a cancelable, untitled dialog that loads the selected record's photo path; the cross
     * icon dismisses it, and because the dialog is cancelable, back also closes it.
     */
    private void showSavedPicture() {
        final Dialog mDialog = new Dialog(context);
        mDialog.setCancelable(true);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_dialog_show_parked_image);
        ImageView parkedImage = (ImageView) mDialog.findViewById(R.id.ivParked);
        ImageView crossImage = (ImageView) mDialog.findViewById(R.id.iv_cross);
        String strphotoFilePath = null;

        SharedPreferences prefers = PreferenceManager.getDefaultSharedPreferences(context);
        if (isFirstLocation) {
            strphotoFilePath = prefers.getString("file_path", null);
        } else {
            strphotoFilePath = prefers.getString("file_path2", null);
        }

        imageLoader.displayImage("file:///" + strphotoFilePath, parkedImage, options);

        crossImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_park;
    }

    /**
     * Without camera permission, this requests it and returns; onRequestPermissionsResult calls
     * this method again once the permission is granted. Otherwise it makes a temp file and passes
     * its absolute path as the "file_path" extra to TakePictureActivity.
     */
    private void pickFromCamera() {

        HomeActivity.reLoadUserInfo = false;
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }

        try {
            // Create an image file name
            File tempFile = new File(createImageFile());
            // The file is made to exist before its path is handed to the camera screen.
            if (!tempFile.exists())
                tempFile.createNewFile();

            Intent intent = new Intent(getActivity(), TakePictureActivity.class);

            intent.putExtra("file_path", tempFile.getAbsolutePath());

            startActivityForResult(intent, ACTION_REQUEST_CAMERA);
        } catch (IOException e) {
            // If the file cannot be created, the camera screen is not opened and a message is
            // shown.
            Toast.makeText(context, "Picture could not be created. Please try again.", Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * Create image file in the temporary app directory
     */
    @SuppressLint("SimpleDateFormat")
    private String createImageFile() throws IOException {
        // The name is the yyyyMMdd_HHmmss timestamp between "JPEG_" and "_", and createTempFile
        // appends random characters, so files made in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", mGalleryFolder);
        image.createNewFile();
        // Saving the path here is what lets onActivityResult find the photo later.
        cameraImageFilePath = image.getAbsolutePath();
        return cameraImageFilePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    switch (requestCode) {
                        case ACTION_REQUEST_CAMERA: {
                            // A null path means no file was prepared for this result, so the user
                            // is told to retry and nothing is stored.
                            if (cameraImageFilePath == null) {
                                Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
                                break;
                            }

                            String strphotoFilePath = cameraImageFilePath;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            if (isFirstLocation) {

                                editor.putString("file_path", strphotoFilePath);
                            } else {

                                editor.putString("file_path2", strphotoFilePath);
                            }
                            editor.commit();
                            imagePhoto.setVisibility(View.VISIBLE);
                            imageLoader = ImageLoader.getInstance();
                            imageLoader.displayImage("file:///" + strphotoFilePath, imagePhoto, options);
                            Toast.makeText(context, "Your photo has been saved!", Toast.LENGTH_SHORT).show();
                            // Reloading also makes layout_Show_row visible now that a photo
                            // exists.
                            loadSavedValues();

                            break;

                        }

                    }

                    break;

                }// end result ok case

            }// end result code switch
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds but does not show the confirmation; callers call show(). "No" does nothing, and "Yes"
     * clears the selected record and resets the Park label.
     */
    public AlertDialog.Builder confirmClearValues() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name))
                .setMessage("Are you sure you want to clear the Parking Location?")
                .setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetAllValues();
                        btnPark.setText("Park My Car");

                    }
                });
        return alertDialogBuilder;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // When the view is torn down, the map fragment is removed if the manager still holds one.
        Fragment f = getFragmentManager().findFragmentById(R.id.map_car_parked);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is retried only when the first result is a grant; a denial or an empty result
        // does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFromCamera();
        }
    }

    /**
     * Stores the map and attaches the click-for-directions listener. Clicking the first-record
     * button again reruns loadSavedValues now that map is set, so the saved pin is drawn; this
     * also returns the screen to the first record.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            map = googleMap;
            if (map != null) {
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        showDirection();
                    }

                });
            }
            btnFirstLocation.performClick();
        }
    };



}
