/*
 * Collects a feedback message with the sender's email and first and last names, and posts them to
 * a feedback web service; the fields are prefilled from the stored user when one exists. Tapping
 * the submit button checks only that the message is not empty, then opens a progress dialog and
 * starts an HttpsAsyncTask. Its listener closes the dialog and stops if the fragment is no longer
 * attached. On success it awards points, confirms and navigates back; on failure it asks the user
 * to retry.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.bl.UserManager;
import com.belnelor.bo.User;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.napa.R;

public class CoporateFeedBackFragment extends NapaBaseFragment implements View.OnClickListener {

	View parent;
	EditText etComments,etEmail,etFname,etLname;
	Button submitButton,cancelButton;
	ProgressDialog dialog;
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();

	}

	private void initViews() {
		etEmail = (EditText)parent.findViewById(R.id.et_corporate_email);
		etComments = (EditText)parent.findViewById(R.id.et_corporat_comments);
		etFname = (EditText)parent.findViewById(R.id.et_corporat_flname);
		etLname = (EditText)parent.findViewById(R.id.et_corporat_lname);
		submitButton  = (Button)parent.findViewById(R.id.btn_storeFeedback_submit);
		submitButton.setOnClickListener(this);
		// Without a stored user the fields start empty and the user types them; the email and
		// names are not checked before sending.
		User user  = UserManager.getInstance(getActivity()).getUser();
		if(user!=null){
			etEmail.setText(user.email);
			etFname.setText(user.firstName);
			etLname.setText(user.lastName);
		}
	}

	@Override
	public void onClick(View v) {
		String comments = etComments.getText().toString();
		if(comments.length()>0){
			SubmitCorporateFeedBack(comments);
		}else{
			Toast.makeText(getActivity(), "Fill the fields!! ", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The message is read again from etComments rather than taken from msg, and it is sent with
	 * whatever is in the email and name fields at that moment.
	 */
	private void SubmitCorporateFeedBack(String msg) {
		String comments = etComments.getText().toString();
		String email  = etEmail.getText().toString();
		String firstName =  etFname.getText().toString();
		String lastName = etLname.getText().toString();
		dialog = ProgressDialog.show(getActivity(), null, "Loading...");
		String url = "https://www.napaacapp.com/webservice/forms/submit_corporate_feedback/";
		HttpsAsyncTask task  = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UpdateStoreParser(), mListener);
		task.addParam("email", email);
		task.addParam("first_name", firstName);
		task.addParam("last_name", lastName);
		task.addParam("message", comments);
		task.execute();
	}
	
	AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			// Returning here avoids touching the activity and the fragment helper after the
			// fragment has been detached; the dialog is still closed first.
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				// The award key matches the string returned by getFragmentTag.
				getFragmentHelper().awardPoints("corporate-feedback");
				Toast.makeText(getActivity(), "Your Feed-Back Submitted  ", Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
			} else {
				Toast.makeText(getActivity(), "Could not send feedback, please try again.", Toast.LENGTH_SHORT).show();
			}

		}
	};



	@Override
	public String getFragmentTag() {
		return "corporate-feedback";
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragmnet_corporate_feedback;
	}

}
