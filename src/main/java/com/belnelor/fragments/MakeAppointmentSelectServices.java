/*
 * Shows the vehicle named in the fragment arguments, fetches the available services over HTTPS,
 * and lets the user tick services and write notes before moving on to the date step. The setters
 * are read only in initViews, so they must be called before the view is built. When a suggested
 * maintenance list was set, its titles prefill the notes and the bundle is flagged. Otherwise Next
 * needs at least one ticked service or a note. Tick state lives in each AvailableServicesBo's
 * isSelected flag, which the adapter both reads and writes, and the same arguments bundle goes on
 * to MakeAppointmentSelectDtaes.
 */
package com.belnelor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.AvailableServicesParser;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MakeAppointmentSelectServices extends NapaBaseFragment implements OnClickListener {

	View parent;
	Button btnNext;
	Bundle bundle;
	ListView lvServicesList;
	ImageLoader loader;
	DisplayImageOptions options;
	TextView tvName;
	TextView tvMake;
	TextView tvMilage;
	TextView tvAdditionalNotes;
	EditText et_notes;
	String strRebateNotes;
	ProgressDialog dialog;
	AdapterSelectServicesList adapater;
	/**
	 * Static, so it outlives this fragment instance: HTML service titles, each followed by "<br>",
	 * rebuilt by getservices or by the maintenance branch of initViews.
	 */
	public static StringBuilder selectedServices;
	/**
	 * Ids joined with ", " in initViews but with "," in getservices, so ticked ids 4 and 9 give
	 * "4,9,".
	 */
	public static StringBuilder  selectedServicesIds;
	ArrayList<AvailableServicesBo> availableServices;
	/**
	 * When non-null the screen runs in maintenance mode: notes are prefilled and Next skips the
	 * empty-selection check.
	 */
	ArrayList<AvailableServicesBo> suggestedMainteneceselected;
	/**
	 * Only the ids are used, to pre-tick matching rows once the list loads.
	 */
	ArrayList<AvailableServicesBo> mAvailableSelectedServices;

	@Override
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		loader = ImageLoader.getInstance();
		// Thumbnails are cached on disk and in memory and rotated according to their EXIF data.
		options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory().considerExifParams(true).build();
		initViews();
	}

	private void initViews() {

		lvServicesList = (ListView) parent.findViewById(R.id.lvselect_services);
		tvName = (TextView) parent.findViewById(R.id.services_select_car_name);
		tvMake = (TextView) parent.findViewById(R.id.services_select_car_make_model);
		tvMilage = (TextView) parent.findViewById(R.id.services_select_car_description);
		tvAdditionalNotes = (TextView) parent.findViewById(R.id.tvAdditionalNotesTitle);
		et_notes = (EditText) parent.findViewById(R.id.et_select_services_notes);
		btnNext = (Button) parent.findViewById(R.id.btn_select_services_next);
		btnNext.setOnClickListener(this);		
		// The arguments must be set, or the getString calls below fail; this same Bundle later
		// receives isMaintenance and notes and is handed to the next fragment.
		bundle = getArguments();
		tvName.setText(bundle.getString("nicname"));
		tvMake.setText(bundle.getString("makemodel"));
		tvMilage.setText(bundle.getString("mileage"));
		ImageView im_qrcode = (ImageView) parent.findViewById(R.id.im_myvehicles);
		loader.displayImage(bundle.getString("thumbnail"), im_qrcode, options);

		// Rebate notes are only a starting value; the maintenance branch below replaces them.
		if(strRebateNotes!=null){
			et_notes.setText(strRebateNotes);
		}

		// For example, items titled Oil and Filter become "Oil<br>Filter<br>", which Html.fromHtml
		// shows on two lines in the notes field.
		if(suggestedMainteneceselected!=null){
			tvAdditionalNotes.setText("Recommended Maintenance items:");
			bundle.putBoolean("isMaintenance", true);
			selectedServicesIds=new StringBuilder();
			selectedServices = new StringBuilder();
			for (int i = 0; i < suggestedMainteneceselected.size(); i++) {
				selectedServicesIds.append(suggestedMainteneceselected.get(i).id+", ");
				selectedServices.append(suggestedMainteneceselected.get(i).title+"<br>");
			}
			et_notes.setText(Html.fromHtml(selectedServices.toString()));
		}

		loadAvailableServices();
	}

	private void loadAvailableServices() {
		// Kept in a field so that the listener can dismiss it when the request finishes.
		dialog = ProgressDialog.show(getActivity(), null, "Loading Services...");
		new HttpsAsyncTask(getActivity(), "https://www.shopservices.example/webservice/services/get/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new AvailableServicesParser(), mListener).execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {	
			// Dismissed before the isAdded check, so the spinner closes even when the fragment has
			// been detached meanwhile.
			dialog.dismiss();

			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				// The parser's result is cast unchecked. Pre-selection runs before the adapter
				// exists, so the first drawing already shows the ticks.
				availableServices = (ArrayList<AvailableServicesBo>) result.getData();
				selectSelectedAvailableServices();
				adapater = new AdapterSelectServicesList(getActivity(), availableServices);
				lvServicesList.setAdapter(adapater);
			} else{
				Toast.makeText(getActivity(), result.message.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// Marks the loaded services that were already chosen before this screen opened
	private void selectSelectedAvailableServices() {
		// Compares every loaded item with every earlier choice by id equality; the loaded items'
		// ids must be non-null.
		if (mAvailableSelectedServices != null && mAvailableSelectedServices.size() > 0) {
			for (int i = 0; i < availableServices.size(); i++) {
				for (int j = 0; j < mAvailableSelectedServices.size(); j++) {
					if (availableServices.get(i).id.equals(mAvailableSelectedServices.get(j).id)) {
						availableServices.get(i).isSelected = true;
					}
				}
			}
		}
	}    

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_select_services_next){
			if(suggestedMainteneceselected==null){
				// Nothing ticked and no notes gives a toast; ticks but no notes ask whether to add
				// notes; any notes go straight on.
				if(getservices().length()==0 && et_notes.length()==0){
					Toast.makeText(getActivity(), "Please select services from the list or add additional notes", Toast.LENGTH_SHORT).show();
				}else if(et_notes.length()==0){
					confirmNotesDialog("Would you like to make any additional notes?").show();
				}else{
					loadSelectDateFragment();
				}

			}else{			
				// Called only to rebuild the static builders, replacing the maintenance titles
				// with the ticked rows; an unloaded list leaves both empty.
				getservices();
				loadSelectDateFragment();
			}			
		}
	}

	public StringBuilder getservices(){
		// The adapter is null until the service list loads, so before that both builders come back
		// empty.
		ArrayList<AvailableServicesBo> selectedServices = adapater != null ? adapater.getSelectedServices() : null;
		// Qualified because the local list shadows the static field of the same name.
		MakeAppointmentSelectServices.selectedServices = new StringBuilder();
		selectedServicesIds=new StringBuilder();
		if (selectedServices != null) {
			for (int i = 0; i < selectedServices.size(); i++) {
				AvailableServicesBo bo = selectedServices.get(i);
				MakeAppointmentSelectServices.selectedServices.append(bo.title.toString());
				MakeAppointmentSelectServices.selectedServices.append("<br>");
				selectedServicesIds.append(bo.id.toString());
				selectedServicesIds.append(",");
			}
		}
		return MakeAppointmentSelectServices.selectedServices;
	}

	public void loadSelectDateFragment(){
		// An empty field leaves any existing "notes" entry in the bundle as it was.
		if(et_notes.getText().toString().length() > 0){
			bundle.putString("notes", et_notes.getText().toString());			
		}
		NapaBaseFragment fragment = new MakeAppointmentSelectDtaes();
		fragment.setArguments(bundle);
		getFragmentHelper().addFragment(fragment, "", false);
	}

	/**
	 * Returns an unshown builder for the caller to show. No goes on without notes; Yes keeps the
	 * user here and marks the notes field with an error.
	 */
	public AlertDialog.Builder confirmNotesDialog(String message) {
		return new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.app_name)).setMessage("Would you like to make any additional notes?").setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadSelectDateFragment();
			}
		}).setPositiveButton("Yes",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				et_notes.setError("Enter Some notes");
			}
		});

	}

	/**
	 * Holds the very objects from availableServices, so ticking a box changes the items that
	 * getSelectedServices later filters.
	 */
	class AdapterSelectServicesList extends BaseAdapter{

		ArrayList<AvailableServicesBo> list;
		private Context context;
		LayoutInflater inflater;

		public AdapterSelectServicesList(Context context, ArrayList<AvailableServicesBo> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Keeps list order and returns an empty list, never null, when nothing is ticked.
		 */
		public ArrayList<AvailableServicesBo> getSelectedServices(){
			ArrayList<AvailableServicesBo> selectedServices = new ArrayList<AvailableServicesBo>();
			for(int i=0; i<list.size(); i++){
				AvailableServicesBo vehicle = list.get(i);
				if(vehicle.isSelected){
					selectedServices.add(vehicle);
				}
			}
			return selectedServices;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public AvailableServicesBo getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, so every widget below is rebound for the
			// current item.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.adapter_select_services, null);

			final AvailableServicesBo contact = getItem(position);
			final TextView tvTitle = (TextView) convertView.findViewById(R.id.adpater_select_services_tv_name);
			final CheckBox chk = (CheckBox) convertView.findViewById(R.id.adpater_select_services_checkbox);

			if(contact.title != null)
				tvTitle.setText(contact.title);

			// Attached anew on every bind so that a recycled checkbox writes to its current item;
			// setChecked below does not fire click listeners, so binding leaves the model
			// unchanged.
			chk.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(chk.isChecked()){
						contact.isSelected = true;				
					}else{
						contact.isSelected = false;
					}
				}
			});

			if(contact.isSelected){
				chk.setChecked(true);				
			}else{
				chk.setChecked(false);
			}
			return convertView;
		}
	}

	/**
	 * Has an effect only before the view is created, because initViews reads it once.
	 */
	public void setSelectedServicesList(
			ArrayList<AvailableServicesBo> list) {
		suggestedMainteneceselected=list;
	}

	/**
	 * Read only when the service list finishes loading, so it must be set before that.
	 */
	public void setSelectedAvailableServicesList(
			ArrayList<AvailableServicesBo> list) {
		mAvailableSelectedServices = list;
	}

	/**
	 * Shown only if set before initViews and only when no maintenance list replaces it.
	 */
	public void setNotesFromRebates(String notes) {
		strRebateNotes = notes;
	}

	@Override
	public String getFragmentTag() {
		return "schedule-appointment";
	}

	@Override
	public int getLayoutId() {	
		return R.layout.fragment_select_services_apointment;
	}
}
