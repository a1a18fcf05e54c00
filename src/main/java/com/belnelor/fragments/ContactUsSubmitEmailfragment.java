/*
 * Shows a message form addressed to one contact, then posts the typed comment, a subject and that
 * contact's email address to a form-submission web service. The caller hands in the contact with
 * setEmailObject and the subject with setGroupType, and initViews then binds the views and wires
 * both buttons. Submit runs only when the comment is not empty. It opens a modal progress dialog
 * and starts an HttpsAsyncTask, whose listener closes the dialog and, on success, confirms and
 * navigates back.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.ContactInfo;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;

public class ContactUsSubmitEmailfragment extends NapaBaseFragment implements View.OnClickListener{
	View parent;
	ProgressDialog dialog;
	Button Cancel,Submit;
	TextView tvMain;
	EditText etComments;
	ContactInfo contactInfo;
	String emailSubject ;
	
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent=parent;
		initialiseVariable();
	}
	
	public void initialiseVariable(){
		Cancel = (Button)parent.findViewById(R.id.btn_contactform_cancel);
		Submit = (Button)parent.findViewById(R.id.btn_contactform_submit);
		tvMain = (TextView) parent.findViewById(R.id.tv_contactus_eamil);
		etComments= (EditText) parent.findViewById(R.id.editText_contactus);
		// The contact's name is added to the heading only if setEmailObject ran before the view
		// was built; a later call leaves the heading unchanged.
		if(contactInfo!=null){
			tvMain.append(" "+contactInfo.getContact_name());
		}
		Cancel.setOnClickListener(this);
		Submit.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_contactform_cancel:
			getFragmentHelper().onBack();
			break;
		case R.id.btn_contactform_submit:
			// An empty comment shows an inline error on the field and sends nothing.
			if(etComments.getText().length()>0){
				submitComments(etComments.getText().toString());
			}else{
				etComments.setError("Enter Comments");
			}
			break;
		default:
			break;
		}

	}
	
	
	public void submitComments(String comments){
		//To email=user@example.com&subject=MY Subject&comment=comment
		dialog = ProgressDialog.show(getActivity(), null, "Sending...");
		String url = "https://www.napaacapp.com/webservice/forms/submit_contact/";
		HttpsAsyncTask task  = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		task.addParam("subject", emailSubject);
		task.addParam("comment", comments);
		task.addParam("to_email", contactInfo.getContact_email());
		task.execute();
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// The dialog is dismissed on every outcome; a failed send shows no message and keeps
			// the form open for another try.
			dialog.dismiss();
			if(result.isSuccess()){
				Toast.makeText(getActivity(), "Your Message Submitted", Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			}
		  	
		}
	};
	
	public void setEmailObject(ContactInfo contact){
		this.contactInfo=contact;
	}
	public void setGroupType(String emailType){
	this.emailSubject = emailType;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contactus_email;
	}
}
