/*
 * Collects a new service record for one vehicle (who did the service, mileage, date, price,
 * comments, chosen services and invoice photos) and posts it to a web service. initViews fills the
 * header from the ServiceHistoryBoUpdated passed in the arguments and pre-fills the servicer with
 * the user's store name. Services arrive through onUpdateService from SelectServicesFragment, and
 * photos arrive through onActivityResult from the camera or gallery activities into
 * invoiceAdapter. Save runs compressFiles, which shrinks every invoice image on a worker thread
 * and then, on the UI thread, calls addServicesRecord to upload the fields and compressed files.
 * On success it opens ServiceRecordFragment for the same vehicle.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.bl.UserManager;
import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.ServiceDateBo;
import com.belnelor.bo.ServiceHistoryBoUpdated;
import com.belnelor.bo.ServicesBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.NewServicesRecordParser;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.MultiImagePickerActivity;
import com.belnelor.napa.R;
import com.belnelor.napa.TakePictureActivity;
import com.belnelor.utils.MediaUtils;
import com.belnelor.utils.SDCardUtils;
import com.belnelor.views.CustomGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements onservicesAdd so that SelectServicesFragment can hand the user's picks back through
 * onUpdateService.
 */
public class NewServiceRecordFragment extends NapaBaseFragment implements View.OnClickListener,SelectServicesFragment.onservicesAdd{
	
	CustomGridView invoiceGridView;
	DocumentImageAdapter invoiceAdapter;
	
	/**
	 * The array order matters: the picker dialog treats index 0 as camera and index 1 as gallery.
	 */
	private final String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	/**
	 * These request codes are how onActivityResult tells a camera result from a gallery result.
	 */
	public static final int ACTION_PICK_INVOICE_USING_CAMERA = 110;
	public static final int ACTION_PICK_INVOICE_CARD_USING_GALLERY = 111;
	Button addInvoice;
	Button btnSave,btnCancel,btnDate,btnSelectServices;	
	EditText etName,etMilage,etPrice,etComments,etServices;
	TextView tvName,tvYear,tvDescrption;
	/**
	 * Set from the arguments in initViews and used both for the upload and for the
	 * ServiceRecordFragment opened after success.
	 */
	String vehicleId="";
	public ServiceDateBo editServices;
	/**
	 * Shared with the upload listener, which dismisses it when the request completes.
	 */
	ProgressDialog dialog;
	ImageLoader loader;
	DisplayImageOptions options;	
	View parent;
	/**
	 * Stays null until onUpdateService runs, and Save then sends an empty services string.
	 * Otherwise it holds ids each followed by a comma, so ids 4 and 9 give "4,9,".
	 */
	StringBuilder selectedServicesIds;
	List<ServicesBo>selectedServicesList=new ArrayList<ServicesBo>();
	
	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		// Must be stored before the private initViews runs, because that method and the focus
		// listener look views up through parent.
		this.parent=parent;
		loader=ImageLoader.getInstance();
		// Images are cached on disk and in memory, and EXIF orientation is applied when a
		// thumbnail is shown.
		options=new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		
		
		initViews();
	}

	private void initViews(){
		invoiceGridView = (CustomGridView) parent.findViewById(R.id.grid_view_invoice);
		invoiceAdapter = new DocumentImageAdapter(getActivity(),new ArrayList<DocumentImage>());
		invoiceAdapter.setHelper(getFragmentHelper());
		invoiceGridView.setAdapter(invoiceAdapter);
		invoiceGridView.setExpanded(true);
		addInvoice=(Button)parent.findViewById(R.id.addInvoice);
		addInvoice.setOnClickListener(this);
				
		btnSave=(Button)parent.findViewById(R.id.newservice_btn_save);
		btnCancel=(Button)parent.findViewById(R.id.newservice_btn_cancel);
		btnDate=(Button)parent.findViewById(R.id.newservice_btn_date);
		btnSelectServices=(Button)parent.findViewById(R.id.newservice_btn_select_services);
		// Starts on today's date in "MMM dd, yyyy" form, and Save sends this displayed text as the
		// datestamp.
		btnDate.setText(setData());
		
		tvName=(TextView)parent.findViewById(R.id.service_record_car_nickname);
		tvYear=(TextView)parent.findViewById(R.id.service_record_car_make_model);
		tvDescrption=(TextView)parent.findViewById(R.id.service_record_car_description);
		etServices=(EditText)parent.findViewById(R.id.et_new_services_list);
		etName=(EditText)parent.findViewById(R.id.et_newservices_serviceby);
		etName.setText(UserManager.getInstance(getActivity()).getUser().userStore.storeName);
		etMilage=(EditText)parent.findViewById(R.id.et_newservices_milage);
		etPrice=(EditText)parent.findViewById(R.id.et_service_price);
		etComments=(EditText)parent.findViewById(R.id.et_newservices_comments);
		
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDate.setOnClickListener(this);
		btnSelectServices.setOnClickListener(this);
		
		etComments.setOnFocusChangeListener(mFocusChangeListener);
		etMilage.setOnFocusChangeListener(mFocusChangeListener);
		
		// The fragment must be created with a ServiceHistoryBoUpdated under this key, because its
		// fields are read without a null check.
		ServiceHistoryBoUpdated mUpdated=(ServiceHistoryBoUpdated)getArguments().get("servicehistoryobject");
		vehicleId=mUpdated.vehicle_id; 
		tvName.setText(mUpdated.nickname);
		tvYear.setText(mUpdated.official_name);
		// The description line shows the vehicle's mileage.
		tvDescrption.setText(mUpdated.mileage);
		
		ImageView imagevehicle=(ImageView)parent.findViewById(R.id.im_myvehicles);
		// Without a thumbnail URL the vehicle image view is hidden rather than left empty.
		if(mUpdated.thumbnail!=null)
			loader.displayImage(mUpdated.thumbnail, imagevehicle, options);
		else
			imagevehicle.setVisibility(View.GONE);
	}

	/**
	 * Calendar months are 0-based, hence the +1. The parts are not zero-padded, but the lenient
	 * numeric parsing in convertDate still reads single-digit months and days.
	 */
	public String setData(){
		Calendar cal=Calendar.getInstance();
	    String cuurentDate=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
	    String value=convertDate(cuurentDate);
	    return value;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_new_service_record;
	}

	@Override
	public String getFragmentTag() {
		return "service-history";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.newservice_btn_save:
			// Disabled to block a second submit while work is running. It is re-enabled when image
			// compression fails or when the upload request completes.
			btnSave.setEnabled(false);
			String serviceby=etName.getText().toString();
			String servicemilage=etMilage.getText().toString();
			String comments=etComments.getText().toString();
			String date=btnDate.getText().toString();
				// With no services chosen, an empty services string is sent instead of ids.
				if(selectedServicesIds!=null){
					String services=selectedServicesIds.toString();
					String price=etPrice.getText().toString();
					compressFiles(vehicleId, serviceby, date, servicemilage, services, comments, price);
				}else{
					String services="";
					String price=etPrice.getText().toString();					
					compressFiles(vehicleId, serviceby, date, servicemilage, services, comments, price);
				}			
			
			break;
		case R.id.newservice_btn_cancel:
			getFragmentHelper().onBack();
			break;
		case R.id.newservice_btn_date:
			showDatePicker();
			break;
		case R.id.newservice_btn_select_services:
			SelectServicesFragment mSelectServicesFragment=new SelectServicesFragment();
			mSelectServicesFragment.setOnUpdateServicesListner(this);
			// The selection fragment is added on top of this one, and its result returns through
			// onUpdateService.
			getFragmentHelper().addFragment(mSelectServicesFragment, "name", false);
			hideKeyboard();
			break;
		case R.id.addInvoice:
			showInvoiceImagePickerPopup();
			break;
		case R.id.et_new_services_list:
			
			break;
				
		}
		
		
	}
	/**
	 * monthOfYear is 0-based, so the month gets +1, and month and day are zero-padded before the
	 * yyyy-MM-dd string is reformatted for the button.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {
        	int mYear = year;
            int mMonth = monthOfYear+1;
            int mDay = dayOfMonth;
            String zeroMonth="";
            String zeroday="";
            if( mMonth < 10)
                            zeroMonth = "0";
            if( mDay < 10)
                            zeroday = "0";
        	String date=""+mYear+"-"+zeroMonth+""+mMonth+"-"+zeroday+""+mDay;
        	String convertedDate=convertDate(date);
        	btnDate.setText(convertedDate);
        }
    };


    /**
     * The picker always opens on today, not on the date currently shown on btnDate.
     */
    public void showDatePicker()
    {
    	Calendar cal=Calendar.getInstance();
    	int day=cal.get(Calendar.DAY_OF_MONTH);
    	int month=cal.get(Calendar.MONTH);
    	int year=cal.get(Calendar.YEAR);
            DatePickerDialog mDatePicker=new DatePickerDialog(getActivity(), mDateSetListener,year, month, day);
            mDatePicker.setTitle("Select Date");
            mDatePicker.show();
            
    }

    /**
     * Parses a yyyy-MM-dd string and reformats it as "MMM dd, yyyy" in the default locale. A parse
     * failure only prints a stack trace, so converteddate stays null.
     */
    public String convertDate(String dateString) {
		SimpleDateFormat convetrtFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date converteddate=null;
		try {
			converteddate = convetrtFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String finalFormatDate = new SimpleDateFormat("MMM dd, yyyy").format(converteddate);
		return finalFormatDate;
	}
    
    
    private View.OnFocusChangeListener mFocusChangeListener=new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Any focus change on comments or mileage, gained or lost, scrolls the form down by
			// 120 pixels so the field is easier to see.
			ScrollView mScrollVieView=(ScrollView) parent.findViewById(R.id.scroller_add_car_service_record);
	        mScrollVieView.scrollBy(0, 120);
	        
		}
	};
		
    
    /**
     * Must run on the UI thread, since it shows a ProgressDialog and starts the async task. It
     * expects compressFiles to have already filled each image's compressed path.
     */
    private void addServicesRecord(String vehicleId,String serviceBy,String date,String miliage,String services,String comments,String price){
    	AsyncTaskListener listener = new AsyncTaskListener() {			
			@Override
			public void onComplete(TaskResult result){
				// The dialog is dismissed before the isAdded check so it does not stay on screen
				// when the fragment has been detached.
				dialog.dismiss();
				if (!isAdded())
					return;				
				btnSave.setEnabled(true);
				if(result.isSuccess()){
					// On success the user is awarded points and ServiceRecordFragment is opened
					// for this vehicle.
					getFragmentHelper().awardPoints("service-history");
					ServiceRecordFragment mServiceRecordFragment=new ServiceRecordFragment();
					mServiceRecordFragment.setData(NewServiceRecordFragment.this.vehicleId);
					getFragmentHelper().addFragment(mServiceRecordFragment, "", true);
					Toast.makeText(getActivity(), "Your New Record Added Sucessfully", Toast.LENGTH_LONG).show();			
				}
				else{
					// On failure the result's message is shown and the form stays, with Save
					// enabled again.
					Toast.makeText(getActivity(), result.message.toString(), Toast.LENGTH_SHORT).show();			
				}
			}
		};
		
		dialog=ProgressDialog.show(getActivity(), null, "Adding Record...");
		
		HttpsAsyncTask task = new HttpsAsyncTask(
				getActivity(),
				"https://www.carservice-app.example/webservice/service_records/add/",		
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, 
				new NewServicesRecordParser(), 
				listener);
		task.addParam("vehicle_id", vehicleId);
		task.addParam("name", serviceBy);
		task.addParam("datestamp", date); 
		task.addParam("mileage", miliage);
		task.addParam("services",services);
		// cost is read from the price field's current text at send time.
		task.addParam("cost", etPrice.getText().toString());
		task.addParam("description", comments);
		// Adds one "upload" file part per invoice image, using the compressed copy rather than the
		// original file.
		for (int i = 0; i < invoiceAdapter.getImages().size(); i++) {
			task.addFile("upload", invoiceAdapter.getImages().get(i).getCompressedFilePath());
		}		
					
		task.execute();
    }
    
	@Override
	public void hideKeyboard() {   
		InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Requires the fragment's view to exist, because the window token comes from getView().
	    inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onUpdateService(List<AvailableServicesBo> selected_services_list) {
		// A null list keeps the earlier selection. A non-null list replaces both the id string and
		// the displayed text, so titles A and B show as "A,\nB,\n".
		if(selected_services_list!=null){
			selectedServicesIds=new StringBuilder();
			etServices.setText("");
		for(int i=0;i<selected_services_list.size();i++){
			selectedServicesIds.append(selected_services_list.get(i).id.toString()).append(",");
			etServices.append(""+selected_services_list.get(i).title.toString());
			etServices.append(",\n");
			ServicesBo mServicesBo=new ServicesBo();
			mServicesBo.service_id=selected_services_list.get(i).id.toString();
			mServicesBo.service_name=selected_services_list.get(i).title.toString();
			selectedServicesList.add(mServicesBo);
				
		}		
		}
	}
	
	private void showInvoiceImagePickerPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A pick outside index 0 or 1 does nothing.
				if(which==0){
					pickInsuranceFromCamera(ACTION_PICK_INVOICE_USING_CAMERA);
				}else if(which==1){
					pickInsuranceFromGallery(ACTION_PICK_INVOICE_CARD_USING_GALLERY);
				}
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	protected void pickInsuranceFromGallery(int requestCode) {
		// Both pickers clear this static HomeActivity flag before leaving for another activity.
		HomeActivity.reLoadUserInfo = false;
		Intent mIntent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(mIntent, requestCode);
	}
	
	protected void pickInsuranceFromCamera(int requestCode) {
		
		HomeActivity.reLoadUserInfo = false;
		
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		try {
			// An empty .jpg is created first and its path is stored so onActivityResult can find
			// the photo that TakePictureActivity writes there. An IOException silently skips
			// launching the camera.
			File file = SDCardUtils.createEmptyFile(
					SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext()),
					".jpg");
			mCameraImageFile=file.getAbsolutePath();
			intent.putExtra("file_path", file.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, requestCode);
		} catch (IOException ignored) {}
	}
	
	/**
	 * Null until a camera launch succeeds. A camera result with no path shows a retry message.
	 */
	String mCameraImageFile=null;
	/**
	 * Upper bounds in pixels passed to the compressor for every invoice image.
	 */
	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 500;
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_PICK_INVOICE_CARD_USING_GALLERY && resultCode == Activity.RESULT_OK) {
			// The gallery picker returns its chosen files as a string list under "urls", and each
			// one becomes an invoice image.
			for (String url : data.getStringArrayListExtra("urls")) {
				addImageInvoice(url);
			}
		} else if (requestCode == ACTION_PICK_INVOICE_USING_CAMERA && resultCode == Activity.RESULT_OK) {
			if(mCameraImageFile==null){
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			addImageInvoice(mCameraImageFile);
		}
	}

	/**
	 * Only the original path is set here, and the compressed path is filled in later by
	 * compressFiles when Save is pressed.
	 */
	private void addImageInvoice(String filePath) {
		DocumentImage mDocumentImage = new DocumentImage();
		mDocumentImage.setFilePath(filePath);
		
		invoiceAdapter.add(mDocumentImage);
	}
	
	private void compressFiles(final String vehicleid,final String name,final String date,final String milage,final String services,final String comments,final String price){
		// Compression runs off the UI thread, and the upload is posted back to the UI thread
		// afterwards.
		Thread th=new Thread(){
			@Override
			public void run() {
				 Looper.prepare();
				boolean ok=true;
				try {
					for (int i = 0; i < invoiceAdapter.getImages().size(); i++) {
						String value=invoiceAdapter.getImages().get(i).getFilePath();
						Log.d("Copmressing path ", value);
						// The compressed path is written onto the same DocumentImage that
						// addServicesRecord later reads. Any exception stops the loop and marks
						// the whole batch as failed.
						invoiceAdapter.getImages().get(i).setCompressedFilePath(MediaUtils.compressBitmapFile(getActivity(), invoiceAdapter.getImages().get(i).getFilePath(), MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT));
					}				
				} catch (Exception e) {
					e.printStackTrace();
					ok=false;
				}
				final boolean compressed=ok;
				final Activity activity=getActivity();
				// If the fragment is no longer attached to an activity, the thread ends here and
				// no upload starts.
				if(activity==null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isAdded())
							return;
						// On failure Save is re-enabled and nothing is sent, so the user can retry
						// the whole save.
						if(!compressed){
							btnSave.setEnabled(true);
							Toast.makeText(activity, "Could not process the images. Please try again.", Toast.LENGTH_LONG).show();
							return;
						}
						addServicesRecord(vehicleid,name,date,milage,services,comments,price);
					}
				});
			}			
		};
		th.start();
	}

}
