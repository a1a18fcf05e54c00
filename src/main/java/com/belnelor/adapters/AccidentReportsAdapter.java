/*
 * Binds accident reports to list rows showing location, company, status, counts, claim number and
 * comments, and wires each row to edit, view and delete actions through the fragment helper. The
 * adapter's list is the same object handed to the ArrayAdapter superclass, so list.remove here and
 * ArrayAdapter.add in the server callback change one shared collection. Deleting goes through a
 * confirmation dialog. The report is removed from the database and the list first, then a server
 * delete runs asynchronously, and a failed server call puts the report back in the list.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.AccidentReportRequest;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.fragments.AccidentReportFragment;
import com.belnelor.fragments.EditAccidentReportFragmentUpdated;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class AccidentReportsAdapter extends ArrayAdapter<AccidentReportRequest>{

	/**
	 * Shared with the superclass; getCount and getItem read it directly, so any change to it needs
	 * notifyDataSetChanged before the list view shows it.
	 */
	ArrayList<AccidentReportRequest> list;
	Context context;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper fragmentHelper;
	public AccidentReportsAdapter(Context context,ArrayList<AccidentReportRequest> list, NapaBaseFragment.FragmentHelper fragmentHelper){
		super(context, 0, list);
		this.list= list;
		this.context= context;
		this.fragmentHelper= fragmentHelper;
		 inflater = (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AccidentReportRequest getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Positions double as ids, so an item's id shifts when an earlier row is removed.
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView ==null){
			   // Rows are reused, so every field and listener below is set again on each call and
			   // a recycled row shows only the current report.
			   convertView = inflater.inflate(R.layout.accident_report_item, null);

		}
	
		// Each listener created below captures this report and position, and is replaced when the
		// view is bound again.
		final AccidentReportRequest report = getItem(position);

		((TextView) convertView.findViewById(R.id.location)).setText(report.accidentLocation);
		// Cleared when null, so a recycled row does not keep the company text it already showed. Claim
		// number below is handled the same way; insurance count is skipped when null.
		if(report.companyName!=null)
		((TextView) convertView.findViewById(R.id.company)).setText(report.companyName);
		else
		((TextView) convertView.findViewById(R.id.company)).setText("");
		((TextView) convertView.findViewById(R.id.status)).setText(report.status);
		if(report.insuranceCount!=null){
			((TextView) convertView.findViewById(R.id.tvInsuranceCount)).setText(report.insuranceCount);
		}
		((TextView) convertView.findViewById(R.id.audios_count)).setText(report.recordingCount);
		((TextView) convertView.findViewById(R.id.images_count)).setText(report.imagesCount);
		if(report.insuranceNo!=null)
		((TextView) convertView.findViewById(R.id.claim_number)).setText(report.insuranceNo);
		else
		((TextView) convertView.findViewById(R.id.claim_number)).setText("");
		((TextView) convertView.findViewById(R.id.comments)).setText(report.comments);

		((Button) convertView.findViewById(R.id.btn_adpater_accident_edit)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditAccidentReportFragmentUpdated fragment = new EditAccidentReportFragmentUpdated();
				fragment.setAccidentReport(report);
				// The edit button opens the edit fragment with the report; the row click below
				// opens the same fragment with isView(true).
				fragmentHelper.loadFragment(fragment, "dd", false);
			}
		});
		
		
		((Button) convertView.findViewById(R.id.btn_adpater_accident_delete)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// The position passed is the one bound when the row was drawn; the dialog removes the
			// list entry at that index on confirm.
			confirmDeleteContact(report, position).show();	
			}
		});
		
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditAccidentReportFragmentUpdated fragmentUpdated = new EditAccidentReportFragmentUpdated();
				fragmentUpdated.setAccidentReport(report);
				fragmentUpdated.isView(true);
				fragmentHelper.loadFragment(fragmentUpdated, "dd", false);

				
			}
		});

		return convertView;
	}



	/**
	 * Returns the builder unshown; the caller calls show(). On "Yes", the local copy is deleted
	 * before the server delete is sent. If the database step throws, an error toast is shown and
	 * the row is kept.
	 */
	public AlertDialog.Builder confirmDeleteContact(final AccidentReportRequest accidentreport,
			final int position) {
		return new AlertDialog.Builder(context)
	    .setTitle(context.getString(R.string.app_name))
	    .setMessage("Are you sure you want to delete the selected report?")
	    .setIcon(android.R.drawable.ic_dialog_info)
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {

	        }
	    })
	    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	try{
	         	DatabaseProcessor.getIntance(context).deleteAccidentReport(accidentreport);
	        	}catch(Exception e){
	        		Toast.makeText(context, "Selected Report Could Not Be Deleted", Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	// Example: with three reports, deleting position 1 leaves two, and
	        	// notifyDataSetChanged redraws them.
	        	list.remove(position);
	        	notifyDataSetChanged();
	        	// When the last report is gone, the screen is replaced by an
	        	// AccidentReportFragment, with true as the third loadFragment argument.
	        	if(list.size()==0){
	        	fragmentHelper.loadFragment(new AccidentReportFragment(), null, true);
	        	}
	        	Toast.makeText(context, "Selected Report Deleted Successfully", Toast.LENGTH_LONG).show();
	    		
	        	// The server call starts only after the local delete and list update, so the
	        	// success toast appears before the server answers.
	        	HttpsAsyncTask task= new HttpsAsyncTask(getContext(), "https://www.roadside-app.example/webservice/accident_reports/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), new AsyncTaskListener() {
					
					@Override
					public void onComplete(TaskResult result) {
						if(!result.isSuccess()){
							// ArrayAdapter.add appends to the shared list and notifies the view,
							// so the report comes back at the end. In the three-report example it
							// reappears at position 2, not 1.
							add(accidentreport);
						}
					}
				});
	        	// web_id is sent as report_id, turned into a string by concatenation.
	        	task.addParam("report_id",accidentreport.web_id+"");
	        	task.execute();
	        }

	    });
		
	}

}
