/*
 * Lists the user's vehicle documents, refreshing them from a web service each time the view is
 * built and keeping a copy in the local database. A successful, non-empty result replaces the
 * local table: the table is cleared, each document is saved by its own background task, and the
 * list shows the server data. An empty result or a failure opens AddNewDocumentFragment instead.
 * The one exception is a no-connection failure, which falls back to the locally stored documents.
 * The add button opens the same form on demand.
 */
package com.belnelor.fragments;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.DocumentImageAdapter;
import com.belnelor.adapters.DocumentsAdapter;
import com.belnelor.bl.BasicAsyncTask;
import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.RunnableTask;
import com.belnelor.bo.UserDocument;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.futil.AsyncTaskListener;
import com.belnelor.futil.HttpsAsyncTask;
import com.belnelor.futil.TaskResult;
import com.belnelor.httpparsers.UserDocumentParser;
import com.belnelor.napa.R;
import com.belnelor.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;

public class DocumentsListFragment extends NapaBaseFragment {

	View parent;
	DocumentsAdapter adapter;
	ListView listView;
	ProgressDialog dialog;
	DocumentImageAdapter adapterimage;
	
	public void initViews(View parent) {
		super.initViews(parent);
		this.parent = parent;
		initViews();
		loadMyDoumentsWeb();
		
		// This opens the add form with false as the last loadFragment argument, whereas the
		// automatic redirects pass true.
		this.parent.findViewById(R.id.add_new_document).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddNewDocumentFragment fragment = new AddNewDocumentFragment();
				getFragmentHelper().loadFragment(fragment, null, false);
			}
		});

	}
	/**
	 * Local fallback: shows the stored documents, or opens the add form when none are stored; any
	 * database or view error is only printed.
	 */
	private void loadDocuments() {
		
		try {
		ArrayList<UserDocument> userDocuments = DatabaseProcessor.getIntance(getActivity().getApplicationContext()).getUserDocuments();
		if(userDocuments ==null || userDocuments.size()==0){
			AddNewDocumentFragment f = new AddNewDocumentFragment();
			getFragmentHelper().loadFragment(f, null, true);
			return;
		}
		adapter = new DocumentsAdapter(getActivity(),getFragmentHelper(), userDocuments);
		listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		listView = (ListView)parent.findViewById(R.id.listView);
	}

	private void loadMyDoumentsWeb() {
		dialog = ProgressDialog.show(getActivity(), null, "Loading Vehicle Documents...");
		String url  = "https://www.napaacapp.com/webservice/user_documents/get/";
		HttpsAsyncTask task  = new HttpsAsyncTask(getActivity(), url, HttpsAsyncTask.RequestType.HTTP_RESTRICTED_OAUTH, new UserDocumentParser() , mListener);
		task.execute();
	}
	AsyncTaskListener mListener = new AsyncTaskListener() {

		@Override
		public void onComplete(TaskResult result) {
			dialog.dismiss();
			if(!isAdded()){
				return;
			}
			if (result.isSuccess()) {
				ArrayList<UserDocument> userDocuments = (ArrayList<UserDocument>) result.getData();
				if(userDocuments!=null && userDocuments.size()>0 ){
					try {
						// The table is cleared synchronously before the saves start, so the local
						// copy ends up holding only this server list; if clearing fails, the saves
						// still run.
						DatabaseProcessor.getIntance(getActivity().getApplicationContext()).deleteDocumentTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
					for(int i=0;i<userDocuments.size();i++){
						UserDocument doc = userDocuments.get(i);
						saveLocally(doc);
					}
					adapter = new DocumentsAdapter(getActivity(),getFragmentHelper(), userDocuments);
					listView.setAdapter(adapter);
				}else{
					AddNewDocumentFragment f = new AddNewDocumentFragment();
					getFragmentHelper().loadFragment(f,"new name", true);
				}
			}else{
				// Only this exact message triggers the offline fallback; any other error text
				// opens the add form as if there were no documents.
				if("No Internet or Bad Connection!".equals(result.message)){
					loadDocuments();
				}
				else{
					AddNewDocumentFragment f = new AddNewDocumentFragment();
					getFragmentHelper().loadFragment(f,"new name", true);
				}
					
			}
			// Reached after every outcome except a detached fragment.
			onLoadingComplete(13);
		}
	};
	/**
	 * Inserts one document on a background task. An id of -1 counts as not saved, so nothing is
	 * logged, and an exception records its message without marking the result as a success.
	 */
	protected void saveLocally(final UserDocument userDocuments) {
		new BasicAsyncTask(new RunnableTask() {

			@Override
			public TaskResult executeTask() {
				TaskResult taskResult = new TaskResult();
				try {
					Long id = DatabaseProcessor.getIntance(getActivity().getApplicationContext()).addUserDocument(userDocuments);
					taskResult.setData(id);
					taskResult.success(true);
				} catch (Exception e) {
					e.printStackTrace();
					taskResult.message = e.getMessage();
				}
				return taskResult;
			}}, new AsyncTaskListener() {

				@Override
				public void onComplete(TaskResult result) {
					if(result.isSuccess()){
						long id = (Long)result.getData();
						if(id==-1){
							return;
						}
						Log.d("Document", "Document Saved");
					}
				}
			}).execute();
	}
	
	/**
	 * Copies each image file into the database folder and points the image at its copy when the
	 * copied file exists; returns the copies' absolute paths in input order.
	 */
	private ArrayList<String> copyDocumentImages(ArrayList<DocumentImage> images) throws Exception {
		ArrayList<String> imagePaths = new ArrayList<String>();
		for (int i = 0; i < images.size(); i++) {
			DocumentImage image = images.get(i);
			File file  = SDCardUtils.copyFileToDBFolder(getActivity().getApplicationContext(), image.getFilePath());
			if(file!=null && file.exists()){
				image.setFilePath(file.getAbsolutePath());
			}
			imagePaths.add(file.getAbsolutePath());
		}
		return imagePaths;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_view_documents;
	}
}
