/*
 * Shows a forgot-password form whose submit button checks the email, disables itself and posts the
 * address to a reset web service. The listener then re-enables the button and shows the server's
 * reply, while cancel simply goes back.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.SubmitAccidentReportParser;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

public class ForgotPasswordFragment extends NapaBaseFragment implements
		View.OnClickListener {
	View parent;
	EditText etEmail;
	Button submitButton, cancelButton;

	@Override
	public void initViews(View layout) {
		super.initViews(layout);
		// Kept so the private initViews can find the form fields.
		parent = layout;
		initViews();
	}

	private void initViews() {
		etEmail = (EditText) parent.findViewById(R.id.et_forgot_email);
		submitButton = (Button) parent.findViewById(R.id.btn_forgot_submit);
		cancelButton = (Button) parent.findViewById(R.id.btn_forgot_cancel);
		cancelButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forgot_cancel:
			getFragmentHelper().onBack();
			break;
		case R.id.btn_forgot_submit:
			forgotPasswordReset();
			break;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_forgot_password;
	}

	private void forgotPasswordReset() {
		String emailId = etEmail.getText().toString();
		// The only check is that the text contains an '@', so 'a@' passes and an empty field
		// fails.
		if (emailId.contains("@")) {
			// Disabled to stop repeat submits until the listener runs.
			submitButton.setEnabled(false);
			HttpsAsyncTask httpsAsyncTask = new HttpsAsyncTask(getActivity(),
					"https://www.autoshopapp.example/webservice/xauth/forgot/",
					HttpsAsyncTask.RequestType.HTTP_BASIC_OAUTH,
					new SubmitAccidentReportParser(), mUserLoginListner);
			httpsAsyncTask.addParam("email", emailId);
			httpsAsyncTask.execute();
		} else {
			Toast.makeText(getActivity(), "Enter Valid Email Address",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Runs after the request; it returns early when the fragment has no activity, which leaves the
	 * button disabled.
	 */
	private AsyncTaskListener mUserLoginListner = new AsyncTaskListener() {

		public void onComplete(TaskResult result) {
			if (getActivity() == null) {
				return;
			}
			if (result.isSuccess()) {
				submitButton.setEnabled(true);
				// The address in the message is read from the field at completion time, not taken
				// from the request that was sent.
				UtilsMethods.showAlertDialog(
						getActivity(), "You Password Sent to "
								+ etEmail.getText().toString()).show();
				// After a success the form is left by going back.
				getFragmentHelper().onBack();
			} else {
				submitButton.setEnabled(true);
				UtilsMethods.showAlertDialog(
						getActivity(), result.message.toString()).show();
			}

		}

	};
}
