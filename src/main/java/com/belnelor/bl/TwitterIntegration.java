/*
 * Signs the user in to Twitter through SocialAuth and then lets them post a status. authorized
 * builds the adapter and starts sign-in. On success, ResponseListener opens a dialog holding an
 * editable, prefilled message. Its Send button posts through the same adapter, and MessageListener
 * reports the outcome as a toast. The adapter field is shared between these steps, so authorized
 * must run before the dialog can post.
 */
package com.belnelor.bl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnelor.napa.R;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class TwitterIntegration {

	private View view;
	private Context context;
	SocialAuthAdapter adapter;
	/**
	 * Text to prefill in the tweet box; when null, the dialog falls back to a default text that
	 * ends with a store link built from the package name.
	 */
	private String message = null;

	public TwitterIntegration(Context mContext, View view) {
		this.context = mContext;
		this.view = view;
	}
	
	public TwitterIntegration(Context mContext, View view,String message) {
		this.context = mContext;
		this.view = view;
		this.message = message;
	}

	/**
	 * Registers Twitter with its icon and a callback URL for the sign-in redirect, then opens the
	 * SocialAuth sign-in; the results arrive in ResponseListener.
	 */
	public void authorized() {
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
		adapter.addCallBack(
				SocialAuthAdapter.Provider.TWITTER,
				"http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
		adapter.authorize(context, SocialAuthAdapter.Provider.TWITTER);
	}

	/**
	 * Only a successful sign-in leads anywhere; errors, cancel and back are just logged.
	 */
	private final class ResponseListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			Log.d("Share-Menu", "Authentication Successful");
			// Get name of provider after authentication
			final String providerName = values
					.getString("provider");
			Log.d("Share-Bar", "Provider Name = " + providerName);

			Toast.makeText(context, providerName + " connected",
					Toast.LENGTH_SHORT).show();

			showTwitterPostDialog();
		}

		@Override
		public void onError(SocialAuthError error) {
			error.printStackTrace();
			Log.d("Share-Menu", error.getMessage());

		}

		@Override
		public void onCancel() {
			Log.d("Share-Menu", "Authentication Cancelled");

		}

		@Override
		public void onBack() {
			Log.d("Share-Menu", "Dialog Closed by pressing Back Key");

		}

	}

	private void showTwitterPostDialog() {
		// Soft input is requested as visible so the keyboard shows with the dialog, and the
		// no-title feature is requested before setContentView, as Android requires.
		final Dialog mDialog = new Dialog(context);
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mDialog.setCancelable(true);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_dialog_share_tweet);

		final EditText etTweet = (EditText) mDialog
				.findViewById(R.id.etTweet);
		if(message != null){
			etTweet.setText(message);			
		}else{
		etTweet.setText("NAPA AutoCare\u2019s new app helps you get the most out of your vehicle.\n"
				+ "https://play.google.com/store/apps/details?id="
				+ context.getPackageName());
		}

		Button btnPost = (Button) mDialog.findViewById(R.id.btnSend);
		Button btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				mDialog.dismiss();

			}
		});
		btnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Posts whatever is in the box at the moment of the tap; the dialog closes at once
				// without waiting for MessageListener.
				adapter.updateStatus(etTweet.getText().toString(),
						new MessageListener(), false);
				mDialog.dismiss();

			}
		});
		mDialog.show();
	}

	private final class MessageListener implements
			SocialAuthListener<Integer> {

		@Override
		public void onExecute(String providerName, Integer t) {
			// Any of the HTTP success codes 200, 201 or 204 counts as posted; a 403, for example,
			// shows the not-posted toast.
			Integer status = t.intValue();
			if (status == 200 || status == 201 || status == 204)
				Toast.makeText(context, "Message posted on " + providerName,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context,
						"Message not posted on" + providerName,
						Toast.LENGTH_LONG).show();

		}

		@Override
		public void onError(SocialAuthError e) {
			Toast.makeText(context, "Message not posted",
					Toast.LENGTH_LONG).show();
		}
	}

}
