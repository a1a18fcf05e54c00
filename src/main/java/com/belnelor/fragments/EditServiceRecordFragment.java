/*
 * Shows an existing service record of a vehicle in a form, lets the user change its fields,
 * services and invoice images, and sends the changes to the server. The views are filled in
 * initViews from the "service_history" argument and from the record given to setServiceRecordObj,
 * so that setter must run before the views are created. Save calls compressFiles, which shrinks
 * each newly added invoice image on a worker thread and then calls addServicesRecord on the UI
 * thread to post the fields, the new files and the ids collected in remove_media_ids. Invoice
 * images arrive through onActivityResult from the camera or gallery activities, and service
 * choices arrive from SelectServicesFragment through onUpdateService.
 */
package com.belnelor.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.ServiceCompanyBo;
import com.belnelor.bo.ServiceHistoryBoUpdated;
import com.belnelor.bo.ServicesBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.NewServicesRecordParser;
import com.belnelor.interfaces.Onupdate;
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

public class EditServiceRecordFragment extends NapaBaseFragment implements View.OnClickListener, SelectServicesFragment.onservicesAdd {
	Button btnSave, btnCancel, btnDate, btnSelectServices,addInvoice;
	TextView tvName, tvYear, tvDescrption, tvMake;
	EditText etServices, etName, etMilage, etPrice, etComments;

	CustomGridView invoiceGridView;
	DocumentImageAdapter invoiceAdapter;
	DisplayImageOptions options;
	ImageLoader loader;
	Onupdate updateRecord;
	ProgressDialog dialog;

	String vehicleId = "";
	/**
	 * Supplies the vehicle header (name, official name, mileage, thumbnail) and the vehicle id
	 * sent with the update.
	 */
	ServiceHistoryBoUpdated serviceHistory;
	/**
	 * The record being edited; loadServiceRecordInthefields dereferences it, so it must be set
	 * through setServiceRecordObj before initViews runs.
	 */
	ServiceCompanyBo serviceRecord;
	Bundle b;
	/**
	 * When true at the time the views are built, the form is filled as usual and then every input
	 * and the save button are disabled.
	 */
	public boolean isViewServiceRecord = false;
	List<ServicesBo> selectedServicesList = new ArrayList<ServicesBo>();
	/**
	 * Comma-terminated service ids such as "3,7,", sent as the "services" parameter. It is built
	 * from the record on load and replaced whenever onUpdateService receives a list.
	 */
	StringBuilder selectedServicesIds;
	/**
	 * Comma-terminated ids of server-side invoices removed from the grid, sent as "remove_media".
	 * Being static it is shared by every instance, and initViews replaces it with an empty builder
	 * each time the views are built.
	 */
	public static StringBuilder remove_media_ids;
	/**
	 * Bounds passed to MediaUtils.compressBitmapFile for every new invoice image before upload.
	 */
	public static final int MAX_IMAGE_WIDTH = 500;
	public static final int MAX_IMAGE_HEIGHT = 500;

	/**
	 * The order matters: showInvoiceImagePickerPopup maps item 0 to the camera and item 1 to the
	 * gallery.
	 */
	private final String[] pick_image_popup_options = { "Take a Picture", "Gallery" };
	/**
	 * Request codes that onActivityResult matches to decide how to read the returned images.
	 */
	public static final int ACTION_PICK_INVOICE_USING_CAMERA = 110;
	public static final int ACTION_PICK_INVOICE_CARD_USING_GALLERY = 111;
	/**
	 * Absolute path of the empty file created for the camera, read back when the camera result
	 * arrives; it stays null if that file could not be created.
	 */
	String mCameraImageFile = null;

	View parent;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_new_service_record;
	}

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();
		// Thumbnail options: cached on disk and in memory, with EXIF orientation applied when the
		// image is shown.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();

		initViews();

	}

	private void initViews() {
		// A fresh builder per view creation keeps ids removed on an earlier visit from being sent
		// again.
		remove_media_ids = new StringBuilder();

		// Initialising Invoice Gridview
		invoiceGridView = (CustomGridView) parent.findViewById(R.id.grid_view_invoice);
		// The adapter starts empty; existing server images are added in
		// loadServiceRecordInthefields and new local pictures in addImageInvoice. An item with a
		// null id counts as new and is compressed and uploaded on save.
		invoiceAdapter = new DocumentImageAdapter(getActivity(), new ArrayList<DocumentImage>());
		invoiceAdapter.setHelper(getFragmentHelper());
		// An invoice already on the server (it has a media id) is removed there on save.
		invoiceAdapter.setRemoveListener((path, id) -> { if (id != null) remove_media_ids.append(id).append(","); });
		invoiceGridView.setAdapter(invoiceAdapter);
		invoiceGridView.setExpanded(true);
		addInvoice = (Button) parent.findViewById(R.id.addInvoice);
		addInvoice.setOnClickListener(this);

		btnSave = (Button) parent.findViewById(R.id.newservice_btn_save);
		btnCancel = (Button) parent.findViewById(R.id.newservice_btn_cancel);
		btnDate = (Button) parent.findViewById(R.id.newservice_btn_date);
		btnSelectServices = (Button) parent.findViewById(R.id.newservice_btn_select_services);
		tvName = (TextView) parent.findViewById(R.id.service_record_car_nickname);
		tvYear = (TextView) parent.findViewById(R.id.service_record_car_make_model);
		tvDescrption = (TextView) parent.findViewById(R.id.service_record_car_description);

		etServices = (EditText) parent.findViewById(R.id.et_new_services_list);
		etName = (EditText) parent.findViewById(R.id.et_newservices_serviceby);
		etMilage = (EditText) parent.findViewById(R.id.et_newservices_milage);
		etPrice = (EditText) parent.findViewById(R.id.et_service_price);
		etComments = (EditText) parent.findViewById(R.id.et_newservices_comments);
		// Not focusable but clickable, so a tap opens the services picker in onClick instead of
		// the keyboard.
		etServices.setFocusable(false);
		etServices.setClickable(true);

		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDate.setOnClickListener(this);

		etServices.setOnClickListener(this);

		btnSelectServices.setOnClickListener(this);

		// Both fields scroll the form through mFocusChangeListener when they gain or lose focus.
		etComments.setOnFocusChangeListener(mFocusChangeListener);
		etMilage.setOnFocusChangeListener(mFocusChangeListener);

		b = getArguments();
		// The fragment must be created with arguments that hold a ServiceHistoryBoUpdated under
		// "service_history".
		serviceHistory = (ServiceHistoryBoUpdated) b.get("service_history");
		vehicleId = serviceHistory.vehicle_id;

		tvName.setText(serviceHistory.nickname);
		tvYear.setText(serviceHistory.official_name);
		tvDescrption.setText(serviceHistory.mileage);

		ImageView im_myvehicles = (ImageView) parent.findViewById(R.id.im_myvehicles);
		if (serviceHistory.thumbnail != null)
			loader.displayImage(serviceHistory.thumbnail, im_myvehicles, options);

		// Both branches fill the fields; view mode additionally locks them.
		if (isViewServiceRecord) {
			loadServiceRecordInthefields();
			disableViewItems();
		} else {
			loadServiceRecordInthefields();
		}
	}

	/**
	 * Builds today's date as "year-month-day" without zero padding and returns it through
	 * convertDate in the "MMM dd, yyyy" form used by the date button; the month is incremented
	 * because Calendar months start at 0.
	 */
	public String setData() {

		Calendar c = Calendar.getInstance();
		int currentYear = c.get(c.YEAR);
		// Calendar months are zero-based
		int currentMonth = c.get(c.MONTH) + 1;
		int currentDate = c.get(c.DATE);
		String date_updated = convertDate(currentYear + "-" + currentMonth + "-" + currentDate);
		return date_updated;
	}

	private void loadServiceRecordInthefields() {
		selectedServicesIds = new StringBuilder();
		// A notes value holding the text "null" is shown as an empty box rather than as that word.
		if (serviceRecord.notes.equals("null")) {
			etComments.setText("");
		} else {
			etComments.setText(serviceRecord.notes);
		}
		etPrice.setText(serviceRecord.cost);
		etMilage.setText(serviceRecord.mileage_at_time);
		btnDate.setText(serviceRecord.date_stamp);
		etName.setText(serviceRecord.center_name);
		// Each service is shown as its name followed by ", " and a line break, and its id is added
		// to selectedServicesIds, so the text and the ids stay in the same order.
		for (int i = 0; i < serviceRecord.services.size(); i++) {
			etServices.append(serviceRecord.services.get(i).service_name + ", \n");
			selectedServicesIds.append(serviceRecord.services.get(i).service_id + ",");
		}
		// Existing media keep their server id, so compressFiles and addServicesRecord skip them
		// and the adapter's remove listener can report them for removal.
		if (serviceRecord.media != null && serviceRecord.media.size() > 0) {
			for (int i = 0; i < serviceRecord.media.size(); i++) {
				addOnlineImageInvoice(serviceRecord.media.get(i).getFilePath(), serviceRecord.media.get(i).getId());
			}
		}
		btnSave.setText("UPDATE");
	}

	private void disableViewItems() {
		etComments.setEnabled(false);
		etPrice.setEnabled(false);
		etMilage.setEnabled(false);
		btnDate.setEnabled(false);
		btnSelectServices.setEnabled(false);
		addInvoice.setEnabled(false);
		btnSave.setEnabled(false);
		etName.setEnabled(false);
		etServices.setEnabled(false);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.newservice_btn_save:
			// The date sent is the button's display text, already in "MMM dd, yyyy" form from
			// convertDate or from the record.
			String vehicleid = vehicleId;
			String name = etName.getText().toString();
			String milage = etMilage.getText().toString();
			String comments = etComments.getText().toString();
			String date = btnDate.getText().toString();
			// With no id list built, an empty services value is sent.
			if (selectedServicesIds != null) {
				compressFiles(vehicleid, name, date, milage, selectedServicesIds.toString(), comments, etPrice.getText().toString());
			} else {
				compressFiles(vehicleid, name, date, milage, "", comments, etPrice.getText().toString());
			}

			break;
		case R.id.addInvoice:
			showInvoiceImagePickerPopup();
			break;
		case R.id.newservice_btn_cancel:
			getFragmentHelper().onBack();
			break;
		case R.id.newservice_btn_date:
			showDatePicker();
			break;
		case R.id.newservice_btn_select_services:

			SelectServicesFragment servicesfrag = new SelectServicesFragment();
			servicesfrag.setOnUpdateServicesListner(this);
			// This fragment is registered as the listener, so the picker's choice comes back
			// through onUpdateService.
			getFragmentHelper().addFragment(servicesfrag, "name", false);
			hideKeyboard();
			break;
		case R.id.et_new_services_list:

			// The keyboard is hidden explicitly before the picker opens, since the tap lands on a
			// text field.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etServices.getWindowToken(), 0);
			SelectServicesFragment SELECT_SERVICELS = new SelectServicesFragment();
			SELECT_SERVICELS.setOnUpdateServicesListner(this);
			getFragmentHelper().addFragment(SELECT_SERVICELS, "name", false);

			break;

		default:
			break;
		}

	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// DatePicker months start at 0, so month index 2 becomes 3 and is padded to "03"; a
			// day of 5 becomes "05". The padded "yyyy-MM-dd" text then goes through convertDate,
			// so the button shows the display form.
			monthOfYear += 1;
			String month;
			String day;
			if (monthOfYear < 10) {
				month = "0" + monthOfYear;
			} else {
				month = monthOfYear + "";
			}
			if (dayOfMonth < 10) {
				day = "0" + dayOfMonth;
			} else {
				day = dayOfMonth + "";
			}

			String selecteddate = year + "-" + month + "-" + day;
			selecteddate = convertDate(selecteddate);

			btnDate.setText(selecteddate);
		}
	};

	public void showDatePicker() {
		Calendar c = Calendar.getInstance();
		int currentYear = c.get(c.YEAR);
		// Not incremented here because DatePickerDialog also takes a zero-based month; the dialog
		// opens on today.
		int currentMonth = c.get(c.MONTH);
		int currentDate = c.get(c.DATE);

		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mDateSetListener, currentYear, currentMonth, currentDate);
		datePickerDialog.setTitle("Select " + "Date");
		datePickerDialog.show();
	}

	/**
	 * Parses a "yyyy-MM-dd" text and reformats it as "MMM dd, yyyy", so "-03-05" in the middle
	 * becomes "Mar 05,". The month name comes from the default locale used by SimpleDateFormat.
	 */
	public String convertDate(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date parsed = null;
		try {
			parsed = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String output = new SimpleDateFormat("MMM dd, yyyy").format(parsed);
		return output;
	}

	private void addServicesRecord(String vehicleid, String nameS, String dateS, String milageS, String selectedServicesIds, String comments, String price) {
		// The dialog is dismissed first; success opens ServiceRecordFragment for the same vehicle,
		// failure shows the server message in a toast.
		AsyncTaskListener listener = new AsyncTaskListener() {

			@Override
			public void onComplete(TaskResult taskResult) {
				dialog.dismiss();
				if (taskResult.isSuccess()) {

					ServiceRecordFragment fragment = new ServiceRecordFragment();
					fragment.setData(vehicleId);
					getFragmentHelper().addFragment(fragment, "", true);

				} else {
					Toast.makeText(getActivity(), taskResult.message.toString(), Toast.LENGTH_SHORT).show();
				}

			}
		};
		// Assigned before the task runs so that onComplete can dismiss it.
		dialog = ProgressDialog.show(getActivity(), null, "Updating Record...");

		String url = "https://www.servicebook.example/webservice/service_records/update/";

		HttpsAsyncTask object = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new NewServicesRecordParser(), listener);
		object.addParam("vehicle_id", vehicleid);
		object.addParam("service_record_id", serviceRecord.service_record_id);
		object.addParam("name", nameS);
		object.addParam("datestamp", dateS);
		object.addParam("mileage", milageS);
		object.addParam("services", selectedServicesIds);
		object.addParam("cost", etPrice.getText().toString());
		object.addParam("description", comments);
		object.addParam("remove_media", remove_media_ids.toString());
		// Only images without a server id are attached, each as an "upload" part, using the
		// compressed path that compressFiles stored, so compression must finish before this runs.
		for (int j = 0; j < invoiceAdapter.getImages().size(); j++) {
			if (invoiceAdapter.getImages().get(j).id == null) {
				object.addFile("upload", invoiceAdapter.getImages().get(j).getCompressedFilePath());
			}
		}

		object.execute();

	}

	@Override
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onUpdateService(List<AvailableServicesBo> myServices) {

		// A null list leaves the current selection untouched; otherwise the ids and the shown text
		// are replaced by the new choice, in the same order.
		if (myServices != null) {
			selectedServicesIds = new StringBuilder();
			etServices.setText("");
			for (int i = 0; i < myServices.size(); i++) {

				selectedServicesIds.append(myServices.get(i).id.toString());
				selectedServicesIds.append(",");
				etServices.append("" + myServices.get(i).title.toString());
				etServices.append(",\n");
				ServicesBo bo = new ServicesBo();
				bo.service_id = myServices.get(i).id.toString();
				bo.service_name = myServices.get(i).title.toString();
				selectedServicesList.add(bo);

			}

		}
	}

	private void compressFiles(final String vehicleid, final String nameS, final String dateS, final String milageS, final String selectedServicesIds,
			final String comments, final String cost) {

		// Compression runs off the UI thread. One exception ends the whole loop and the record is
		// not sent. The request is then posted back to the UI
		// thread because it shows a dialog.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				try {
					// Only images without an id are compressed, and each compressed path is
					// written back onto its DocumentImage for addServicesRecord to read.
					for (int i = 0; i < invoiceAdapter.getImages().size(); i++) {
						if (invoiceAdapter.getImages().get(i).id == null) {
							String srcPath = invoiceAdapter.getImages().get(i).getFilePath();
							Log.d("Copmressing path ", srcPath);
							String compressedPath = MediaUtils.compressBitmapFile(getActivity(), srcPath, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);

							invoiceAdapter.getImages().get(i).setCompressedFilePath(compressedPath);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					// getActivity can be null if the fragment was detached while compressing, so
					// the toast is shown only while it is attached.
					final Activity failedActivity = getActivity();
					if (failedActivity != null) {
						failedActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(failedActivity, "Could not prepare the invoice images. Please try again.", Toast.LENGTH_LONG).show();
							}
						});
					}
					return;
				}

				// The same check guards the request: with no activity, nothing is sent.
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						addServicesRecord(vehicleid, nameS, dateS, milageS, selectedServicesIds, comments, cost);
					}
				});

			}
		}.start();

	}

	/**
	 * Scrolls the form down by 120 pixels on every focus change, gained or lost, for the fields it
	 * is set on.
	 */
	private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			ScrollView touchScroller = (ScrollView) parent.findViewById(R.id.scroller_add_car_service_record);
			touchScroller.scrollBy(0, 120);
		}

	};

	public void setServiceRecordObj(ServiceCompanyBo serviceRecord) {
		this.serviceRecord = serviceRecord;
	}

	private void showInvoiceImagePickerPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set a title for alert dialog
		builder.setTitle("Choose Picture...").setItems(pick_image_popup_options, new DialogInterface.OnClickListener() {
			// which is the index into pick_image_popup_options.
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					pickInsuranceFromCamera(ACTION_PICK_INVOICE_USING_CAMERA);
				} else if (which == 1) {

					pickInsuranceFromGallery(ACTION_PICK_INVOICE_CARD_USING_GALLERY);
				}

			}
		});

		// Create the alert dialog
		AlertDialog dialog = builder.create();

		// Finally, display the alert dialog
		dialog.show();
	}

	protected void pickInsuranceFromGallery(int pick_image_card) {

		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), MultiImagePickerActivity.class);
		startActivityForResult(intent, pick_image_card);
	}

	protected void pickInsuranceFromCamera(int pick_image_card) {
		HomeActivity.reLoadUserInfo = false;
		Intent intent = new Intent(getActivity(), TakePictureActivity.class);
		File file;
		try {
			// An empty .jpg file is created first and its path is both passed as "file_path" and
			// kept in mCameraImageFile for the result. On IOException the camera is not started
			// and a toast is shown.
			File directory = SDCardUtils.createDBStorageFolders(getActivity().getApplicationContext());
			file = SDCardUtils.createEmptyFile(directory, ".jpg");
			mCameraImageFile = file.getAbsolutePath();
			intent.putExtra("file_path", file.getAbsolutePath());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, pick_image_card);

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Could not open the camera. Please try again.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The gallery activity returns its paths under "urls", and each path becomes a new invoice
		// image.
		if ((requestCode == ACTION_PICK_INVOICE_CARD_USING_GALLERY) && (resultCode == Activity.RESULT_OK)) {

			ArrayList<String> imageUrls = data.getStringArrayListExtra("urls");

			for (String imageUrl : imageUrls) {
				addImageInvoice(imageUrl);
			}
		} else if ((requestCode == ACTION_PICK_INVOICE_USING_CAMERA) && (resultCode == Activity.RESULT_OK)) {
			// mCameraImageFile is still null if the camera file could not be created, so no image
			// is added.
			if (mCameraImageFile == null) {
				Toast.makeText(getActivity(), "Picture not saved. Please try again.", Toast.LENGTH_LONG).show();
				return;
			}
			addImageInvoice(mCameraImageFile);

		}
	}

	/**
	 * New images get no id, which marks them for compression and upload on save.
	 */
	private void addImageInvoice(String mCameraImageFile2) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(mCameraImageFile2);
		invoiceAdapter.add(image);
	}

	/**
	 * The second argument is stored as the image's id, which keeps it out of the upload and lets
	 * its removal be reported.
	 */
	private void addOnlineImageInvoice(String filePath, String filetype) {
		DocumentImage image = new DocumentImage();
		image.setFilePath(filePath);
		image.setId(filetype);
		invoiceAdapter.add(image);
	}

}
