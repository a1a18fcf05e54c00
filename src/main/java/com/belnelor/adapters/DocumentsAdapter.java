/*
 * Shows a user's saved documents as list rows and routes each row's actions. getView builds a
 * fresh row per document, fills only the fields holding real text, and tags the row, thumbnail and
 * buttons with the document so the shared click listeners can recover it. A row tap opens the
 * document read-only, the edit button opens it for editing, and the thumbnail opens the
 * full-screen image viewer. Deleting runs in a fixed order: the confirmation dialog records the
 * document in deletingDocument, removeDocument shows the progress dialog and starts the request,
 * and mListener dismisses that dialog and drops the recorded document from the list on success.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.bo.UserDocument;
import com.belnelor.fragments.AddNewDocumentFragment;
import com.belnelor.fragments.EditDocumentFragmentUpdated;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.FullScreenDocumentImagesActivity;
import com.belnelor.napa.HomeActivity;
import com.belnelor.napa.R;
import com.belnelor.utils.Constants;
import com.belnelor.utils.UtilsMethods;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DocumentsAdapter extends BaseAdapter {
	Context context;
	NapaBaseFragment.FragmentHelper helper;
	/**
	 * Progress dialog created by removeDocument and dismissed in mListener; onComplete relies on
	 * removeDocument having assigned it first.
	 */
	Dialog dialog;
	/**
	 * Held by reference, so the removal done after a successful delete changes the caller's list
	 * as well.
	 */
	ArrayList<UserDocument> list;
	LayoutInflater inflater;
	/**
	 * Document chosen by the last Yes in the delete dialog; mListener removes this one from list
	 * on success, so it must be set before removeDocument runs.
	 */
	UserDocument deletingDocument;
	ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = null;
	DisplayImageOptions options;

	public DocumentsAdapter(Context context, NapaBaseFragment.FragmentHelper helper, ArrayList<UserDocument> list) {
		this.context = context;
		this.helper = helper;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Options shared by every thumbnail load: decoded images are kept in memory and EXIF
		// orientation is applied so rotated photos show upright.
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.cacheInMemory(true)
		.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserDocument getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row tap opens the document in the edit fragment switched to view-only mode by
	 * isViewScreen(true).
	 */
	private View.OnClickListener mViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UserDocument document = (UserDocument) view.getTag();
			if (document != null) {
				EditDocumentFragmentUpdated addNewDocument = new EditDocumentFragmentUpdated();
				addNewDocument.setUserDocument(document);
				addNewDocument.isViewScreen(true);
				helper.loadFragment(addNewDocument, "ViewDocumentsFragment", false);
			}
		}
	};

	/**
	 * Thumbnail tap hands the document's image collection to the full-screen viewer as the "data"
	 * extra.
	 */
	private View.OnClickListener mThumbClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UserDocument document = (UserDocument) view.getTag();
			if (document != null) {
				// The shared HomeActivity flag is cleared before another activity takes the
				// foreground, as the phone-number taps also do.
				HomeActivity.reLoadUserInfo=false;
				Intent intent=new Intent(context,FullScreenDocumentImagesActivity.class);
				intent.putExtra("data", document.images);
				context.startActivity(intent);
			}
			
		}
	};
	
	/**
	 * Edit button uses the same fragment as a row tap but without view-only mode, so the document
	 * opens editable.
	 */
	private View.OnClickListener mEditClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UserDocument document = (UserDocument) view.getTag();
			if (document != null) {
				EditDocumentFragmentUpdated addNewDocument = new EditDocumentFragmentUpdated();
				addNewDocument.setUserDocument(document);
				helper.loadFragment(addNewDocument, "ViewDocumentsFragment", false);
			}
		}
	};

	private View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			UserDocument document = (UserDocument) view.getTag();
			if (document != null) {
				confirmDeleteUserDocumeht(document).show();
			}
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView, so a field skipped
		// below keeps the layout's default text instead of another document's value.
		View view = inflater.inflate(R.layout.document_item, null);
		final UserDocument document = getItem(position);

		// Description
		if (document.getDescription() != null && !document.getDescription().equals("null")) {
			TextView descTxt = (TextView) view.findViewById(R.id.doc_description_txt);
			descTxt.setText(document.getDescription());
		}

		// Contact name
		if (document.getContactName() != null && !document.getContactName().equals("null")) {
			TextView contactName = (TextView) view.findViewById(R.id.doc_contact_name_txt);
			contactName.setText(document.getContactName());
		}

		// Company
		if (document.getCompany() != null && !document.getCompany().equals("null")) {
			TextView companyTxt = (TextView) view.findViewById(R.id.doc_company_txt);
			companyTxt.setText(document.getCompany());
		}

		// Work Phone
		if (document.getWorkPhoneNumber() != null && !document.getWorkPhoneNumber().equals("null")) {
			TextView workPhoneTxt = (TextView) view.findViewById(R.id.doc_woke_phone_no_txt);
			workPhoneTxt.setText(PhoneNumberUtils.formatNumber(document.getWorkPhoneNumber()));
			workPhoneTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constants.DEVICE_ID!=null){
						HomeActivity.reLoadUserInfo=false;
						// ACTION_VIEW with a tel: URI opens the dialer with the number filled in
						// rather than placing the call directly.
						final Intent phoneCallIntent = new Intent(Intent.ACTION_VIEW);
						phoneCallIntent.setData(Uri.parse("tel:" + document.getWorkPhoneNumber()));
						context.startActivity(phoneCallIntent);
					}else{
						UtilsMethods.showAlertDialog(context, "Your device does not support this function.").show();
					}
				}
			});
		}

		// Mobile number
		if (document.getMobilePhoneNumber() != null && !document.getMobilePhoneNumber().equals("null")) {
			TextView moblieTxt = (TextView) view.findViewById(R.id.doc_mobile_no);
			moblieTxt.setText(PhoneNumberUtils.formatNumber(document.getMobilePhoneNumber()));
			moblieTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Constants.DEVICE_ID!=null){
					HomeActivity.reLoadUserInfo=false;
					final Intent phoneCallIntent = new Intent(Intent.ACTION_VIEW);
					phoneCallIntent.setData(Uri.parse("tel:" + document.getMobilePhoneNumber()));
					context.startActivity(phoneCallIntent);
					}else{
						UtilsMethods.showAlertDialog(context, "Your device does not support this function.").show();
					}
				}
			});
		}

		// Reference no.
		if (document.getReferenceNumber() != null && !document.getReferenceNumber().equals("null")) {
			TextView refNoTxt = (TextView) view.findViewById(R.id.doc_reference_no_txt);
			refNoTxt.setText(document.getReferenceNumber());
		}

		// Notes
		if (document.getNotes() != null && !document.getNotes().equals("null")) {
			TextView notesTxt = (TextView) view.findViewById(R.id.doc_notes_txt);
			notesTxt.setText(document.getNotes());
		}

		Button edit = (Button) view.findViewById(R.id.btn_adpater_document_edit);
		Button delete = (Button) view.findViewById(R.id.btn_adpater_document_delete);
		// The document is stored as each button's tag so one listener can serve every row by
		// reading it back from the clicked view.
		delete.setTag(document);
		edit.setTag(document);
		edit.setOnClickListener(mEditClickListener);
		// The delete button confirms first; the actual delete starts only from the dialog's Yes
		// button.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserDocument document = (UserDocument) view.getTag();
				if (document != null) {
					confirmDeleteUserDocumeht(document).show();
				}
			}
		});

		// Image view
		ImageView imageView = (ImageView) view.findViewById(R.id.image_icon);
		// Only the first thumbnail is used; with no URL the image is cleared, otherwise the image
		// loader fetches it asynchronously with the shared options.
		if (document.getThumbUrl(0) == null) {
			imageView.setImageBitmap(null);
		} else {
			imageLoader.displayImage(document.getThumbUrl(0), imageView,options);
		}
		// Image count
		if (document.images != null) {
			TextView imageCount = (TextView) view.findViewById(R.id.doc_image_count);
			// Concatenating with "" hands setText a String; the bare int would select setText(int)
			// and be looked up as a string resource id. Three images show as "3".
			imageCount.setText("" + document.images.size());
		}
		// Both the thumbnail and the whole row carry listeners: a tap on the thumbnail goes to the
		// image viewer, anywhere else to the read-only view.
		imageView.setTag(document);
		imageView.setOnClickListener(mThumbClickListener);
		view.setTag(document);
		view.setOnClickListener(mViewClickListener);
		return view;
	}

	/**
	 * Downloads and decodes an image on the calling thread, so it belongs off the UI thread, as
	 * LoadImage runs it. Returns null on any IOException or undecodable data; the finally block
	 * closes the stream and disconnects in every case.
	 */
	public Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void removeDocument(String documenId) {
		// This modal dialog stays up until mListener dismisses it when the request completes.
		dialog = ProgressDialog.show(context, null, "Please wait...");
		// Sends the document id as the "id" parameter with the OAuth-restricted request type;
		// Baseparser parses the reply and mListener receives the result.
		HttpsAsyncTask task = new HttpsAsyncTask(context, "https://www.autocare-service.example/webservice/user_documents/delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		task.addParam("id", documenId);
		task.execute();
	}

	AsyncTaskListener mListener = new AsyncTaskListener() {
		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if (result.isSuccess()) {
				// Removes the document that was confirmed for deletion with Yes.
				list.remove(deletingDocument);
				notifyDataSetChanged();
				// Once the last document is gone, the screen switches to the add-document fragment
				// instead of showing an empty list.
				if (list.size() == 0) {
					AddNewDocumentFragment addNewDocumentFragment = new AddNewDocumentFragment();
					helper.loadFragment(addNewDocumentFragment, "new", true);
				}
			} else {
				// On failure the list is left untouched and the message from the result is shown.
				UtilsMethods.showAlertDialog(context, result.message).show();
			}
		}
	};

	/**
	 * Returns a builder that the caller must show; No only closes the dialog, while Yes records
	 * the document and starts the delete.
	 */
	public AlertDialog.Builder confirmDeleteUserDocumeht(final UserDocument document) {

		return new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_name))
				.setMessage("Are you sure you want to delete the selected document?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int arg1) {
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface di, int arg1) {
						deletingDocument = document;
						removeDocument(document.getDocument_id());
					}
				});
	}

	/**
	 * Loads one bitmap into the given ImageView off the UI thread; the first execute argument is
	 * the URL.
	 */
	public class LoadImage extends AsyncTask<String, String, Bitmap> {
		ImageView savingpath;

		public LoadImage(ImageView image) {
			savingpath = image;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return getBitmapFromURL(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			super.onPostExecute(image);
			// Runs on the UI thread; a null bitmap from a failed download clears the image.
			savingpath.setImageBitmap(image);
			Log.d("Image ", "image Saved");
		}

	}

}
