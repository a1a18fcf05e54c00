/*
 * Collects a free-text comment about the store and posts it to the feedback endpoint. The fragment
 * is the submit button's click listener. Non-empty text starts SubmitFeedBack, which shows a
 * blocking progress dialog and runs a restricted OAuth request with the text as the "message"
 * parameter. The listener closes the dialog. On success it awards "shop-feedback" points, thanks
 * the user and goes back. On failure it re-enables submit so the user can try again.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UpdateStoreParser;
import com.belnelor.napa.R;

public class StoreFeedBackFragment extends NapaBaseFragment implements View.OnClickListener {

	View parent;
	
	EditText etComments;
	Button submitButton,cancelButton;
	
	ProgressDialog dialog ;
	@Override
	public void initViews(View view) {
		super.initViews(view);
		this.parent = view;
		initViews();
	}

	private void initViews() {
		
		etComments = (EditText) parent.findViewById(R.id.et_storefeedback_comments);
		
		
		submitButton = (Button) parent.findViewById(R.id.btn_storeFeedback_submit);
		submitButton.setOnClickListener(this);
		
		// Loading is reported complete during view setup, because this screen has nothing to fetch
		// before it can be used.
		onLoadingComplete(32);
		}

AsyncTaskListener mListener = new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			
			// The dialog is dismissed before the isAdded check, so it closes even if the fragment
			// has left in the meantime.
			dialog.dismiss();
			
			if(!isAdded()){
				return;
			}
			
			if ( result.isSuccess() ) {
				getFragmentHelper().awardPoints("shop-feedback");

				Toast.makeText(getActivity(), "Thank you for your valuable comments!", Toast.LENGTH_SHORT).show();
				getFragmentHelper().onBack();
				
			} else {
				submitButton.setEnabled(true);
				Toast.makeText(getActivity(), "Could not send feedback, please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	};


private void SubmitFeedBack(String comments){
	
	dialog = ProgressDialog.show(getActivity(), null, "Loading...");
	
	HttpsAsyncTask mTask =  new HttpsAsyncTask(getActivity(), "https://www.service-app.example/webservice/forms/submit_store_feedback/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH,new UpdateStoreParser(), mListener);
	mTask.addParam("message", comments);
	mTask.execute();
}
@Override
public String getFragmentTag() {
	return "shop-feedback";
}
@Override
public int getLayoutId() {
	
	return R.layout.fragment_store_feedback;
}
@Override
public void onClick(View view) {
	
	String comments = etComments.getText().toString();
	// Only emptiness is checked, so text made only of spaces still counts as a comment. Disabling
	// submit right after starting the task blocks duplicate posts until the listener re-enables it
	// on failure.
	if(comments.length()>0){
		SubmitFeedBack(comments); 
		submitButton.setEnabled(false);
	}else{
		Toast.makeText(getActivity(), "Fill the fields!! ", Toast.LENGTH_SHORT).show();
	}
}
}
