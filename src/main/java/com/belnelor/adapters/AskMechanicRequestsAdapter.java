/*
 * Lists ask-a-mechanic requests. Each row shows comments, recording and image counts and a
 * thumbnail of the first image, with edit, view and delete actions. Edit and row clicks hand the
 * request to a mechanic-request fragment through the fragment helper. Delete asks for
 * confirmation, starts a server delete that shows a progress dialog, and removes the row from the
 * list right away; the shared mListener dismisses that dialog when the server answers.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelor.bo.AskMechanicRequest;
import com.belnelor.fragments.AskMechanicFragmentUpdated;
import com.belnelor.fragments.NapaBaseFragment;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.Baseparser;
import com.belnelor.napa.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AskMechanicRequestsAdapter extends ArrayAdapter<AskMechanicRequest> {

	ArrayList<AskMechanicRequest> list;
	Context context;
	LayoutInflater inflater;
	NapaBaseFragment.FragmentHelper helper;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * Shared by deleteAskMechanicList, which shows it, and mListener, which dismisses it.
	 */
	ProgressDialog dialog;
	public AskMechanicRequestsAdapter(Context context,
			ArrayList<AskMechanicRequest> list, NapaBaseFragment.FragmentHelper helper) {
		super(context, 0, list);
		this.list = list;
		this.context = context;
		this.helper = helper;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The image loader is the library's singleton. The options show a placeholder icon for
		// empty URIs, for failures and while loading, and cache images in memory and on disk.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.napaicon)
		.showImageOnFail(R.drawable.napaicon)
		.showStubImage(R.drawable.napaicon)
		.cacheInMemory(true)
		
		.cacheOnDisc(true)
		.build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AskMechanicRequest getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no state from a
			// previous row carries over.
			View retView = inflater.inflate(
					R.layout.mechanic_request_item, null);
			final AskMechanicRequest contact = getItem(position);
			((TextView) retView.findViewById(R.id.comments)).setText(contact.comments);
			((TextView) retView.findViewById(R.id.audios_count)).setText(contact.recordings.size()+"");
			((TextView) retView.findViewById(R.id.images_count)).setText(contact.images.size()+"");
			ImageButton btnDelete = (ImageButton) retView.findViewById(R.id.btn_askmechanic_delete);
			ImageButton btnEdit = (ImageButton) retView.findViewById(R.id.btn_ask_mechnic_edit);
			ImageView imageView = (ImageView) retView.findViewById(R.id.image_icon);
			
		   // Only the first image is shown. A null file path clears the bitmap, and with no images
		   // the view keeps the layout's default.
		   if(contact.images != null && contact.images.size()>0) {
		    if(contact.images.get(0).getFilePath() == null)
		    {
		        imageView.setImageBitmap(null);
		    }
		    else
		    {
		        imageLoader.displayImage(contact.images.get(0).getFilePath(),imageView, options);
		    }

		}
		   btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the row position and the server id; the position is used to remove the
				// entry after confirmation.
				ShowDialog(position, contact.id_web);
			}
		});
		   
		   btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AskMechanicFragmentUpdated fragment = new AskMechanicFragmentUpdated();
				fragment.setAskMechanicObject(contact);
				helper.loadFragment(fragment, "", false);
			}
		});

		   retView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AskMechanicFragmentUpdated fragment = new AskMechanicFragmentUpdated();
				fragment.setAskMechanicObject(contact);
				// Same fragment as the edit button, but with isView set to true.
				fragment.isView = true;
				helper.loadFragment(fragment, "", false);
				
			}
		});
		
		return retView;
	}
	public void ShowDialog(final int position, final String id){

		AlertDialog.Builder builder= new AlertDialog.Builder(context);
		builder.setMessage("Are you sure you want to delete this record?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The server delete is started, then the row is removed at once without waiting
				// for the result; a failed delete only skips the success toast.
				deleteAskMechanicList(id);
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
		
		
		
	}
	private void deleteAskMechanicList(String id){
		// Assigned before execute, so mListener finds it set when the request completes.
		dialog =ProgressDialog.show(context, null, "Deleting Ask My Shop Report...");
		HttpsAsyncTask task= new HttpsAsyncTask(context, "https://www.roadside-app.example/webservice/forms/ask_mechanic_delete/", HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new Baseparser(), mListener);
		task.addParam("id",id);
		task.execute();
		
		
	}
	AsyncTaskListener mListener= new AsyncTaskListener() {
		
		@Override
		public void onComplete(TaskResult result) {
			// Dismissed on every result, success or not; only success shows a toast.
			dialog.dismiss();
			
			if(result.isSuccess()){
				Toast.makeText(context, "Your Selected Report Deleted Sucessfully ", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
}
