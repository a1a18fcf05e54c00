/*
 * Runs the screen for adding a vehicle, or for viewing or updating one already on the user's
 * account. For a new vehicle, the year, make, model and sub-model lists load as a chain of HTTPS
 * requests. Each listener builds an adapter and enables the next button, and picking from showList
 * starts the next load. A VIN typed or scanned can fill these fields in one lookup instead. A
 * photo from the camera or gallery is kept as a file path and uploaded on submit. The server's
 * user reply then replaces the stored user in the database and in UserManager.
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
import android.support.v4.app.ActivityCompat;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bees4honey.vinscanner.Scanner;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.User;
import com.belnelor.bo.Vehicle;
import com.belnelor.bo.VehicleModelBo;
import com.belnelor.bo.VichalesSubModelBo;
import com.belnelor.bo.VinData;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.HttpsAsyncTask.RequestType;
import com.belnelor.futil.TaskResult;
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

/**
 * The network listeners and pick dialogs share state through these fields: the spinner strings
 * year, make and modell, the progress dialog, and selectedSubmodel, the id sent as vehicle_id when
 * adding.
 */
@SuppressWarnings("ResourceType") @SuppressLint("ResourceType")
public class AddVehicleFragment extends NapaBaseFragment implements OnClickListener {
	
	/**
	 * This is compared with the tapped position in the picture popup, not passed to
	 * startActivityForResult, so it must stay at the index of "Take a Picture".
	 */
	private static final int PICK_IMAGE_CAMERA_REQUEST_CODE = 0;

	/**
	 * Order matters: showImagePickerOptionPopup maps index 0 to the camera and index 1 to the
	 * gallery.
	 */
	String[] pick_image_popup_options = {"Take a Picture","Gallery"};
	
	public interface VehicleInfoProvider {
		String getTitle();
		String getIdentifier();
	}
	ImageView thumb;
	Spinner spYear, spMake, spModel, spSubModel,spEngine,spDrivingCondition;
	public EditText etMilage,etCarname,etVin;
	ArrayAdapter<String> adapterYear,adapterMake,adapterSubmodel,adpaterModel;
	private Button btnSubmit,btnCancel,btnScan;
	private Button addVehicle;
	Button btnSelectYear,btnSelectMake,btnSelectSubModel,btnSelectModel,btnSelectEngine,btnDrivingCondition;
	ProgressDialog dialog ;
	boolean isSelected = false;
	
	public boolean isFromInitialLunch = false;
	/**
	 * These tags go to showList as ORIGIN and pick the dialog title and which button gets the
	 * chosen text, so the six values must stay distinct.
	 */
	int YEAR = 1;
	int MAKE = 2;
	int MODEL = 3;
	int SUBMODEL = 4;
	int ENGINE   =5;
	int CONDITION   =6;
	private String year,make,modell;
	/**
	 * It starts as a model id, is replaced by a sub-model id or a VIN lookup id, and is reset to
	 * null when year or make is picked again.
	 */
	String selectedSubmodel;
	View parent;
	ScrollView scroller;
	private View btnPickPhoto;
	/**
	 * Distinct request codes let onActivityResult and onRequestPermissionsResult tell each result
	 * apart.
	 */
	private static final int ACTION_REQUEST_GALLERY = 99;
	private static final int ACTION_REQUEST_CAMERA = 100;
	private static final int ACTION_REQUEST_VIN = 101;
	private static final int REQUEST_PERMISSIONS = 104;

	/***
	 * file paths of captured images
	 */
	private String cameraImageFilePath;
	/**
	 * Set by createImageFile before the camera starts, and copied to cameraImageFilePath only when
	 * the camera returns RESULT_OK.
	 */
	private String pendingCameraFilePath;
	private File mGalleryFolder;
	public String mCameraImageFile;

	/**
	 * The parent view is stored before initViews() runs, because that method looks up every widget
	 * from it. With a vehicle set, edit mode relabels submit "UPDATE", which addVechile reads to
	 * choose the update endpoint. View-only mode disables photo and scan and hides submit. Without
	 * a vehicle, the intro dialog or the year load starts.
	 */
	public void initViews(View v) {
		super.initViews(v);
		this.parent = v;
		thumb=(ImageView) parent.findViewById(R.id.thumb);
		initViews();
		if(vehicleObject != null){
			if(isEditable){
				showCarData();
				btnSubmit.setText("UPDATE");
			}else{
				showCarData(); 
				btnPickPhoto.setEnabled(false);
				btnScan.setEnabled(false);
				btnSubmit.setVisibility(View.GONE);
			}
		}else{
			if(isFromInitialLunch){
				initialsequenceDialog().show();
			}else{
				loadVichlesYears();
			}
		}
		// Position 0 does not start a load, so a spinner's first entry acts as a placeholder. The
		// year kept here is read by the make and model listeners below.
		spYear.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				year =  (String) arg0.getItemAtPosition(arg2);
				UtilsMethods.hideKeyborad(etCarname, getActivity());
					if(arg2>0)
						loadVichlesMake(year);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spMake.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				make =  (String) arg0.getItemAtPosition(arg2);
				if(arg2>0)
					loadVichlesModel(year, make);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spModel.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				modell =  (String) arg0.getItemAtPosition(arg2);
				if(arg2>0)
					loadVichlesSubModel(year, make, modell);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * The progress dialog is stored in the shared field, and the listener dismisses whichever
	 * dialog that field holds when the reply arrives.
	 */
	private void loadVichlesYears(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/vehicles/get_years/", RequestType.HTTP_RESTRICTED_OAUTH,  new VichlesYearParser(),  mListener).execute();
	}
	/**
	 * The year adapter is only stored. It appears when the year button is tapped, and that button
	 * is enabled only after this load succeeds.
	 */
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@SuppressWarnings("unchecked")

		public void onComplete(TaskResult result) {

			// The dismiss comes before the attached check, so the dialog closes even if the
			// fragment has left its activity.
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				ArrayList<String> data = (ArrayList<String>) result.getData();
				adapterYear = new ArrayAdapter<String> (getActivity(), R.layout.item_vehicle_adapters, data);
				if(spYear != null){
					btnSelectYear.setEnabled(true);
					btnSelectYear.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
				}
			}
		}
	};

	/**
	 * The year goes as a request parameter. mListenerMake fills the make adapter from the reply.
	 */
	private void loadVichlesMake(String year){
		dialog = ProgressDialog.show(getActivity(), null, "Loading Make of "+year+"...");

		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/vehicles/get_makes/", RequestType.HTTP_RESTRICTED_OAUTH,  new VichlesMakeParser(),  mListenerMake);
		task.addParam("year", year);
		task.execute();
	}

	/**
	 * On success the make button is enabled and relabelled, and the form scrolls down 120 pixels
	 * to bring the next field into view.
	 */
	AsyncTaskListener mListenerMake = new AsyncTaskListener() {
		@SuppressWarnings("unchecked")

		public void onComplete(TaskResult result) {
			
				dialog.dismiss();
				if (!isAdded()) {
					return;
				}
				if (result.isSuccess()) {
					ArrayList<String> data = (ArrayList<String>) result.getData();
					adapterMake = new ArrayAdapter<String> (getActivity(), R.layout.item_vehicle_adapters, data);
					btnSelectMake.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
					btnSelectMake.setEnabled(true);
					btnSelectMake.setText("SELECT MAKE");
					scroller.scrollBy(0, 120);
				}
		}
	};

	/**
	 * Year and make both go as request parameters. The reply is a list of VehicleModelBo, handled
	 * by mListenerModel.
	 */
	private void loadVichlesModel(String year,String make){
		dialog = ProgressDialog.show(getActivity(), null, "Loading Models of  "+make+".....");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/vehicles/get_models/", RequestType.HTTP_RESTRICTED_OAUTH,  new VichlesModelParser(),  mListenerModel);
		task.addParam("year", year);
		task.addParam("make", make);
		task.execute();
	}

	AsyncTaskListener mListenerModel = new AsyncTaskListener() {
		@SuppressWarnings("unchecked")
		public void onComplete(TaskResult result) {
			// Here the attached check comes before the dismiss, so a detached fragment returns
			// without reaching dismiss.
			if (!isAdded()) {
				Log.d("LOG_TAG", "ACTIVITY_NULL");
				return;
			}
			dialog.dismiss();
			if (result.isSuccess()) {
					ArrayList<String> dataset = new ArrayList<String>();
					ArrayList<VehicleModelBo> data = (ArrayList<VehicleModelBo>) result.getData();
					// modelIds is kept index-aligned with dataset. Entries with a null name are
					// dropped from both, so a tapped list position maps to the matching id in
					// showList.
					modelIds = new ArrayList<String>();
					// Example: replies named "A" id 7, null id 8, "C" id 9 give dataset [A, C] and
					// modelIds [7, 9]. Tapping position 1 then picks id 9.
					for(int i=0;i<data.size();i++){
						if(data.size()==0){
							dataset.add("No model Found");
						}
						VehicleModelBo tmp = data.get(i);
						if(tmp.model_name!=null){
							dataset.add(tmp.model_name);
							modelIds.add(tmp.id);
						}
					}
					adpaterModel = new ArrayAdapter<String> (getActivity(), R.layout.item_vehicle_adapters, dataset);
					btnSelectModel.setText("SELECT MODEL");
					btnSelectModel.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
					btnSelectModel.setEnabled(true);
					spModel.setEnabled(true);
					scroller.scrollBy(0, 120);
				}
		}
	};

	/**
	 * The full year, make and model path is sent. The reply is a list of VichalesSubModelBo,
	 * handled by mListenersubModel.
	 */
	private void loadVichlesSubModel(String year,String make,String model){
		dialog = ProgressDialog.show(getActivity(), null, "Loading Sub-Models of  "+model+".....");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/vehicles/get_submodels/", RequestType.HTTP_RESTRICTED_OAUTH,  new VichlesSubModelParser(),  mListenersubModel);
		task.addParam("year", year);
		task.addParam("make", make);
		task.addParam("model", model);
		task.execute();
	}

	AsyncTaskListener mListenersubModel = new AsyncTaskListener() {
		
		@SuppressWarnings("unchecked")

		public void onComplete(TaskResult result) {
		
				dialog.dismiss();
				if (!isAdded()) {
					return;
				}
				if (result.isSuccess()) {
					ArrayList<String> dataset = new ArrayList<String>();
					ArrayList<VichalesSubModelBo> data = (ArrayList<VichalesSubModelBo>) result.getData();
					// Replaces the ids from the previous sub-model load. The model ids are kept
					// apart in modelIds.
					subModelids = new ArrayList<String>();
					// Names and ids are filtered together as in the model listener: an entry with
					// a null submodel adds to neither list, so positions stay aligned.
					for(int i=0;i<data.size();i++){
						if(data.size()==0){
							dataset.add("No model Found");
								}
						VichalesSubModelBo tmp = data.get(i);
						if(tmp.submodel!=null){
							dataset.add(tmp.submodel);
							subModelids.add(tmp.vehicle_id);
						}
					}
					adapterSubmodel = new ArrayAdapter<String> (getActivity(), R.layout.item_vehicle_adapters, dataset);
					btnSelectSubModel.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
					btnSelectSubModel.setEnabled(true);
					btnSelectSubModel.setText("SELECT SUB MODEL");
					spSubModel.setEnabled(true);
					scroller.scrollBy(0, 120);
				}
		}
	};

	/**
	 * Creates the temp folder that createImageFile writes into, binds every widget, and wires the
	 * click and editor listeners. The model, sub-model and engine spinners stay disabled until
	 * loads enable them.
	 */
	private void initViews() {
		mGalleryFolder = SDCardUtils.createTempStorageFolders(getActivity().getApplicationContext());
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
		
		btnSelectYear = (Button)  parent.findViewById(R.id.btn_vehicle_select_year);
		btnSelectMake = (Button)  parent.findViewById(R.id.btn_vehicle_select_make);
		btnSelectSubModel = (Button)  parent.findViewById(R.id.btn_vehicle_select_submodel);
		btnSelectModel = (Button)  parent.findViewById(R.id.btn_vehicle_select_model);
		btnSelectEngine = (Button)  parent.findViewById(R.id.btn_vehicle_select_engine);
		btnDrivingCondition = (Button)  parent.findViewById(R.id.btn_vehicle_select_dcondition);
		
		btnSubmit = (Button) parent.findViewById(R.id.btn_add_vechs_submit);
		btnCancel = (Button) parent.findViewById(R.id.btn_add_vechs_cancel);
		
		btnScan = (Button) parent.findViewById(R.id.scan_vin);
		btnPickPhoto=parent.findViewById(R.id.vehicle_pick_photo);

		spYear.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Toast.makeText(getActivity(), "focus changed", Toast.LENGTH_SHORT).show();
				
			}
		});

		// Only the keyboard's search action is handled: a non-empty VIN starts a lookup, and the
		// keyboard is hidden either way. Returning false for other actions leaves them to default
		// handling.
		etVin.setOnEditorActionListener( new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(etVin.getText().toString().length() < 1){
						Toast.makeText(getActivity(), "Please Enter Vin or Scan!", Toast.LENGTH_SHORT).show();
					}else{
						getVINData();
					}
					((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etVin.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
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

	/**
	 * Runs on both gaining and losing focus: it hides the keyboard and scrolls 120 pixels so the
	 * next field shows.
	 */
	private OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean arg1) {
			UtilsMethods.hideKeyborad(etCarname, getActivity());
			scroller.scrollBy(0,120);
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.fragment_add_vehicle_updated;
	}

	/**
	 * Routes every clicked button by id. hideKeyboard runs after every case, including cancel and
	 * unknown ids.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_vehicle_select_year:
			showList(YEAR,adapterYear);
			break;
		case R.id.btn_vehicle_select_make:
			showList(MAKE,adapterMake);
			break;
		case R.id.btn_vehicle_select_model:
			showList(MODEL,adpaterModel);
			break;
		case R.id.btn_vehicle_select_submodel:
			showList(SUBMODEL,adapterSubmodel);
			break;
		case R.id.btn_add_vechs_cancel:
			getFragmentHelper().onBack();
			break;
		case R.id.vehicle_pick_photo:
			showImagePickerOptionPopup();
			break;
		// Car name is checked before mileage, so only the first empty field gets an error.
		// selectedSubmodel is passed as it is and can be null if nothing set it.
		case R.id.btn_add_vechs_submit:
			if(etCarname.getText().toString().length()==0){
				etCarname.setError("Enter car name");
			}else if(etMilage.getText().toString().length()==0){
				etMilage.setError("Enter milage");
			}else{
				addVechile(etVin.getText().toString(),etMilage.getText().toString(),selectedSubmodel,etCarname.getText().toString());
			}
			break;
		// Engine and condition choices come from string array resources, and a fresh adapter is
		// built on every tap.
		case R.id.btn_vehicle_select_engine:
			List<String>engineArrays =  Arrays.asList(getResources().getStringArray(R.array.engine_arrays));
			ArrayAdapter<String> adapterEngine=new ArrayAdapter<String>(getActivity(), R.layout.item_vehicle_adapters, engineArrays);
			showList(ENGINE,adapterEngine);
			break;
			
		case R.id.btn_vehicle_select_dcondition:
			List<String>conditionArray =  Arrays.asList(getResources().getStringArray(R.array.condition_arrays));
			ArrayAdapter<String> adapterCondition=new ArrayAdapter<String>(getActivity(), R.layout.item_vehicle_adapters, conditionArray);
			showList(CONDITION,adapterCondition);
			break;
		case R.id.scan_vin:
			showScanVinDialog();
			break;
		default:
			break;
		}
		hideKeyboard();
	}
	
	/**
	 * The scanner starts only after OK. If the camera permission is missing, checkPermissions asks
	 * for it, and onRequestPermissionsResult launches the scanner when it is granted.
	 */
	private void showScanVinDialog() {
		AlertDialog.Builder builder = UtilsMethods.showAlertDialog(getActivity(),
				"When using the VIN Scanner to enter a new vehicle, line up the thin red line so that it goes across the bar code, left to right.  If needed, select the icon with two arrows in the bottom corner of your device’s screen to change the red line. The scanner will automatically capture your VIN and apply it to the new vehicle.");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// The static flag is cleared before each jump to another activity or permission
				// prompt in this fragment.
				HomeActivity.reLoadUserInfo = false;
				if (checkPermissions()) {
					launchScanner();
				}
			}
		});
		builder.show();
	}

	/**
	 * Launches the VIN barcode scanner for a single scan.
	 */
	private void launchScanner() {
		// The scanned code comes back in onActivityResult under ACTION_REQUEST_VIN as the
		// "scanned_code" extra.
		HomeActivity.reLoadUserInfo = false;
		Intent scanIntent = new Intent(getActivity(), Scanner.class);
		scanIntent.putExtra("single_scan", true);
		startActivityForResult(scanIntent, ACTION_REQUEST_VIN);
	}

	/**
	 * The mode is chosen by the submit button's text. "SUBMIT", in any case, posts to the add
	 * endpoint with the selected id. Any other text, such as the "UPDATE" set in initViews, posts
	 * to the update endpoint with the shown vehicle's own id.
	 */
	private void addVechile(String vin,String milage,String vehicle_id, String nickname)
	{
		HttpsAsyncTask task = null ;
		if(btnSubmit.getText().toString().equalsIgnoreCase("SUBMIT")){
			dialog = ProgressDialog.show(getActivity(), null, "Loading...");
			task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/user/add_vehicle/", RequestType.HTTP_RESTRICTED_OAUTH,  new UserInfoParser(getActivity()),  mUserInfoListner);
		task.addParam("vehicle_id", vehicle_id);
		}else{
			dialog = ProgressDialog.show(getActivity(), null, "Updating Vehicle...");
			task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/user/update_vehicle/", RequestType.HTTP_RESTRICTED_OAUTH,  new UserInfoParser(getActivity()),  mUserInfoListner);
			task.addParam("vehicle_id", vehicleObject.vehicle_id);
			User user=UserManager.getInstance(getActivity()).getUser();
			ArrayList<Vehicle> tmp = user.vehicles;
			// Vehicles are matched by nickname, ignoring case. Every match gets the new nickname,
			// mileage and VIN in memory before the request is sent.
			for(int i=0 ; i < tmp.size();i++){
				if(tmp.get(i).nickName.equalsIgnoreCase(vehicleObject.nickName)){
					Vehicle Obj = user.vehicles.get(i);
					Obj.nickName = nickname;
					Obj.milage =milage;
					Obj.vin = vin;
				}
			}
		
		}

		// These three fields go in both modes. The photo is attached only when a camera or gallery
		// result set a path.
		task.addParam("vin", vin);
		task.addParam("mileage",milage);
		task.addParam("nickname",nickname);
		
		if(cameraImageFilePath != null){
			task.addSingleFile("upload", cameraImageFilePath);
		}
		
		task.execute();
	}

	
	/**
	 * Resets every spinner to position 0 and clears the three text fields. The progress dialog is
	 * dismissed only if one exists and is showing.
	 */
	public void resetCarData(){
		spYear.setSelection(0);
		spDrivingCondition.setSelection(0);
		spEngine.setSelection(0);
		spMake.setSelection(0);
		spModel.setSelection(0);
		spSubModel.setSelection(0);
		etCarname.setText("");
		etMilage.setText("");
		etVin.setText("");
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * On success it shows a toast and goes back. On failure it shows the server's message.
	 */
	private AsyncTaskListener updateInfoListner = new AsyncTaskListener() {
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()) {
				return;
			}

			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Your car is Updated", Toast.LENGTH_LONG).show();
				getFragmentHelper().onBack();
			} else {
				Toast.makeText(getActivity(), result.message.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * This listener serves both add and update. On success the server's User replaces the stored
	 * user, then the form is cleared and the screen closes. On failure UserManager is reloaded
	 * from the database when a stored user exists, and the server's message is shown.
	 */
	private AsyncTaskListener mUserInfoListner = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			if (!isAdded()) {
				return;
			}
			dialog.dismiss();
			if (result.isSuccess()) {
				Toast.makeText(getActivity(), "Your car is Updated", Toast.LENGTH_LONG).show();
				User info = (User) result.getData();
				DatabaseProcessor db = DatabaseProcessor.getIntance(getActivity());
				// The stored user is deleted before the new one is added. If the add throws, it is
				// only printed, and UserManager still gets the new user below.
				db.deleteDBUSER();
				try {
					db.addUserInfo(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				UserManager.getInstance(getActivity()).initWithUser(info);
				resetCarData();
				getFragmentHelper().onBack();
			} else {
				DatabaseProcessor db = DatabaseProcessor.getIntance(getActivity());
				try {
					User d = db.getUserInfo();
					if(d != null){
						UserManager.getInstance(getActivity()).initWithUser(d);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	/**
	 * Only RESULT_OK is handled. A cancelled camera, gallery or scanner leaves the current photo
	 * path and VIN as they were.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case ACTION_REQUEST_CAMERA:
				// The path was made by createImageFile before the camera started, and becomes the
				// upload path only now that the camera returned a picture.
				cameraImageFilePath = pendingCameraFilePath;
				if (cameraImageFilePath == null) {
					Toast.makeText(getActivity(),"Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				}
				if (cameraImageFilePath != null) {
					thumb.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file:///" + cameraImageFilePath, thumb);
					break;
				}
				break;
			case ACTION_REQUEST_GALLERY:
				ArrayList<String> pathList = data.getStringArrayListExtra("urls");
				// Each returned path is shown in turn and overwrites the upload path, so the last
				// one wins. Example: [a, b] leaves the thumbnail and upload on b.
				for (String urls : pathList) {
					thumb.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("file:///" + urls, thumb);
					cameraImageFilePath = urls;
				}
				
				break;


			case ACTION_REQUEST_VIN:

				// A non-empty scanned code goes straight to the VIN lookup, the same as searching
				// from the keyboard.
				scannedVIN = data.getStringExtra("scanned_code");
				etVin.setText(scannedVIN);
				if (etVin.getText().toString().length() > 0)
					getVINData();
				break;

			default:
				break;

			}

		}
	}

	String scannedVIN;
	/**
	 * The picker returns its choices as an "urls" string list, read in onActivityResult.
	 */
	private void pickFromGallery() {
		HomeActivity.reLoadUserInfo = false;
		Intent imagePickIntent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(imagePickIntent, ACTION_REQUEST_GALLERY);
	}

	/**
	 * createImageFile must run before the launch so pendingCameraFilePath is set. If it throws
	 * IOException, the camera is not started.
	 */
	private void pickFromCamera() {
		HomeActivity.reLoadUserInfo = false;
		Intent i = new Intent(getActivity(), TakePictureActivity.class);
		try {
			i.putExtra("file_path", new File(createImageFile()).getAbsolutePath());
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, ACTION_REQUEST_CAMERA);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * createTempFile adds a unique part after the "JPEG_" prefix and timestamp and creates the
	 * file in mGalleryFolder. The createNewFile call that follows finds the file already present.
	 */
	@SuppressLint("SimpleDateFormat")
	private String createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File image = File.createTempFile(imageFileName, ".jpeg", mGalleryFolder);
		image.createNewFile();
		pendingCameraFilePath = image.getAbsolutePath();
		return pendingCameraFilePath;
	}
	/**
	 * A title is set only for year, make, model and sub-model. Picking a year or make clears
	 * selectedSubmodel and loads the next level. A model sets its id and loads sub-models. A
	 * sub-model sets the final id and enables engine, and engine enables driving condition.
	 */
	public void showList(final int ORIGIN,final ArrayAdapter<String> arrayAdapter) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_launcher);
			
		if(ORIGIN == YEAR){
			builder.setTitle("Select Year");
		}else if(ORIGIN == MAKE){
			builder.setTitle("Select Car MAKE");
		}else if(ORIGIN == MODEL){
			builder.setTitle("Select MODEL");
		}else if(ORIGIN == SUBMODEL){
			builder.setTitle("Select SUBMODEL");
		}
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				final String name = arrayAdapter.getItem(which);
				if(ORIGIN == YEAR){
					btnSelectYear.setText(name);
					selectedSubmodel = null;
					// The make load takes the year picked in this dialog directly. The year field
					// is written only by the spinner listener.
					loadVichlesMake(name);
				}else if(ORIGIN == MAKE){
					btnSelectMake.setText(name);
					selectedSubmodel = null;
					// The year is read back from the button's text, so that text must still hold
					// the chosen year.
					loadVichlesModel(btnSelectYear.getText().toString(),name);
				}else if(ORIGIN == MODEL){
					btnSelectModel.setText(name);
					// which indexes modelIds, so it must come from the same load that built
					// this adapter.
					selectedSubmodel=modelIds.get(which);
					loadVichlesSubModel(btnSelectYear.getText().toString(), btnSelectMake.getText().toString(), name);
				}else if(ORIGIN == SUBMODEL){
					// which indexes subModelids from the latest sub-model load, the same load that
					// built this adapter.
					selectedSubmodel=subModelids.get(which);
					btnSelectSubModel.setText(name);
					btnSelectEngine.setEnabled(true);
					btnSelectEngine.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
				}else if(ORIGIN == ENGINE){
					btnSelectEngine.setText(name);
					btnDrivingCondition.setEnabled(true);
					btnDrivingCondition.setBackgroundColor(getResources().getColor(R.color.dark_yellow));
				}else if(ORIGIN == CONDITION){
					btnDrivingCondition.setText(name);
				}
			}
		});
		builder.show();
	}
	
	/**
	 * These lists are index-aligned with the sub-model and model adapters and are rebuilt on each
	 * successful load.
	 */
	ArrayList<String> subModelids;
	ArrayList<String> modelIds;
	
	
	/**
	 * Only the first result is checked, which is CAMERA, the first entry of the array that
	 * checkPermissions asks for. If it was denied but a rationale can be shown, the request is
	 * made again. Otherwise the scanner is not opened.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case REQUEST_PERMISSIONS:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission has been granted, continue as usual
					launchScanner();
				} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
					// permission has been denied this time, ask again; once it is denied for good
					// the scanner is not opened
					checkPermissions();
				}
				break;
		}
	}
	
	boolean isEditable;
	
	/**
	 * This must be called before the view is built, because initViews reads the vehicle and the
	 * flag to pick new, edit or view-only mode.
	 */
	public void setVehicleObject(Vehicle vehicleObject,boolean isEditable) {
		this.vehicleObject = vehicleObject;
		this.isEditable = isEditable;
	}
	Vehicle vehicleObject;

	/**
	 * Read in initViews: when true and no vehicle is set, the intro dialog shows instead of the
	 * year load.
	 */
	public void isfromInitialSetup(boolean isFromInitialLunch) {
		this.isFromInitialLunch = isFromInitialLunch;
	}

	/**
	 * Returns the builder without showing it. "Later" goes back, and "Yes" pushes a
	 * RegisterFragment.
	 */
	public AlertDialog.Builder initialsequenceDialog() {
		return new AlertDialog.Builder(getActivity())
				.setMessage("This is the first step to keep track of your vehicle records,documents and more is to setup your vehicle.")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getFragmentHelper().onBack();
					}
				}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RegisterFragment registerFragment = new RegisterFragment();
						getFragmentHelper().loadFragment(registerFragment, "", true);
					}
				});
	}

	/**
	 * Fills only the nickname, mileage, model button text and photo. Year, make, sub-model and VIN
	 * are left as they are.
	 */
	public void showCarData() {
		etCarname.setText(vehicleObject.nickName);
		etMilage.setText(vehicleObject.milage);
		btnSelectEngine.setEnabled(false);
		btnSelectModel.setText(vehicleObject.makeModel);
		thumb.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(vehicleObject.imageUrl, thumb);
	}

	private void showImagePickerOptionPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...")
				.setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == PICK_IMAGE_CAMERA_REQUEST_CODE) {
							pickFromCamera();
						} else if (which == 1) {
							pickFromGallery();
						}
					}
				});
		builder.create().show();
	}

	/**
	 * Sends the VIN text as it is. mVinListener fills the form from the reply.
	 */
	private void getVINData(){
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		HttpsAsyncTask task = new HttpsAsyncTask(getActivity(), "https://www.carservice.example/webservice/vehicles/vin/", RequestType.HTTP_RESTRICTED_OAUTH,  new VinDataParser(),  mVinListener);
		task.addParam("vin", etVin.getText().toString());
		task.execute();
	}
	/**
	 * On success it fills all four selection buttons and locks make, model and sub-model, leaving
	 * year enabled. The reply's vehicle_id becomes the id sent on submit.
	 */
	AsyncTaskListener mVinListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			

			dialog.dismiss();
			if (!isAdded()) {
				return;
			}
			if (result.isSuccess()) {
				VinData vindata = (VinData) result.getData();
				btnSelectYear.setText(vindata.year);
				btnSelectMake.setText(vindata.make);
				btnSelectModel.setText(vindata.model);
				btnSelectSubModel.setText(vindata.submodel);
				btnSelectMake.setEnabled(false);
				btnSelectModel.setEnabled(false);
				btnSelectSubModel.setEnabled(false);
				selectedSubmodel=vindata.vehicle_id;
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
			}
			}
	};
	
	/**
	 * Only CAMERA is checked, but five permissions are asked for together. Returning false tells
	 * the caller to wait for onRequestPermissionsResult instead of launching now.
	 */
	private boolean checkPermissions  (){
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

				HomeActivity.reLoadUserInfo = false;

				ActivityCompat.requestPermissions(getActivity(),
						new String[]{
								Manifest.permission.CAMERA,
								Manifest.permission.RECORD_AUDIO,
								Manifest.permission.CAPTURE_AUDIO_OUTPUT,
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE
						},
						REQUEST_PERMISSIONS);
				return false;
			}
		return true;
	}
	
}
