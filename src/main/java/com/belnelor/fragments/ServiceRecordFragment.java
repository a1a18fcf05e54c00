/*
 * Shows one vehicle's service history and lets the user add, open, edit, delete and e-mail its
 * records, each backed by an HTTPS request. setData must supply the vehicle id before the views
 * are initialised, because initViews starts the history fetch for that id at once. The fetch
 * listener keeps the first returned history object in objServiceHistory, fills the header and
 * builds the row adapter over that object's record list. Rows and the add button hand that object
 * on to other fragments. A delete removes its row at once and puts it back if the server call
 * fails, and the fetch, delete and share requests all use the one progress dialog field.
 */
package com.belnelor.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.ServiceCompanyBo;
import com.belnelor.bo.ServiceHistoryBoUpdated;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.httpparsers.ServicesHistoryParser;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ServiceRecordFragment extends NapaBaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView listServiceHistory;

	AdpaterServicesHistory adapter;

	TextView tv_name, tv_make, tv_mileage;

	/**
	 * vehicle_id comes from setData and is sent with the fetch and share requests; car_id is taken
	 * from the fetched history object and is the id sent with deletes.
	 */
	String vehicle_id, mileage, model, thumbnail, car_name, car_id;

	Button btnAddServices, btnShare;

	View parent;

	ImageLoader loader;

	DisplayImageOptions options;

	/**
	 * Stays null until a fetch returns a non-empty list; the add button and row clicks pass on
	 * whatever it holds at the moment of the click.
	 */
	ServiceHistoryBoUpdated objServiceHistory;

	Bundle b;
	public boolean isFromEditable = false;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();
		// Images are cached on disk and in memory, show the app icon as a stub while loading, and
		// follow EXIF orientation.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory().showStubImage(R.drawable.napaicon)
				.considerExifParams(true).build();
		// Binding the views also starts the history request, so vehicle_id must already be set at
		// this point.
		initViews();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_services_record_detail;
	}

	@Override
	public String getFragmentTag() {
		// Same string as the key passed to awardPoints after a successful fetch.
		return "service-history";
	}

	private void initViews() {
		listServiceHistory = (ListView) parent
				.findViewById(R.id.lv_service_record);
		tv_name = (TextView) parent.findViewById(R.id.services_car_name);
		tv_make = (TextView) parent.findViewById(R.id.services_car_make_model);
		tv_mileage = (TextView) parent.findViewById(R.id.services_car_description);
		btnAddServices = (Button) parent.findViewById(R.id.btn_services_service);
		listServiceHistory.setOnItemClickListener(this);

		btnAddServices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the current history object, which is null if the fetch has not returned,
				// to the new-record screen under the key servicehistoryobject.
				Bundle b = new Bundle();
				NewServiceRecordFragment newServiceRecordFragment = new NewServiceRecordFragment();
				b.putSerializable("servicehistoryobject", objServiceHistory);
				newServiceRecordFragment.setArguments(b);
				getFragmentHelper().loadFragment(newServiceRecordFragment,
						"new service", false);

			}
		});

		btnShare = (Button) parent.findViewById(R.id.imgBtnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares by the id given to setData, not by the fetched car_id.
				showShareDialog(vehicle_id);
			}
		});
		// Runs last so that every view the fetch listener touches is already bound.
		getServiceHistoryRecords();

	}

	private void updateViews() {
		thumbnail = objServiceHistory.thumbnail;
		ImageView im_myvehicles = (ImageView) parent
				.findViewById(R.id.im_myvehicles);
		// A null thumbnail skips the load, and the image view keeps what the layout gives it.
		if (thumbnail != null) {
			loader.displayImage(thumbnail, im_myvehicles, options);
		}
		mileage = objServiceHistory.mileage;
		model = objServiceHistory.official_name;
		car_name = objServiceHistory.nickname;
		car_id = objServiceHistory.vehicle_id;

		tv_name.setText(car_name);
		tv_make.setText(model);
		tv_mileage.setText(mileage);

		// The share button is made visible only here, when there is at least one record; with none
		// it keeps its layout visibility.
		if (objServiceHistory.serviceHistoryRecord != null
				&& objServiceHistory.serviceHistoryRecord.size() > 0)
			btnShare.setVisibility(View.VISIBLE);
		// A new adapter replaces the old one on each call and wraps the record list itself, so
		// changes to adapter.list change the rows shown.
		adapter = new AdpaterServicesHistory(getActivity(),
				objServiceHistory.serviceHistoryRecord);
		listServiceHistory.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id) {
		final ServiceCompanyBo o = adapter.getItem(pos);
		Button btn = (Button) view
				.findViewById(R.id.btn_adpater_service_delete);

	}

	/**
	 * On Yes the delete request starts, then the row is removed locally before any reply, and the
	 * removed record and its index are kept so mListener can restore it. For example, deleting
	 * position 1 of three rows leaves two, and a failed reply inserts the record back at index 1.
	 * No leaves the list unchanged.
	 */
	public void ShowDeleteDialog(final String id, final int pos)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage("Are you sure you want to delete the selected record?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				deleteServiceRecord(id);
				removedPos = pos;
				removedRecord = adapter.list.remove(pos);
				adapter.notifyDataSetChanged();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		alert.show();
		
	}

	/**
	 * Sends the record id with car_id from the fetched history, shows the shared progress dialog,
	 * and completes in mListener.
	 */
	private void deleteServiceRecord(String id) {
		dialog = ProgressDialog
				.show(getActivity(), null, "Loading...");
		HttpsAsyncTask obj = new HttpsAsyncTask(
				getActivity(),
				"https://www.autocare.example/webservice/service_records/delete/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new Baseparser(), mListener);
		obj.addParam("service_record_id", id);
		obj.addParam("vehicle_id", car_id);
		obj.execute();
	}

	/**
	 * One progress dialog shared by the fetch, delete and share requests; each start overwrites
	 * it, and each listener dismisses whichever dialog is current.
	 */
	ProgressDialog dialog;
	/**
	 * Record held out of the list while its delete is pending, with its former index in
	 * removedPos; null when no delete is pending.
	 */
	ServiceCompanyBo removedRecord;
	int removedPos;
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			// Dismissed before the isAdded check so the spinner closes even when the fragment is
			// detached; the early return then avoids using a null activity.
			dialog.dismiss();
			if (!isAdded()){
				return;
			}
			if (!result.isSuccess()) {
				// On failure the record goes back at its old index; on success it is simply
				// dropped.
				if (removedRecord != null) {
					adapter.list.add(removedPos, removedRecord);
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}
			// Cleared after every reply so that a later failed reply cannot reinsert an older
			// record.
			removedRecord = null;

		}
	};

	private void getServiceHistoryRecords() {
		dialog = ProgressDialog
				.show(getActivity(), null, "Loading...");
		HttpsAsyncTask object = new HttpsAsyncTask(
				getActivity(),
				"https://www.autocare.example/webservice/service_records/get/",
				HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
				new ServicesHistoryParser(), mServiceHistoryRecordListener);
		object.addParam("vehicle_id", vehicle_id);
		object.execute();

	}

	AsyncTaskListener mServiceHistoryRecordListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {

			dialog.dismiss();
			if (!isAdded()){
				return;
			}
			// Only success or failure of the fetch is handled here; the delete listener above
			// handles a failed delete.
			if (result.isSuccess()) {
				@SuppressWarnings("unchecked")
				List<ServiceHistoryBoUpdated> listHistory = (List<ServiceHistoryBoUpdated>) result
						.getData();
				// A null or empty list leaves the screen unfilled and awards no points; only the
				// first history object is used.
				if (listHistory != null && listHistory.size() > 0) {
					getFragmentHelper().awardPoints("service-history");
					objServiceHistory = listHistory.get(0);

					updateViews();

				}
			} else {
				Toast.makeText(getActivity(), result.message, Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Shows a title-less dialog with a transparent background and two e-mail fields. Send needs at
	 * least one non-blank address and starts the PDF request, whose reply goes to
	 * mSubmitEmailsListener.
	 */
	private void showShareDialog(final String vehicle_id) {
		final Dialog mDialog = new Dialog(getActivity());
		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View dialogView = inflater.inflate(R.layout.custom_dialog_share_car_history, null);

		final EditText etEmailOne = (EditText) dialogView.findViewById(R.id.etEmailOne);
		final EditText etEmailTwo = (EditText) dialogView.findViewById(R.id.etEmailTwo);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		Button btnSend = (Button) dialogView.findViewById(R.id.btnSend);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etEmailOne.getText().toString().trim().length() == 0
						&& etEmailTwo.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "Please enter an email address!", Toast.LENGTH_LONG)
							.show();
				} else {
					String email_csv = null;
					// Blankness is judged on trimmed text, but the untrimmed text is sent. One
					// filled field sends just its text, and both filled send them joined by a
					// comma, so a@x and b@y give a@x,b@y.
					if (etEmailOne.getText().toString().trim().length() == 0
							&& etEmailTwo.getText().toString().trim().length() > 0) {
						email_csv = etEmailTwo.getText().toString();
					} else if (etEmailOne.getText().toString().trim().length() > 0
							&& etEmailTwo.getText().toString().trim().length() == 0) {
						email_csv = etEmailOne.getText().toString();
					} else {
						email_csv = etEmailOne.getText().toString() + "," + etEmailTwo.getText().toString();
					}
					dialog = ProgressDialog.show(getActivity(), null, "Please wait...");
					HttpsAsyncTask obj = new HttpsAsyncTask(
							getActivity(),
							"https://www.autocare.example/webservice/service_records/send_pdf/",
							HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,
							new UpdateStoreParser(), mSubmitEmailsListener);
					obj.addParam("email", email_csv);
					obj.addParam("vehicle_id", vehicle_id);
					// The input dialog closes before the request starts, leaving only the progress
					// dialog until the reply.
					mDialog.dismiss();
					obj.execute();
				}
			}
		});
		mDialog.setContentView(dialogView);
		mDialog.show();

	}
	
	/**
	 * Must be called before the fragment's views are initialised, since the fetch reads vehicle_id
	 * then.
	 */
	public void setData(String vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	AsyncTaskListener mSubmitEmailsListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				
				Toast.makeText(getActivity(),
						"Your request has been submitted to server!", Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(getActivity(), result.message,
						Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	/**
	 * Row adapter over the service records; each row gets edit, delete and open handlers bound to
	 * the record at that position.
	 */
	public class AdpaterServicesHistory extends
			ArrayAdapter<ServiceCompanyBo> {

		private List<ServiceCompanyBo> list;
		private Context context;
		public String mileage;
		Button addbutton;
		LayoutInflater	inflater;

		/**
		 * Hands the same list to ArrayAdapter and keeps it in list, so getCount and getItem read
		 * the list the fragment edits on delete.
		 */
		public AdpaterServicesHistory(Context context,
				List<ServiceCompanyBo> list) {
			super(context, 0, list);

			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ServiceCompanyBo getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The item id is the row position.
			return i;
		}

		public void setAddbutton(Button a) {
			addbutton = a;
		}

		public Button GetAddbutton() {
			return addbutton;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int pos, View view, ViewGroup arg2) {
					
			// A fresh row is inflated on every call; the recycled view argument is not reused.
			view = inflater.inflate(R.layout.row_service_record, null);

			final ServiceCompanyBo list = getItem(pos);			
			TextView tv_date = (TextView) view.findViewById(R.id.tv_services_date);

			Button btn_delete = (Button) view.findViewById(R.id.btn_adpater_service_delete);
			
			Button btn_edit = (Button) view.findViewById(R.id.btn_adpater_service_edit);
			
			TextView tv_milage = (TextView) view.findViewById(R.id.tv_services_milage);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_services_price);
			
			TextView tv_record_name = (TextView) view.findViewById(R.id.tv_services_record_name);
			
			TextView tv_description = (TextView) view.findViewById(R.id.tv_services_description);
			
			ImageView img_view_services_record= (ImageView) view.findViewById(R.id.thumb_service_record);
			

			tv_date.setText(list.date_stamp);
			tv_milage.setText(list.mileage_at_time);
			tv_price.setText(list.cost);
			tv_description.setText(list.description);
			tv_record_name.setText(list.center_name);
			// The thumbnail appears only when the record has media, using the first item's file
			// path; otherwise the image view is removed from the layout.
			if(list.media!= null && list.media.size() > 0)
			{
				img_view_services_record.setVisibility(View.VISIBLE);
				loader.displayImage(list.media.get(0).getFilePath(),img_view_services_record, options);	
			}
			else
			{
				img_view_services_record.setVisibility(View.GONE);
			}
		

			// Edit opens EditServiceRecordFragment with isViewServiceRecord false, and the
			// whole-row click below opens the same fragment with it true. Both pass the history
			// object and this row's record.
			btn_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 EditServiceRecordFragment editfrag= new EditServiceRecordFragment();
					 editfrag.isViewServiceRecord = false;
					 Bundle servicehistoryBundle= new Bundle();
					 servicehistoryBundle.putSerializable("service_history", objServiceHistory);
					 editfrag.setArguments(servicehistoryBundle);
					 editfrag.setServiceRecordObj(list);
					 getFragmentHelper().addFragment(editfrag, "", false);
					
				}
			});
			
			btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// pos is the adapter position at bind time; ShowDeleteDialog removes and may
					// restore the row at that index.
					ShowDeleteDialog(list.service_record_id,pos);					
				}
			});
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					boolean isViewServiceRecord=true;
					EditServiceRecordFragment editfrag= new EditServiceRecordFragment();
					editfrag.isViewServiceRecord = isViewServiceRecord;	
					
					Bundle servicehistoryBundle= new Bundle();

					servicehistoryBundle.putSerializable("service_history", objServiceHistory);
					editfrag.setArguments(servicehistoryBundle);
					editfrag.setServiceRecordObj(list);
					getFragmentHelper().addFragment(editfrag, "", false);					
				}
			});

			return view;
		}
		

	}	


}
